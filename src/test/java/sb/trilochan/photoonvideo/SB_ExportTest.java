/*
 * Tests the save path from the editor through the export screen to the result screen. They run
 * real ffmpeg and ffprobe on the host to check the written file. A test either drives the editor
 * through SB_TestVideo or fills SB_VideoEditor's static hand-off fields directly with savedRange.
 * It then runs SB_CreateVideoProcessing through exported, which waits until the finish runnable is
 * posted or the activity finishes. The output is probed for its length and for pixels of its first
 * frame.
 */
package sb.trilochan.photoonvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SB_ExportTest {
    /** The pixel of the exported video's first frame at x, y, as 0xRRGGBB. */
    private static int pixel(String video, int x, int y) throws Exception {
        // crop cuts a 2x2 block whose top-left is at x, y from the first frame only. rgb24
        // rawvideo on stdout gives 3 bytes per pixel, so the first three bytes are the pixel at x,
        // y.
        Process process = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-i", video, "-frames:v", "1",
                "-vf", "crop=2:2:" + x + ":" + y, "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        byte[] rgb = process.getInputStream().readAllBytes();
        // A nonzero exit fails here. An empty output would otherwise throw at rgb[0] with no hint
        // of the cause.
        assertEquals(0, process.waitFor());
        // & 0xFF turns Java's signed bytes into 0 to 255. The last mask drops the alpha that
        // Color.rgb sets, so pure red comes back as 0xFF0000.
        return Color.rgb(rgb[0] & 0xFF, rgb[1] & 0xFF, rgb[2] & 0xFF) & 0xFFFFFF;
    }

    /**
     * Runs the export screen until FFmpeg has finished, and tells whether it then opens the result.
     * FFmpeg runs on threads of its own; its onFinish posts the runnable that ends the process after
     * opening the result: it is removed before it runs.
     */
    private static boolean exported(Intent intent) throws Exception {
        SB_CreateVideoProcessing processing = Robolectric.buildActivity(SB_CreateVideoProcessing.class, intent).setup().get();
        // Advances the looper's clock by 5 s so that delayed posts made during setup run before
        // the wait starts.
        SB_TestVideo.idle(5000);
        // Wall-clock limit. FFmpeg's threads are not driven by the paused looper, so only real
        // time lets them finish.
        long end = System.currentTimeMillis() + 60000;
        // Stops at the first of three outcomes: the runnable is posted (success), the activity
        // finishes (failure), or 60 s pass. Each pass sleeps to let FFmpeg progress, then runs
        // whatever it posted to the main thread.
        while (!processing.handler.hasCallbacks(processing.runnable) && !processing.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Read before removal, because hasCallbacks turns false once the runnable is removed.
        boolean posted = processing.handler.hasCallbacks(processing.runnable);
        // Removal keeps the runnable from running on a later idle and ending the test process.
        processing.handler.removeCallbacks(processing.runnable);
        return posted;
    }

    @Test
    public void saveWritesTheTrimmedVideoWithThePhoto() throws Exception {
        // A blue 160x120 video, SECONDS long, opened with the editor's statics reset.
        SB_VideoEditor editor = SB_TestVideo.open(SB_TestVideo.make("blue", 160, 120));
        // Saving with no photo yet only shows the toast. Even after 6 s of looper time no screen
        // is started.
        editor.findViewById(R.id.btnsave).performClick();
        assertEquals("Add Photo On Video...", ShadowToast.getTextOfLatestToast());
        SB_TestVideo.idle(6000);
        assertEquals(null, shadowOf(editor).getNextStartedActivity());

        // The photo goes through the full pick, crop, turn and transparency chain before saving.
        SB_TestVideo.addPhoto(editor, SB_TestVideo.image(Color.RED, 100, 80));
        ((SeekBar) editor.findViewById(R.id.seekBar11)).setProgress(75);
        // The start thumb to a quarter: seconds 1 to 4.
        SB_TestVideo.drag(editor.findViewById(R.id.timeLineBar), 8, 20, 8 + 72, 20);
        // The overlay image file is written at once on save. The export screen is only started
        // after the looper has run for a while.
        editor.findViewById(R.id.btnsave).performClick();
        assertTrue(SB_VideoEditor.file.exists());
        SB_TestVideo.idle(5000);
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(SB_CreateVideoProcessing.class.getName(), next.getComponent().getClassName());

        // True means the export finished and posted its open-the-result runnable, rather than
        // finishing the activity.
        assertTrue(exported(next));

        String output = SB_VideoEditor.outputPath;
        assertTrue(output, output.startsWith(new File(Environment.getExternalStorageDirectory(), "Photo On Video/video_").getPath()));
        assertTrue(new File(output).exists());
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", output).start();
        // The start thumb at a quarter of the 4 s video is 1 s and the end stays at 4 s, so 3 s is
        // expected. 0.2 s of slack allows for encoder rounding.
        assertEquals(3.0, Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim()), 0.2);
        // The photo sits in the middle of the picture, its edges soft; the corners keep the video's blue.
        int photo = pixel(output, 80, 60);
        assertTrue(Integer.toHexString(photo), Color.red(photo) > 200 && Color.blue(photo) < 60);
        // (4, 4) lies inside the soft edge's reach of no photo pixel, so it must still show the
        // video's blue.
        int video = pixel(output, 4, 4);
        assertTrue(Integer.toHexString(video), Color.blue(video) > 200 && Color.red(video) < 60);
    }

    /** The editor's hand-off for a range from start seconds, of duration seconds, of the video. */
    private static void savedRange(String video, String start, String duration) throws Exception {
        // These statics are what the export screen reads, which lets it start from an empty Intent
        // without the editor.
        SB_VideoEditor.path = video;
        SB_VideoEditor.start = start;
        SB_VideoEditor.duration = duration;
        // A fresh 40x30 red PNG made by ffmpeg stands in for the overlay the editor would write.
        SB_VideoEditor.file = File.createTempFile("overlay", ".png");
        SB_TestVideo.ffmpeg("-f", "lavfi", "-i", "color=c=red:s=40x30", "-frames:v", "1", SB_VideoEditor.file.getPath());
        // A blank 160x120 bitmap fills bmpmeasure, which the editor otherwise sets from the
        // video's size.
        SB_VideoEditor.bmpmeasure = android.graphics.Bitmap.createBitmap(160, 120, android.graphics.Bitmap.Config.ARGB_8888);
    }

    @Test
    public void exportStartsPastTheFirstMinute() throws Exception {
        File video = File.createTempFile("long", ".mp4");
        // 64 s at 10 fps, so a range starting at 61 s and lasting 2 s lies fully inside the video.
        SB_TestVideo.ffmpeg("-f", "lavfi", "-i", "color=c=blue:s=160x120:r=10:d=64", "-pix_fmt", "yuv420p", "-c:v", "libx264", video.getPath());
        savedRange(video.getPath(), "61.0", "2.0");
        assertTrue(exported(new Intent()));
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", SB_VideoEditor.outputPath).start();
        // Only the length is checked: a 2 s cut, within 0.2 s.
        assertEquals(2.0, Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim()), 0.2);
    }

    @Test
    public void failedExportIsShownAndOpensNoResult() throws Exception {
        // The path names no file, so FFmpeg fails. The loop in exported then ends on the activity
        // finishing, with nothing posted.
        savedRange(new File("missing.mp4").getAbsolutePath(), "1.0", "2.0");
        assertFalse(exported(new Intent()));
        assertEquals("Video could not be created", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resultScreenPlaysTheGivenVideo() throws Exception {
        String video = SB_TestVideo.make("blue", 160, 120);
        // The result screen takes its file from the "video_path" extra and is expected to play
        // right after setup.
        SB_DisplayVideo display = Robolectric.buildActivity(SB_DisplayVideo.class,
                new Intent().putExtra("video_path", video)).setup().get();
        assertEquals(video, shadowOf(display.video).getVideoPath());
        assertTrue(display.video.isPlaying());
    }
}
