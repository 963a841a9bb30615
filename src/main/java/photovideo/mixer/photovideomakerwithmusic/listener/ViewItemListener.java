/*
 * Callback reporting a selected item of type T with its view.
 */
package photovideo.mixer.photovideomakerwithmusic.listener;

import android.view.View;

public interface ViewItemListener<T> {
    void onItemSelected(View view, T t);
}
