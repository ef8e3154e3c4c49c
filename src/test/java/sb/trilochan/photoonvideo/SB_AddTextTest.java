/*
 * Drives the editor through Robolectric. addText clicks the text button, builds the SB_AddText
 * screen from the captured intent, fills it in, saves, and hands the result back to the editor.
 * The test adds an empty text and then two texts. Using touches and pixel counts, it checks how
 * the stickers stack, which one is current, and that the delete handle removes one.
 */
package sb.trilochan.photoonvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import sb.trilochan.SB.photoeditor_stickerview.SB_StickerViews;

@RunWith(RobolectricTestRunner.class)
public class SB_AddTextTest {
    private static final int PINK = Color.parseColor("#d80b55");

    /** btn_text, the text screen with the given text (and the first colour, the second font), OK. */
    private static SB_AddText addText(SB_VideoEditor editor, String text) {
        editor.findViewById(R.id.btn_text).performClick();
        // Robolectric records the started activity instead of launching it; the text screen is
        // expected under request code 100.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(100, request.requestCode);
        // setup() runs the screen through its lifecycle up to visible, so its lists have child
        // views to click.
        SB_AddText screen = Robolectric.buildActivity(SB_AddText.class, request.intent).setup().get();
        screen.edt.setText(text);
        RecyclerView fonts = screen.findViewById(R.id.recycler_viewstyle);
        // Three font files are expected in assets/font.
        assertEquals(3, fonts.getAdapter().getItemCount());
        fonts.getChildAt(1).performClick();
        // Picking the second font must put the screen's chosen typeface on the edit box.
        assertSame(screen.typeface, screen.edt.getTypeface());
        ((RecyclerView) screen.findViewById(R.id.recycler_viewcolor)).getChildAt(0).performClick();
        screen.findViewById(R.id.btnsave11).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The same intent is handed back with no data, which delivers the result to the editor's
        // onActivityResult.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, null);
        SB_TestVideo.idle(0);
        return screen;
    }

    /**
     * Draws the view into an ARGB bitmap and counts the pixels exactly equal to the colour;
     * anti-aliased edge pixels do not count.
     */
    private static int countPixels(View view, int color) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                count += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void typedTextBecomesAStickerThatMovesAndIsDeleted() throws Exception {
        SB_VideoEditor editor = SB_TestVideo.open(SB_TestVideo.make("blue", 160, 120));
        FrameLayout frame1 = editor.findViewById(R.id.frame1);
        // Empty text: a toast, and a sticker with no bitmap yet.
        addText(editor, "");
        assertEquals("Please Enter Text...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, frame1.getChildCount());

        addText(editor, "Hi");
        assertNotNull(SB_VideoEditor.sticker_bitmap);
        SB_StickerViews first = (SB_StickerViews) frame1.getChildAt(1);
        // More than 100 pink pixels show that the text was drawn in the first colour of the list.
        assertTrue(countPixels(first, PINK) > 100);

        addText(editor, "Hi");
        SB_StickerViews second = (SB_StickerViews) frame1.getChildAt(2);
        // The newest sticker is current. Being added last, it lies on top of the first one at the
        // same centred place.
        assertSame(second, editor.mCurrentView);
        // The sticker is centred at half the frame's width: drag the second one down and away.
        int w = frame1.getWidth(), h = frame1.getHeight();
        // The drag starts over both stickers; the second one takes it because a frame offers
        // touches to its last child first.
        SB_TestVideo.drag(frame1, w / 2f, h / 2f, w / 2f, h / 2f + 100);
        assertSame(second, editor.mCurrentView);
        // A touch on the first one, now uncovered, makes it current.
        SB_TestVideo.touch(frame1, android.view.MotionEvent.ACTION_DOWN, w / 2f, h / 2f);
        SB_TestVideo.touch(frame1, android.view.MotionEvent.ACTION_UP, w / 2f, h / 2f);
        // The second sticker no longer covers the centre, so it returns false and the touch
        // reaches the first one.
        assertSame(first, editor.mCurrentView);
        // Its delete handle at the bitmap's upper left corner removes it.
        float scale = Math.min(1f, w / 2f / SB_VideoEditor.sticker_bitmap.getWidth());
        // Recomputes the starting placement from onSizeChanged. This assumes the sticker view
        // fills frame1 and the first sticker has not moved.
        float left = (w - SB_VideoEditor.sticker_bitmap.getWidth() * scale) / 2;
        float top = (h - SB_VideoEditor.sticker_bitmap.getHeight() * scale) / 2;
        SB_TestVideo.touch(frame1, android.view.MotionEvent.ACTION_DOWN, left, top);
        // The delete callback removes the first sticker, which leaves the second one at index 1.
        assertEquals(2, frame1.getChildCount());
        assertSame(second, frame1.getChildAt(1));
    }
}
