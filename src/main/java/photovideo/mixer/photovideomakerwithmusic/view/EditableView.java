/*
 * Keeps one bitmap and a Matrix that maps bitmap pixels to view coordinates. Drawing, hit tests
 * and handle positions all go through that matrix, so move, scale and rotate only change the
 * matrix. The first draw or touch after the view has a size runs place. On finger-down it tests,
 * in edit mode, the delete, to-front and scale/rotate handles in that order, and then the bitmap
 * body. The mode this chooses drives the move events until up or cancel. Selection is reported to
 * the OperationListener when one is set; otherwise the view turns on its own edit mode.
 */
package photovideo.mixer.photovideomakerwithmusic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bitmap sticker laid over an image: drag moves it; in edit mode it shows a border with a delete
 * handle (top left), a to-front handle (top right) and a scale/rotate handle (bottom right).
 * Touches outside the bitmap fall through to the views below.
 */
public class EditableView extends View {

    /** Id of the sticker touched or made last. */
    public static int viewId;

    public interface OperationListener {
        void onDelete();

        void onSelect(EditableView sticker);

        void onMoveToTop(EditableView sticker);
    }

    public interface FocusListener {
        void onFocus();
    }

    /**
     * Touch modes: MOVE drags the bitmap, ZOOM scales and rotates it around its centre, and NONE
     * ignores moves.
     */
    private static final int NONE = 0, MOVE = 1, ZOOM = 2;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * Stays false until place has run for the current bitmap. setBitmap resets it, so a new bitmap
     * is placed afresh.
     */
    private boolean placed;
    private boolean inEdit;
    private int mode = NONE;
    /**
     * These are values from the previous touch event, so each move applies only the change since
     * then.
     */
    private float lastX, lastY, lastDistance, lastAngle;
    /**
     * This is 12 dp in pixels. It also sets the handles' touch radius (1.5 times this value) and
     * the smallest width the sticker may shrink to.
     */
    private final float handleRadius;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final FocusListener focusListener;
    private OperationListener operationListener;

    public EditableView(Context context) {
        this(context, null);
    }

    public EditableView(Context context, FocusListener focusListener) {
        super(context);
        this.focusListener = focusListener;
        handleRadius = 12 * context.getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        operationListener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public int getViewId() {
        return getId();
    }

    /** Centres the bitmap at a third of the view's shorter side, once the view has a size. */
    private void place() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 900x600 view and a 400x200 bitmap give a scale of 600/3/400 = 0.5, so the
        // bitmap shows at 200x100, centred at offset (350, 250).
        float scale = Math.min(getWidth(), getHeight()) / 3f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        placed = true;
    }

    /** The bitmap's corners in view coordinates: top left, top right, bottom right, bottom left. */
    private float[] corners() {
        float[] pts = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Placement needs a nonzero size, so it happens here or on the first touch rather than in
        // a constructor.
        place();
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit) {
            return;
        }
        float[] p = corners();
        // Joins each corner to the next, wrapping from the fourth corner back to the first with
        // modulo 8. This outlines the bitmap even when it is rotated.
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], linePaint);
        }
        // d is half the handle radius, and the small icons inside the handles are drawn within
        // this distance of their corner.
        float d = handleRadius / 2;
        drawHandle(canvas, p[0], p[1], Color.RED);
        canvas.drawLine(p[0] - d, p[1] - d, p[0] + d, p[1] + d, linePaint);
        canvas.drawLine(p[0] - d, p[1] + d, p[0] + d, p[1] - d, linePaint);
        drawHandle(canvas, p[2], p[3], Color.rgb(0, 150, 70));
        canvas.drawRect(p[2] - d, p[3] - d, p[2] + d / 2, p[3] + d / 2, linePaint);
        drawHandle(canvas, p[4], p[5], Color.rgb(30, 100, 220));
        canvas.drawLine(p[4] - d, p[5] - d, p[4] + d, p[5] + d, linePaint);
    }

    private void drawHandle(Canvas canvas, float x, float y, int color) {
        handlePaint.setColor(color);
        canvas.drawCircle(x, y, handleRadius, handlePaint);
    }

    private boolean near(float x, float y, float px, float py) {
        // The hit area is 1.5 times the drawn radius, which makes small handles easier to tap.
        return Math.hypot(x - px, y - py) <= handleRadius * 1.5f;
    }

    private boolean insideBitmap(float x, float y) {
        // Maps the touch back into bitmap pixels, so the hit test follows rotation and scale
        // rather than an axis-aligned box.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        return pt[0] >= 0 && pt[1] >= 0 && pt[0] <= bitmap.getWidth() && pt[1] <= bitmap.getHeight();
    }

    private float[] centre() {
        float[] c = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(c);
        return c;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // The bitmap is placed here as well, in case a touch arrives before the first draw.
        place();
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = corners();
                // Handles are tested only in edit mode and in this order, so where handles overlap
                // on a tiny sticker the delete handle wins.
                if (inEdit && near(x, y, p[0], p[1])) {
                    if (operationListener != null) {
                        operationListener.onDelete();
                    }
                    // The touch is consumed, but nothing is removed here; removal is left to the
                    // listener.
                    return true;
                }
                if (inEdit && near(x, y, p[2], p[3])) {
                    // bringToFront reorders this view among its parent's children, so it draws
                    // above its siblings.
                    bringToFront();
                    if (operationListener != null) {
                        operationListener.onMoveToTop(this);
                    }
                    return true;
                }
                if (inEdit && near(x, y, p[4], p[5])) {
                    float[] c = centre();
                    mode = ZOOM;
                    // Records the starting distance and angle from the bitmap's centre to the
                    // finger. Later moves scale by the ratio of distances and rotate by the change
                    // in angle.
                    lastDistance = (float) Math.hypot(x - c[0], y - c[1]);
                    lastAngle = (float) Math.toDegrees(Math.atan2(y - c[1], x - c[0]));
                    return true;
                }
                if (!insideBitmap(x, y)) {
                    // Returning false on down lets the parent offer the gesture to the views
                    // below.
                    return false;
                }
                // Records this view's id in the shared static field, which every EditableView and
                // subclass shares.
                viewId = getId();
                if (focusListener != null) {
                    focusListener.onFocus();
                }
                if (operationListener != null) {
                    operationListener.onSelect(this);
                } else {
                    setInEdit(true);
                }
                mode = MOVE;
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (mode == ZOOM) {
                    float[] c = centre();
                    float distance = (float) Math.hypot(x - c[0], y - c[1]);
                    float angle = (float) Math.toDegrees(Math.atan2(y - c[1], x - c[0]));
                    // Example: a finger that moves from 100 to 150 px away from the centre gives a
                    // scale of 1.5.
                    float scale = distance / lastDistance;
                    // keeps the sticker at least as wide as its handles
                    float[] q = corners();
                    // Multiplies the top edge's current length by the new factor. A shrink that
                    // would leave it shorter than two handle radii is skipped and lastDistance is
                    // kept, so the next move still compares against the last accepted distance.
                    if (Math.hypot(q[2] - q[0], q[3] - q[1]) * scale >= handleRadius * 2) {
                        matrix.postScale(scale, scale, c[0], c[1]);
                        lastDistance = distance;
                    }
                    // Rotation is applied even when the scale step was skipped.
                    matrix.postRotate(angle - lastAngle, c[0], c[1]);
                    lastAngle = angle;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
            default:
                // Other actions, such as extra fingers, are consumed only while a move or zoom is
                // under way.
                return mode != NONE;
        }
    }
}
