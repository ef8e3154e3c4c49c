/*
 * Draws two bars across its width in percent units. The range between the trim thumbs comes from
 * SB_RangeSeekBarView callbacks. Over it, the played part runs from the start up to the playback
 * percentage given to updateProgress.
 */
package sb.trilochan.SB.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import sb.trilochan.SB.interfaces.SB_OnProgressVideoListener;
import sb.trilochan.SB.interfaces.SB_OnRangeSeekBarListener;

/**
 * Under the timeline: the selected range, and in it the part that has been played.
 */
public class SB_ProgressBarView extends View implements SB_OnRangeSeekBarListener, SB_OnProgressVideoListener {
    private final Paint rangePaint = new Paint();
    private final Paint playedPaint = new Paint();
    /**
     * All three values are percentages of the bar, from 0 to 100.
     */
    float start = 0, end = 100, progress = 0;

    public SB_ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rangePaint.setColor(0xFF616161);
        playedPaint.setColor(0xFFFF9800);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 400 px wide view gives 4 px per percent, so start 25 and end 75 draw from 100
        // px to 300 px.
        float unit = getWidth() / 100f;
        canvas.drawRect(start * unit, 0, end * unit, getHeight(), rangePaint);
        if (progress > start) {
            // Progress past the end is cut at the end. Nothing is drawn while progress is at or
            // before the start.
            canvas.drawRect(start * unit, 0, Math.min(progress, end) * unit, getHeight(), playedPaint);
        }
    }

    public void onCreate(SB_RangeSeekBarView rangeSeekBarView, int index, float value) {
        // A value set from code is handled just like a drag.
        onSeek(rangeSeekBarView, index, value);
    }

    public void onSeek(SB_RangeSeekBarView rangeSeekBarView, int index, float value) {
        if (index == 0) {
            start = value;
        } else {
            end = value;
        }
        invalidate();
    }

    public void onSeekStart(SB_RangeSeekBarView rangeSeekBarView, int index, float value) {
    }

    public void onSeekStop(SB_RangeSeekBarView rangeSeekBarView, int index, float value) {
    }

    public void updateProgress(int time, int max, float scale) {
        progress = scale;
        invalidate();
    }
}
