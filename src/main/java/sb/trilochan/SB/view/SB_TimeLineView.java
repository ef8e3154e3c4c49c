/*
 * Fills itself with video frames from a MediaMetadataRetriever whenever it has a video Uri, a
 * strip width and a height. setVideo and size changes both reload the frames, while recall empties
 * the strip for a new width. loadFrames takes each frame's width from the video's aspect ratio at
 * the view's height, counts how many frames cover the width, and takes that many at evenly spaced
 * times. onDraw lays the frames out from left to right.
 */
package sb.trilochan.SB.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The strip of the video's frames under the trim bar: frames taken evenly across the video,
 * scaled to the strip's height, side by side until the strip is full.
 */
public class SB_TimeLineView extends View {
    private Uri videoUri;
    private int stripWidth;
    final List<Bitmap> frames = new ArrayList<>();

    public SB_TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideo(Uri uri) {
        videoUri = uri;
        loadFrames();
    }

    /** Clears the strip for another video, to be filled to the given width. */
    public void recall(int width) {
        stripWidth = width;
        frames.clear();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The strip width follows the view's width, replacing any width given to recall.
        stripWidth = w;
        loadFrames();
    }

    private void loadFrames() {
        frames.clear();
        int height = getHeight();
        // With no video or no size yet the strip stays empty; a later setVideo or size change
        // fills it.
        if (videoUri == null || stripWidth <= 0 || height <= 0) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), videoUri);
            // extractMetadata returns null for a missing key, and parseLong and parseInt reject
            // null with NumberFormatException.
            long durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            int videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            // Example: height 60 and a 1920 x 1080 video give 60 * 1920 / 1080 = 106 px per frame.
            int frameWidth = Math.max(1, height * videoWidth / videoHeight);
            // Rounds up, so the last frame may run past the edge; a 500 px strip takes 5 frames of
            // 106 px.
            int count = (stripWidth + frameWidth - 1) / frameWidth;
            for (int i = 0; i < count; i++) {
                // Frame i is taken at i/count of the duration, starting at 0 and never at the very
                // end. getFrameAtTime takes microseconds, hence the * 1000.
                long timeMs = i * durationMs / count;
                // Takes the key frame closest to that time, so times close together may give the
                // same picture.
                Bitmap frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame != null) {
                    frames.add(Bitmap.createScaledBitmap(frame, frameWidth, height, true));
                }
            }
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int x = 0;
        for (Bitmap frame : frames) {
            canvas.drawBitmap(frame, x, 0, null);
            x += frame.getWidth();
        }
    }
}
