// Stand-in for the OneSignal SDK: the device's permission and subscription state.
package com.onesignal;

public class OSPermissionSubscriptionState {
    private final OSSubscriptionState subscriptionStatus;

    OSPermissionSubscriptionState(OSSubscriptionState subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    /** The subscription status. */
    public OSSubscriptionState getSubscriptionStatus() {
        return subscriptionStatus;
    }
}
