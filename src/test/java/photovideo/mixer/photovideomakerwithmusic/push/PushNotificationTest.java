/*
 * Feeds OneSignal notification payloads to CustomNotificationExtender through a Robolectric
 * service and inspects what reaches the shadow NotificationManager. The promo server is started
 * before each test and stopped after it. deliver starts the service with a payload and polls until
 * the service has stopped itself and the wanted number of notifications exist. The tests then
 * inflate each notification's RemoteViews to read its texts, its banner and its click intent.
 */
package photovideo.mixer.photovideomakerwithmusic.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.onesignal.NotificationExtenderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.gcm.CustomNotificationExtender;
import promo.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * Three apps that differ only in their banner: Red Puzzle has one, Green Notes has an empty
     * string, and Blue Clock has no banner key at all. The test expects only Red Puzzle to get an
     * expanded view.
     */
    private static final String APPS = "{\"additionalData\": {\"apps\": ["
            + "{\"app_name\": \"Red Puzzle\", \"message\": \"Solve red blocks\", \"icon_url\": \"http://localhost:8089/icons/red.png\","
            + " \"banner_url\": \"purple.png\", \"play_link\": \"https://play.google.com/store/apps/details?id=red.puzzle\"},"
            + "{\"app_name\": \"Green Notes\", \"message\": \"Quick notes\", \"icon_url\": \"http://localhost:8089/icons/green.png\","
            + " \"banner_url\": \"\", \"play_link\": \"https://play.google.com/store/apps/details?id=green.notes\"},"
            + "{\"app_name\": \"Blue Clock\", \"message\": \"No banner key\", \"icon_url\": \"http://localhost:8089/icons/green.png\","
            + " \"play_link\": \"https://play.google.com/store/apps/details?id=blue.clock\"}]}}";

    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager manager;

    @Before
    public void setUp() {
        PromoServer.start();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        PromoServer.stop();
    }

    /** Delivers the payload and runs the main looper until the service has handled it and count notifications are up. */
    private List<Notification> deliver(String payload, int count) throws InterruptedException {
        // create() followed by startCommand(0, 1) hands the service the payload intent with flags
        // 0 and start id 1.
        ServiceController<CustomNotificationExtender> service = Robolectric.buildService(CustomNotificationExtender.class,
                new Intent().putExtra(NotificationExtenderService.EXTRA_PAYLOAD, payload)).create().startCommand(0, 1);
        // At most 200 rounds of 25 ms, about 5 s. The loop ends early once the service has stopped
        // itself and count notifications are posted. On timeout it returns whatever is there and
        // leaves the caller's assertions to fail.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (shadowOf(service.get()).isStoppedBySelf() && shadowOf(manager).size() >= count) {
                break;
            }
            Thread.sleep(25);
        }
        // One more idle runs anything queued after the last check.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(manager).getAllNotifications();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void postsOneNotificationPerAppWithBannerInBigView() throws InterruptedException {
        List<Notification> posted = deliver(APPS, 3);

        assertEquals(3, posted.size());
        Map<String, Notification> byName = new HashMap<>();
        for (Notification n : posted) {
            // contentView is the collapsed layout. Applying it into a throwaway FrameLayout
            // inflates real views whose TextViews can be read, and the app name read there becomes
            // the map key.
            View small = n.contentView.apply(app, new FrameLayout(app));
            byName.put(text(small, R.id.txtAppName), n);
            assertEquals("photovideo.mixer.softwareupdate.ONE", n.getChannelId());
        }
        Notification red = byName.get("Red Puzzle");
        Notification green = byName.get("Green Notes");
        assertEquals("Solve red blocks", text(red.contentView.apply(app, new FrameLayout(app)), R.id.txtAppDescription));
        assertEquals("Quick notes", text(green.contentView.apply(app, new FrameLayout(app)), R.id.txtAppDescription));

        // getSavedIntent returns the intent wrapped in the PendingIntent, so the tap target is
        // checked without firing it.
        Intent open = shadowOf(red.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=red.puzzle"), open.getData());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=green.notes"),
                shadowOf(green.contentIntent).getSavedIntent().getData());

        assertNotNull(red.bigContentView);
        View big = red.bigContentView.apply(app, new FrameLayout(app));
        assertEquals("Red Puzzle", text(big, R.id.txtAppName));
        // A non-null drawable in ivBanner shows that the banner image reached the expanded view.
        assertTrue(((android.widget.ImageView) big.findViewById(R.id.ivBanner)).getDrawable() != null);
        // Both an empty banner_url and a missing banner key leave the notification with no
        // expanded view.
        assertNull(green.bigContentView);
        assertNull(byName.get("Blue Clock").bigContentView);
    }

    @Test
    public void payloadWithoutAppsPostsNothing() throws InterruptedException {
        // A count of 1 is never reached when nothing is posted, so deliver waits out its whole
        // bound. That gives any late notification time to appear before the zero check.
        List<Notification> posted = deliver("{\"additionalData\": {\"title\": \"Hello\"}}", 1);

        assertEquals(0, posted.size());
    }
}
