/*
 * Shows the file path passed in the intent in a VideoView with playback controls and starts
 * playing at once.
 */
package sb.trilochan.photoonvideo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the exported video given as the extra "video_path".
 */
public class SB_DisplayVideo extends Activity {
    VideoView video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sb_display_video);
        video = findViewById(R.id.video_display);
        // The MediaController adds play, pause and seek controls over the video.
        video.setMediaController(new MediaController(this));
        video.setVideoPath(getIntent().getStringExtra("video_path"));
        video.start();
    }
}
