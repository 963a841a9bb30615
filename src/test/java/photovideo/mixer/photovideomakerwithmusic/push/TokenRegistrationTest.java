/*
 * Checks the push token upload. With the promo server running, starting RegistrationIntentService
 * must send the app id and the OneSignal user id, set the "token" preference, and stop the
 * service. With no server started, a direct registerToken call must still stop the service and
 * leave the preference unset. tearDown stops the server after either test.
 */
package photovideo.mixer.photovideomakerwithmusic.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.onesignal.OneSignal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Map;
import java.util.function.BooleanSupplier;

import photovideo.mixer.photovideomakerwithmusic.gcm.RegistrationIntentService;
import photovideo.mixer.photovideomakerwithmusic.gcm.TokenRegistrar;
import photovideo.mixer.photovideomakerwithmusic.utils.AppConstants;
import promo.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class TokenRegistrationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        PromoServer.stop();
    }

    /** Runs the main looper, where Volley delivers answers, until the condition holds (bounded). */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about 5 s. It returns silently when the bound runs out, so
        // the assertions after it report any failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void sendsUserIdAndStoresFlagOnTrueStatus() throws InterruptedException {
        PromoServer.start();
        ServiceController<RegistrationIntentService> service =
                Robolectric.buildService(RegistrationIntentService.class, new Intent()).create().startCommand(0, 1);
        // Both the stop and the stored flag are awaited, so the checks below do not run ahead of
        // the reply.
        waitUntil(() -> shadowOf(service.get()).isStoppedBySelf() && AppConstants.getBooleanPref(app, "token"));

        Map<String, String> params = PromoServer.lastTokenParams();
        assertEquals(AppConstants.appId, params.get("app_id"));
        // The device_token sent must equal the user id that OneSignal reports for the current
        // subscription.
        assertEquals(OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId(), params.get("device_token"));
        assertTrue(AppConstants.getBooleanPref(app, "token"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void stopsWhenServerIsUnreachable() throws InterruptedException {
        // The service is created but never started. No promo server is running in this test, so
        // registerToken's request gets no answer from it.
        ServiceController<RegistrationIntentService> service =
                Robolectric.buildService(RegistrationIntentService.class).create();
        new TokenRegistrar().registerToken(service.get(), "user-1");
        waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());

        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(AppConstants.getBooleanPref(app, "token"));
    }
}
