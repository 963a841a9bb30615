/*
 * Lays out child 0 above the panel's peek height and child 1 at full height. The panel's top is
 * placed at range times slideOffset, so offset 0 puts it at the top and offset 1 leaves
 * panelHeight showing. onInterceptTouchEvent watches touches: a down inside the drag view starts
 * tracking, and the gesture is taken either at once or after the finger passes the touch slop.
 * onTouchEvent then moves the offset with the finger and, on release, settles at 0 or 1 and tells
 * the listener. At least two children are needed, because measure and layout use children 0 and 1
 * directly.
 */
package photovideo.mixer.photovideomakerwithmusic.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds two children: the main content above, and a panel of which only the first panelHeight
 * pixels show at the bottom while it is collapsed. Dragging or tapping the drag view slides the
 * panel up over the content until it fills the layout (expanded), and back down. The slide offset
 * runs from 0 (expanded) to 1 (collapsed).
 */
public class VerticalSlidingPanel extends ViewGroup {

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);
    }

    private final int touchSlop;
    private int panelHeight;
    private View dragView;
    /**
     * When false, a down in the drag view is taken at once, so the drag view's children get no
     * touches.
     */
    private boolean dragViewTouchEvents;
    private PanelSlideListener listener;
    /**
     * Starts at 1, which is collapsed.
     */
    private float slideOffset = 1f;
    /**
     * Finger y and offset at the down, so a drag is measured from where it began rather than from
     * event to event.
     */
    private float downY, downOffset;
    private boolean tracking, dragging;

    public VerticalSlidingPanel(Context context) {
        this(context, null);
    }

    public VerticalSlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The default peek height is 68 dp in pixels.
        panelHeight = (int) (68 * getResources().getDisplayMetrics().density);
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    public void setDragView(View view) {
        dragView = view;
    }

    /** When enabled, the drag view's own children get their touches unless the finger drags. */
    public void setEnableDragViewTouchEvents(boolean enabled) {
        dragViewTouchEvents = enabled;
    }

    public void setPanelSlideListener(PanelSlideListener slideListener) {
        listener = slideListener;
    }

    public boolean isExpanded() {
        // An exact compare works because settle stores exactly 0 or 1.
        return slideOffset == 0f;
    }

    public void collapsePanel() {
        settle(1f);
    }

    private View panel() {
        return getChildAt(1);
    }

    private int range() {
        // This is the distance the panel top travels between expanded and collapsed. Example: a
        // 1000 px layout with a 136 px peek gives 864.
        return Math.max(0, getHeight() - panelHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // The content gets only the space above the collapsed panel, so the peek does not cover
        // it.
        getChildAt(0).measure(exactWidth, MeasureSpec.makeMeasureSpec(Math.max(0, height - panelHeight), MeasureSpec.EXACTLY));
        // The panel is as tall as the whole layout, so it fills the layout when expanded; while
        // collapsed, most of it lies below the bottom edge.
        panel().measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        getChildAt(0).layout(0, 0, r - l, getChildAt(0).getMeasuredHeight());
        // Example: with a range of 864 and an offset of 0.5, the panel top sits at 432.
        int top = (int) (range() * slideOffset);
        panel().layout(0, top, r - l, top + panel().getMeasuredHeight());
    }

    private boolean inDragView(MotionEvent ev) {
        // A drag view that is not attached cannot be mapped into this layout's coordinates.
        if (dragView == null || dragView.getParent() == null) {
            return false;
        }
        Rect rect = new Rect();
        dragView.getDrawingRect(rect);
        // Converts the drag view's bounds into this layout's coordinates, which requires the drag
        // view to be a descendant of this layout.
        offsetDescendantRectToMyCoords(dragView, rect);
        return rect.contains((int) ev.getX(), (int) ev.getY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downOffset = slideOffset;
                dragging = false;
                tracking = inDragView(ev);
                // Intercepting on down sends the whole gesture to onTouchEvent. Otherwise the
                // children keep the gesture until the move check below.
                return tracking && !dragViewTouchEvents;
            case MotionEvent.ACTION_MOVE:
                // Once the finger moves past the slop after starting in the drag view, the gesture
                // is taken from the children.
                return tracking && Math.abs(ev.getY() - downY) > touchSlop;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches that did not begin in the drag view are declined.
        if (!tracking) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // The flag is latched with |=, so once the finger passes the slop the gesture
                // stays a drag even if the finger comes back.
                dragging |= Math.abs(dy) > touchSlop;
                if (dragging && range() > 0) {
                    // The offset follows the finger and is clamped to 0..1. Example: dragging down
                    // 432 px with a range of 864, starting from 0, gives 0.5.
                    slideTo(Math.max(0f, Math.min(1f, downOffset + dy / range())));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                // A drag settles on the nearer end; a tap toggles the panel.
                settle(dragging ? Math.round(slideOffset) : (isExpanded() ? 1f : 0f));
                break;
            default:
                break;
        }
        return true;
    }

    private void slideTo(float offset) {
        slideOffset = offset;
        // Uses requestLayout rather than invalidate, because the panel's position is applied in
        // onLayout.
        requestLayout();
        if (listener != null) {
            listener.onPanelSlide(panel(), offset);
        }
    }

    private void settle(float offset) {
        slideTo(offset);
        if (listener != null) {
            // Any offset other than exactly 0 is reported as collapsed. The callers in this class
            // pass only 0 or 1.
            if (offset == 0f) {
                listener.onPanelExpanded(panel());
            } else {
                listener.onPanelCollapsed(panel());
            }
        }
    }
}
