/*
 * Picks a random entry from promoAds, downloads its banner and icon with Glide, and calls the
 * AdListener's onAdLoaded once the three text fields and both bitmaps are all set. The expected
 * order is: build with a Context, setAdListener, requestAd, wait for onAdLoaded, then
 * openAdActivity. Without a listener, while an ad is showing, or with no network, requestAd only
 * logs. resetState wipes the shared ad on failure, close, back press, destroy and in
 * AdListener.onAdClosed, so another ad needs a fresh requestAd.
 */
package photovideo.mixer.photovideomakerwithmusic.pubads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import photovideo.mixer.photovideomakerwithmusic.R;

/**
 * Full-screen house-ad interstitial. Ad text and bitmaps live in static fields, so the instance
 * built with a Context to load an ad and the instance Android creates for the activity share the
 * same state. The activity instance takes the listener of the loader that opened it.
 */
public class PublisherInterstitial extends AppCompatActivity {

    /**
     * Points to the most recent Context-built loader so the activity can find that loader's
     * listener without keeping it alive.
     */
    private static WeakReference<PublisherInterstitial> instance;
    /**
     * An empty string means the value is not set yet, which checkAdReady treats as incomplete.
     */
    private static String appName = "", description = "", installLink = "";
    private static Bitmap bannerBitmap;
    private static Bitmap iconBitmap;
    /**
     * Set by openAdActivity and cleared only by resetState; while it is true, requestAd refuses to
     * load.
     */
    private static boolean adShowing = false;
    private static boolean adLoaded = false;
    /**
     * Static, but replaced on each onCreate.
     */
    private static CountDownTimer hideTimer;
    /**
     * Filled by callers before requestAd; requestAd shuffles it in place.
     */
    public static ArrayList<PromoAd> promoAds = new ArrayList<>();
    private AdListener listener;
    private Context context;
    private ImageView iconView, bannerView, closeView, infoView;
    private TextView policyView, appNameView, descriptionView;
    /**
     * Mirrors whether the policy text is shown, so the countdown hides it only if it is still
     * visible.
     */
    private boolean policyVisible;
    private boolean useCountLayout = false;
    /**
     * Per-instance guard so that failures of both the banner and the icon for one ad report only
     * once; applyAd clears it.
     */
    private boolean imageFailed;

    /**
     * Used by Android when the activity is launched. This instance has a null context and takes
     * its listener in onCreate.
     */
    public PublisherInterstitial() {
    }

    /**
     * Registers itself as the current loader and clears any ad state left by an earlier one, so
     * building a new loader discards an ad already loaded.
     */
    public PublisherInterstitial(Context context) {
        this.context = context;
        instance = new WeakReference<>(this);
        resetState();
    }

