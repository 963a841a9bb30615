/*
 * Checks that FirstSplashActivity starts SplashActivity on a delay of its own and finishes itself.
 * Looper time is advanced in two steps so the handover is shown to come after 1.5 seconds, yet
 * within the next five.
 */
package photovideo.mixer.photovideomakerwithmusic.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import photovideo.mixer.photovideomakerwithmusic.activity.FirstSplashActivity;
import photovideo.mixer.photovideomakerwithmusic.activity.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void noFillHandsOverToSplashTwoSecondsLater() {
        FirstSplashActivity activity = Robolectric.buildActivity(FirstSplashActivity.class).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // At 1.5 seconds no activity has been started yet.
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The first screen finishes when it hands over, so Back cannot return to it.
        assertTrue(activity.isFinishing());
    }
}
