/*
 * Fetches three lists of promoted apps (splash, exit and exit dialog) from a remote JSON endpoint
 * with Volley and hands each list back to the calling context through ResultListener. Each fetch
 * method builds a GET URL from the base URL, the given endpoint and the app id. It caches the raw
 * response string in PrefsHelper under its own key and turns the "data" array into AppItem objects
 * with parseItems. Every failure path ends in the matching callback with null instead of a list:
 * the request cannot be built, the server errors, or the body lacks an expected key. The context
 * passed in must implement ResultListener, because it is cast to that type before each callback.
 */
package photovideo.mixer.photovideomakerwithmusic.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import photovideo.mixer.photovideomakerwithmusic.helper.MyApplication;
import photovideo.mixer.photovideomakerwithmusic.model.AppItem;
import photovideo.mixer.photovideomakerwithmusic.utils.AppConstants;

public class AdsApiClient {

    /**
     * Reassigned from the context right before every callback, so any earlier value is overwritten
     * and never consulted.
     */
    ResultListener listener;
    /**
     * Set at the start of each fetch method before the request is queued, so it is ready when a
     * response callback writes the cached JSON.
     */
    private PrefsHelper prefs;


    /**
     * Receives the parsed list for each of the three fetch kinds. A null argument means the fetch
     * or parsing failed, while an empty list means the server returned an empty "data" array.
     */
    public interface ResultListener {
        public void onSplashData(ArrayList<AppItem> models);

        public void onExitData(ArrayList<AppItem> models);

        public void onExitDialogData(ArrayList<AppItem> models);
    }

    /**
     * Each element must be an object with application_name, application_link and icon_link string
     * keys. One missing key, a non-object element or a null array makes the whole result null
     * rather than a partial list. An empty array yields an empty list.
     */
    public ArrayList<AppItem> parseItems(JSONArray data) {
        ArrayList<AppItem> models = new ArrayList<>();
        try {
            for (int i = 0; i < data.length(); i++) {
                AppItem model = new AppItem();
                model.setAppName(data.getJSONObject(i).getString("application_name"));
                model.setAppLink(data.getJSONObject(i).getString("application_link"));
                model.setIconLink(data.getJSONObject(i).getString("icon_link"));
                models.add(model);
            }
        } catch (Exception e) {
            models = null;
        }
        return models;
    }

    public void fetchSplashData(final Context context, String endPoint) {
        prefs = PrefsHelper.getInstance(context);
        try {
            RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
            // Example: with an endPoint of "list" the request goes to AppConstants.baseUrl
            // followed by "list/" and then AppConstants.appId.
            String url = AppConstants.baseUrl + endPoint + "/" + AppConstants.appId;
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                    url, new JSONObject(), new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.e("reponse v splash", response.toString());
                        // The raw body is cached under "splash1_json" before any field is read, so
                        // it is stored even when the parsing below fails.
                        prefs.putString("splash1_json",response.toString());
                        if (response != null) {
                            // Both links are copied into static fields of AppConstants. If either
                            // key is absent, getString throws and the catch reports null, so such
                            // a response delivers no list even when "data" is present.
                            AppConstants.privacyLink = response.getString("privacy_link");
                            AppConstants.acLink = response.getString("ac_link");
                            // getJSONArray throws rather than returning null when "data" is
                            // missing or not an array, so that case also reaches the catch and
                            // yields a null callback.
                            JSONArray jsonArray = response.getJSONArray("data");
                            if (jsonArray != null) {
                                listener = (ResultListener) context;
                                listener.onSplashData(parseItems(jsonArray));
                            }
                        } else {
                            listener = (ResultListener) context;
                            listener.onSplashData(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener = (ResultListener) context;
                        listener.onSplashData(null);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error", "Error: " + error.getMessage());
                    listener = (ResultListener) context;
                    listener.onSplashData(null);
                }
            });

            // Enqueuing returns at once, and the outcome arrives later through one of the two
            // listeners above.
            requestQueue.add(request);

        } catch (Exception e) {
            // The outer catch covers synchronous failures such as obtaining the queue or building
            // the request, and reports null right away on the calling thread.
            e.printStackTrace();
            listener = (ResultListener) context;
            listener.onSplashData(null);
        }
    }

    /**
     * Same flow as fetchSplashData, but it reads no privacy or ac links, caches the body under
     * "exit_json" and reports through onExitData.
     */
    public void fetchExitData(final Context context, String endPoint) {
        prefs = PrefsHelper.getInstance(context);
        try {
            RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
            String url = AppConstants.baseUrl + endPoint + "/" + AppConstants.appId;
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                    url, new JSONObject(), new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.e("reponse v exit", response.toString());
                        if (response != null) {
                            prefs.putString("exit_json", response.toString());
                            JSONArray jsonArray = response.getJSONArray("data");
                            if (jsonArray != null) {
                                listener = (ResultListener) context;
                                listener.onExitData(parseItems(jsonArray));
                            }
                        } else {
                            listener = (ResultListener) context;
                            listener.onExitData(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener = (ResultListener) context;
                        listener.onExitData(null);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error", "Error: " + error.getMessage());
                    listener = (ResultListener) context;
                    listener.onExitData(null);
                }
            });

            requestQueue.add(request);

        } catch (Exception e) {
            e.printStackTrace();
            listener = (ResultListener) context;
            listener.onExitData(null);
        }
    }


    /**
     * Mirrors fetchExitData with the cache key "exit_json_dialog" and the onExitDialogData
     * callback. Its log tag matches the exit fetch, so only the cache key and the callback tell
     * the two apart.
     */
    public void fetchExitDialogData(final Context context, String endPoint) {
        prefs = PrefsHelper.getInstance(context);
        try {
            RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
            String url = AppConstants.baseUrl + endPoint + "/" + AppConstants.appId;
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                    url, new JSONObject(), new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.e("reponse v exit", response.toString());
                        if (response != null) {
                            prefs.putString("exit_json_dialog", response.toString());
                            JSONArray jsonArray = response.getJSONArray("data");
                            if (jsonArray != null) {
                                listener = (ResultListener) context;
                                listener.onExitDialogData(parseItems(jsonArray));
                            }
                        } else {
                            listener = (ResultListener) context;
                            listener.onExitDialogData(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener = (ResultListener) context;
                        listener.onExitDialogData(null);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error", "Error: " + error.getMessage());
                    listener = (ResultListener) context;
                    listener.onExitDialogData(null);
                }
            });

            requestQueue.add(request);

        } catch (Exception e) {
            e.printStackTrace();
            listener = (ResultListener) context;
            listener.onExitDialogData(null);
        }
    }
}
