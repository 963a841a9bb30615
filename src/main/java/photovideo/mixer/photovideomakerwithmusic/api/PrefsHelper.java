/*
 * Process-wide wrapper around one private SharedPreferences file, named after the app_name string
 * resource, for reading and writing string values.
 */
package photovideo.mixer.photovideomakerwithmusic.api;

import android.content.Context;
import android.content.SharedPreferences;

import photovideo.mixer.photovideomakerwithmusic.R;

public class PrefsHelper {

    private static PrefsHelper instance;
    private static Context context;
    public static String appName;

    public static PrefsHelper getInstance(Context context){
        // The application context is kept, so no caller's activity outlives it here.
        PrefsHelper.context = context.getApplicationContext();
        // Both static fields are overwritten on every call, while the single instance is created
        // only on the first call.
        PrefsHelper.appName = context.getString(R.string.app_name);
        if (instance == null)
            instance = new PrefsHelper();
        return instance;
    }

    public String getString(String key) {
        // Returns an empty string both when the key is absent and when getInstance has not yet
        // run.
        return context == null ? "" : context.getSharedPreferences(appName, Context.MODE_PRIVATE).getString(key, "");
    }

    public void putString(String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(appName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

}
