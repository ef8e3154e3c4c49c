/*
 * Draws one bitmap through a Matrix that holds its whole placement, so dragging, scaling and
 * turning only post changes onto that matrix. The matrix is set once, centred, when the view first
 * gets a size after setImageBitmap. corners() maps the bitmap's corners through the matrix; it is
 * used both to draw the frame and handles and to hit-test them. Touches report to the
 * OperationListener: delete from the upper left handle, and edit plus bring-to-top from a touch on
 * the bitmap itself.
 */
package sb.trilochan.SB.photoeditor_stickerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A text sticker over the video. The user drags it, scales and turns it by the handle at its
 * lower right corner, and deletes it by the handle at its upper left; both handles and its frame
 * show only while it is in edit. A touch that misses it passes to what lies beneath.
 */
public class SB_StickerViews extends View {
    public interface OperationListener {
        void onDeleteClick();

        void onEdit(SB_StickerViews stickerView);

        void onTop(SB_StickerViews stickerView);
    }

    /**
     * mode decides what ACTION_MOVE does; it is set on ACTION_DOWN and cleared on up or cancel.
     */
    private static final int NONE = 0, DRAG = 1, SCALE = 2;
    /**
     * 12 dp in pixels. Handles are drawn with this radius and hit within 1.5 times it; at density
     * 2 that is a 24 px circle with a 36 px hit range.
     */
    private final float handleRadius;
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    /**
     * placed turns true once the matrix holds the starting placement. A new bitmap clears it, so
     * the next size change centres the view again.
     */
    private boolean inEdit, placed;
    private int mode = NONE;
    private float lastX, lastY;
    private OperationListener operationListener;

    public SB_StickerViews(Context context) {
        super(context);
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
        deletePaint.setColor(0xFFE53935);
        scalePaint.setColor(0xFF1E88E5);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The matrix is not rebuilt here; only onSizeChanged does that, so a bitmap set after the
        // view already has its size keeps the current matrix until the size changes.
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /** The bitmap's corners on the view: upper left, upper right, lower right, lower left. */
    float[] corners() {
        // x,y pairs in clockwise order from the upper left, so c[0],c[1] is where the delete
        // handle sits and c[4],c[5] is where the scale handle sits.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap != null && !placed && w > 0) {
            // Starts centred, at most half the view wide.
            float scale = Math.min(1f, w / 2f / bitmap.getWidth());
            // Example: a 400 px wide bitmap in a 600 px view gives scale min(1, 300/400) = 0.75,
            // while a 200 px bitmap stays at 1.
            matrix.setScale(scale, scale);
            // Offsets the bitmap by half the spare space on each axis; a 300 px wide scaled bitmap
            // in a 600 px view starts at x = 150.
            matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
            placed = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            for (int i = 0; i < 8; i += 2) {
                // The modulo wraps the last side from the lower left corner back to the upper
                // left.
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            canvas.drawCircle(c[0], c[1], handleRadius, deletePaint);
            canvas.drawCircle(c[4], c[5], handleRadius, scalePaint);
        }
    }

    private boolean near(float x, float y, float px, float py) {
        // The hit range is 1.5 times the drawn radius, so it reaches a little beyond the circle.
        return Math.hypot(x - px, y - py) <= handleRadius * 1.5f;
    }

    /**
     * Maps the touch into bitmap coordinates through the inverse matrix, so a turned or scaled
     * bitmap is hit on its own outline and not on a box around it.
     */
    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        // The corners are read before this event changes the matrix, so a move scales about the
        // centre as it stood after the previous event.
        float[] c = corners();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The delete handle is checked first, so where it overlaps the bitmap a touch
                // deletes instead of dragging.
                if (inEdit && near(x, y, c[0], c[1])) {
                    mode = NONE;
                    if (operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                    return true;
                }
                if (inEdit && near(x, y, c[4], c[5])) {
                    mode = SCALE;
                } else if (onBitmap(x, y)) {
                    mode = DRAG;
                    if (operationListener != null) {
                        operationListener.onEdit(this);
                        operationListener.onTop(this);
                    }
                } else {
                    // Returning false on a miss lets the touch reach the views below, which is how
                    // an uncovered sticker underneath gets selected.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Moves by the change since the previous event; lastX and lastY are updated at
                    // the end of every handled event.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE) {
                    // About the centre: by the handle's distance from it and its turn around it.
                    float cx = (c[0] + c[4]) / 2, cy = (c[1] + c[5]) / 2;
                    // Distance of the previous handle position from the centre. It is zero only if
                    // the finger sat exactly on the centre, and then no scale is applied.
                    float before = (float) Math.hypot(lastX - cx, lastY - cy);
                    if (before > 0) {
                        // Example: a handle 100 px from the centre before and 120 px now gives a
                        // scale of 1.2 about the centre.
                        float scale = (float) Math.hypot(x - cx, y - cy) / before;
                        matrix.postScale(scale, scale, cx, cy);
                    }
                    // The change in angle of the handle around the centre. Across the ±180° line
                    // the difference can jump by 360°, which postRotate treats as the same turn.
                    float turn = (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
                    matrix.postRotate(turn, cx, cy);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // Stored after every handled event, including DOWN, so the first move is measured from the
        // touch-down point.
        lastX = x;
        lastY = y;
        return true;
    }
}
