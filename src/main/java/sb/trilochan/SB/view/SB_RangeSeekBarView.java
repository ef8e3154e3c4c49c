/*
 * Keeps two SB_Thumb values as percentages and maps them to pixels through thumbLeft, inset by the
 * thumb bitmap's width. A touch-down picks the nearest thumb. Each move turns the finger position
 * back into a percentage, keeps it within the other thumb and maxWidth, stores it and notifies the
 * listeners. setThumbValue sets a value from code and reports it as onCreate. The area outside the
 * selection is shaded.
 */
package sb.trilochan.SB.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sb.trilochan.SB.interfaces.SB_OnRangeSeekBarListener;

/**
 * The trim bar over the timeline: two thumbs that the user drags to set the start and the end.
 * The timeline is inset by one thumb width on each side, so the start thumb stands left of the
 * point it marks and the end thumb right of it.
 */
public class SB_RangeSeekBarView extends View {
    /**
     * Always two thumbs, index 0 the start and 1 the end; Arrays.asList gives a list that cannot
     * grow or shrink.
     */
    private final List<SB_Thumb> thumbs;
    private final List<SB_OnRangeSeekBarListener> listeners = new ArrayList<>();
    private final Paint shade = new Paint();
    /**
     * Largest allowed gap between the two values, in percent; 100 puts no limit on it until
     * initMaxWidth is called.
     */
    private float maxWidth = 100;
    /**
     * Index of the thumb being dragged, or -1 when none is.
     */
    private int current = -1;
    /**
     * Pixels between the finger and the dragged thumb's left edge at touch-down, so the thumb
     * keeps that offset instead of jumping under the finger.
     */
    private float touchOffset;

    public SB_RangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbs = Arrays.asList(new SB_Thumb(getResources(), 0, 0), new SB_Thumb(getResources(), 1, 100));
        shade.setColor(0xB0000000);
    }

    public List<SB_Thumb> getThumbs() {
        return thumbs;
    }

    public void addOnRangeSeekBarListener(SB_OnRangeSeekBarListener listener) {
        listeners.add(listener);
    }

    public void setThumbValue(int index, float value) {
        thumbs.get(index).value = value;
        for (SB_OnRangeSeekBarListener listener : listeners) {
            listener.onCreate(this, index, value);
        }
        invalidate();
    }

    /** From now on the thumbs stay at most as far apart as they are now. */
    public void initMaxWidth() {
        // Example: a start of 10 and an end of 40 keep every later drag within a gap of 30.
        maxWidth = thumbs.get(1).value - thumbs.get(0).value;
    }

    private int thumbWidth() {
        // Both thumbs decode the same drawable, so the first one's width serves for both.
        return thumbs.get(0).getWidthBitmap();
    }

    /** The length of the timeline between the insets, in px. */
    private float barLength() {
        // At least 1, so dividing by it never divides by zero on a view narrower than two thumbs.
        return Math.max(1, getWidth() - 2 * thumbWidth());
    }

    /** The left edge of a thumb's image. */
    float thumbLeft(int index) {
        // Example: a 500 px view with 20 px thumbs leaves 460 px of bar. At value 50 the start
        // thumb's left edge is at 230 and the end thumb's at 250, so the two thumbs meet at 250.
        return thumbs.get(index).value * barLength() / 100 + index * thumbWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The selection runs from the start thumb's right edge to the end thumb's left edge.
        float start = thumbLeft(0) + thumbWidth();
        float end = thumbLeft(1);
        canvas.drawRect(0, 0, start, getHeight(), shade);
        canvas.drawRect(end, 0, getWidth(), getHeight(), shade);
        for (SB_Thumb thumb : thumbs) {
            float left = thumbLeft(thumb.index);
            canvas.drawBitmap(thumb.bitmap, null, new RectF(left, 0, left + thumbWidth(), getHeight()), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The thumb whose centre is nearest, within one thumb width.
                current = -1;
                // The search starts at one thumb width, so a touch farther than that from both
                // centres picks nothing. Because of the <=, a tie goes to the end thumb, which is
                // checked last.
                float best = thumbWidth();
                for (SB_Thumb thumb : thumbs) {
                    float distance = Math.abs(x - thumbLeft(thumb.index) - thumbWidth() / 2f);
                    if (distance <= best) {
                        best = distance;
                        current = thumb.index;
                    }
                }
                if (current < 0) {
                    return false;
                }
                touchOffset = x - thumbLeft(current);
                notify(MotionEvent.ACTION_DOWN);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current < 0) {
                    return false;
                }
                // Reverses thumbLeft for the finger's new left edge. With the numbers above, x 260
                // with offset 10 on the end thumb gives (260 - 10 - 20) * 100 / 460 = 50.
                float value = (x - touchOffset - current * thumbWidth()) * 100 / barLength();
                float start = thumbs.get(0).value;
                float end = thumbs.get(1).value;
                if (current == 0) {
                    // The start stays at or above 0, or at or above end minus maxWidth if that is
                    // higher, and never passes the end. The end likewise stays between the start
                    // and 100, or start plus maxWidth if that is lower.
                    value = Math.max(Math.max(0, end - maxWidth), Math.min(value, end));
                } else {
                    value = Math.min(Math.min(100, start + maxWidth), Math.max(value, start));
                }
                thumbs.get(current).value = value;
                notify(MotionEvent.ACTION_MOVE);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current >= 0) {
                    notify(MotionEvent.ACTION_UP);
                    current = -1;
                }
                return true;
        }
        // Other actions, such as a second finger, are consumed without change.
        return true;
    }

    private void notify(int action) {
        // Called only while current holds a valid index, so the get cannot fail.
        float value = thumbs.get(current).value;
        for (SB_OnRangeSeekBarListener listener : listeners) {
            if (action == MotionEvent.ACTION_DOWN) {
                listener.onSeekStart(this, current, value);
            } else if (action == MotionEvent.ACTION_MOVE) {
                listener.onSeek(this, current, value);
            } else {
                listener.onSeekStop(this, current, value);
            }
        }
    }
}
