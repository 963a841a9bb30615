/*
 * Forwards every broadcast it receives to the screen it was built with: the splash screen reloads
 * its content, the exit screen refreshes its app lists and the video player refreshes playback.
 */
package photovideo.mixer.photovideomakerwithmusic.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.BroadcastReceiver;

import photovideo.mixer.photovideomakerwithmusic.activity.ExitActivity;
import photovideo.mixer.photovideomakerwithmusic.activity.SplashActivity;
import photovideo.mixer.photovideomakerwithmusic.activity.VideoPlayActivity;

public class NetworkChangeReceiver extends BroadcastReceiver {
    Context mContext;

    public NetworkChangeReceiver() {
    }

    public NetworkChangeReceiver(Context context) {
        this.mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The check uses the stored context, not the one passed in, so a receiver made with the
        // no-argument constructor or another context does nothing.
        if ((this.mContext instanceof SplashActivity))
            ((SplashActivity) this.mContext).loadAllContent();
        else if ((this.mContext instanceof ExitActivity))
            ((ExitActivity) this.mContext).refreshAppLists();
        else if ((this.mContext instanceof VideoPlayActivity))
            ((VideoPlayActivity) this.mContext).refreshPlayback();
    }
}
