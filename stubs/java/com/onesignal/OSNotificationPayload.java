// Stand-in for the OneSignal SDK: the content of a received notification.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    /** The payload's additional data, or null when it has none. */
    public JSONObject additionalData;
}
