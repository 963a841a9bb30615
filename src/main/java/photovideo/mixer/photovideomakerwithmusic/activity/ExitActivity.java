/*
 * Shows a screen of promoted apps split across three grids and, when back is pressed, an exit
 * dialog with a horizontal strip of apps and yes/no buttons. App lists come from AdsApiClient
 * fetches that report back through the ResultListener methods this activity implements, and those
 * results are cached in AppConstants. When offline, the lists come instead from JSON stored in
 * PrefsHelper under "exit_json" and "exit_json_dialog". populateAppLists splits one list by index
 * into the three grids through setRecyclerView. A connectivity receiver lives between onResume and
 * onPause, and pendingStoreOpen carries a store launch from openPlayStore to the next onResume.
 */
package photovideo.mixer.photovideomakerwithmusic.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.adapter.AppListAdapter;
import photovideo.mixer.photovideomakerwithmusic.api.AdsApiClient;
import photovideo.mixer.photovideomakerwithmusic.api.PrefsHelper;
import photovideo.mixer.photovideomakerwithmusic.model.AppItem;
import photovideo.mixer.photovideomakerwithmusic.receiver.NetworkChangeReceiver;
import photovideo.mixer.photovideomakerwithmusic.utils.AppConstants;

public class ExitActivity extends Activity implements AdsApiClient.ResultListener {
    private PrefsHelper configStore;
    private PrefsHelper dialogConfigStore;
    ExpandableGridView gvRecommApp,gvAwesomApp,gvLikeApp;
    TextView btnYes, btnno;
    private TextView tvRecommApp, tvAwsmApp, tvLikeApp;
    Dialog exitres;

