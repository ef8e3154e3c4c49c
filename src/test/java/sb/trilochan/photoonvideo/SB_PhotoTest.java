/*
 * Tests the photo part of the editor: cropping and turning a picked image, then dragging, pinching
 * and turning it over the video. It also covers EXIF-aware decoding with a size limit, failure on
 * an unreadable image, and the opacity and soft-edge controls. Most tests go through
 * SB_TestVideo.open and addPhoto, so the editor starts from reset statics and the photo has passed
 * the whole crop and transparency chain. Results are read back from the ImageView's transform, its
 * drawable's pixels and SB_Util's static fields.
 */
package sb.trilochan.photoonvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SB_PhotoTest {
    @Test
    public void croppedTurnedPhotoLandsOverTheVideoAndDrags() throws Exception {
        SB_VideoEditor editor = SB_TestVideo.open(SB_TestVideo.make("blue", 160, 120));
        // addPhoto returns the crop screen, which is expected to have finished once it passed its
        // result back.
        SB_Crop_Image crop = SB_TestVideo.addPhoto(editor, SB_TestVideo.image(Color.RED, 100, 80));
        assertTrue(crop.isFinishing());
        // Turned once, the landscape photo is cropped upright.
        assertTrue(SB_Util.bmpsticker.getHeight() > SB_Util.bmpsticker.getWidth());
        // The overlay frame is expected to match the width of the VideoView it sits on.
        FrameLayout frame1 = editor.findViewById(R.id.frame1);
        assertEquals(editor.video.getWidth(), frame1.getWidth());
        ImageView photo = (ImageView) frame1.getChildAt(0);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // The OR forces alpha to 255, so only the colour is compared. The transparency chain may
        // have lowered the alpha.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) | 0xFF000000);

        // A one-step drag from (10, 10) to (40, 30) should move the photo by exactly (30, 20).
        SB_TestVideo.drag(photo, 10, 10, 40, 30);
        assertEquals(30, photo.getTranslationX(), 0.01);
        assertEquals(20, photo.getTranslationY(), 0.01);
        // Two fingers twice as far apart, and turned a quarter: twice the size, turned 90 degrees.
        twoFingers(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 140, 100);
        // The fingers start 40 px apart on a horizontal line and end 80 px apart on a vertical
        // line. 80 / 40 gives scale 2, and the line turning from 0 to 90 degrees gives rotation
        // 90.
        twoFingers(photo, MotionEvent.ACTION_MOVE, 100, 100, 100, 180);
        assertEquals(2, photo.getScaleX(), 0.01);
        assertEquals(90, photo.getRotation(), 0.01);
        // The pinch changes size and angle only. The earlier drag's translation must remain as it
        // was.
        assertEquals(30, photo.getTranslationX(), 0.01);
    }

    /**
     * Builds a two-pointer MotionEvent with no meta state, buttons, device, edge flags, source or
     * flags, and x and y precision of 1. Both down and move events share eventTime 0.
     */
    private static void twoFingers(View view, int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The first pointer keeps id 0. The second gets id 1, the index that the
        // ACTION_POINTER_DOWN shift in the caller refers to.
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void unreadableImageClosesTheCropScreen() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        // Text bytes behind a .jpg name, so decoding fails even though the file exists.
        java.nio.file.Files.write(file.toPath(), "not an image".getBytes());
        // The crop screen reads this static Uri instead of an intent extra, so it must be set
        // before the activity is built.
        SB_Crop_Image.selectedImageUri = Uri.fromFile(file);
        SB_Crop_Image crop = org.robolectric.Robolectric.buildActivity(SB_Crop_Image.class).setup().get();
        // On a decode failure the screen finishes itself during setup and shows the toast.
        assertTrue(crop.isFinishing());
        assertEquals("Image could not be opened", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoIsDecodedUprightAndNoLargerThanAsked() throws Exception {
        // A 400x200 landscape JPEG. The EXIF tag written next says it must be turned 90 degrees to
        // show upright.
        Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            wide.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        Bitmap upright = SB_AdjustBitmap.getCorrectlyOrientedImage(RuntimeEnvironment.getApplication(), Uri.fromFile(file), 100);
        // Turned upright it is 200x400. Scaled so its longer side is the asked 100, it becomes
        // 50x100.
        assertEquals(50, upright.getWidth());
        assertEquals(100, upright.getHeight());
    }

    @Test
    public void transparencyPanelSetsOpacityAndSoftEdge() throws Exception {
        SB_VideoEditor editor = SB_TestVideo.open(SB_TestVideo.make("blue", 160, 120));
        // With no photo yet, the panel button only shows the toast and leaves layout_trans hidden.
        editor.findViewById(R.id.btn_trans).performClick();
        assertEquals("Add Photo On Video...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, SB_VideoEditor.layout_trans.getVisibility());

        SB_TestVideo.addPhoto(editor, SB_TestVideo.image(Color.RED, 100, 80));
        editor.findViewById(R.id.btn_trans).performClick();
        assertEquals(View.VISIBLE, SB_VideoEditor.layout_trans.getVisibility());
        ImageView photo = (ImageView) ((FrameLayout) editor.findViewById(R.id.frame1)).getChildAt(0);
        ((SeekBar) editor.findViewById(R.id.seekBar11)).setProgress(30);
        // Opacity progress 30 is expected to set the photo's alpha to 0.4.
        assertEquals(0.4f, photo.getAlpha(), 0.001);

        SeekBar edge = editor.findViewById(R.id.seekBar21);
        // Each soft-edge change replaces the drawable's bitmap, so sharp and soft are two
        // different images to compare.
        edge.setProgress(2);
        Bitmap sharp = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        edge.setProgress(40);
        Bitmap soft = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // x = 20 is near the left edge, where a 40 soft edge should fade far more than a 2 edge.
        // The centre must stay fully opaque.
        int x = 20, y = soft.getHeight() / 2;
        assertTrue(Color.alpha(soft.getPixel(x, y)) < Color.alpha(sharp.getPixel(x, y)) / 2);
        assertEquals(255, Color.alpha(soft.getPixel(soft.getWidth() / 2, y)));
        // assertSame works here because Integer caches boxed values from -128 to 127. Index 0
        // holds the first photo's edge value.
        assertSame(Integer.valueOf(40), SB_Util.seek[0]);
    }

    @Test
    public void setTransparencyKeepsTheChosenValuesForTheEditor() throws Exception {
        // The screen shows this static sticker bitmap, so it must exist before the activity is set
        // up.
        SB_Util.bmpsticker = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        SB_SetTransparency screen = org.robolectric.Robolectric.buildActivity(SB_SetTransparency.class).setup().get();
        ((SeekBar) screen.findViewById(R.id.seek_opacity)).setProgress(60);
        ((SeekBar) screen.findViewById(R.id.seek_edge)).setProgress(20);
        // Opacity progress 60 is expected to give the preview an alpha of 0.8.
        assertEquals(0.8f, screen.img.getAlpha(), 0.001);
        // The chosen values stay in SB_Util's statics for the editor to read later.
        assertEquals(60, SB_Util.alph);
        assertEquals(20, SB_Util.bordr);
        // Going back returns RESULT_CANCELED, while the values stored above remain in place.
        screen.onBackPressed();
        assertEquals(android.app.Activity.RESULT_CANCELED, org.robolectric.Shadows.shadowOf(screen).getResultCode());
    }
}
