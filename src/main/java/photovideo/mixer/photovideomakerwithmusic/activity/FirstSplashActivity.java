/*
 * Shows a splash layout while an AdMob interstitial loads, then opens SplashActivity two seconds
 * after the load succeeds or fails. On success the next screen is started and the ad is shown over
 * it before this one finishes; on failure the app simply moves on. Back is ignored, so the wait
 * cannot be skipped.
 */
package photovideo.mixer.photovideomakerwithmusic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import photovideo.mixer.photovideomakerwithmusic.R;

public class FirstSplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_splash);
        loadInterstitial(this);
        loadAdRequest();
    }
    /**
     * The empty body swallows back presses.
     */
    @Override
    public void onBackPressed() {

    }

    private InterstitialAd interstitialAd;
    /**
     * The listener alone drives navigation, so it must be attached before loadAdRequest starts the
     * load; if neither load callback fires, the screen stays.
     */
    private void loadInterstitial(Context con) {
        interstitialAd = new InterstitialAd(con);
        interstitialAd.setAdUnitId(con.getResources().getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // The same 2000 ms delay as on success, so the splash lasts as long either way.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(FirstSplashActivity.this, SplashActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 2000);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(FirstSplashActivity.this, SplashActivity.class);
                        startActivity(intent);
                        // The ad is shown after the next activity is started, so it appears over
                        // that screen.
                        showInterstitialIfLoaded();
                        finish();
                    }
                }, 2000);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });
    }

    private void loadAdRequest() {
        if (interstitialAd != null) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
    private void showInterstitialIfLoaded() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }


}
