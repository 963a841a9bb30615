/*
 * Builds one child per adapter item inside onLayout whenever the data is marked changed. It then
 * lays the children out left to right at their measured widths, centred vertically, and records
 * the total width. Scrolling uses the view's own scrollX, which the GestureDetector drives, and
 * every scrollTo here is clamped to the content. The adapter observer only marks the data changed
 * and requests a layout; the rebuild happens in that layout pass, and each rebuild asks the
 * adapter for new views.
 */
package photovideo.mixer.photovideomakerwithmusic.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views, side by side, that scrolls sideways with the finger; a tap on an
 * item tells the item click listener. A change of the adapter's data rebuilds the row.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Starts true, so the first layout after an adapter is set builds the children.
     */
    private boolean dataChanged = true;
    /**
     * This is the sum of the child widths from the last layout, and clamp uses it as the scroll
     * limit.
     */
    private int contentWidth;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };
    private final GestureDetector gestures;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is needed for the detector to report the scrolls and taps
                // that follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx is the distance since the last scroll event and is positive when the finger
                // moves left, so the content scrolls toward its right end.
                scrollTo(clamp(getScrollX() + (int) dx), 0);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Converts the tap from view coordinates to content coordinates, because children
                // sit at content positions shifted by scrollX.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        // A child's index equals its adapter position, because children are built
                        // in adapter order with one per item.
                        performItemClick(child, i, adapter.getItemId(i));
                        break;
                    }
                }
                return true;
            }
        });
    }

    private int clamp(int scrollX) {
        // Example: content 1200 px wide in a 500 px view allows scrolling from 0 to 700. When the
        // content is narrower than the view, the upper bound is negative and max gives 0.
        return Math.max(0, Math.min(scrollX, contentWidth - getWidth()));
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter listAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = listAdapter;
        // The new adapter must be non-null, since registerDataSetObserver is called on it.
        adapter.registerDataSetObserver(observer);
        // Marks the data changed and requests a layout, so the new adapter's views are built.
        observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        // No selection is tracked, so there is no selected view.
        return null;
    }

    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            // Scrolls so the item's left edge lines up with the view's left edge, within the
            // scroll range.
            scrollTo(clamp(getChildAt(position).getLeft()), 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            dataChanged = false;
            // Old children are dropped, and getView receives null as its convertView, so the
            // adapter is given no old view to reuse.
            removeAllViewsInLayout();
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // A child without layout params wraps its width and fills the height.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        int height = b - t, x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // Width is unspecified, so each child takes its natural width. Height is the row's
            // height, applied as the child's params ask.
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0, params.height));
            int top = (height - child.getMeasuredHeight()) / 2;
            child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        contentWidth = x;
        // Re-clamps the scroll position after the content width changes, for example when items
        // were removed.
        scrollTo(clamp(getScrollX()), 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }
}
