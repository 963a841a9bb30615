/*
 * Lists the user's saved videos and opens a chosen one in an external player, with interstitial
 * ads around it. onCreate prepares both ad objects, then setupViews asks for storage read
 * permission. Once permission is held, loadVideos refills the shared static
 * VideoListHelper.VideoPathList from FileUtils.outputDirectory and a CreationAdapter displays it.
 * The adapter and onItemClick both read that same list, so a click position indexes the path on
 * that row. Leaving the screen by the toolbar arrow or the back key goes through onBackPressed,
 * which requests a publisher ad and finishes.
 */
package photovideo.mixer.photovideomakerwithmusic.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.github.hiteshsondhi88.libffmpeg.FileUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.lang.reflect.Method;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.adapter.CreationAdapter;
import photovideo.mixer.photovideomakerwithmusic.helper.VideoListHelper;
import photovideo.mixer.photovideomakerwithmusic.pubads.PublisherInterstitial;
import photovideo.mixer.photovideomakerwithmusic.utils.FontHelper;

public class MyCreationActivity extends AppCompatActivity implements CreationAdapter.ItemClickListener {

    private Toolbar toolbar;

    private InterstitialAd interstitialAd;
    private PublisherInterstitial publisherAd;
    private TextView txt_no_video;
    private RecyclerView rv_videolist;

    /**
     * Runs from onCreate and again from onRequestPermissionsResult after a grant. Each run builds
     * a new adapter over the current list, so the second pass replaces the empty first one.
     */
    private void setupViews() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final TextView tv_title = toolbar.findViewById(R.id.toolbar_title);
        tv_title.setText(getString(R.string.my_creation));
        // The title is drawn in the custom toolbar TextView with the app font, so the action bar's
        // own title is turned off to keep it from showing twice.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        FontHelper.applyFont(MyCreationActivity.this, tv_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routing the arrow through onBackPressed means it also sends the publisher ad
                // request, not just a finish.
                MyCreationActivity.this.onBackPressed();
            }
        });

        txt_no_video = findViewById(R.id.txtNoVideo);
        rv_videolist = findViewById(R.id.rv_videolist);
        checkStoragePermission();
        // On a first run where permission is still being asked for, the list is empty here and the
        // empty message shows; a grant runs this setup again with the videos loaded.
        if (VideoListHelper.VideoPathList.size() <= 0) {
            txt_no_video.setVisibility(View.VISIBLE);
            rv_videolist.setVisibility(View.GONE);
        } else {
            Log.e("size", "" + VideoListHelper.VideoPathList.size());
            txt_no_video.setVisibility(View.GONE);
            rv_videolist.setVisibility(View.VISIBLE);
        }
        // scanFolder lists the videos newest first, so the latest creation is at the top.
        CreationAdapter videoAdapter = new CreationAdapter(MyCreationActivity.this, VideoListHelper.VideoPathList, this);
        rv_videolist.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rv_videolist.setAdapter(videoAdapter);
    }

    /**
     * Reads the videos at once if READ_EXTERNAL_STORAGE is held; otherwise it only starts the
     * request and returns, leaving the list as it was. Request code 5 must match the case in
     * onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                loadVideos();
            } else if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.
                        READ_EXTERNAL_STORAGE}, 5);
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            loadVideos();
        }
    }

    private void loadVideos() {
        // VideoPathList is static and outlives this activity, so it is emptied first; paths from
        // an earlier scan are not carried into the new listing.
        VideoListHelper.VideoPathList.clear();
        VideoListHelper.scanFolder(new File(FileUtils.outputDirectory.getAbsolutePath()));
    }

    //Sets up the full screen interstitial ad.
    private void setupInterstitialAd() {

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
                // A fresh ad is loaded as soon as one is dismissed, so a later video click can
                // show another.
                loadInterstitialAd();
            }

        });
    }

    /**
     * Must follow setupInterstitialAd, which creates the object dereferenced here; onCreate calls
     * them in that order.
     */
    private void loadInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void showInterstitialAd() {
        // Does nothing when no ad has finished loading, so opening a video is never held up by the
        // ad.
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permission[], int[] grantResults) {

        switch (requestCode) {
            case 5:
                // An empty grantResults array, which Android delivers for a cancelled request, is
                // handled like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setupViews();
                } else {
                    // On denial the permission is asked again right away, unless the user chose
                    // not to be asked again.
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED
                            && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                5);
                    }
                }
                break;
        }
    }

    private void setupPublisherAd() {

        publisherAd = new PublisherInterstitial(this);
        publisherAd.setAdListener(new PublisherInterstitial.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("adload finish", " ");
                // Shows the ad as soon as it arrives; loadPublisherAd is called only from
                // onBackPressed, so this comes after the screen has been told to finish.
                publisherAd.openAdActivity();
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
     * Starts a request only when no ad is loaded yet; the null check covers a call before
     * setupPublisherAd.
     */
    private void loadPublisherAd() {
        if (publisherAd != null) {
            if (!publisherAd.isAdLoaded()) {
                Log.e("adload start", " ");
                publisherAd.requestAd();
            }
        }
    }


    @Override
    public void onItemClick(int position) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // allows handing a file:// Uri to the external video player
            try {
                // disableDeathOnFileUriExposure is not in the public StrictMode API, so it is
                // found by reflection and invoked as a static method with a null target. If the
                // lookup or call fails the error is only printed and the intent is still sent.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(new File(VideoListHelper.VideoPathList.get(position))), "video/*");
        startActivity(i);
        // Runs after the player intent is sent; nothing is shown if no ad is loaded.
        showInterstitialAd();
    }

    @Override
    public void onBackPressed() {
        loadPublisherAd();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);

        // The interstitial is created and its first load started before the list is built, giving
        // it time to be ready by the first tap; setupPublisherAd runs before any back press can
        // reach loadPublisherAd.
        setupInterstitialAd();
        loadInterstitialAd();
        setupPublisherAd();
        setupViews();
    }
}
