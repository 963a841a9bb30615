/*
 * Turns OneSignal push payloads into custom promotional notifications, one per app listed in the
 * payload. onNotificationProcessing parses the "apps" JSON string from the additional data into
 * AppNotification objects, gives each a fresh id from a shared static counter and starts a
 * NotificationLoader for it. Each loader downloads the icon and the optional banner off the main
 * thread and fills RemoteViews layouts. It uses a channel-based builder on Android O and later and
 * a compat builder below that. onPostExecute then posts the notification under the model's id,
 * which also serves as the request code of the intent that opens the app's link.
 */
package photovideo.mixer.photovideomakerwithmusic.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.onesignal.OSNotificationReceivedResult;
import com.onesignal.NotificationExtenderService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.utils.AppConstants;

public class CustomNotificationExtender extends NotificationExtenderService {
    private NotificationHelper notificationHelper;
    public static ArrayList<AppNotification> pendingNotifications = new ArrayList<>();
    /**
     * Starts at 1 and grows by one per listed app. A payload with three apps while the counter is
     * 1 assigns ids 1, 2 and 3 and leaves it at 4. Being static, it starts again at 1 whenever the
     * class is loaded in a new process.
     */
    public static int notificationId = 1;

    /**
     * Blocking HTTP fetch, called here only from the loader's background thread. It returns null
     * when connecting or reading throws an IOException, or when BitmapFactory cannot decode the
     * bytes.
     */
    public static Bitmap downloadBitmap(String url) {

        Bitmap bmp = null;
        try {

            URL iconURL = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) iconURL.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bmp = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bmp;
        } catch (IOException e) {

            return bmp;
        }

    }

    /**
     * Each call starts a separate AsyncTask, so several apps from one payload download and post
     * independently and may appear in any order.
     */
    private void showNotification(AppNotification appNotification) {
        Log.e("OneSignalExample", "NotificationID objGcmModel: " + appNotification);
        new CustomNotificationExtender.NotificationLoader(appNotification).execute();
    }

    // Builds one notification for each app listed in the "apps" entry of the payload data.
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult result) {
        // additionalData is null when the push carries no custom data; then nothing is built, but
        // true is still returned.
        JSONObject data = result.payload.additionalData;
        Log.e("OneSignalExample", "NotificationID data: " + data);
        if (data != null) {
            try {
                Log.e("OneSignalExample", "NotificationID data: " + data);
                // "apps" holds a JSON array encoded as a string, so it is read as a string and
                // parsed again below. getString throws when the key is absent, and that lands in
                // the outer catch.
                if (data.getString("apps") != null && !data.getString("apps").equals("")) {
                    try {
                        JSONArray jsonArray = new JSONArray(data.getString("apps"));
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Each element needs message, icon_url, play_link and app_name. A
                            // missing key throws inside the loop, so apps before the bad element
                            // are already queued and the rest are skipped.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                AppNotification appNotification = new AppNotification();
                                appNotification.setMessage(jsonArray.getJSONObject(i).getString("message"));
                                // The payload carries a relative banner path; it is joined to the
                                // configured base URL only when non-empty, so an absent or empty banner
                                // leaves the URL unset and skips the big layout.
                                if (jsonArray.getJSONObject(i).optString("banner_url") != null && !jsonArray.getJSONObject(i).optString("banner_url").equals("")) {
                                    appNotification.setBannerUrl(AppConstants.bannerBaseUrl + jsonArray.getJSONObject(i).getString("banner_url"));
                                }
                                appNotification.setIconUrl(jsonArray.getJSONObject(i).getString("icon_url"));
                                appNotification.setPlayLink(jsonArray.getJSONObject(i).getString("play_link"));
                                appNotification.setAppName(jsonArray.getJSONObject(i).getString("app_name"));
                                // The post-increment hands out the current counter value and then
                                // advances it.
                                appNotification.setNotificationId(notificationId++);
                                showNotification(appNotification);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Returning true on every path tells OneSignal not to display its own default notification
        // for this payload, even when nothing custom was built.
        return true;
    }

    /**
     * Does the network and layout work in doInBackground and posts in onPostExecute on the main
     * thread. The fields carry the built state from the first phase to the second.
     */
    class NotificationLoader extends AsyncTask<String, String, Bitmap> {
        AppNotification model;
        Notification.Builder builder;
        NotificationCompat.Builder compatBuilder;
        NotificationManager notificationManager;

        public NotificationLoader(AppNotification model) {
            this.model = model;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification);
                Bitmap bitmap = downloadBitmap(model.getIconUrl());
                // Without an icon bitmap the small layout hides the image view instead of showing
                // an empty one.
                if (bitmap != null) {
                    contentView.setImageViewBitmap(R.id.ivAppImage, bitmap);
                    contentView.setViewVisibility(R.id.ivAppImage, View.VISIBLE);
                } else {
                    contentView.setViewVisibility(R.id.ivAppImage, View.GONE);
                }
                contentView.setTextViewText(R.id.txtAppName, model.getAppName());
                contentView.setTextViewText(R.id.txtAppDescription, model.getMessage());
                RemoteViews contentViewBig = null;
                // The expanded layout is built only when a banner URL exists and its download
                // succeeds, so a failed banner leaves just the small layout.
                if (model.getBannerUrl() != null && !model.getBannerUrl().equals("")) {
                    Bitmap bitmapBanner = downloadBitmap(model.getBannerUrl());
                    if (bitmapBanner != null) {
                        contentViewBig = new RemoteViews(getPackageName(), R.layout.notification_big);
                        contentViewBig.setImageViewBitmap(R.id.ivAppImage, bitmap);
                        contentViewBig.setImageViewBitmap(R.id.ivBanner, bitmapBanner);
                        contentViewBig.setTextViewText(R.id.txtAppName, model.getAppName());
                        contentViewBig.setTextViewText(R.id.txtAppDescription, model.getMessage());
                    }
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getPlayLink()));
                // Using the notification id as the request code keeps each app's PendingIntent
                // distinct, so FLAG_UPDATE_CURRENT does not overwrite another notification's link
                // with this one.
                PendingIntent pendingIntent = PendingIntent.getActivity(CustomNotificationExtender.this, model.getNotificationId(), browserIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                // On Android O and later a notification needs a channel, which NotificationHelper
                // creates. Below O the compat builder is used without one.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    notificationHelper = new NotificationHelper(getApplicationContext());
                    builder = notificationHelper.createBuilder(contentView, contentViewBig, pendingIntent, soundUri);
                } else {
                    compatBuilder = new NotificationCompat.Builder(CustomNotificationExtender.this)
                            .setSmallIcon(R.drawable.ic_bell_1)
                            .setTicker(getString(R.string.app_name))
                            .setSound(soundUri)
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                            .setContent(contentView);

                    if (contentViewBig != null) {
                        compatBuilder.setCustomBigContentView(contentViewBig);
                    }
                }
                // Assigned only as the last step of the try, so any exception above leaves it null
                // and onPostExecute posts nothing.
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("OneSignalExample", " " + ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (notificationManager != null) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    // Branches on the same SDK check as doInBackground, so it builds whichever
                    // builder was filled there.
                    notificationManager.notify(model.getNotificationId(), builder.build());
                } else {
                    notificationManager.notify(model.getNotificationId(), compatBuilder.build());
                }
            }
        }
    }
}
