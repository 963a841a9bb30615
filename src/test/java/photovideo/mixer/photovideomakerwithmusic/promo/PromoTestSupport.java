/*
 * Gives the promo tests a common starting point and control over the network. Static promo state
 * is cleared, and the shadow connectivity manager can be left with no active network. A
 * connectivity broadcast can be sent with its main-thread work run at once. Asynchronous replies
 * are awaited by polling a condition while idling the main looper, and expected data is fetched
 * from the same server URL the app uses.
 */
package photovideo.mixer.photovideomakerwithmusic.promo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import photovideo.mixer.photovideomakerwithmusic.pubads.PublisherInterstitial;
import photovideo.mixer.photovideomakerwithmusic.utils.AppConstants;

/** Shared steps of the promo tests: a clean start, the network switch, waiting on replies. */
final class PromoTestSupport {
    private PromoTestSupport() {
    }

    static void reset() {
        // These fields are static and keep their values between tests in the same process, so each
        // one is replaced or set to null.
        AppConstants.splashApps = new ArrayList<>();
        AppConstants.exitApps = new ArrayList<>();
        AppConstants.exitDialogApps = new ArrayList<>();
        AppConstants.privacyLink = null;
        AppConstants.acLink = null;
        PublisherInterstitial.promoAds = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted on the shadow application, so permission checks
        // made by the activities under test pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static void goOffline() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is how the shadow reports that there is no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** What the system sends when the connection changes. */
    static void connectivityChanged() {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling runs the receivers' work queued on the main thread before returning, so callers
        // can assert right after this call.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper (where Volley and Glide deliver) until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Bounded at 500 rounds of an idle plus a 20 ms sleep, about 10 s. The sleep gives work on
        // other threads, such as the HTTP request, time to finish before the next idle.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    static JSONObject serverJson(String path) throws Exception {
        try (InputStream in = new URL(AppConstants.serverUrl + path).openStream();
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(scanner.next());
        }
    }
}
