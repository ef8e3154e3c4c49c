/*
 * Tests the editor's video side: reading the video's size and drawing the timeline strip, and
 * trimming with the range bar. It also covers the holder bar limited to the trimmed range,
 * playback that stops at the range end, going on without a network, and loading another picked
 * video. Every test opens a generated 4 s video through SB_TestVideo.open. Thumb drags use the
 * range bar's pixel geometry, so positions map to percentages and seconds by fixed arithmetic.
 */
package sb.trilochan.photoonvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sb.trilochan.SB.view.SB_RangeSeekBarView;

@RunWith(RobolectricTestRunner.class)
public class SB_VideoEditorTest {
    /** The strip's pixels at its left, middle and right. */
    private static int[] timeline(SB_VideoEditor editor) {
        // Draws the strip into an offscreen bitmap at its laid-out size and samples mid-height at
        // x = 1, the centre and width - 2.
        View strip = editor.findViewById(R.id.timeLineView);
        Bitmap bitmap = Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888);
        strip.draw(new Canvas(bitmap));
        int y = bitmap.getHeight() / 2;
        return new int[]{bitmap.getPixel(1, y), bitmap.getPixel(bitmap.getWidth() / 2, y), bitmap.getPixel(bitmap.getWidth() - 2, y)};
    }

    private static void assertRedder(boolean red, int color) {
        // "Redder" means red above 150 and blue below 100. The hex colour is the failure message.
        assertEquals(Integer.toHexString(color), red, Color.red(color) > 150 && Color.blue(color) < 100);
    }

    /** The range bar is 320 px wide with 16 px thumbs: 288 px of timeline between them. */
    private static void trimToSecondsOneToThree(SB_VideoEditor editor) {
        // The thumb centres start at 8 px and 312 px. 72 px is a quarter of 288, which is 1 s of
        // the 4 s video, so the range becomes 1 s to 3 s.
        View bar = editor.findViewById(R.id.timeLineBar);
        SB_TestVideo.drag(bar, 8, 20, 8 + 72, 20);
        SB_TestVideo.drag(bar, 312, 20, 312 - 72, 20);
    }

    @Test
    public void opensTheVideoWithItsSizeAndTimeline() throws Exception {
        SB_VideoEditor editor = SB_TestVideo.open(SB_TestVideo.make("red", 160, 120));
        assertEquals(160, editor.vw);
        assertEquals(120, editor.vh);
        assertEquals(160, SB_VideoEditor.bmpmeasure.getWidth());
        for (int pixel : timeline(editor)) {
            assertRedder(true, pixel);
        }
        assertEquals(0, ((SeekBar) editor.findViewById(R.id.handlerTop)).getProgress());
    }

    @Test
    public void thumbsSetTheSavedRangeAndPlayStopsAtItsEnd() throws Exception {
        SB_VideoEditor editor = SB_TestVideo.open(SB_TestVideo.make("red", 160, 120));
        trimToSecondsOneToThree(editor);
        // Moving the start thumb seeks the video to the new range start.
        assertEquals(1000, editor.video.getCurrentPosition());
        editor.findViewById(R.id.btnsave).performClick();
        // Start and duration are kept as strings of seconds: a 1 s start and a 3 - 1 = 2 s length.
        assertEquals("1.0", SB_VideoEditor.start);
        assertEquals("2.0", SB_VideoEditor.duration);
        assertEquals("Add Photo On Video...", ShadowToast.getTextOfLatestToast());

        editor.findViewById(R.id.play_orig).performClick();
        assertTrue(editor.video.isPlaying());
        editor.video.seekTo(2500);
        SB_TestVideo.idle(100);
        assertTrue(editor.video.isPlaying());
        // handlerTop runs from 0 to 1000 over 4000 ms, so 2500 ms is 2500 / 4 = 625.
        assertEquals(625, ((SeekBar) editor.findViewById(R.id.handlerTop)).getProgress());
        editor.video.seekTo(3000);
        SB_TestVideo.idle(100);
        // At 3000 ms, the range end, playback is expected to have stopped within 100 ms of looper
        // time.
        assertFalse(editor.video.isPlaying());
        // A tap on the video plays again, from the range start.
        SB_TestVideo.touch(editor.video, android.view.MotionEvent.ACTION_DOWN, 50, 50);
        SB_TestVideo.touch(editor.video, android.view.MotionEvent.ACTION_UP, 50, 50);
        SB_TestVideo.idle(500);
        assertTrue(editor.video.isPlaying());
        assertEquals(1000, editor.video.getCurrentPosition());
    }

    @Test
    public void holderBarIsClampedToTheRange() throws Exception {
        SB_VideoEditor editor = SB_TestVideo.open(SB_TestVideo.make("red", 160, 120));
        trimToSecondsOneToThree(editor);
        SeekBar holder = editor.findViewById(R.id.handlerTop);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(holder).getOnSeekBarChangeListener();
        // Progress 100 is 400 ms, before the 1000 ms start, so it is set back to 250.
        listener.onProgressChanged(holder, 100, true);
        assertEquals(250, holder.getProgress());
        // 900 is 3600 ms, past the 3000 ms end, so it is set back to 750.
        listener.onProgressChanged(holder, 900, true);
        assertEquals(750, holder.getProgress());
        holder.setProgress(500);
        listener.onStopTrackingTouch(holder);
        // On release, progress 500 seeks the video to 500 x 4 = 2000 ms.
        assertEquals(2000, editor.video.getCurrentPosition());
    }

    @Test
    public void rangeBarMapsThumbValuesAndKeepsTheirOrderAndMaxWidth() throws Exception {
        SB_VideoEditor editor = SB_TestVideo.open(SB_TestVideo.make("red", 160, 120));
        SB_RangeSeekBarView bar = editor.findViewById(R.id.timeLineBar);
        // Holds the last onSeek value of each thumb, indexed 0 for start and 1 for end.
        final float[] seen = new float[2];
        bar.addOnRangeSeekBarListener(new sb.trilochan.SB.interfaces.SB_OnRangeSeekBarListener() {
            public void onCreate(SB_RangeSeekBarView view, int index, float value) {
            }

            public void onSeek(SB_RangeSeekBarView view, int index, float value) {
                seen[index] = value;
            }

            public void onSeekStart(SB_RangeSeekBarView view, int index, float value) {
            }

            public void onSeekStop(SB_RangeSeekBarView view, int index, float value) {
            }
        });
        bar.setThumbValue(0, 50);
        // The start thumb at 50 % stands at 144 px, its centre at 152 px.
        SB_TestVideo.drag(bar, 152, 20, 152 + 144, 20);
        // 144 px is half of 288, so the drag adds 50 % and the start thumb reaches 100.
        assertEquals(100, seen[0], 0.01);
        // It can't pass the end thumb; the end thumb can't pass it either.
        SB_TestVideo.drag(bar, 312, 20, 0, 20);
        // The end thumb stays at 100, level with the start thumb, instead of moving left past it.
        assertEquals(100, seen[1], 0.01);

        bar.setThumbValue(0, 25);
        bar.setThumbValue(1, 50);
        // Records the present spread of 50 - 25 = 25 % as the widest range allowed.
        bar.initMaxWidth();
        // The end thumb (at 160 px, centre 168 px) may go no further than 25 % from the start.
        SB_TestVideo.drag(bar, 168, 20, 300, 20);
        // 25 + 25 is 50, so a 132 px drag to the right leaves the end thumb where it was.
        assertEquals(50, seen[1], 0.01);
    }

    @Test
    public void offlinePhotoTextAndSaveGoOnWithoutTheAds() throws Exception {
        SB_VideoEditor editor = SB_TestVideo.open(SB_TestVideo.make("red", 160, 120));
        // With no active network, the photo, text and save buttons must still work.
        shadowOf(editor.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SB_TestVideo.addPhoto(editor, SB_TestVideo.image(Color.BLUE, 100, 80));
        // The photo lands in frame1 even offline.
        assertEquals(1, ((FrameLayout) editor.findViewById(R.id.frame1)).getChildCount());
        editor.findViewById(R.id.btn_text).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.pdeditor).getVisibility());
        // The text button is expected to start request 100 and keep pdeditor hidden.
        assertEquals(100, shadowOf(editor).getNextStartedActivityForResult().requestCode);
        editor.findViewById(R.id.btnsave).performClick();
        SB_TestVideo.idle(5000);
        // Save still starts the export screen after 5 s of looper time.
        assertEquals(SB_CreateVideoProcessing.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickingAnotherVideoReloadsTheEditor() throws Exception {
        SB_VideoEditor editor = SB_TestVideo.open(SB_TestVideo.make("red", 160, 120));
        // A blue 96x128 video, with different size and colour, so a reload shows in every check.
        String other = SB_TestVideo.make("blue", 96, 128);
        editor.findViewById(R.id.btn_video).performClick();
        // 111 is the editor's request for picking another video.
        SB_TestVideo.answer(editor, 111, new Intent().setData(SB_TestVideo.pickFromGallery(other)));
        SB_TestVideo.idle(500);
        assertEquals(other, SB_VideoEditor.path);
        assertEquals(other, shadowOf(editor.video).getVideoPath());
        // bmpmeasure is rebuilt at the new video's width.
        assertEquals(96, SB_VideoEditor.bmpmeasure.getWidth());
        for (int pixel : timeline(editor)) {
            assertRedder(false, pixel);
            assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 150);
        }
        // Once the new video is prepared, the holder bar starts again from 0.
        SB_TestVideo.prepare(editor.video);
        assertEquals(0, ((SeekBar) editor.findViewById(R.id.handlerTop)).getProgress());
    }
}
