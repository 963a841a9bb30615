/*
 * Checks the exit screen, ExitActivity, which spreads its list of apps over three grids: the first
 * six go to the first grid, the next four to the second and the rest to the third. One test loads
 * the list from the local PromoServer and derives the expected counts from what the server
 * returns. It then checks that Back shows a dialog whose No button finishes the activity. The
 * other test feeds onExitData directly with lists of 14, 8 and 3 apps and needs no server.
 */
package photovideo.mixer.photovideomakerwithmusic.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static photovideo.mixer.photovideomakerwithmusic.promo.PromoTestSupport.connectivityChanged;
import static photovideo.mixer.photovideomakerwithmusic.promo.PromoTestSupport.serverJson;
import static photovideo.mixer.photovideomakerwithmusic.promo.PromoTestSupport.waitFor;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.activity.ExitActivity;
import photovideo.mixer.photovideomakerwithmusic.model.AppItem;
import photovideo.mixer.photovideomakerwithmusic.utils.AppConstants;
import promo.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class ExitScreenTest {

    @Test
    public void serverAppsFillTheGridsAndNoInTheDialogCloses() throws Exception {
        PromoTestSupport.reset();
        PromoServer.start();
        try {
            // Counts the apps the local server serves for this app's exit endpoint, so the
            // expected split follows whatever the server holds.
            int served = serverJson("api/" + AppConstants.EXIT_APP_URL + "/" + AppConstants.appId)
                    .getJSONArray("data").length();
            ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
            connectivityChanged();
            final GridView recommended = (GridView) exit.findViewById(R.id.gvAppList);
            // The first grid gets an adapter only once the server's list has been applied, so this
            // waits for the load.
            waitFor("the server's exit apps", () -> recommended.getAdapter() != null);
            // For 14 served apps the expected counts are 6, then min(14,10)-6 = 4, then 14-10 = 4;
            // for 5 they are 5, 0 and 0.
            assertCounts(exit, Math.min(served, 6), Math.max(0, Math.min(served, 10) - 6), Math.max(0, served - 10));

            exit.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.btnNo).performClick();
            assertTrue(exit.isFinishing());
        } finally {
            // The server is stopped even when an assertion fails, so later tests can start it
            // again.
            PromoServer.stop();
        }
    }

    @Test
    public void appsSplitIntoSixFourAndTheRest() {
        PromoTestSupport.reset();
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();

        // Calling onExitData repeatedly on one activity also checks that grids emptied by a
        // shorter list are hidden again.
        exit.onExitData(apps(14));
        assertCounts(exit, 6, 4, 4);
        exit.onExitData(apps(8));
        assertCounts(exit, 6, 2, 0);
        exit.onExitData(apps(3));
        assertCounts(exit, 3, 0, 0);
    }

    /**
     * Builds count apps with distinct names, store links and icon URLs on the configured server.
     */
    private static ArrayList<AppItem> apps(int count) {
        ArrayList<AppItem> apps = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            AppItem app = new AppItem();
            app.setAppName("App " + i);
            app.setAppLink("market://details?id=app" + i);
            app.setIconLink(AppConstants.serverUrl + "icons/app" + i + ".png");
            apps.add(app);
        }
        return apps;
    }

    /** A section with no apps is hidden; the others show exactly their share. */
    private static void assertCounts(ExitActivity exit, int... counts) {
        // The grid order matches the order of the expected counts: first six, next four, rest.
        int[] grids = {R.id.gvAppList, R.id.gvAppList1, R.id.gvAppList2};
        for (int i = 0; i < grids.length; i++) {
            GridView grid = (GridView) exit.findViewById(grids[i]);
            if (counts[i] == 0) {
                assertEquals(View.GONE, grid.getVisibility());
            } else {
                assertEquals(View.VISIBLE, grid.getVisibility());
                assertEquals(counts[i], grid.getAdapter().getCount());
            }
        }
    }
}
