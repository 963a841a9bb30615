// Stand-in for the design library's BottomSheetBehavior: shows a sheet view expanded, collapsed to its peek height, or hides it.
package android.support.design.widget;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class BottomSheetBehavior<V extends View> {
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    private static final Map<View, BottomSheetBehavior<?>> SHEETS = new WeakHashMap<>();

    private final V sheet;
    private int state = STATE_COLLAPSED;
    private int peekHeight;
    private BottomSheetCallback callback;

    private BottomSheetBehavior(V sheet) {
        this.sheet = sheet;
        sheet.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                place();
            }
        });
        place();
    }

    /** The one behaviour of this sheet view, made on the first call. */
    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehavior<V> from(V view) {
        // Any view works here; the library throws unless it sits in a CoordinatorLayout with this
        // behaviour.
        BottomSheetBehavior<?> behavior = SHEETS.get(view);
        if (behavior == null) {
            behavior = new BottomSheetBehavior<>(view);
            SHEETS.put(view, behavior);
        }
        return (BottomSheetBehavior<V>) behavior;
    }

    public void setBottomSheetCallback(BottomSheetCallback callback) {
        this.callback = callback;
    }

    public int getState() {
        return state;
    }

    /** Takes STATE_EXPANDED, STATE_COLLAPSED or STATE_HIDDEN and tells the callback of a change. */
    public void setState(int newState) {
        if (newState == state || (newState != STATE_EXPANDED && newState != STATE_COLLAPSED && newState != STATE_HIDDEN)) {
            return;
        }
        // The state changes at once; the library, once laid out, settles through STATE_SETTLING.
        state = newState;
        place();
        if (callback != null) {
            callback.onSlide(sheet, newState == STATE_EXPANDED ? 1f : newState == STATE_COLLAPSED ? 0f : -1f);
            callback.onStateChanged(sheet, newState);
        }
    }

    public void setPeekHeight(int peekHeight) {
        this.peekHeight = Math.max(0, peekHeight);
        place();
    }

    /** Expanded shows the whole sheet, collapsed only its top peekHeight pixels, hidden none of it. */
    private void place() {
        if (state == STATE_HIDDEN) {
            sheet.setVisibility(View.GONE);
            return;
        }
        sheet.setVisibility(View.VISIBLE);
        sheet.setTranslationY(state == STATE_COLLAPSED ? Math.max(0, sheet.getHeight() - peekHeight) : 0);
    }

    public abstract static class BottomSheetCallback {
        public abstract void onStateChanged(View bottomSheet, int newState);

        public abstract void onSlide(View bottomSheet, float slideOffset);
    }
}
