// Stand-in for the OneSignal SDK: the device's push subscription.
package com.onesignal;

public class OSSubscriptionState {
    private final String userId;

    OSSubscriptionState(String userId) {
        this.userId = userId;
    }

    /** The push user id of this device. */
    public String getUserId() {
        return userId;
    }
}
