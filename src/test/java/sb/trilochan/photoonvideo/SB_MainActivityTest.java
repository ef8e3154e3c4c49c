package sb.trilochan.photoonvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SB_MainActivityTest {
    @Test
    public void pickedVideoOpensTheEditorWithItsPath() throws Exception {
        // An empty temp file. Only its path travels through the pick and gets compared, and
        // nothing reads its content.
        File video = File.createTempFile("picked", ".mp4");
        SB_MainActivity main = Robolectric.buildActivity(SB_MainActivity.class).setup().get();
        main.findViewById(R.id.btn_select_video).performClick();
        Intent pick = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("video/*", pick.getType());
        // The answer is a content Uri served by SB_TestVideo.Gallery, whose single "_data" row
        // holds the file's path.
        SB_TestVideo.answer(main, SB_MainActivity.PICK_VIDEO, new Intent().setData(SB_TestVideo.pickFromGallery(video.getPath())));
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(SB_VideoEditor.class.getName(), editor.getComponent().getClassName());
        assertEquals(video.getPath(), editor.getStringExtra("path"));
    }
}
