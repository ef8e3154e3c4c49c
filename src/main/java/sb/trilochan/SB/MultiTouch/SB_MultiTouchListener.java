/*
 * Turns touches on a photo view into changes of its translation, scale and rotation. Each event is
 * copied and mapped through the view's own matrix, so its points stay in the parent's frame while
 * the view moves. ACTION_DOWN records the anchor point and makes this view the editor's current
 * one. When a second finger lands, the distance, angle, scale and rotation are recorded. Each
 * ACTION_MOVE then applies either the two-finger change against that record or the one-finger step
 * from the last point.
 */
package sb.trilochan.SB.MultiTouch;

import android.view.MotionEvent;
import android.view.View;

import sb.trilochan.photoonvideo.SB_VideoEditor;

/**
 * Moves a photo over the video: one finger drags it, two fingers scale and turn it. Touching a
 * photo makes it the one that the editor's opacity and soft edge bars change.
 */
public class SB_MultiTouchListener implements View.OnTouchListener {
    private float lastX, lastY;
    /**
     * Recorded once, when the second finger lands; every two-finger move is measured against these
     * values rather than against the previous move.
     */
    private float startDistance, startAngle, startScale, startRotation;

    public boolean onTouch(View view, MotionEvent event) {
        // In the parent's coordinates, which do not move with the view's own transformation.
        MotionEvent e = MotionEvent.obtain(event);
        e.transform(view.getMatrix());
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                SB_VideoEditor.currentView(view);
                lastX = e.getX();
                lastY = e.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch. A third finger leaves the recorded values
                // alone, and moves keep using pointers 0 and 1.
                if (e.getPointerCount() == 2) {
                    startDistance = distance(e);
                    startAngle = angle(e);
                    startScale = view.getScaleX();
                    startRotation = view.getRotation();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays goes on dragging from where it is.
                int stays = e.getActionIndex() == 0 ? 1 : 0;
                lastX = e.getX(stays);
                lastY = e.getY(stays);
                break;
            case MotionEvent.ACTION_MOVE:
                if (e.getPointerCount() >= 2) {
                    if (startDistance > 0) {
                        // Example: fingers 100 px apart at a scale of 1 that are now 150 px apart
                        // give a scale of 1.5. A start distance of 0, with both fingers on one
                        // point, would divide by zero, so the scale is left unchanged then.
                        float scale = startScale * distance(e) / startDistance;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    view.setRotation(startRotation + angle(e) - startAngle);
                } else {
                    view.setTranslationX(view.getTranslationX() + e.getX() - lastX);
                    view.setTranslationY(view.getTranslationY() + e.getY() - lastY);
                    lastX = e.getX();
                    lastY = e.getY();
                }
                break;
        }
        // The copy made by obtain is recycled on every path. Returning true keeps the rest of the
        // gesture coming to this listener.
        e.recycle();
        return true;
    }

    private static float distance(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float angle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}
