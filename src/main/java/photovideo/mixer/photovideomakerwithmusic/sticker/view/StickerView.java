/*
 * Places a subclass's main view inside a frame and handles every touch itself, in screen
 * coordinates. A touch on the corner handle records its distance and angle from the view's centre;
 * later moves set scale and rotation from the new ratio and difference. Any other touch drags the
 * view by translation once it passes the touch slop. Lifting the finger notifies the listener and
 * shows the border and handle, which dispatchDraw paints over the children.
 */
package photovideo.mixer.photovideomakerwithmusic.sticker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A sticker that holds one main view: dragging moves it, the handle at its bottom right scales and
 * rotates it about its centre, and a tap selects it and shows its border and handle. Handles hide
 * with setControlItemsHidden(true).
 */
public abstract class StickerView extends FrameLayout {

    public interface StickerSelectListener {
        void onStickerSelected();
    }

    private final StickerSelectListener selectListener;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private final int touchSlop;
    private boolean controlsHidden = true;
    private boolean scaling, moved;
    private float downX, downY, lastX, lastY, startDistance, startAngle, startScale, startRotation;

    public StickerView(Context context, StickerSelectListener listener) {
        super(context);
        selectListener = listener;
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 10 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.rgb(30, 100, 220));
        // getMainView runs here, inside the base constructor and before a subclass's own field
        // initializers, so a subclass has to create its view lazily in that call.
        addView(getMainView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract View getMainView();

    public void setControlItemsHidden(boolean hidden) {
        controlsHidden = hidden;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (controlsHidden) {
            return;
        }
        float w = getWidth(), h = getHeight();
        canvas.drawRect(1, 1, w - 1, h - 1, borderPaint);
        // The handle sits in the bottom-right corner, inside the 2 x handleRadius square that
        // onTouchEvent tests.
        canvas.drawCircle(w - handleRadius, h - handleRadius, handleRadius, handlePaint);
        canvas.drawLine(w - handleRadius * 1.5f, h - handleRadius * 1.5f, w - handleRadius / 2, h - handleRadius / 2, borderPaint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting keeps the main view, such as a TextView, from consuming touches, so they
        // reach this view's onTouchEvent.
        return true;
    }

    /** Centre of this view in screen coordinates; scale and rotation pivot on it. */
    private float[] centre() {
        int[] parent = new int[2];
        ((View) getParent()).getLocationOnScreen(parent);
        // Layout position plus translation ignores scale and rotation, which pivot on the view's
        // centre by default, so this stays the true centre while the handle is dragged.
        return new float[]{parent[0] + getLeft() + getTranslationX() + getWidth() / 2f,
                parent[1] + getTop() + getTranslationY() + getHeight() / 2f};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getRawX(), y = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                // event.getX is in the view's own untransformed coordinates, so the handle is
                // found at the same corner however the sticker is turned; it only counts while the
                // controls show.
                scaling = !controlsHidden && event.getX() >= getWidth() - 2 * handleRadius
                        && event.getY() >= getHeight() - 2 * handleRadius;
                if (scaling) {
                    float[] c = centre();
                    startDistance = (float) Math.hypot(x - c[0], y - c[1]);
                    startAngle = (float) Math.toDegrees(Math.atan2(y - c[1], x - c[0]));
                    startScale = Math.abs(getScaleY());
                    startRotation = getRotation();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                }
                if (scaling) {
                    float[] c = centre();
                    // The distance ratio times the starting scale: touched 100 px from the centre
                    // at scale 1 and dragged out to 150 px gives 1.5, and the floor of 0.2 keeps
                    // the sticker from vanishing.
                    float scale = Math.max(0.2f, startScale * (float) Math.hypot(x - c[0], y - c[1]) / startDistance);
                    // the sign of scaleX carries a flip, which scaling keeps
                    setScaleX(Math.signum(getScaleX()) * scale);
                    setScaleY(scale);
                    // The angle gained around the centre is added to the starting rotation, so
                    // turning the finger from 0° to 30° takes a sticker at 10° to 40°.
                    setRotation(startRotation + (float) Math.toDegrees(Math.atan2(y - c[1], x - c[0])) - startAngle);
                } else if (moved) {
                    // Moves inside the slop are never applied, since lastX and lastY still advance
                    // with every event.
                    setTranslationX(getTranslationX() + x - lastX);
                    setTranslationY(getTranslationY() + y - lastY);
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                // A touch that stayed within the slop counts as a click, while the listener is
                // told and the controls are shown after any touch.
                if (!moved) {
                    performClick();
                }
                if (selectListener != null) {
                    selectListener.onStickerSelected();
                }
                setControlItemsHidden(false);
                return true;
            default:
                return true;
        }
    }
}
