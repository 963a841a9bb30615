/*
 * The start screen of the app: it prepares three kinds of interstitial ads and a native ad, shows
 * a grid of promoted apps, and routes taps to image selection, saved creations, store links and a
 * popup menu. onCreate sets up the ads, views and storage permission, shows a one-time auto-start
 * prompt on some devices, then clears temporary video-making files. onResume registers a
 * connectivity receiver and clears the temporary files again, and onPause unregisters it.
 * loadAllContent fills the promoted-app and promo-ad lists either from network callbacks
 * (onSplashData, onExitData, onAdsLoaded) or, when offline, from JSON cached in preferences. The
 * results go into static lists shared with other screens (AppConstants.splashApps and exitApps,
 * PublisherInterstitial.promoAds).
 */
package photovideo.mixer.photovideomakerwithmusic.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.github.hiteshsondhi88.libffmpeg.FileUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.adapter.AppListAdapter;
import photovideo.mixer.photovideomakerwithmusic.api.AdsApiClient;
import photovideo.mixer.photovideomakerwithmusic.theme.EffectType;
import photovideo.mixer.photovideomakerwithmusic.gcm.RegistrationIntentService;
import photovideo.mixer.photovideomakerwithmusic.helper.MyApplication;
import photovideo.mixer.photovideomakerwithmusic.model.AppItem;
import photovideo.mixer.photovideomakerwithmusic.pubads.AdLoader;
import photovideo.mixer.photovideomakerwithmusic.pubads.PromoAd;
import photovideo.mixer.photovideomakerwithmusic.pubads.PublisherInterstitial;
import photovideo.mixer.photovideomakerwithmusic.receiver.NetworkChangeReceiver;
import photovideo.mixer.photovideomakerwithmusic.service.CreateVideoService;
import photovideo.mixer.photovideomakerwithmusic.storage.StorageHelper;
import photovideo.mixer.photovideomakerwithmusic.utils.AppConstants;

public class SplashActivity  extends AppCompatActivity implements View.OnClickListener, AdsApiClient.ResultListener, AdLoader.AdLoadListener {
    /**
     * Decides whether storage permission must still be requested; app.initialize runs only once it
     * reports that no permission is required.
     */
    private StorageHelper storageHelper;
    /**
     * Created and first loaded in onCreate, and shown only on a Start tap when an ad has finished
     * loading.
     */
    private InterstitialAd interstitialAd;
    /**
     * Tapping one of these three sections is handled in onClick; applicationLayout is hidden again
     * when the promoted-app list comes back empty.
     */
    private LinearLayout startLayout,myCreationLayout,applicationLayout;
    private MyApplication app;
    private ImageView menuButton;
    /**
     * Fetches the splash and exit app lists and reports them through the ResultListener callbacks
     * below; it also parses app items from cached JSON.
     */
    private AdsApiClient itemLoader;
    private RecyclerView appRecyclerView;
    private AppListAdapter appAdapter;
    /**
     * Set together with autoStartActivity in onCreate, according to the device manufacturer,
     * before showAutoStartDialog runs; the dialog's OK button reads both.
     */
    String autoStartPackage ;
    String autoStartActivity;
    /**
     * Chained in showAutoStartDialog: the end of the zoom-in starts the zoom-out, and the zoom-out
     * starts nothing, so the text pulses once.
     */
    private Animation zoomInAnim, zoomOutAnim;
    private TextView descriptionText;
    /**
     * Opens its ad screen as soon as a load finishes; a load is requested only from onBackPressed.
     */
    private PublisherInterstitial publisherInterstitial;
    private NativeAd nativeAd;
    /**
     * Points at the hidden text temp directory that clearTempFiles empties.
     */
    private File tempFile;
    private LinearLayout nativeAdContainer;
    private LinearLayout adUnitView;
    private CardView adCardView;
    /**
     * Requests promo ads for this package, with the result arriving in onAdsLoaded, and parses
     * promo ads from cached JSON.
     */
    private AdLoader adLoader;
    private com.facebook.ads.InterstitialAd fbInterstitial;
    /**
     * A new receiver is made in each onResume and unregistered in onPause, so every registration
     * has exactly one matching unregister.
     */
    private NetworkChangeReceiver networkReceiver;


