// Stand-in for the OneSignal SDK: the notification extender service. A delivered notification is an
// intent whose extra EXTRA_PAYLOAD holds its JSON, e.g. {"title": ..., "alert": ..., "additionalData": {...}};
// the service reads it on its worker thread and hands it to the extender's onNotificationProcessing.
package com.onesignal;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends IntentService {
    public static final String EXTRA_PAYLOAD = "json_payload";

    public NotificationExtenderService() {
        super("NotificationExtenderService");
    }

    /** Handles one received notification; true when the extender has shown it itself. */
    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult result);

    @Override
    protected void onHandleIntent(Intent intent) {
        String json = intent == null ? null : intent.getStringExtra(EXTRA_PAYLOAD);
        if (json == null) {
            return;
        }
        OSNotificationReceivedResult result = new OSNotificationReceivedResult();
        result.payload = new OSNotificationPayload();
        try {
            result.payload.additionalData = new JSONObject(json).optJSONObject("additionalData");
        } catch (JSONException e) {
            Log.e("OneSignal", "Bad notification payload", e);
            return;
        }
        // The return value is ignored, while OneSignal shows the notification itself when this
        // returns false.
        onNotificationProcessing(result);
    }
}
