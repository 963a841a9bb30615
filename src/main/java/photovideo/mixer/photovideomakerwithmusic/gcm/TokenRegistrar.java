/*
 * Uploads a device token to the server with a Volley POST and reports the outcome to the context
 * through TokenListener. The request body carries the app id and the token as form fields, and the
 * server's JSON reply must contain a boolean "status". A true status is saved as the "token"
 * boolean preference before success is reported. Every other outcome reports false, including
 * network errors, unparsable replies and exceptions while building the request.
 */
package photovideo.mixer.photovideomakerwithmusic.gcm;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import photovideo.mixer.photovideomakerwithmusic.helper.MyApplication;
import photovideo.mixer.photovideomakerwithmusic.utils.AppConstants;

public class TokenRegistrar {
    /**
     * Reassigned from the context before each callback, so the context given to registerToken must
     * implement TokenListener.
     */
    TokenListener listener;


    public void registerToken(final Context context, final String token) {
        try{
            RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
            // The URL is the base URL plus the token path, with no app id appended, unlike the ads
            // fetches; the id travels in the body instead.
            String url = AppConstants.baseUrl + AppConstants.tokenEndpoint;
            StringRequest request = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        Log.e("token","  "+response);
                        if (response != null) {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject != null) {
                                // getBoolean throws when "status" is missing or cannot be read as
                                // a boolean, which sends control to the catch and a false result.
                                boolean status = jsonObject.getBoolean("status");
                                if (status) {
                                    // The preference is written before the listener runs, so the
                                    // listener already sees the stored flag.
                                    AppConstants.setBooleanPref(context, "token", true);
                                    listener = (TokenListener) context;
                                    listener.onRegistrationResult(true);
                                } else {
                                    listener = (TokenListener) context;
                                    listener.onRegistrationResult(false);
                                }
                            } else {
                                listener = (TokenListener) context;
                                listener.onRegistrationResult(false);
                            }
                        } else {
                            listener = (TokenListener) context;
                            listener.onRegistrationResult(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        listener = (TokenListener) context;
                        listener.onRegistrationResult(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener = (TokenListener) context;
                    listener.onRegistrationResult(false);
                }
            }) {
                @Override
                protected Map<String, String> getParams()
                {
                    // Volley calls this when the request is sent and encodes the pairs as the POST
                    // form body; the token captured when registerToken was called is used.
                    Map<String, String>  params = new HashMap<>();
                    params.put("app_id", AppConstants.appId);
                    params.put("device_token", token);
                    return params;
                }
            };

            // Returns immediately, and the result arrives later through the response or error
            // listener.
            requestQueue.add(request);


        }catch (Exception e){
            // Covers synchronous failures such as obtaining the queue, and reports false right
            // away on the calling thread.
            e.printStackTrace();
            listener = (TokenListener) context;
            listener.onRegistrationResult(false);
        }



    }

    /**
     * Callback for when a token upload attempt has completed.
     */
    public interface TokenListener {
        /**
         * Notifies that a token upload attempt has completed.
         *
         * @param success {@code true} if it succeeded; {@code false} otherwise
         */

        void onRegistrationResult(boolean success);
    }
}