    /**
     * Does nothing on the activity instance, whose context is null. Each success calls
     * checkAdReady because the banner and icon can arrive in either order.
     */
    private void loadBanner(String url) {
        if (context != null) {
            Glide.with(context.getApplicationContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    bannerBitmap = resource;
                    checkAdReady();
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // A failed banner clears every field, including an icon that may already have
                    // loaded, and reports through the listener once per ad.
                    if (!imageFailed) {
                        imageFailed = true;
                        reportError("Can't load ad try again");
                    }
                }
            });
        }
    }

    /**
     * Both downloads start before the text is assigned. The final checkAdReady covers bitmaps that
     * are already set by then; otherwise the later bitmap callback completes the check.
     */
    private void applyAd(PromoAd ad) {
        try {
            imageFailed = false;
            loadBanner(ad.getBannerLink());
            loadIcon(ad.getIconLink());
            appName = ad.getAppName();
            // The stored description always starts with a space, so it is never empty even when
            // the JSON value is.
            description = " " + ad.getDescription();
            installLink = ad.getAppLink();
            checkAdReady();
        } catch (Exception e) {
            reportError("" + e.getMessage());
        }
    }

    private void loadIcon(String url) {
        if (context != null) {
            Glide.with(context.getApplicationContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    iconBitmap = resource;
                    checkAdReady();
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    if (!imageFailed) {
                        imageFailed = true;
                        reportError("Can't load ad1 try again");
                    }
                }
            });
        }
    }

    /**
     * State is cleared before the callback, so isAdLoaded already returns false inside onAdFailed.
     */
    private void reportError(String errorMessage) {
        resetState();
        if (listener != null) {
            listener.onAdFailed(errorMessage);
        }
    }

    /**
     * Fires at most once per load: once adLoaded is true, later callbacks are ignored until
     * resetState. For example, if the icon arrives first, the banner is still null and nothing
     * happens; when the banner arrives, all five values are set and onAdLoaded runs.
     */
    private void checkAdReady() {
        if (!adLoaded) {
            Log.e("error", PublisherInterstitial.this + " " + appName + " " + description + " " + installLink + " " + bannerBitmap + " " + iconBitmap);

            if (appName.equalsIgnoreCase("") || description.equalsIgnoreCase("") || installLink.equalsIgnoreCase("") || bannerBitmap == null || iconBitmap == null) {
                adLoaded = false;
            } else {
                adLoaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        }
    }

    /**
     * Static, so it clears the state seen by the loader and by any showing activity alike.
     */
    private static void resetState() {
        appName = "";
        description = "";
        installLink = "";
        bannerBitmap = null;
        iconBitmap = null;
        adShowing = false;
        adLoaded = false;
    }

    /**
     * Returns true only when an active network reports itself connected. The context must be
     * non-null.
     */
    public Boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();

    }

    /* Set the listener associated with this interstitial ad. */
    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    /* Shows a new activity occupying the entire screen. */
    public void openAdActivity() {
        // adShowing is set right after the launch and blocks requestAd until resetState runs on
        // close, back press or destroy.
        if (context != null) {
            Intent intent = new Intent(context, PublisherInterstitial.class);
            context.startActivity(intent);
            adShowing = true;
        }
    }

    /* Request ad to load. */
    public void requestAd() {
        // The guards are checked in order: network, listener, not showing. Each failed guard only
        // logs and clears adLoaded, without notifying the listener.
        if (isNetworkAvailable(context)) {
            if (listener != null) {
                if (!adShowing) {
                    if (promoAds != null && promoAds.size() > 0) {
                        // The shuffle reorders the shared public list, so callers holding indexes
                        // into promoAds see a changed order.
                        Collections.shuffle(promoAds);
                        try {
                            // A null entry at the front after shuffling is reported the same way
                            // as an empty list.
                            if (promoAds.get(0) != null) {
                                applyAd(promoAds.get(0));
                            } else {
                                reportError("No Ads Found");
                            }
                        } catch (Exception e) {
                            reportError("" + e.getMessage());
                        }
                    } else if (promoAds == null) {
                        reportError("No Ads Found");
                    } else if (promoAds.size() <= 0) {
                        reportError("No Ads Found");
                    }
                } else {
                    adLoaded = false;
                    Log.v("PubAdInterstitial", "Can't load while showing ad.");
                }
            } else {
                adLoaded = false;
                Log.v("PubAdInterstitial", "First you have to set PubAdListener.");
            }
        } else {
            adLoaded = false;
            Log.v("PubAdInterstitial", "Check your internet connection.");
        }
    }

    /* Returns true if ad is loaded and ready to show. */
    public boolean isAdLoaded() {
        return adLoaded;
    }

    @Override
    public void onBackPressed() {
        // Clears state before finishing; onDestroy clears it again and notifies the listener.
        resetState();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // nextInt(100) % 2 == 0 holds for the even values 0 to 98, so each layout is chosen about
        // half the time.
        if (new Random().nextInt(100) % 2 == 0) {
            setContentView(R.layout.publisher_interstitial1);
            useCountLayout = true;
        } else {
            setContentView(R.layout.publisher_interstitial2);
            useCountLayout = false;
            TextView tvAdsCount = (TextView) findViewById(R.id.txtAdsCount);
            // nextInt(500001) + 500000 gives 500000 to 1000000 inclusive; a draw of 123 shows
            // "(500123)".
            tvAdsCount.setText("(" + (new Random().nextInt(500001) + 500000) + ")");
            if (new Random().nextInt(100) % 2 == 0) {
                ImageView ivAdsStar = (ImageView) findViewById(R.id.ivAdsStar);
                ivAdsStar.setImageResource(R.drawable.ads_star_4);
            } else {
                ImageView ivAdsStar = (ImageView) findViewById(R.id.ivAdsStar);
                ivAdsStar.setImageResource(R.drawable.ads_star_5);
            }
        }
        iconView = (ImageView) findViewById(R.id.ivAdsIcon);
        bannerView = (ImageView) findViewById(R.id.ivAdsBanner);
        closeView = (ImageView) findViewById(R.id.ivAdsClose);
        infoView = (ImageView) findViewById(R.id.ivAdsInfo);
        policyView = (TextView) findViewById(R.id.txtAdsPolicy);
        appNameView = (TextView) findViewById(R.id.txtAdsAppName);
        descriptionView = (TextView) findViewById(R.id.txtAdsDescription);
        if (useCountLayout) {
            // nextInt(100) gives 0 to 99 followed by "0K"; a draw of 7 shows "Name (70K)".
            appNameView.setText(appName + " (" + (new Random().nextInt(100) + "") + "0K)");
        } else {
            appNameView.setText(appName);
        }
        descriptionView.setText(description);
        bannerView.setImageBitmap(bannerBitmap);
        iconView.setImageBitmap(iconBitmap);
        // Android built this instance with no listener, so it takes the loader's listener. If the
        // loader has been collected, the listener stays null and onAdClosed is never sent.
        PublisherInterstitial loader = instance == null ? null : instance.get();
        if (loader != null) {
            listener = loader.listener;
        }
        // Runs for 2000 ms with ticks every 1000 ms that do nothing; onFinish hides the policy
        // text two seconds after it was shown.
        hideTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (policyVisible) {
                    policyVisible = false;
                    policyView.setVisibility(View.GONE);
                }
            }
        };
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (policyView.getVisibility() == View.VISIBLE) {
                    policyVisible = false;
                    policyView.setVisibility(View.GONE);
                    // Hiding by hand cancels the pending countdown.
                    hideTimer.cancel();
                } else {
                    policyView.setVisibility(View.VISIBLE);
                    policyVisible = true;
                    hideTimer.start();
                }
            }
        });

        policyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://policy.example/")));
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetState();
                finish();
            }
        });
        findViewById(R.id.txtAdsInstall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Uses the shared installLink; when no app can handle the intent, a toast is
                    // shown instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(installLink)));
                } catch (android.content.ActivityNotFoundException e) {
                    Toast.makeText(PublisherInterstitial.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer keeps onFinish from touching views after the activity is destroyed.
        hideTimer.cancel();
        // The listener is the opening loader's, taken in onCreate.
        resetState();
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    /**
     * Empty defaults let callers override only the callbacks they need. The default onAdClosed
     * also resets shared state, which onDestroy has already done before calling it.
     */
    public static class AdListener {

        public void onAdFailed(String message) {
        }

        public void onAdLoaded() {
        }

        public void onAdClosed() {
            resetState();
        }
    }
}
