// Stand-in for the support library's GridLayoutManager: lays a RecyclerView's items out in spanCount columns (or rows when horizontal).
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        this(context, spanCount, VERTICAL, false);
    }

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        // Unlike the library, counts below 1 don't throw here.
        this.spanCount = spanCount;
    }

    public int getSpanCount() {
        return spanCount;
    }
}
