/*
 * Drives the splash screen's menu under Robolectric. One test taps Start and then Back and checks
 * which activity each one launches. The other starts the local promo server, waits for the splash
 * request to fill the privacy link, picks the privacy item from the popup menu, and checks that
 * the web screen loads the URL the server returns. Each test calls PromoTestSupport.reset first
 * because the promo lists and links are static fields that would otherwise carry over from earlier
 * tests.
 */
package photovideo.mixer.photovideomakerwithmusic.promo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static photovideo.mixer.photovideomakerwithmusic.promo.PromoTestSupport.connectivityChanged;
import static photovideo.mixer.photovideomakerwithmusic.promo.PromoTestSupport.serverJson;
import static photovideo.mixer.photovideomakerwithmusic.promo.PromoTestSupport.waitFor;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.activity.ExitActivity;
import photovideo.mixer.photovideomakerwithmusic.activity.ImageSelectionActivity;
import photovideo.mixer.photovideomakerwithmusic.activity.SplashActivity;
import photovideo.mixer.photovideomakerwithmusic.activity.WebActivity;
import photovideo.mixer.photovideomakerwithmusic.utils.AppConstants;
import promo.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void startOpensThePickerAndBackTheExitScreen() {
        PromoTestSupport.reset();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        splash.findViewById(R.id.llStart).performClick();
        assertEquals(ImageSelectionActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // getNextStartedActivity removes the intent it returns, so the Start intent is already
        // gone and the next call sees only what Back started.
        splash.onBackPressed();
        assertEquals(ExitActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyOpensTheServersPrivacyPage() throws Exception {
        PromoTestSupport.reset();
        PromoServer.start();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The broadcast sets off the promo request, and waitFor then idles the main looper,
            // where the reply is delivered, until the privacy link is set.
            connectivityChanged();
            waitFor("the splash response", () -> AppConstants.privacyLink != null);

            splash.findViewById(R.id.menu).performClick();
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            // The popup's click listener is called directly with the privacy item rather than by
            // clicking a row of a shown menu.
            shadowOf(popup).getOnMenuItemClickListener()
                    .onMenuItemClick(popup.getMenu().findItem(R.id.privacy_policy));
            Intent started = shadowOf(splash).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());

            WebActivity web = Robolectric.buildActivity(WebActivity.class, started).setup().get();
            // The expected URL is fetched fresh from the same server path the app uses, so the
            // test holds no fixed privacy link.
            assertEquals(serverJson("api/" + AppConstants.APP_URL + "/" + AppConstants.appId).getString("privacy_link"),
                    shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        } finally {
            PromoServer.stop();
        }
    }
}
