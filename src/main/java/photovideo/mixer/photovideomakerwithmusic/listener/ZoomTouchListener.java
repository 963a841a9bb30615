/*
 * Turns one-finger drags into translation and two-finger pinches into scaling of an ImageView's
 * image matrix. A gesture begins by copying the view's current matrix and switching the view to
 * matrix scaling. Each move then rebuilds the matrix from the copy saved at the gesture's start,
 * applies the change and tells the callback.
 */
package photovideo.mixer.photovideomakerwithmusic.listener;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch to zoom and drag to move the image of an ImageView, through its image matrix; the
 * callback hears of each change.
 */
public class ZoomTouchListener implements View.OnTouchListener {
    /**
     * ACTION_DOWN always starts DRAG, and a second finger switches to ZOOM only when the fingers
     * are more than 10 px apart.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM = 2;
    private final ActionCallback callback;
    private final Matrix matrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();
    private final PointF start = new PointF();
    private final PointF mid = new PointF();
    private float startDistance;
    private int mode = NONE;

    public ZoomTouchListener(ActionCallback callback) {
        this.callback = callback;
    }

    private static float distance(MotionEvent ev) {
        return (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        ImageView imageView = (ImageView) view;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The image keeps the place its scale type gave it when the matrix takes over.
                matrix.set(imageView.getImageMatrix());
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                imageView.setImageMatrix(matrix);
                savedMatrix.set(matrix);
                start.set(ev.getX(), ev.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(ev);
                // Fingers closer than 10 px would give a tiny divisor for the scale ratio, so the
                // gesture then stays a drag.
                if (startDistance > 10f) {
                    savedMatrix.set(matrix);
                    mid.set((ev.getX(0) + ev.getX(1)) / 2, (ev.getY(0) + ev.getY(1)) / 2);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Starting from savedMatrix makes each change relative to the gesture's start, not
                // to the last event: fingers that began 100 px apart and are now 150 px apart give
                // a scale of 1.5 about their first midpoint.
                matrix.set(savedMatrix);
                if (mode == DRAG) {
                    matrix.postTranslate(ev.getX() - start.x, ev.getY() - start.y);
                } else if (mode == ZOOM && ev.getPointerCount() > 1) {
                    float scale = distance(ev) / startDistance;
                    matrix.postScale(scale, scale, mid.x, mid.y);
                }
                imageView.setImageMatrix(matrix);
                callback.onAction();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                mode = NONE;
                break;
            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }
}
