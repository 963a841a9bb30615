// Stand-in for the OneSignal SDK: the SDK's entry point; getPermissionSubscriptionState() gives the device's push subscription
// state, whose user id is made once (a random UUID) and kept in the app's preferences.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OneSignal {
    private static final String PREFS = "onesignal_stub";
    private static final String KEY_USER_ID = "user_id";

    /** The permission and subscription state of this device. */
    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        // The user id here is never null, while the SDK's stays null until the device registers.
        return new OSPermissionSubscriptionState(new OSSubscriptionState(userId()));
    }

    private static synchronized String userId() {
        SharedPreferences prefs = appContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_USER_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_USER_ID, id).commit();
        }
        return id;
    }

    // The SDK is given no context by the app, so it takes the running application's.
    private static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No running application", e);
        }
    }
}
