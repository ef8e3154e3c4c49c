/*
 * Gives the tests real media on the host and the device-side answers Robolectric cannot give by
 * itself. make encodes a video with ffmpeg, cuts one PNG per second, and registers width, height,
 * duration and a frame for every millisecond with the metadata shadow. open and prepare start the
 * editor on that video with fresh statics and call its prepared listener. touch, drag and idle
 * feed input and run the main looper. answer and addPhoto replay the chains of
 * startActivityForResult calls in order, so each screen's result reaches the screen that asked.
 */
package sb.trilochan.photoonvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The host's part for the tests: real small videos made with ffmpeg, whose size, length and frames
 * are given to Robolectric's shadows as the device's media stack would; a gallery that answers a
 * pick with a "_data" row; and the answers to the screens' picks.
 */
final class SB_TestVideo {
    /**
     * Length of every made video. The metadata duration and the VideoView duration are set from it
     * as well.
     */
    static final int SECONDS = 4;

    /** Stands for the media provider: its one row's "_data" is {@link #path}. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric builds the provider itself. pickFromGallery sets it before
         * registering.
         */
        static String path;

        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the Uri, projection, selection and order: every query returns the same single
         * row.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static Uri pickFromGallery(String path) {
        Gallery.path = path;
        Robolectric.setupContentProvider(Gallery.class, "media");
        return Uri.parse("content://media/external/video/media/1");
    }

    /** A solid-colour video of width x height, SECONDS long, at 10 frames a second. */
    static String make(String color, int width, int height) throws Exception {
        // A directory of its own per video, so the frame PNGs of different videos never overwrite
        // each other.
        File dir = Files.createTempDirectory("video").toFile();
        String path = new File(dir, "in.mp4").getPath();
        ffmpeg("-f", "lavfi", "-i", "color=c=" + color + ":s=" + width + "x" + height + ":r=10:d=" + SECONDS,
                "-pix_fmt", "yuv420p", "-c:v", "libx264", path);
        // fps=1 writes one PNG per second, numbered from 1. A 4 s video gives frame1.png to
        // frame4.png.
        ffmpeg("-i", path, "-vf", "fps=1", dir + "/frame%d.png");
        // The metadata shadow does not read the file, so size and length are registered as the
        // device would report them.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + SECONDS * 1000);
        // 4 seconds x 1000 ms gives 4000 entries, plus the one at 1 us. Times are in microseconds:
        // 2.5 s is 2,500,000 us, which maps to frame3.png.
        for (int second = 0; second < SECONDS; second++) {
            Bitmap frame = BitmapFactory.decodeFile(dir + "/frame" + (second + 1) + ".png");
            if (second == 0) {
                // getFrameAtTime() asks this shadow for the frame at 1 us.
                ShadowMediaMetadataRetriever.addFrame(path, 1, frame);
            }
            // The shadow matches exact times only: every millisecond of this second gives its frame.
            for (int ms = 0; ms < 1000; ms++) {
                ShadowMediaMetadataRetriever.addFrame(path, (second * 1000L + ms) * 1000, frame);
            }
        }
        return path;
    }

    /**
     * Prepends -y so outputs are overwritten, and error-only logging. The merged output becomes
     * the assertion message when ffmpeg fails, and is returned otherwise.
     */
    static String ffmpeg(String... args) throws Exception {
        String[] command = new String[args.length + 4];
        command[0] = "ffmpeg";
        command[1] = "-y";
        command[2] = "-loglevel";
        command[3] = "error";
        System.arraycopy(args, 0, command, 4, args.length);
        // With stderr merged, reading stdout to the end cannot stall on a full, unread error pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    /** Opens the editor on the video, as the launcher does, and prepares it as the player would. */
    static SB_VideoEditor open(String path) {
        // Resets the editor's static state before each screen, so every test starts from the same
        // values: empty photo arrays, 50 for alpha and border, and no sticker.
        SB_Util.seek = new Integer[SB_Util.MAX_PHOTOS];
        SB_Util.seek1 = new Integer[SB_Util.MAX_PHOTOS];
        SB_Util.alph = SB_Util.bordr = 50;
        SB_VideoEditor.sticker_bitmap = null;
        SB_VideoEditor editor = Robolectric.buildActivity(SB_VideoEditor.class,
                new Intent().putExtra("path", path)).setup().get();
        // The shadow VideoView never prepares by itself, so prepare is called by hand to reach the
        // editor's prepared listener.
        prepare(editor.video);
        return editor;
    }

    static void prepare(VideoView video) {
        // Set before the listener runs, so the editor reads a 4000 ms length when it is prepared.
        shadowOf(video).setDuration(SECONDS * 1000);
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        // Runs what the listener posted to the main looper.
        idle(0);
    }

    /**
     * idleFor advances the paused clock and runs the tasks due on the way. idle then runs any
     * tasks those posted for now.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state. The event is recycled right
        // after it is dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle(0);
    }

    /**
     * One jump from start to end with a single move, so views see the whole distance in one
     * ACTION_MOVE.
     */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /** Answers the pick that the activity started last. */
    static void answer(Activity activity, int requestCode, Intent data) {
        // Taking the request removes it, so the next call sees the one started after it. A wrong
        // request code fails the test.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        idle(0);
    }

    /** A real image file, width x height of one colour. */
    static Uri image(int color, int width, int height) throws Exception {
        // PNG keeps the colour exact, unlike JPEG.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Puts a photo on the video as the user does: btn_photo, the pick, the crop screen (turned
     * right once), SB_SetTransparency, and back.
     */
    static SB_Crop_Image addPhoto(SB_VideoEditor editor, Uri image) {
        editor.findViewById(R.id.btn_photo).performClick();
        // 999 is the editor's pick request. The crop request (10) follows it, and the crop
        // screen's transparency request (11) follows that.
        answer(editor, 999, new Intent().setData(image));
        ShadowActivity.IntentForResult cropRequest = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(10, cropRequest.requestCode);
        SB_Crop_Image crop = Robolectric.buildActivity(SB_Crop_Image.class, cropRequest.intent).setup().get();
        // One turn right makes the landscape photo portrait before it is cropped.
        crop.findViewById(R.id.btn_right_rot).performClick();
        idle(0);
        crop.findViewById(R.id.btn_done).performClick();
        ShadowActivity.IntentForResult transRequest = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(11, transRequest.requestCode);
        SB_SetTransparency trans = Robolectric.buildActivity(SB_SetTransparency.class, transRequest.intent).setup().get();
        trans.findViewById(R.id.btn_done_trans).performClick();
        // Results are passed back innermost first. Crop must handle the transparency result before
        // its own result code is read and handed to the editor; passing null data means only the
        // codes travel.
        shadowOf(crop).receiveResult(transRequest.intent, shadowOf(trans).getResultCode(), null);
        shadowOf(editor).receiveResult(cropRequest.intent, shadowOf(crop).getResultCode(), null);
        idle(0);
        return crop;
    }
}
