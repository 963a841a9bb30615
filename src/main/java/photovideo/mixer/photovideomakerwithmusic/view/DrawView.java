/*
 * Records each touch gesture as a PaintPath, a Path paired with a Paint built from the colour,
 * size and erase settings in force at finger-down. On each invalidate it redraws every finished
 * stroke and then the stroke in progress. paths and undone work as two stacks: undo and redo move
 * the top item from one to the other, and finishing a new stroke empties undone. A change of
 * colour, size or erasing affects only strokes started after it.
 */
package photovideo.mixer.photovideomakerwithmusic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A transparent surface for finger strokes in the chosen colour and brush size, or, while
 * erasing, strokes that clear earlier ones. Undo takes back the last stroke, redo puts back the
 * last one taken back; a new stroke ends what redo could bring back.
 */
public class DrawView extends View {
    /**
     * Finished strokes, oldest first, are drawn in this order, so later strokes cover earlier
     * ones.
     */
    private final ArrayList<PaintPath> paths = new ArrayList<>();
    private final ArrayList<PaintPath> undone = new ArrayList<>();
    /**
     * This is the stroke under the finger. It is drawn live but is added to paths only when the
     * finger lifts, and it is null between strokes.
     */
    private PaintPath current;
    private int color = Color.BLACK;
    private float brushSize = 20, eraserSize = 20;
    private boolean erasing;
    private float lastX, lastY;

    public DrawView(Context context) {
        super(context);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setBrushSize(float size) {
        brushSize = size;
    }

    public void setEraserSize(float size) {
        eraserSize = size;
    }

    public void setErasing(boolean erasing) {
        this.erasing = erasing;
    }

    public void undo() {
        if (!paths.isEmpty()) {
            undone.add(paths.remove(paths.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            paths.add(undone.remove(undone.size() - 1));
            invalidate();
        }
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(color);
        // While erasing, the eraser width is used and the colour has no effect, because CLEAR
        // wipes the pixels the stroke covers.
        paint.setStrokeWidth(erasing ? eraserSize : brushSize);
        if (erasing) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        return paint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new PaintPath(newPaint(), new Path());
                current.getPath().moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    // Smooths the stroke. The previous touch point becomes the control point, and
                    // the midpoint between it and the new point becomes the end. For example, a
                    // last point of (0,0) and a new point of (10,4) curve to (5,2).
                    current.getPath().quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.getPath().lineTo(x, y);
                    paths.add(current);
                    undone.clear();
                    current = null;
                }
                break;
            default:
                // Other actions, such as a second finger, are declined and leave lastX and lastY
                // untouched.
                return false;
        }
        // Stored for the next move's curve. The down event also sets these, so the first move
        // starts from the touch point.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Strokes go on a layer of their own, so the eraser clears strokes and not what lies below.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        for (PaintPath paintPath : paths) {
            canvas.drawPath(paintPath.getPath(), paintPath.getPaint());
        }
        if (current != null) {
            canvas.drawPath(current.getPath(), current.getPaint());
        }
        canvas.restoreToCount(layer);
    }
}
