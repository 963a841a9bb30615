/*
 * Checks the preview screen and ImageCreatorService without making a video. One test plays the
 * frame slideshow by advancing the main looper's clock, then switches theme, which must remake the
 * frames. The other test runs the service once for every EffectType and compares the frames each
 * theme produces. Three photos are selected before each test and the shared state is reset after
 * it.
 */
package photovideo.mixer.photovideomakerwithmusic.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photovideo.mixer.photovideomakerwithmusic.video.VideoTestSupport.COLOURS;
import static photovideo.mixer.photovideomakerwithmusic.video.VideoTestSupport.near;
import static photovideo.mixer.photovideomakerwithmusic.video.VideoTestSupport.pixel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.activity.VideoPreviewActivity;
import photovideo.mixer.photovideomakerwithmusic.helper.MyApplication;
import photovideo.mixer.photovideomakerwithmusic.service.ImageCreatorService;
import photovideo.mixer.photovideomakerwithmusic.theme.EffectType;

/** The preview's frames, their slideshow and the theme switch. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    @After
    public void tearDown() {
        VideoTestSupport.reset();
    }

    @Before
    public void setUp() throws Exception {
        VideoTestSupport.selectThreePhotos();
    }

    private static int shown(ImageView view) {
        // Reads the pixel at (32, 24) of the bitmap currently shown.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(32, 24);
    }

    private static void play(long ms) {
        // Advances the paused main looper's clock by ms and runs every delayed post due in that
        // span, which is what moves the slideshow on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsTheFramesAndATappedThemeRemakesThem() {
        VideoPreviewActivity activity = Robolectric.buildActivity(VideoPreviewActivity.class).setup().get();
        VideoTestSupport.runStartedService(activity, ImageCreatorService.class);
        assertTrue(ImageCreatorService.isImageComplete);
        // Three photos at 30 frames each make 90.
        assertEquals(90, MyApplication.videoImages.size());

        ImageView preview = (ImageView) activity.findViewById(R.id.ivPreview);
        play(500);
        assertTrue(near(shown(preview), COLOURS[0]));
        // A further 1200 ms puts the clock at 1700 ms, where the second photo is expected.
        play(1200);
        assertTrue(near(shown(preview), COLOURS[1]));

        RecyclerView themes = (RecyclerView) activity.findViewById(R.id.rvThemes);
        // Every theme is laid out as a child, so indexing by ordinal reaches the Fade row.
        assertEquals(EffectType.values().length, themes.getChildCount());
        themes.getChildAt(EffectType.Fade.ordinal()).performClick();
        assertEquals(EffectType.Fade, MyApplication.selectedTheme);
        // Choosing a theme clears the completion flag until the service has remade the frames.
        assertFalse(ImageCreatorService.isImageComplete);
        VideoTestSupport.runStartedService(activity, ImageCreatorService.class);
        assertEquals(90, MyApplication.videoImages.size());
        // The last frame's path names the Fade theme.
        assertTrue(MyApplication.videoImages.get(89).contains("/Fade/"));
        // Playback starts over on the new frames, so at 500 ms the first photo is shown again.
        play(500);
        assertTrue(near(shown(preview), COLOURS[0]));
    }

    /** 30 frames an image in order, the first held, each later one entered by its theme's own transition. */
    @Test
    public void eachThemeGivesThirtyFramesAnImageAndItsOwnTransition() {
        ArrayList<Bitmap> middles = new ArrayList<>();
        for (EffectType theme : EffectType.values()) {
            Intent intent = new Intent().putExtra(ImageCreatorService.EXTRA_SELECTED_THEME, theme.toString());
            // handleIntent runs the service's work on this thread, so the frames are ready when it
            // returns.
            Robolectric.buildIntentService(ImageCreatorService.class, intent).create().handleIntent();
            // Copied so that later runs cannot change the list checked here.
            ArrayList<String> frames = new ArrayList<>(MyApplication.videoImages);
            assertEquals(90, frames.size());
            for (int image = 0; image < 3; image++) {
                // Frames 29, 59 and 89 end each image's block of 30. For example, image 1 gives
                // 1*30+29 = 59, and its pixel at (5, 5) must be the second photo's colour.
                assertTrue(theme + " " + image, near(pixel(frames.get(image * 30 + 29), 5, 5), COLOURS[image]));
            }
            // The first image has no transition, so its first and last frames are the same file.
            assertEquals(frames.get(0), frames.get(29));
            // The second image's block begins with a transition, so its first and last frames
            // differ.
            assertFalse(frames.get(30).equals(frames.get(59)));
            // Frame 37, the eighth of the second block, is compared with the same frame from every
            // earlier theme, so no two themes may share a transition.
            Bitmap middle = BitmapFactory.decodeFile(frames.get(37));
            for (Bitmap other : middles) {
                assertFalse(theme.toString(), middle.sameAs(other));
            }
            middles.add(middle);
        }
    }
}
