/*
 * Holds the promo server's base addresses and relative endpoint names as constants, next to
 * process-wide mutable link fields and app lists. The lists start empty and are not synchronized.
 * The helpers check connectivity and read or write preferences. String preferences go through
 * PrefsHelper, while boolean ones open the app-named SharedPreferences file directly.
 */
package photovideo.mixer.photovideomakerwithmusic.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.api.PrefsHelper;
import photovideo.mixer.photovideomakerwithmusic.model.AppItem;

/**
 * The promo server's addresses, the links and app lists it sent, and the preferences they are
 * cached in (the same file PrefsHelper uses).
 */
public class AppConstants {

    // The promo server; on this machine its stand-in listens on the loopback address.
    public static final String serverUrl = "http://localhost:8089/";
    public static final String baseUrl = serverUrl + "api/";
    public static final String appId = "1";
    public static final String APP_URL = "splash";
    public static final String EXIT_APP_URL = "exit";
    public static final String exitDialogAppsUrl = "exit_dialog";
    public static final String tokenEndpoint = "token";
    public static final String adsBaseUrl = serverUrl + "ads/";
    public static final String PACKAGE_NAME = "photovideo.mixer.photovideomakerwithmusic";
    public static final String adsUrlSuffix = "promo";
    public static final String bannerBaseUrl = serverUrl + "banners/";

    /**
     * This is the market link to this app's own details page, built from PACKAGE_NAME. acLink and
     * privacyLink stay null until something assigns them.
     */
    public static String appLink = "market://details?id=" + PACKAGE_NAME;
    public static String acLink;
    public static String privacyLink;

    /**
     * These are shared mutable lists with no locking, so reading and writing them from several
     * threads needs outside synchronization.
     */
    public static ArrayList<AppItem> splashApps = new ArrayList<>();
    public static ArrayList<AppItem> exitApps = new ArrayList<>();
    public static ArrayList<AppItem> exitDialogApps = new ArrayList<>();

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, so a missing manager counts as no network, and so does
        // a missing active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static SharedPreferences prefs(Context context) {
        // The file PrefsHelper keeps, named after the app.
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        PrefsHelper.getInstance(context).putString(key, value);
    }

    public static String getStringPref(Context context, String key) {
        return PrefsHelper.getInstance(context).getString(key);
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        // commit writes synchronously and blocks until the write is done, unlike apply.
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBooleanPref(Context context, String key) {
        // A key that was never stored reads as false.
        return prefs(context).getBoolean(key, false);
    }
}
