/*
 * Background service that reads the OneSignal user id, sends it to the server through
 * TokenRegistrar and stops itself when the upload reports back.
 */
package photovideo.mixer.photovideomakerwithmusic.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.onesignal.OneSignal;

public class RegistrationIntentService extends IntentService implements TokenRegistrar.TokenListener {
    public RegistrationIntentService() {
        super("RegIntentService");
    }

    private void sendToken(final String token) {
        TokenRegistrar tokenRegistrar = new TokenRegistrar();
        tokenRegistrar.registerToken(this, token);
    }

    @Override
    public void onRegistrationResult(boolean success) {
        // Stops the service for either result; on success TokenRegistrar has already stored the
        // "token" preference.
        stopSelf();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Default shared preferences are written only when reading or sending the id throws, to
        // mark the token as not sent.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // onHandleIntent runs on the IntentService worker thread, so this synchronous lookup
            // does not block the main thread.
            String userId = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
            sendToken(userId);
            Log.e("rrb", "onHandleIntent: "+userId );
        } catch (Exception e) {
            prefs.edit().putBoolean("sentTokenToServer", false).apply();
        }
    }
}
