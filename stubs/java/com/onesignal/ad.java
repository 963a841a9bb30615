// Stand-in for the OneSignal SDK: what the extender service hands to its extender for one received notification.
package com.onesignal;

public class ad {
    /** The notification's payload. */
    public OSNotificationPayload c;
}
