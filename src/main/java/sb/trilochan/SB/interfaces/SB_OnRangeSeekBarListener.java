/*
 * Callbacks from SB_RangeSeekBarView. onCreate comes when code sets a thumb value, and
 * onSeekStart, onSeek and onSeekStop come as the user presses, drags and releases a thumb.
 */
package sb.trilochan.SB.interfaces;

import sb.trilochan.SB.view.SB_RangeSeekBarView;

/** index is the thumb (0 the start, 1 the end); value its place as a percentage of the bar. */
public interface SB_OnRangeSeekBarListener {
    void onCreate(SB_RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeek(SB_RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStart(SB_RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStop(SB_RangeSeekBarView rangeSeekBarView, int index, float value);
}
