/*
 * Checks the house ad, the PublisherInterstitial activity, against the local PromoServer, which is
 * started before and stopped after each test. The first test presses Back on the main menu and
 * checks that the ad screen it opens shows a bitmap in both its banner and icon views. The second
 * test requests an ad through a new loader and opens the ad screen once the loader reports it
 * loaded. It then checks that closing that screen reaches the loader's listener. openedAd finds
 * the ad screen's intent among the activities the opener started.
 */
package photovideo.mixer.photovideomakerwithmusic.promo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photovideo.mixer.photovideomakerwithmusic.promo.PromoTestSupport.connectivityChanged;
import static photovideo.mixer.photovideomakerwithmusic.promo.PromoTestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.activity.SplashActivity;
import photovideo.mixer.photovideomakerwithmusic.pubads.PublisherInterstitial;
import promo.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class HouseAdTest {

    @Before
    public void setUp() throws Exception {
        // Shared promo state is reset before the server starts, so ads from an earlier test are
        // not counted.
        PromoTestSupport.reset();
        PromoServer.start();
    }

    @After
    public void tearDown() {
        PromoServer.stop();
    }

    @Test
    public void houseAdLoadsBothImagesThenOpensFullScreen() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        connectivityChanged();
        // promoAds is static; the wait ends once the server's ads have been stored there.
        waitFor("the server's promo ads", () -> !PublisherInterstitial.promoAds.isEmpty());
        // Clearing Glide's memory cache means the ad screen's images cannot come straight from
        // memory left by the main menu.
        Glide.get(splash).clearMemory();

        // Back asks for the house ad and closes the main menu (the exit screen clears the task);
        // the ad opens itself once its banner and icon have arrived.
        splash.onBackPressed();
        // The main menu is destroyed here, yet the intents it started remain readable through its
        // shadow.
        controller.pause().stop().destroy();

        // The ad screen is built from the exact intent the main menu started.
        PublisherInterstitial ad = Robolectric.buildActivity(PublisherInterstitial.class, openedAd(splash)).setup().get();
        for (int id : new int[]{R.id.ivAdsBanner, R.id.ivAdsIcon}) {
            ImageView image = (ImageView) ad.findViewById(id);
            assertTrue(image.getDrawable() instanceof BitmapDrawable);
            assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        }
    }

    private static Intent openedAd(Activity opener) throws InterruptedException {
        final ShadowActivity shadow = shadowOf(opener);
        // A one-element array carries the result out of the lambda, which can only use effectively
        // final locals.
        final Intent[] opened = new Intent[1];
        waitFor("the house ad screen", () -> {
            // Each round drains every intent started so far and keeps the last one aimed at the ad
            // screen, skipping other started activities.
            for (Intent i = shadow.getNextStartedActivity(); i != null; i = shadow.getNextStartedActivity()) {
                if (PublisherInterstitial.class.getName().equals(i.getComponent().getClassName())) {
                    opened[0] = i;
                }
            }
            return opened[0] != null;
        });
        return opened[0];
    }

    @Test
    public void closingTheAdTellsTheListenerOfTheLoaderThatOpenedIt() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        connectivityChanged();
        waitFor("the server's promo ads", () -> !PublisherInterstitial.promoAds.isEmpty());
        final boolean[] closed = {false};
        // A new loader on the main menu; its listener opens the ad screen once loading ends, and
        // records the close.
        final PublisherInterstitial loader = new PublisherInterstitial(splash);
        loader.setAdListener(new PublisherInterstitial.AdListener() {
            @Override
            public void onAdLoaded() {
                loader.openAdActivity();
            }

            @Override
            public void onAdClosed() {
                closed[0] = true;
            }
        });
        loader.requestAd();

        ActivityController<PublisherInterstitial> ad = Robolectric.buildActivity(PublisherInterstitial.class, openedAd(splash)).setup();
        ad.get().findViewById(R.id.ivAdsClose).performClick();
        // Finishing the ad screen's lifecycle lets the close reach the loader's listener before
        // the flag is read.
        ad.pause().stop().destroy();
        assertTrue(closed[0]);
    }
}
