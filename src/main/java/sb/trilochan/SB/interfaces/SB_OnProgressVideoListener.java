/*
 * Callback for playback position, as SB_ProgressBarView receives it.
 */
package sb.trilochan.SB.interfaces;

public interface SB_OnProgressVideoListener {
    /** time and max in ms; scale is time as a percentage of max. */
    void updateProgress(int time, int max, float scale);
}
