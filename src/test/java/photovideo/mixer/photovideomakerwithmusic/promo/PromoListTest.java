/*
 * Checks the splash app list against the local promo server. While online, the list must match the
 * server's data array in count and first name. After the server stops and the device goes offline,
 * a new splash screen must show the same count from the copy cached by the online run. setUp
 * starts the server on a reset state and tearDown stops it.
 */
package photovideo.mixer.photovideomakerwithmusic.promo;

import static org.junit.Assert.assertEquals;
import static photovideo.mixer.photovideomakerwithmusic.promo.PromoTestSupport.connectivityChanged;
import static photovideo.mixer.photovideomakerwithmusic.promo.PromoTestSupport.serverJson;
import static photovideo.mixer.photovideomakerwithmusic.promo.PromoTestSupport.waitFor;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.activity.SplashActivity;
import photovideo.mixer.photovideomakerwithmusic.adapter.AppListAdapter;
import photovideo.mixer.photovideomakerwithmusic.model.AppItem;
import photovideo.mixer.photovideomakerwithmusic.utils.AppConstants;
import promo.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class PromoListTest {

    @Before
    public void setUp() throws Exception {
        PromoTestSupport.reset();
        PromoServer.start();
    }

    @After
    public void tearDown() {
        PromoServer.stop();
    }

    @Test
    public void splashListsServerAppsAndTheCachedCopyOffline() throws Exception {
        // The expected list is read straight from the server path the app itself requests.
        JSONArray served = serverJson("api/" + AppConstants.APP_URL + "/" + AppConstants.appId).getJSONArray("data");

        SplashActivity online = Robolectric.buildActivity(SplashActivity.class).setup().get();
        connectivityChanged();
        final RecyclerView list = (RecyclerView) online.findViewById(R.id.rvApplist);
        // Waits for a non-empty adapter, since the reply arrives later on the main looper.
        waitFor("the server's apps", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(served.length(), list.getAdapter().getItemCount());
        assertEquals(served.getJSONObject(0).getString("application_name"),
                ((AppItem) ((AppListAdapter) list.getAdapter()).getItem(0)).getAppName());
        assertEquals(View.VISIBLE, online.findViewById(R.id.llApplication).getVisibility());

        PromoServer.stop();
        // Stopping the server and dropping the network together rule out a second fetch.
        PromoTestSupport.goOffline();
        // The in-memory list from the online run is replaced, so the offline screen can only get
        // its apps from the cached JSON.
        AppConstants.splashApps = new ArrayList<>();
        SplashActivity offline = Robolectric.buildActivity(SplashActivity.class).setup().get();
        connectivityChanged();
        RecyclerView cached = (RecyclerView) offline.findViewById(R.id.rvApplist);
        assertEquals(served.length(), cached.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.llApplication).getVisibility());
    }
}
