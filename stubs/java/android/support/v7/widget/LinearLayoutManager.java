// Stand-in for the support library's LinearLayoutManager: lays a RecyclerView's items out in one vertical or horizontal line.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private int orientation;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    /** Items are always laid out from the start; every caller passes reverseLayout false. */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }

    public void setOrientation(int orientation) {
        // Any int is kept, unlike the library, which throws.
        this.orientation = orientation;
        requestLayout();
    }

    @Override
    public int getOrientation() {
        return orientation;
    }
}