    /**
     * Offline fallback that reads the JSON cached under "splash1_json"; a missing or empty
     * preference does nothing. The two links are overwritten only by non-empty values, so earlier
     * links survive a cache that lacks them.
     */
    private void loadSplashJson() {
        String adsJson = AppConstants.getStringPref(this, "splash1_json");
        if (!TextUtils.isEmpty(adsJson)) {
            try {
                JSONObject jsonObject = new JSONObject(adsJson);


                if (jsonObject.optString("ac_link")!=null && !TextUtils.isEmpty(jsonObject.optString("ac_link"))) {
                    AppConstants.acLink = jsonObject.optString("ac_link");
                }
                if (jsonObject.optString("privacy_link")!=null && !TextUtils.isEmpty(jsonObject.optString("privacy_link"))) {
                    AppConstants.privacyLink = jsonObject.optString("privacy_link");
                }

                // getJSONArray throws when "data" is absent; the catch below then skips the list,
                // but any links read above stay set. For example, {"ac_link":"x","data":[]} sets
                // acLink and shows no list.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length() != 0) {
                    ArrayList<AppItem> appItems = itemLoader.parseItems(jsonArray);
                    showAppList(appItems);


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Does nothing until initFbInterstitial has created the ad, which is why onCreate calls the
     * two in that order.
     */
    private void loadFbInterstitial() {
        if (fbInterstitial != null) {
            fbInterstitial.loadAd();

        }
    }


    /**
     * Must run before loadAdmobInterstitial, which calls loadAd on interstitialAd without a null
     * check.
     */
    private void initAdmobInterstitial() {

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {

            }

            // onAdClosed reloads the interstitial so another ad is ready for the next show.
            @Override
            public void onAdClosed() {
                loadAdmobInterstitial();
            }
        });
    }

    private void loadAdmobInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Does nothing when no ad has loaded yet, so a Start tap still opens image selection without
     * an ad.
     */
    private void showAdmobInterstitial() {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }

        }

    }

    /**
     * onAdLoaded opens the ad screen directly, so each requestAd that succeeds is shown at once;
     * failures are only logged.
     */
    private void initPublisherInterstitial() {
        publisherInterstitial = new PublisherInterstitial(this);
        publisherInterstitial.setAdListener(new PublisherInterstitial.AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("adload finish", " ");
                publisherInterstitial.openAdActivity();
            }

            @Override
            public void onAdFailed(String message) {
                super.onAdFailed(message);
                Log.e("error", " " + message);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    /**
     * A request is sent only when no ad is loaded; display happens solely in the onAdLoaded
     * callback above.
     */
    private void loadPublisherInterstitial() {
        if (publisherInterstitial != null) {
            if (!publisherInterstitial.isAdLoaded()) {
                Log.e("adload start", " ");
                publisherInterstitial.requestAd();
            }
        }
    }

    /**
     * Shows a full-screen translucent dialog that cannot be cancelled, so it closes only through
     * its OK button.
     */
    private void showAutoStartDialog(Context con) {
        final Dialog dialog = new Dialog(con, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dailog_permission);
        dialog.setCancelable(false);

        zoomInAnim = AnimationUtils.loadAnimation(this, R.anim.zoomin);
        zoomOutAnim = AnimationUtils.loadAnimation(this, R.anim.zoomout);
        descriptionText = (TextView) dialog.findViewById(R.id.textView);
        descriptionText.startAnimation(zoomInAnim);

        zoomInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                descriptionText.startAnimation(zoomOutAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        zoomOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ((TextView) dialog.findViewById(R.id.txtDescription2)).setText(String.format(getString(R.string.description2), getString(R.string.app_name)));

        dialog.findViewById(R.id.txtOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds an explicit intent for the manufacturer's auto-start settings screen and
                // starts it only if the package manager resolves it, so devices without that
                // screen skip the launch.
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(autoStartPackage, autoStartActivity));
                    intent.putExtra("extra_pkgname", getPackageName());
                    if (SplashActivity.this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                        startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    Log.e(" ", "Failed to launch AutoStart Screen ", e);
                } catch (Exception e) {
                    Log.e(" ", "Failed to launch AutoStart Screen ", e);
                } finally {
                    dialog.dismiss();
                    AppConstants.setBooleanPref(SplashActivity.this, "isPermission", true);
                }
            }
        });

        dialog.show();
    }

    /**
     * Deletes only the direct children of a directory and keeps the directory itself. File.delete
     * fails on a subdirectory that still holds files, so such subdirectories are left in place.
     */
    private void emptyDirectory(File file) {
        if (file.exists() && file.isDirectory()) {
            String[] children = file.list();

            // File.list returns null when the path cannot be read, so nothing is deleted in that
            // case.
            if (children != null) {
                Log.i("jj", "deleteAllFiles: " + children.length);

                for (int i = 0; i < children.length; i++) {
                    new File(file, children[i]).delete();

                }
            }

        }
    }

    /**
     * Builds the Facebook interstitial from the placement id in resources; load errors are only
     * logged.
     */
    private void initFbInterstitial(Context context) {
        fbInterstitial = new com.facebook.ads.InterstitialAd(this, context.getResources().getString(R.string.fb_inter));

        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

                Log.e("fbn", "" + adError.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            // onInterstitialDismissed reloads the Facebook interstitial so one is ready for the next show.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                loadFbInterstitial();
            }
        });
    }

    /**
     * Shows the promoted-app section and attaches a new adapter over the given list. Attaching the
     * adapter is posted through runOnUiThread, so network callbacks can call this method.
     */
    private void showAppList(ArrayList<AppItem> appItems) {

        applicationLayout.setVisibility(View.VISIBLE);


        appRecyclerView.setVisibility(View.VISIBLE);
        appAdapter = new AppListAdapter(this, appItems);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appRecyclerView.setAdapter(appAdapter);
            }
        });

    }
    /**
     * Callers check that AppConstants.acLink is not null before calling; a device with no app for
     * the link gets a toast instead of an exception.
     */
    private void openAcLink() {
        Uri uri = Uri.parse(AppConstants.acLink);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resets the state of any earlier video project (theme back to Shine, both image lists
     * emptied), empties the temp directories and deletes leftover test1.mp4 and giffile.gif files.
     * It runs from both onCreate and onResume.
     */
    private void clearTempFiles() {

        MyApplication.selectedTheme = EffectType.Shine;
        MyApplication.videoImages.clear();
        // Uses the app field, which onCreate assigns before its first call here.
        app.getSelectedImages().clear();
        createTempDirs();
        File extStore = FileUtils.outputDirectory;
        tempFile = new File(extStore, ".TextTemp");
        if (tempFile.exists()) {
            emptyDirectory(tempFile);
        }
        File file = new File(FileUtils.outputDirectory.getAbsolutePath() + "/test1.mp4");
        if (file.exists()) {
            file.delete();
        }
        if(new File(FileUtils.outputDirectory.getAbsolutePath(), "giffile.gif").exists()) {
            new File(FileUtils.outputDirectory.getAbsolutePath(), "giffile.gif").delete();
        }


        Log.i("jj", "deletefiles: " + CreateVideoService.outputPath);
        // A finished video is kept. Only when a render was interrupted and its output file still
        // exists are that file and the FFmpeg work directory removed.
        if (MyApplication.isVideoInterrupted) {
            if (CreateVideoService.outputPath != null) {
                if (new File(CreateVideoService.outputPath).exists()) {
                    new File(CreateVideoService.outputPath).delete();

                    FileUtils.clearWorkDirectory();
                    MyApplication.isVideoInterrupted = false;
                }
            }
        }
        // Cleared in every case, so a flag left set with no output file does not carry over to the
        // next call.
        MyApplication.isVideoInterrupted = false;

    }

    /**
     * mkdirs also creates missing parent directories, so the sticker and image-creator temp
     * directories can be checked under a path that exists.
     */
    private void createTempDirs() {
        File extStore = FileUtils.outputDirectory;

        if (!extStore.exists()) {
            extStore.mkdirs();
        }
        File file = new File(FileUtils.outputDirectory, ".StickerTemp");
        if (file.exists()) {
            emptyDirectory(file);
        }


        file = new File(FileUtils.outputDirectory, ".ImageCreator");
        if (file.exists()) {
            emptyDirectory(file);
        }

    }
    /**
     * Writes the banner resource as PNG to image.png in the external cache and sends it with a
     * store link through a share chooser. PNG is lossless, so the quality value 100 has no effect.
     */
    private void shareImage() {

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.banner);
        File file = new File(this.getExternalCacheDir() + "/" + "image.png");
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);

            icon.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            // Any failure to write the file is rethrown unchecked, so the share intent is never
            // sent for a partial file.
            throw new RuntimeException(e);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+getPackageName());
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

        startActivity(Intent.createChooser(intent, "Share Image using"));


    }

    /**
     * Binds the views and registers this activity as click listener for the menu and the three
     * sections; onClick tells them apart by view id.
     */
    private void initViews() {
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        menuButton = (ImageView) findViewById(R.id.menu);
        menuButton.setOnClickListener(this);
        startLayout = (LinearLayout) findViewById(R.id.llStart);
        startLayout.setOnClickListener(this);
        myCreationLayout = (LinearLayout) findViewById(R.id.llMyCreation);
        myCreationLayout.setOnClickListener(this);
        applicationLayout = (LinearLayout) findViewById(R.id.llApplication);
        applicationLayout.setOnClickListener(this);
        adCardView=(CardView)findViewById(R.id.cardAdView);

        appRecyclerView=(RecyclerView)findViewById(R.id.rvApplist);
        setupRecycler();


    }

    /**
     * Lays the promoted apps out in a vertical grid of three columns; setHasFixedSize tells the
     * RecyclerView that changes to the adapter's content do not change its own size.
     */
    private void setupRecycler() {
        appRecyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager=new GridLayoutManager(this,3, GridLayoutManager.VERTICAL,false);
        appRecyclerView.setLayoutManager(gridLayoutManager);
    }
    /**
     * Starts the registration service only while the "token" preference is false.
     */
    private void startRegistrationService() {
        if (!AppConstants.getBooleanPref(this, "token")) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);

        }
    }
    /**
     * The promo ads requested here arrive in onAdsLoaded.
     */
    private void loadAdData() {
        adLoader.requestAds(this,AppConstants.PACKAGE_NAME);

    }
    /**
     * Offline fallback for promo ads, read from the JSON cached under "ads_json". The "status"
     * flag must be true; if it is missing, getBoolean throws and the catch skips the rest. An
     * empty "data" array leaves PublisherInterstitial.promoAds unchanged.
     */
    private void loadAdsJson() {
        String adsJson = AppConstants.getStringPref(this, "ads_json");
        if (!TextUtils.isEmpty(adsJson)) {
            try {
                JSONObject jsonObject = new JSONObject(adsJson);
                boolean statusCode = jsonObject.getBoolean("status");
                if (statusCode) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray.length() != 0) {

                        ArrayList<PromoAd> ads = adLoader.parseAds(jsonArray);
                        // A null parse result is replaced with an empty list, so this path never
                        // stores null.
                        if (ads != null) {
                            PublisherInterstitial.promoAds = ads;
                        }
                        else {
                            PublisherInterstitial.promoAds=new ArrayList<>();
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * The result is delivered to onSplashData.
     */
    private void loadItems() {
        itemLoader.fetchSplashData(this, AppConstants.APP_URL);
    }
    /**
     * The result is delivered to onExitData.
     */
    private void loadExtraItems() {
        itemLoader.fetchExitData(this, AppConstants.EXIT_APP_URL);
    }


    /**
     * Opens any link with ACTION_VIEW; when no activity can handle it, a toast is shown instead of
     * a crash.
     */
    public void openLink(String adLink) {
        Uri uri = Uri.parse(adLink);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Stores the list for other screens. A null or empty result is stored as an empty list, so
     * later size checks in loadAllContent do not throw.
     */
    @Override
    public void onSplashData(ArrayList<AppItem> appItems) {
        if (appItems != null && appItems.size() > 0) {
            AppConstants.splashApps = appItems;
            showAppList(appItems);
        } else {
            AppConstants.splashApps = new ArrayList<>();
            showAppList(AppConstants.splashApps);
            // showAppList has just made the section visible, so hiding it has to come after that
            // call.
            applicationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the list; a null or empty result becomes an empty list, and loadAllContent uses
     * that list's size to decide whether to fetch again.
     */
    @Override
    public void onExitData(ArrayList<AppItem> appItems) {
        if (appItems != null && appItems.size() > 0) {
            AppConstants.exitApps = appItems;
        } else {
            AppConstants.exitApps = new ArrayList<>();
        }
    }

    @Override
    public void onExitDialogData(ArrayList<AppItem> appItems) {

    }

    /**
     * Replaces the shared promo-ad list; null or empty input becomes an empty list, never null.
     */
    @Override
    public void onAdsLoaded(ArrayList<PromoAd> promoAds) {

        if (promoAds != null && promoAds.size() > 0) {
            PublisherInterstitial.promoAds = promoAds;

        } else {
            PublisherInterstitial.promoAds = new ArrayList<>();
        }
    }


    public void openRateLink() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * When online, it loads the native ad, starts registration, requests promo ads, shows any
     * cached splash apps at once and then fetches fresh ones. Exit apps are fetched only while the
     * cached list is empty. When offline, both lists come from the cached JSON instead.
     */
    public void loadAllContent() {
        if (AppConstants.isNetworkAvailable(this)) {
            loadNativeAd();
            startRegistrationService();

            loadAdData();

            if (AppConstants.splashApps.size() > 0)
                showAppList(AppConstants.splashApps);

            loadItems();

            if (AppConstants.exitApps.size() <= 0) {
                loadExtraItems();
            }

        }
        else {
            loadSplashJson();
            loadAdsJson();
        }
    }

    /**
     * Each call replaces the nativeAd field with a new ad. The card stays hidden until a load
     * succeeds; errors are only logged.
     */
    public void loadNativeAd() {
        nativeAd = new NativeAd(this, getString(R.string.fb_native));

        // Set a listener to get notified on changes or when the user interact with the ad.
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {


            @Override
            public void onAdLoaded(Ad ad) {
                // Reveals the card, then inflates a fresh ad_unit layout that replaces whatever
                // the container held before.
                adCardView.setVisibility(View.VISIBLE);
                        LayoutInflater inflater = LayoutInflater.from(SplashActivity.this);
                        adUnitView = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
                        if (nativeAdContainer != null) {
                            nativeAdContainer.removeAllViews();
                        }
                        nativeAdContainer.addView(adUnitView);

                        ImageView adIcon = (ImageView) adUnitView.findViewById(R.id.native_ad_icon);
                        TextView adTitle = (TextView) adUnitView.findViewById(R.id.native_ad_title);
                        MediaView adMedia = (MediaView) adUnitView.findViewById(R.id.native_ad_media);
                        TextView adSocialContext = (TextView) adUnitView.findViewById(R.id.native_ad_social_context);
                        TextView adBody = (TextView) adUnitView.findViewById(R.id.native_ad_body);
                        Button adCallToAction = (Button) adUnitView.findViewById(R.id.native_ad_call_to_action);

                        // Setting the Text
                        adTitle.setText(nativeAd.getAdTitle());
                        adSocialContext.setText(nativeAd.getAdSocialContext());

                        adBody.setText(nativeAd.getAdBody());
                        adCallToAction.setText(nativeAd.getAdCallToAction());

                        // Downloading and setting the ad icon.
                        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(),adIcon);

                        // The MediaView gets the ad itself and renders its main image or video.
                        adMedia.setNativeAd(nativeAd);

                        // Add the AdChoices icon
                        LinearLayout adChoicesContainer = (LinearLayout) adUnitView.findViewById(R.id.ad_choices_container);
                        // The AdChoices icon is added inside the inflated layout, so each new load
                        // brings its own icon.
                        AdChoicesView adChoicesView = new AdChoicesView(SplashActivity.this, nativeAd, true);
                        adChoicesContainer.addView(adChoicesView);

                        // Only the title and the call-to-action button are passed as clickable
                        // views; the other fields show text or images only.
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(adTitle);
                        clickableViews.add(adCallToAction);
                        // Register the Title and CTA button to listen for clicks.
                        nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);



            }



            @Override
            public void onError(Ad ad, AdError adError) {

                Log.e("fbn", "" + adError.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Initiate a request to load an ad.
        nativeAd.loadAd();
    }
    /**
     * Called on a My Creation tap; it does nothing unless an ad is loaded, so the screen opens
     * either way.
     */
    public void showFbInterstitial() {

        if (fbInterstitial != null) {
            if (fbInterstitial.isAdLoaded()) {
                fbInterstitial.show();
            }
        }
    }
    /**
     * Starts ExitActivity with NEW_TASK and CLEAR_TASK, which ends the current task, this activity
     * included, in place of the default back handling. It then requests a publisher interstitial,
     * which opens itself once loaded.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ExitActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        loadPublisherInterstitial();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu:

                showPopup(view);
                break;

            // Resets the edit state (edit mode off, no project, index -1) so that image selection
            // starts a new project; both Start and My Creation use request code 112.
            case R.id.llStart:

                MyApplication.isEditMode = false;
                app.setProject(null);
                MyApplication.selectedIndex = -1;
                startActivityForResult(new Intent(this, ImageSelectionActivity.class), 112);
                // The interstitial is shown after the launch and only if an ad has loaded.
                showAdmobInterstitial();
                break;

            case R.id.llMyCreation:

                startActivityForResult(new Intent(this, MyCreationActivity.class), 112);
                showFbInterstitial();
                break;

            case R.id.llApplication:

                // This section opens this app's own store page, not one of the promoted apps.
                openLink("market://details?id=" + getPackageName());

                break;


            default:

                break;
        }
    }

    /**
     * Sets up the ads, the ad loaders and the views, then handles permissions and the auto-start
     * prompt. It assigns app and storageHelper before clearTempFiles, which needs app.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requestWindowFeature must come before setContentView, or the platform throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        initFbInterstitial(this);
        loadFbInterstitial();

        initAdmobInterstitial();
        loadAdmobInterstitial();

        initPublisherInterstitial();

        itemLoader = new AdsApiClient();
        adLoader=new AdLoader();

        initViews();
        setupRecycler();
        // This request uses code 1, and its result is handled only by the general storageHelper
        // check at the top of onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED) {
            // No explanation needed, we can request the permission.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")) {

                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                        1);
            }
        }
        // The "isPermission" flag is set only by the dialog's OK button. Devices from any other
        // manufacturer never see the dialog, so for them this check repeats on every launch.
        if (!AppConstants.getBooleanPref(this,"isPermission")) {

            // The manufacturer name is compared without regard to case; each of the four branches
            // sets the package and activity the dialog will launch, then shows it.
            if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
                autoStartPackage = "com.miui.securitycenter";
                autoStartActivity = "com.miui.permcenter.autostart.AutoStartManagementActivity";
                showAutoStartDialog(this);
            }  else if (Build.MANUFACTURER.equalsIgnoreCase("oppo")) {
                autoStartPackage = "com.coloros.safecenter";
                autoStartActivity = "com.coloros.safecenter.permission.startup.StartupAppListActivity";
                showAutoStartDialog(this);
            } else if (Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
                autoStartPackage = "com.vivo.permissionmanager";
                autoStartActivity = "com.vivo.permissionmanager.activity.BgStartUpManagerActivity";
                showAutoStartDialog(this);
            } else if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
                autoStartPackage = "com.huawei.systemmanager";
                autoStartActivity = "com.huawei.systemmanager.optimize.process.ProtectActivity";
                showAutoStartDialog(this);
            }
        }

        // The link icon blinks. It opens acLink only when the network is up and the link is set;
        // otherwise a toast is shown.
        ImageView moreLink = (ImageView) findViewById(R.id.ivMoreLink);
        moreLink.setAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
        moreLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConstants.isNetworkAvailable(SplashActivity.this)) {
                    if (AppConstants.acLink!=null)
                        openAcLink();
                    else
                        Toast.makeText(SplashActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(SplashActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }
            }
        });

        app = MyApplication.getInstance();
        storageHelper = new StorageHelper(this);
        // When permission is still needed, initialization waits for onRequestPermissionsResult.
        if (storageHelper.isPermissionRequired()) {
            storageHelper.requestPermission();
        } else {
            app.initialize(getApplicationContext());
        }
        clearTempFiles();
    }

    /**
     * Pairs with the registration in onResume; unregistering a receiver that is not registered
     * would throw IllegalArgumentException.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    /**
     * For every request code, including code 1 from onCreate and the share action, the app is
     * initialized as soon as storageHelper no longer needs permission; after that, only code 113
     * gets extra handling.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!storageHelper.isPermissionRequired()) {
            app.initialize(getApplicationContext());
        }
        switch (requestCode) {
            case 113:
                // Only request code 113 is handled here; a denied grant asks again as long as the
                // permission is still missing, while a grant initializes the app.
                // An interrupted request (another one was still open) answers with empty arrays.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(
                                new String[]{Manifest.permission
                                        .READ_EXTERNAL_STORAGE},
                                113);
                    }
                } else {

                    app.initialize(getApplicationContext());
                }
                break;
        }
    }
    /**
     * Registers a new receiver for connectivity changes and clears temp files each time the screen
     * comes back to the front, for example after returning from image selection.
     */
    @Override
    protected void onResume() {
        super.onResume();
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        clearTempFiles();
    }
    /**
     * Builds the overflow popup from splash_menu and handles rate, more apps, share and privacy
     * policy; the listener returns true for every item, so each click counts as handled.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.splash_menu, popup.getMenu());
        try {
            Class.forName(popup.getClass().getName()).getDeclaredField("mPopup").setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Menu menu = popup.getMenu();
        SubMenu subMenu;


        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            subMenu = mi.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                }
            }
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.rate:
                        openRateLink();
                        break;

                    case R.id.more:
                        if (AppConstants.isNetworkAvailable(SplashActivity.this)) {
                            if (AppConstants.acLink != null)
                                openAcLink();
                            else
                                Toast.makeText(SplashActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                        } else {

                            Toast.makeText(SplashActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.share:
                        // From API 23 on, sharing needs READ_EXTERNAL_STORAGE at run time. Without
                        // it the permission is requested with code 1 and nothing is shared, so the
                        // user must tap Share again after granting.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                               shareImage();
                            } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                            }
                        } else {
                            shareImage();
                        }
                        break;
                    case R.id.privacy_policy:
                        if (AppConstants.isNetworkAvailable(SplashActivity.this)) {
                            // WebActivity is opened only when the network is up and a privacy link
                            // has been stored from the splash data.
                            if (AppConstants.privacyLink!=null) {

                                Intent i = new Intent(SplashActivity.this, WebActivity.class);

                                startActivity(i);
                            }
                            else
                                Toast.makeText(SplashActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                        } else {


                            Toast.makeText(SplashActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                return true;
            }
        });

        popup.show();
    }
}
