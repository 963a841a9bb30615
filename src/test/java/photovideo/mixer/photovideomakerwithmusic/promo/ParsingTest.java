/*
 * Checks that one malformed promo entry rejects the whole list. This is tested both when the two
 * parsers read the entries directly and when the splash screen reads them from the preference
 * caches while offline.
 */
package photovideo.mixer.photovideomakerwithmusic.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static photovideo.mixer.photovideomakerwithmusic.promo.PromoTestSupport.connectivityChanged;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.activity.SplashActivity;
import photovideo.mixer.photovideomakerwithmusic.api.AdsApiClient;
import photovideo.mixer.photovideomakerwithmusic.pubads.AdLoader;
import photovideo.mixer.photovideomakerwithmusic.pubads.PromoAd;
import photovideo.mixer.photovideomakerwithmusic.pubads.PublisherInterstitial;
import photovideo.mixer.photovideomakerwithmusic.utils.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class ParsingTest {

    @Test
    public void anEntryMissingAFieldEmptiesTheWholeList() throws Exception {
        PromoTestSupport.reset();
        JSONArray entries = NetworkChangeTest.response(3).getJSONArray("data");
        for (int i = 0; i < entries.length(); i++) {
            // Each entry also gets banner and desc, so the only missing field is the icon link
            // removed from the third entry, index 2, below.
            entries.getJSONObject(i).put("banner", "b.png").put("desc", "Ad " + i);
        }
        entries.getJSONObject(2).remove("icon_link");
        // Both parsers return null, not a shorter list, when any one entry lacks a field.
        assertNull(new AdsApiClient().parseItems(entries));
        assertNull(new AdLoader().parseAds(entries));

        // The same entries cached from an earlier run and read offline: nothing shown, no crash.
        Context context = RuntimeEnvironment.getApplication();
        AppConstants.saveString(context, "splash1_json", new JSONObject().put("data", entries).toString());
        AppConstants.saveString(context, "ads_json",
                new JSONObject().put("status", true).put("data", entries).toString());
        // A placeholder ad is added first, so the emptiness check at the end shows the list was
        // cleared and not merely never filled.
        PublisherInterstitial.promoAds.add(new PromoAd());
        PromoTestSupport.goOffline();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        connectivityChanged();

        // The adapter is set but holds zero rows, so the rejected cache yields an empty list
        // rather than a missing one.
        assertEquals(0, ((RecyclerView) splash.findViewById(R.id.rvApplist)).getAdapter().getItemCount());
        assertTrue(PublisherInterstitial.promoAds.isEmpty());
    }
}
