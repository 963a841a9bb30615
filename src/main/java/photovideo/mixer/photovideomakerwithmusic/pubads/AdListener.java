package photovideo.mixer.photovideomakerwithmusic.pubads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;

/**
 * One listener for both ad networks: set on a Google interstitial it hears a() when the ad opens,
 * b() when it has loaded and c() when it is closed; set on a Facebook ad it hears onAdLoaded,
 * onError, b(Ad) and c(Ad). Callers override only the callbacks they need.
 */
public class AdListener extends com.google.android.gms.ads.AdListener implements com.facebook.ads.AdListener {

    @Override
    public void onAdOpened() {
        a();
    }

    @Override
    public void onAdLoaded() {
        b();
    }

    @Override
    public void onAdClosed() {
        c();
    }

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onError(Ad ad, AdError adError) {
    }

    @Override
    public void b(Ad ad) {
    }

    @Override
    public void c(Ad ad) {
    }
}
