/*
 * Wraps a context to create the notification channel used on Android O and later, and to build
 * channel-bound notifications with custom RemoteViews. The constructor registers the channel
 * before any builder is requested. createBuilder attaches the expanded view only when one is
 * given. NotificationChannel exists only from API 26, so callers must construct this class only on
 * API 26 or later, as the loader does behind its SDK check.
 */
package photovideo.mixer.photovideomakerwithmusic.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.net.Uri;
import android.widget.RemoteViews;

import photovideo.mixer.photovideomakerwithmusic.R;

public class NotificationHelper extends ContextWrapper {

    /**
     * Fetched lazily by getNotificationManager and reused afterwards.
     */
    private NotificationManager notificationManager;

    public NotificationHelper(Context base) {
        super(base);
        createChannel();
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Both branches use the same channel id that createChannel registers; posting with a different
     * id would target a channel that does not exist. bigView may be null, in which case only the
     * collapsed layout is set.
     */
    public Notification.Builder createBuilder(RemoteViews smallView, RemoteViews bigView, PendingIntent pendingIntent, Uri defaultUri){
        if(bigView!=null){
            return new Notification.Builder(getApplicationContext(), "photovideo.mixer.softwareupdate.ONE")
                    .setSmallIcon(R.drawable.ic_bell_1).setTicker(getString(R.string.app_name))
                    .setSound(defaultUri)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setContent(smallView)
                    .setCustomBigContentView(bigView);
        }else {
            return new Notification.Builder(getApplicationContext(), "photovideo.mixer.softwareupdate.ONE")
                    .setSmallIcon(R.drawable.ic_bell_1).setTicker(getString(R.string.app_name))
                    .setSound(defaultUri)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setContent(smallView);
        }
    }
    /**
     * Runs on every construction. Registering an id that already exists leaves that channel's
     * user-changed settings in place, so repeating it does not reset them.
     */
    public void createChannel() {

        // create android channel
        NotificationChannel androidChannel = new NotificationChannel("photovideo.mixer.softwareupdate.ONE",
                "Channel One", NotificationManager.IMPORTANCE_DEFAULT);

        // Sets whether notifications posted to this channel should display notification lights
        androidChannel.enableLights(true);
        // Sets the notification light color for notifications posted to this channel
        androidChannel.setLightColor(Color.RED);
        // Sets whether notifications posted to this channel show a badge and how they appear on the lockscreen
        androidChannel.setShowBadge(true);
        androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        // Uses the lazily fetched manager, so this works even though the constructor calls it
        // first.
        getNotificationManager().createNotificationChannel(androidChannel);
    }
}