    private RecyclerView rvApplistd;
    private LinearLayout loutApps;
    ArrayList<AppItem> recommApps, awsmApps, likedApps;
    BroadcastReceiver networkReceiver;
    /**
     * End indices, exclusive, into the fetched list for the recommended and awesome grids;
     * populateAppLists sets them just before calling setRecyclerView, which reads them as loop
     * bounds.
     */
    int recommcount, awsmcount, like_count;
    /**
     * Set just before the store link is launched so the next onResume knows the user is returning
     * from it; reset if no activity can open the link.
     */
    private boolean pendingStoreOpen = false;
    AdsApiClient exit_application_api;
    AdsApiClient exit_dialog_api;
    /**
     * Appends fixed index ranges of data to the three backing lists and shows or hides each grid
     * with its header. With 13 items the ranges are 0..5 recommended, 6..9 awesome and 10..12
     * liked. The lists are only appended to here, so callers must clear them first.
     */
    private void setRecyclerView(boolean recomm, boolean awsm, boolean like, ArrayList<AppItem> data) {
        if (recomm) {
            loutApps.setVisibility(View.VISIBLE);
            // Takes indices 0 to recommcount-1; with 4 items recommcount is 4 and all of them land
            // here.
            for (int i = 0; i < recommcount; i++) {
                recommApps.add(data.get(i));
                Log.d("size","setRecyclerView: "+recommApps.size());

            }
            final AppListAdapter recommendedAppAdapter = new AppListAdapter(ExitActivity.this, recommApps);
            // Only the adapter assignment is posted to the UI thread; the visibility changes below
            // run on whatever thread called this method.
            ExitActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gvRecommApp.setAdapter(recommendedAppAdapter);
                }
            });

            gvRecommApp.setVisibility(View.VISIBLE);
            tvRecommApp.setVisibility(View.VISIBLE);
        } else {
            gvRecommApp.setVisibility(View.GONE);
            tvRecommApp.setVisibility(View.GONE);
        }
        if (awsm) {
            // Starts at 6 because the first six items belong to the recommended grid; with 8 items
            // awsmcount is 8, so this takes indices 6 and 7.
            for (int i = 6; i < awsmcount; i++) {
                awsmApps.add(data.get(i));
                Log.d("size","setRecyclerView: "+awsmApps.size());
            }
            final AppListAdapter awesomeAppAdapter = new AppListAdapter(ExitActivity.this, awsmApps);
            ExitActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gvAwesomApp.setAdapter(awesomeAppAdapter);
                }
            });

            gvAwesomApp.setVisibility(View.VISIBLE);
            tvAwsmApp.setVisibility(View.VISIBLE);
        } else {
            gvAwesomApp.setVisibility(View.GONE);
            tvAwsmApp.setVisibility(View.GONE);
        }
        if (like) {
            // Takes everything from index 10 to the end of data, so 13 items give indices 10, 11
            // and 12.
            for (int i = 10; i < data.size(); i++) {
                likedApps.add(data.get(i));
                Log.d("size","setRecyclerView: "+likedApps.size());
            }
            final AppListAdapter likedAppAdapter = new AppListAdapter(ExitActivity.this, likedApps);
            ExitActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gvLikeApp.setAdapter(likedAppAdapter);
                }
            });

            gvLikeApp.setVisibility(View.VISIBLE);
            tvLikeApp.setVisibility(View.VISIBLE);
        } else {
            gvLikeApp.setVisibility(View.GONE);
            tvLikeApp.setVisibility(View.GONE);
        }

    }
    /**
     * Expands the grids, hides the headers and container until setRecyclerView shows them, and
     * creates the backing lists, which must exist before any populateAppLists call.
     */
    private void initViews() {
        gvRecommApp = (ExpandableGridView) findViewById(R.id.gvAppList);
        gvRecommApp.setExpanded(true);
        gvAwesomApp = (ExpandableGridView) findViewById(R.id.gvAppList1);
        gvAwesomApp.setExpanded(true);
        gvLikeApp = (ExpandableGridView) findViewById(R.id.gvAppList2);
        gvLikeApp.setExpanded(true);
        tvRecommApp = (TextView) findViewById(R.id.tv_recomm_app);
        tvAwsmApp = (TextView) findViewById(R.id.tv_awsm_app);
        tvLikeApp = (TextView) findViewById(R.id.tv_like_app);
        tvRecommApp.setVisibility(View.GONE);
        tvAwsmApp.setVisibility(View.GONE);
        tvLikeApp.setVisibility(View.GONE);
        loutApps = (LinearLayout) findViewById(R.id.loutApps);
        loutApps.setVisibility(View.GONE);
        recommApps = new ArrayList<AppItem>();
        awsmApps = new ArrayList<AppItem>();
        likedApps = new ArrayList<AppItem>();

    }

    private void requestAppList() {

        // Passes this activity as the listener, so the fetched list is expected to come back
        // through onExitData.
        exit_application_api.fetchExitData(ExitActivity.this, AppConstants.EXIT_APP_URL);
    }

    /**
     * A new dialog is built on every back press. Its app strip is a one-row horizontal grid filled
     * from the cached dialog apps, a fresh fetch or stored JSON.
     */
    private void showExitDialog() {
        exitres = new Dialog(ExitActivity.this);
        exitres.setCancelable(false);
        exitres.setCanceledOnTouchOutside(true);
        exitres.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        exitres.setContentView(R.layout.exit_res_dialog);
        exitres.getWindow().setBackgroundDrawable(null);
        // rvApplistd has to be assigned before setDialogAdapter or onExitDialogData use it, which
        // is why the dialog fetch only starts after this point.
        rvApplistd = (RecyclerView) exitres.findViewById(R.id.rvApplistd);
        rvApplistd.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false);
        rvApplistd.setLayoutManager(layoutManager);
        // When online, any cached dialog apps are shown at once and a fresh fetch follows; when
        // offline, only the stored JSON is used.
        if (isNetworkAvailable()) {
            if (AppConstants.exitDialogApps.size() > 0) {
                setDialogAdapter(AppConstants.exitDialogApps);
            }
            loadDialogAd();
        } else {
            loadDialogAppsFromConfig();
        }
        btnYes = (TextView) exitres.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The store is opened only when AppConstants reports a connection and appLink is
                // non-null; otherwise a toast is shown.
                if (AppConstants.isNetworkAvailable(ExitActivity.this) && (AppConstants.appLink != null)) {
                    openPlayStore();
                } else {
                    Toast.makeText(ExitActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }
                // The dialog is dismissed in every case, including after the store has been
                // launched.
                exitres.dismiss();
            }
        });
        btnno = (TextView) exitres.findViewById(R.id.btnNo);

        btnno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_OK is set before finishing so that the calling activity receives it.
                setResult(RESULT_OK);
                finish();
                exitres.dismiss();
            }
        });

        exitres.show();
    }

    /**
     * Clears the three backing lists first because setRecyclerView only appends, then picks which
     * grids to show from the list size.
     */
    private void populateAppLists(ArrayList<AppItem> data) {

        recommApps.clear();
        awsmApps.clear();
        likedApps.clear();
        // First 6 items are recommended, items 6..9 awesome, the rest liked
        if (data.size() < 6) {
            // With fewer than six items everything is recommended. An empty list gives recommcount
            // 0, which still makes the container visible with an empty grid; onExitData hides it
            // again for that case.
            recommcount = data.size();
            setRecyclerView(true, false, false, data);

        } else {
            recommcount = 6;
            // With 6 to 10 items the awesome grid takes indices 6 up to the end; only beyond 10
            // items does the liked grid appear.
            if (data.size() <= 10) {
                awsmcount = data.size();
                setRecyclerView(true, true, false, data);
            } else {
                awsmcount = 10;
                like_count = data.size();
                setRecyclerView(true, true, true, data);
            }
        }

    }

    private void loadDialogAd() {
        exit_dialog_api.fetchExitDialogData(ExitActivity.this, AppConstants.exitDialogAppsUrl);
    }

    private void setDialogAdapter(ArrayList<AppItem> data) {
        AppListAdapter adapter = new AppListAdapter(ExitActivity.this, data);
        rvApplistd.setAdapter(adapter);
    }


    /**
     * Expects stored JSON of the form {"data": [...]}. An empty string or an empty array leaves
     * the strip unchanged, and a missing key or malformed text is only logged.
     */
    private void loadDialogAppsFromConfig() {
        String jsonArr = dialogConfigStore.getString("exit_json_dialog");

        if (!TextUtils.isEmpty(jsonArr)) {
            JSONObject jobj = null;
            try {
                jobj = new JSONObject(jsonArr);
                JSONArray jData = jobj.getJSONArray("data");
                if (jData.length() != 0) {
                    ArrayList<AppItem> itemVector = exit_dialog_api.parseItems(jData);
                    setDialogAdapter(itemVector);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void openPlayStore() {
        // Set before startActivity so the flag is already true when the store takes focus and
        // onPause/onResume run.
        pendingStoreOpen = true;
        Uri uri = Uri.parse(AppConstants.appLink);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            pendingStoreOpen = false;
            Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only when there is an active connected or connecting network and the Wi-Fi or
     * mobile network is connected or connecting. An active network of any other type therefore
     * counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((mobileNetwork != null && mobileNetwork.isConnectedOrConnecting())
                    || (wifiNetwork != null && wifiNetwork.isConnectedOrConnecting())) {
                isConnected = true;
            } else {
                isConnected = false;
            }
        }
        return isConnected;
    }

    /**
     * Offline source for the grids: parses the "data" array stored under "exit_json" and splits it
     * through populateAppLists. An empty or absent value leaves the grids hidden, and malformed
     * JSON is only logged.
     */
    private void loadAppsFromConfig() {

        String jsonArr = configStore.getString("exit_json");

        if (!TextUtils.isEmpty(jsonArr)) {
            JSONObject jobj = null;
            try {
                jobj = new JSONObject(jsonArr);
                JSONArray jData = jobj.getJSONArray("data");
                if (jData.length() != 0) {

                    ArrayList<AppItem> itemVector = exit_application_api.parseItems(jData);
                    populateAppLists(itemVector);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Online, it starts a fetch and shows any cached list immediately, so the grids are filled
     * before the fetch result arrives through onExitData. Offline, it falls back to stored JSON.
     */
    public void refreshAppLists() {
        if (isNetworkAvailable()) {
            requestAppList();
            if (AppConstants.exitApps.size() > 0) {
                populateAppLists(AppConstants.exitApps);
            } else {
                requestAppList();
            }
        } else {
            loadAppsFromConfig();
        }

    }


    /**
     * Required by the listener interface; splash data is ignored on this screen.
     */
    @Override
    public void onSplashData(ArrayList<AppItem> data) {

    }

    /**
     * A non-empty result is cached globally so later refreshes can show it at once. An empty or
     * null result replaces the cache with an empty list and clears the grids, then hides the
     * container that populateAppLists made visible.
     */
    @Override
    public void onExitData(ArrayList<AppItem> data) {
        if (data != null && data.size() > 0) {
            AppConstants.exitApps = data;
            populateAppLists(data);
        } else {
            AppConstants.exitApps = new ArrayList<AppItem>();
            populateAppLists(AppConstants.exitApps);
            loutApps.setVisibility(View.GONE);
        }
    }

    /**
     * Uses rvApplistd, so it relies on showExitDialog having assigned it before loadDialogAd was
     * called. An empty or null result installs an empty adapter, blanking the strip.
     */
    @Override
    public void onExitDialogData(ArrayList<AppItem> data) {
        if (data != null && data.size() > 0) {
            AppConstants.exitDialogApps = data;
            setDialogAdapter(AppConstants.exitDialogApps);
        } else {
            AppConstants.exitDialogApps = new ArrayList<AppItem>();
            setDialogAdapter(AppConstants.exitDialogApps);
        }
    }

    /**
     * Replaces the default finish-on-back behaviour, so this activity finishes only through the
     * dialog's No button.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        // Separate clients are used for the grid list and the dialog list, one per fetch.
        exit_application_api = new AdsApiClient();
        exit_dialog_api = new AdsApiClient();
        configStore = PrefsHelper.getInstance(this);
        dialogConfigStore = PrefsHelper.getInstance(this);
        initViews();

        gvRecommApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (!isNetworkAvailable()) {
                    Toast.makeText(ExitActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                } else {
                    // The clicked position indexes recommApps, the list that backs this grid's
                    // adapter, so both must stay in step.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(recommApps.get(position).getAppLink()));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException ignored) {
                        Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            }

        });
        gvAwesomApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isNetworkAvailable()) {
                    Toast.makeText(ExitActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(awsmApps.get(position).getAppLink()));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException ignored) {
                        Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            }

        });
        gvLikeApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isNetworkAvailable()) {
                    Toast.makeText(ExitActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(likedApps.get(position).getAppLink()));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException ignored) {
                        Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            }

        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so each resume registers exactly one receiver
        // and each pause removes it.
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is created on every resume and receives this activity as its constructor
        // argument.
        networkReceiver = new NetworkChangeReceiver(ExitActivity.this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // When the user returns from the store link, SplashActivity is started and the flag is
        // cleared so this happens once per launch.
        if (pendingStoreOpen) {
            startActivity(new Intent(this, SplashActivity.class));
            pendingStoreOpen = false;
        }

    }
}
