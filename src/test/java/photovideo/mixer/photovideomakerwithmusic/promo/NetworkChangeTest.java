/*
 * Checks that a single connectivity broadcast makes both the splash screen and the exit screen
 * fill their app lists from the JSON cached in preferences while the device is offline. The static
 * response helper builds that cached payload and is also reused by ParsingTest to build its
 * entries.
 */
package photovideo.mixer.photovideomakerwithmusic.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static photovideo.mixer.photovideomakerwithmusic.promo.PromoTestSupport.connectivityChanged;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.activity.ExitActivity;
import photovideo.mixer.photovideomakerwithmusic.activity.SplashActivity;
import photovideo.mixer.photovideomakerwithmusic.utils.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {

    /**
     * Builds a data array with apps entries numbered from 0. For example, response(2) holds App 0
     * and App 1 with links ending in id=app0 and id=app1 and icons under serverUrl. A count of
     * zero gives an empty data array.
     */
    static JSONObject response(int apps) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = 0; i < apps; i++) {
            data.put(new JSONObject().put("application_name", "App " + i)
                    .put("application_link", "market://details?id=app" + i)
                    .put("icon_link", AppConstants.serverUrl + "icons/app" + i + ".png"));
        }
        return new JSONObject().put("data", data);
    }

    @Test
    public void oneBroadcastRefreshesSplashAndExitFromTheirCaches() throws Exception {
        PromoTestSupport.reset();
        Context context = RuntimeEnvironment.getApplication();
        AppConstants.saveString(context, "splash1_json", response(2).toString());
        AppConstants.saveString(context, "exit_json", response(12).toString());
        // With no active network the activities cannot fetch anything, so whatever they show must
        // come from the two cached strings.
        PromoTestSupport.goOffline();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        RecyclerView splashList = (RecyclerView) splash.findViewById(R.id.rvApplist);
        GridView liked = (GridView) exit.findViewById(R.id.gvAppList2);
        // Before the broadcast neither list has an adapter, so the counts below show that the
        // broadcast, not setup, filled them.
        assertNull(splashList.getAdapter());
        assertNull(liked.getAdapter());

        connectivityChanged();
        assertEquals(2, splashList.getAdapter().getItemCount());
        // The exit grid is expected to show 2 entries even though 12 are cached under exit_json.
        assertEquals(2, liked.getAdapter().getCount());
    }
}
