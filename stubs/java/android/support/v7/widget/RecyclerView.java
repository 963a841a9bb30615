// Stand-in for the support library's RecyclerView: shows one view holder per adapter item, laid out by its manager, and scrolls.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private Adapter adapter;
    private LayoutManager layoutManager;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private int scrollState = SCROLL_STATE_IDLE;
    private int[] lineStart = new int[1];
    private int contentMain;
    private int pendingDx, pendingDy;
    private boolean binding, dragging;
    private float lastX, lastY;
    private final int touchSlop;

    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            int dx = pendingDx, dy = pendingDy;
            pendingDx = 0;
            pendingDy = 0;
            scrollBy(dx, dy);
            setScrollState(SCROLL_STATE_IDLE);
        }
    };

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.attached.remove(this);
        }
        removeAllViews();
        holders.clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.attached.add(this);
        }
        dataChanged();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        if (layoutManager != null) {
            layoutManager.recyclerView = this;
        }
        requestLayout();
    }

    /** Item changes are shown at once, without animation. */
    public void setItemAnimator(ItemAnimator animator) {
    }

    /** Sizes are always measured from the items, so this changes nothing. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    /** Rebinds every item, creating a holder where there is none of the item's view type. */
    void dataChanged() {
        // A notify made while items are being bound is run again on a later frame here, whereas
        // the support library throws IllegalStateException for a notify during layout or scroll.
        if (binding) {
            post(new Runnable() {
                @Override
                public void run() {
                    dataChanged();
                }
            });
            return;
        }
        binding = true;
        try {
            int count = adapter == null ? 0 : adapter.getItemCount();
            // Unlike the support library, which creates holders only for items on screen and
            // recycles them, every adapter item gets its own holder and child view here.
            for (int i = 0; i < count; i++) {
                int type = adapter.getItemViewType(i);
                ViewHolder holder = i < holders.size() ? holders.get(i) : null;
                if (holder == null || holder.itemViewType != type) {
                    holder = adapter.onCreateViewHolder(this, type);
                    holder.itemViewType = type;
                    if (i < holders.size()) {
                        removeViewAt(i);
                        holders.set(i, holder);
                    } else {
                        holders.add(holder);
                    }
                    addView(holder.itemView, i);
                }
                adapter.onBindViewHolder(holder, i);
            }
            while (holders.size() > count) {
                holders.remove(holders.size() - 1);
                removeViewAt(holders.size());
            }
        } finally {
            binding = false;
        }
        requestLayout();
        invalidate();
    }

    public ViewHolder findViewHolderForAdapterPosition(int position) {
        // Any position inside the current holder count gives its holder here, even one scrolled
        // out of sight, where the support library returns null for items that are not laid out.
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    private boolean isVertical() {
        // With no layout manager the items are still stacked vertically here, while the support
        // library lays out no children at all.
        return layoutManager == null || layoutManager.getOrientation() == VERTICAL;
    }

    private int spanCount() {
        return layoutManager instanceof GridLayoutManager ? Math.max(1, ((GridLayoutManager) layoutManager).getSpanCount()) : 1;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean vertical = isVertical();
        int span = spanCount();
        int mainSpec = vertical ? heightSpec : widthSpec;
        int crossSpec = vertical ? widthSpec : heightSpec;
        int mainPad = vertical ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int crossPad = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int crossMode = MeasureSpec.getMode(crossSpec);
        int crossAvail = Math.max(0, MeasureSpec.getSize(crossSpec) - crossPad);
        int cellSpec = MeasureSpec.makeMeasureSpec(crossMode == MeasureSpec.UNSPECIFIED ? 0 : crossAvail / span,
                crossMode == MeasureSpec.UNSPECIFIED ? crossMode : span > 1 ? MeasureSpec.EXACTLY : crossMode);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int count = getChildCount();
        int lines = (count + span - 1) / span;
        lineStart = new int[lines + 1];
        int pos = 0, maxCross = 0;
        for (int line = 0; line < lines; line++) {
            int lineSize = 0, lineCross = 0;
            for (int i = line * span; i < Math.min(count, (line + 1) * span); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int mainMargin = vertical ? lp.topMargin + lp.bottomMargin : lp.leftMargin + lp.rightMargin;
                int crossMargin = vertical ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin;
                int crossChild = getChildMeasureSpec(cellSpec, crossMargin, vertical ? lp.width : lp.height);
                int mainChild = getChildMeasureSpec(unspecified, mainMargin, vertical ? lp.height : lp.width);
                child.measure(vertical ? crossChild : mainChild, vertical ? mainChild : crossChild);
                lineSize = Math.max(lineSize, (vertical ? child.getMeasuredHeight() : child.getMeasuredWidth()) + mainMargin);
                lineCross += (vertical ? child.getMeasuredWidth() : child.getMeasuredHeight()) + crossMargin;
            }
            lineStart[line] = pos;
            pos += lineSize;
            maxCross = Math.max(maxCross, lineCross);
        }
        lineStart[lines] = pos;
        contentMain = pos;
        int crossSize;
        if (crossMode == MeasureSpec.EXACTLY || (crossMode == MeasureSpec.AT_MOST && span > 1)) {
            crossSize = MeasureSpec.getSize(crossSpec);
        } else if (crossMode == MeasureSpec.AT_MOST) {
            crossSize = Math.min(MeasureSpec.getSize(crossSpec), maxCross + crossPad);
        } else {
            crossSize = maxCross + crossPad;
        }
        int mainSize = resolveSize(contentMain + mainPad, mainSpec);
        setMeasuredDimension(vertical ? crossSize : mainSize, vertical ? mainSize : crossSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean vertical = isVertical();
        int span = spanCount();
        int cell = (vertical ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom()) / span;
        for (int i = 0; i < getChildCount() && i / span < lineStart.length; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int main = lineStart[i / span] + (vertical ? getPaddingTop() + lp.topMargin : getPaddingLeft() + lp.leftMargin);
            int cross = (i % span) * cell + (vertical ? getPaddingLeft() + lp.leftMargin : getPaddingTop() + lp.topMargin);
            int x = vertical ? cross : main;
            int y = vertical ? main : cross;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
        scrollTo(getScrollX(), getScrollY());
    }

    private int maxScroll() {
        boolean vertical = isVertical();
        int size = vertical ? getHeight() - getPaddingTop() - getPaddingBottom() : getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(0, contentMain - size);
    }

    /** Keeps the scroll inside the items, on the manager's axis only. */
    @Override
    public void scrollTo(int x, int y) {
        // The support library's RecyclerView does not move on scrollTo; here it sets the view's
        // own scroll offset, which shifts every child together.
        int max = maxScroll();
        if (isVertical()) {
            super.scrollTo(0, Math.max(0, Math.min(max, y)));
        } else {
            super.scrollTo(Math.max(0, Math.min(max, x)), 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrolled(this, l - oldl, t - oldt);
        }
    }

    private void setScrollState(int state) {
        if (state == scrollState) {
            return;
        }
        scrollState = state;
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollStateChanged(this, state);
        }
    }

    /** Scrolls on the next frame and then reports the scroll as settled; a move that the bounds leave at zero does nothing. */
    public void smoothScrollBy(int dx, int dy) {
        // The support library animates this scroll over many frames; here the whole distance is
        // applied in one step.
        int max = maxScroll();
        boolean vertical = isVertical();
        int from = vertical ? getScrollY() + pendingDy : getScrollX() + pendingDx;
        int to = Math.max(0, Math.min(max, from + (vertical ? dy : dx)));
        if (to == from) {
            return;
        }
        if (vertical) {
            pendingDy += to - from;
        } else {
            pendingDx += to - from;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        removeCallbacks(settle);
        post(settle);
    }

    public void smoothScrollToPosition(int position) {
        int d = distanceTo(position);
        smoothScrollBy(isVertical() ? 0 : d, isVertical() ? d : 0);
    }

    /** The shortest scroll that shows the whole line holding the item at position. */
    private int distanceTo(int position) {
        int line = Math.max(0, position) / spanCount();
        if (line >= lineStart.length - 1) {
            return 0;
        }
        boolean vertical = isVertical();
        int scroll = vertical ? getScrollY() : getScrollX();
        int size = vertical ? getHeight() - getPaddingTop() - getPaddingBottom() : getWidth() - getPaddingLeft() - getPaddingRight();
        if (lineStart[line] < scroll) {
            return lineStart[line] - scroll;
        }
        if (lineStart[line + 1] > scroll + size) {
            return Math.min(lineStart[line], lineStart[line + 1] - size) - scroll;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return handleDrag(event, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleDrag(event, false) || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    /** Drags the items along the manager's axis once the finger moves past the touch slop. */
    private boolean handleDrag(MotionEvent event, boolean intercepting) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float delta = isVertical() ? lastY - event.getY() : lastX - event.getX();
                if (!dragging && Math.abs(delta) > touchSlop && maxScroll() > 0) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                if (dragging) {
                    scrollBy(isVertical() ? 0 : (int) delta, isVertical() ? (int) delta : 0);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return dragging;
            // Lifting the finger stops the scroll where it is; no fling follows, as it would in
            // the support library.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragging;
                dragging = false;
                if (wasDragging) {
                    setScrollState(SCROLL_STATE_IDLE);
                }
                return wasDragging && !intercepting;
            default:
                return dragging;
        }
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return isVertical() ? super.computeHorizontalScrollRange() : contentMain;
    }

    @Override
    protected int computeVerticalScrollRange() {
        return isVertical() ? contentMain : super.computeVerticalScrollRange();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> attached = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView view : new ArrayList<>(attached)) {
                view.dataChanged();
            }
        }

        /**
         * Like the move notify below, this rebinds every item, while the support library updates
         * only the given positions and animates the change.
         */
        public final void notifyItemChanged(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int itemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        abstract int getOrientation();

        void requestLayout() {
            if (recyclerView != null) {
                recyclerView.requestLayout();
            }
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public abstract static class ItemAnimator {
    }
}
