/*
 * Holds a start position set through setStart.
 */
package sb.trilochan.photoonvideo;

/**
 * Marks where the editor's playback starts.
 */
public class SB_MarkVideoPlayerState {
    private int start;

    public void setStart(int start) {
        this.start = start;
    }
}
