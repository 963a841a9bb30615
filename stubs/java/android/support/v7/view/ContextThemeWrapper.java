// Stand-in for the support library's ContextThemeWrapper: the framework ContextThemeWrapper under the support name.
package android.support.v7.view;

import android.content.Context;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {
    public ContextThemeWrapper(Context base, int themeResId) {
        super(base, themeResId);
    }
}
