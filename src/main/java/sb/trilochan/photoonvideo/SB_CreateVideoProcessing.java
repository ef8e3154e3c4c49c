/*
 * Builds the final video by overlaying the prepared picture on a trimmed part of the source video
 * with FFmpeg, then opens the player screen on the result. onCreate loads the FFmpeg binary and,
 * five seconds later, starts ProcessVideo, which chooses the output file, assembles the argument
 * list and hands it to execFFmpegBinary. All inputs come from static fields of SB_VideoEditor, and
 * outputPath is written there before the command runs so the finish handler and runnable can read
 * it. On success the file is scanned and SB_DisplayVideo is started two seconds later; on failure
 * a toast is shown and the screen finishes.
 */
package sb.trilochan.photoonvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.List;

public class SB_CreateVideoProcessing extends Activity {
    TextView txtinst;
    /**
     * Shared wrapper instance from FFmpeg.getInstance; loadBinary and execute both go through it.
     */
    FFmpeg ffmpeg;
    private AdView adView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sb_create_video);

        txtinst = findViewById(R.id.txtinst);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ffmpeg = FFmpeg.getInstance(getApplicationContext());
        loadFFMpegBinary();

        Typeface typeface = Typeface.createFromAsset(getAssets(), "handlee-regular.ttf");
        txtinst.setTypeface(typeface);


        adView = findViewById(R.id.ad_viewproc);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
        adView.loadAd(adRequest);

        // A Handler created here posts to the main thread's looper, so the delayed task is started
        // from the UI thread, as AsyncTask.execute requires.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                new ProcessVideo().execute();
            }
        }.sendMessageDelayed(new Message(), 5000);
    }

    /**
     * Loading runs asynchronously and its outcome is only logged; nothing here waits for it, and
     * the only spacing between loading and running the command is the five-second delay set in
     * onCreate.
     */
    private void loadFFMpegBinary() {
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    Log.e("Sucess to Load Libarary", "sdsf");
                }

                @Override
                public void onFailure() {
                    Log.e("Fail to Load Libarary", "sdsf");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            Log.e("Fail to Load Libarary", "" + e);
        }
    }

    private void execFFmpegBinary(final String[] command) {
        try {

            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                // Set by onFailure so that onFinish can skip scanning and opening the player after
                // a failed run.
                boolean failed;

                @Override
                public void onFailure(String s) {
                    Log.e(" FFMPEG Failed :", s);
                    failed = true;
                    Toast.makeText(SB_CreateVideoProcessing.this, "Video could not be created", Toast.LENGTH_LONG).show();
                    finish();
                }

                @Override
                public void onSuccess(String s) {
                    Log.e(" FFMPEG onSuccess :", s);
                }

                @Override
                public void onProgress(String s) {
                    Log.e(" FFMPEG onProgress :", s);
                }

                @Override
                public void onStart() {
                    Log.e(" FFMPEG onStart :", "" + "data");
                }

                @Override
                public void onFinish() {
                    // After a failure there is no output to scan or show.
                    if (failed) {
                        return;
                    }
                    File yourFile = new File(SB_VideoEditor.outputPath);
                    // Registers the new file with the media store; no completion callback is
                    // given, so nothing waits for the scan.
                    MediaScannerConnection.scanFile(SB_CreateVideoProcessing.this, new String[]{yourFile.getAbsolutePath()}, new String[]{"mp4"}, null);

                    // Opening the player is delayed two seconds through the shared runnable.
                    handler.postDelayed(runnable, 2000);

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
        }
    }

    /**
     * Main-thread handler shared by onFinish and runnable; it is created along with the activity
     * object, on the main thread.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Drops any other queued copy of this runnable so the player is opened once.
            handler.removeCallbacks(runnable);
            Intent intent = new Intent(SB_CreateVideoProcessing.this, SB_DisplayVideo.class);
            intent.putExtra("video_path", SB_VideoEditor.outputPath);

            // NEW_TASK with CLEAR_TOP starts the player, and if SB_DisplayVideo is already in the
            // task, the screens above it are closed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            SB_CreateVideoProcessing.this.startActivity(intent);
            System.exit(0);

        }
    };

    /**
     * Only doInBackground does work; its Integer parameters are ignored and it returns null.
     */
    public class ProcessVideo extends AsyncTask<Integer, Integer, List<String>> {
        String[] args;
        String imgDir;

        @SuppressLint({"SdCardPath", "NewApi"})
        @Override
        protected List<String> doInBackground(Integer... integers) {

            // Output goes to a folder named after app_name at the external storage root, created
            // if missing; the file name is video_ followed by the current millisecond clock value
            // and .mp4, so each run gets a new file.
            String dir = Environment.getExternalStorageDirectory().getPath() + "/";
            File newdir = new File(dir + getString(R.string.app_name));
            newdir.mkdirs();
            String video_name = "video_" + System.currentTimeMillis() + ".mp4";
            File outputFile = new File(newdir, video_name);
            // Stored before the command is built, because the command uses it as its last argument
            // and the finish handler reads it afterwards.
            SB_VideoEditor.outputPath = outputFile.getAbsolutePath();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // Arguments are joined with '&' and split back apart, so any '&' inside a path would
            // produce extra arguments. start gives -ss in seconds. The first -t limits
            // the input read and the second limits the output. Input 1, the image file, is scaled
            // to bmpmeasure's size and overlaid on the video's picture stream.
            String command = "-y&-ss&" + SB_VideoEditor.start + "&-t&" + SB_VideoEditor.duration + "&-i&" + SB_VideoEditor.path
                    + "&-i&" + SB_VideoEditor.file + "&" + "-filter_complex&" + "[1]scale=" + SB_VideoEditor.bmpmeasure.getWidth() + ":" + SB_VideoEditor.bmpmeasure.getHeight()
                    + ":" + -1 + "[b];[0:v][b]overlay&" + "-vcodec&libx264&-acodec&aac&" + "-r&30" + "&-t&" + SB_VideoEditor.duration + "&"
                    + "-strict&experimental&" + "-preset&ultrafast&" + SB_VideoEditor.outputPath;

            String[] commandArgs = command.split("&");
            if (commandArgs.length != 0) {
                execFFmpegBinary(commandArgs);
            } else {
                Toast.makeText(getApplicationContext(), "Command Emty", Toast.LENGTH_LONG).show();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<String> value) {

        }

        @Override
        protected void onPreExecute() {
        }
    }
}
