package photovideo.mixer.photovideomakerwithmusic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.h;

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
     * Back is ignored so the user cannot leave the splash before it hands over to SplashActivity.
     */
    @Override
    public void onBackPressed() {

    }

    private h interstitialAd;
    private void loadInterstitial(Context con) {
        interstitialAd = new h(con);
        interstitialAd.a(con.getResources().getString(R.string.interstitial_full_screen));
        interstitialAd.a(new a_2() {

            @Override
            public void a() {
                super.a();
            }

            // Callback with an int argument: moves on to SplashActivity after 2 seconds without an
            // ad, so the splash never gets stuck.
            @Override
            public void a(int i) {
                super.a(i);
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
            public void b() {
                super.b();
                // Waits 2 seconds, starts SplashActivity, then shows the loaded interstitial above
                // it before this screen finishes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(FirstSplashActivity.this, SplashActivity.class);
                        startActivity(intent);
                        showInterstitialIfLoaded();
                        finish();
                    }
                }, 2000);
            }

            @Override
            public void c() {
                super.c();
            }

            @Override
            public void d() {
                super.d();
            }

            @Override
            public void e() {
                super.e();
            }

            @Override
            public void f() {
                super.f();
            }
        });
    }

    /**
     * Starts loading; the ad unit id must already be set in loadInterstitial, so the call order in
     * onCreate matters.
     */
    private void loadAdRequest() {
        if (interstitialAd != null) {
            interstitialAd.a(new c_2.a().a());
        }
    }
    private void showInterstitialIfLoaded() {
        if (interstitialAd != null && interstitialAd.a()) {
            interstitialAd.b();
        }
    }


}
