// Stand-in for the OneSignal SDK: what the extender service hands to its extender for one received notification.
package com.onesignal;

public class OSNotificationReceivedResult {
    /** The notification's payload. */
    public OSNotificationPayload payload;
}
