/*
 * Fetches a JSON list of promoted apps with Volley, caches the raw response in preferences under
 * "ads_json", and turns its "data" array into PromoAd objects. The result goes to the Context
 * given to requestAds, which must implement AdLoadListener. A false status, a missing array, a
 * Volley error or a thrown exception each reach the same callback with null instead of a list.
 */
package photovideo.mixer.photovideomakerwithmusic.pubads;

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
import photovideo.mixer.photovideomakerwithmusic.utils.AppConstants;

public class AdLoader {

    /**
     * Assigned from the Context on each callback by casting it to AdLoadListener, so that Context
     * must implement the interface.
     */
    AdLoadListener listener;


    /**
     * Builds one PromoAd per element from five string keys. Any missing key or non-object element
     * makes the whole result null rather than a partial list. An empty array gives an empty list.
     */
    public ArrayList<PromoAd> parseAds(JSONArray jsonArray){

        ArrayList<PromoAd> localAdList=new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                PromoAd ad = new PromoAd();
                ad.setAppName(jsonArray.getJSONObject(i).getString("application_name"));
                ad.setAppLink(jsonArray.getJSONObject(i).getString("application_link"));
                ad.setIconLink(jsonArray.getJSONObject(i).getString("icon_link"));
                // The banner value is a relative name; "x.png" becomes bannerBaseUrl + "x.png",
                // with no separator added.
                ad.setBannerLink(AppConstants.bannerBaseUrl + jsonArray.getJSONObject(i).getString("banner"));
                ad.setDescription(jsonArray.getJSONObject(i).getString("desc"));
                localAdList.add(ad);
            }
        }catch (Exception e){
            localAdList=null;
        }
         return  localAdList;
    }

    public void requestAds(final Context context, String packageName) {
        try {
            RequestQueue queue = MyApplication.getInstance().getRequestQueue();

            // For package "a.b" the URL is adsBaseUrl + "a.b/" + adsUrlSuffix.
            String requestURL = AppConstants.adsBaseUrl + packageName + "/" + AppConstants.adsUrlSuffix;
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, requestURL, new JSONObject(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.e("reponseads", response.toString());

                                if (response != null) {
                                    // The raw response is saved before the status is checked, so a
                                    // false-status reply also overwrites the cached "ads_json".
                                    AppConstants.saveString(context, "ads_json", response.toString());

                                    // getBoolean throws JSONException when "status" is absent, and
                                    // the catch below turns that into a null callback.
                                    if (response.getBoolean("status")) {
                                        JSONArray data = response.getJSONArray("data");
                                        if (data != null) {
                                            listener = (AdLoadListener) context;
                                            listener.onAdsLoaded(parseAds(data));
                                        } else {
                                            listener = (AdLoadListener) context;
                                            listener.onAdsLoaded(null);
                                        }
                                    } else {
                                        listener = (AdLoadListener) context;
                                        listener.onAdsLoaded(null);
                                    }

                                }else{
                                    listener = (AdLoadListener) context;
                                    listener.onAdsLoaded(null);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                listener = (AdLoadListener) context;
                                listener.onAdsLoaded(null);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener = (AdLoadListener) context;
                    listener.onAdsLoaded(null);
                }
            });
            queue.add(jsonObjReq);
        } catch (Exception e) {
            e.printStackTrace();
            listener = (AdLoadListener) context;
            listener.onAdsLoaded(null);
        }

    }

    /**
     * A null list means loading failed; an empty list means a successful reply with no entries.
     */
    public interface AdLoadListener {
        void onAdsLoaded(ArrayList<PromoAd> adList);
    }

}
