/*
 * Exercises the photo picker, ImageSelectionActivity, against four single-colour JPEGs that are
 * written to emulated external storage before each test. MyApplication holds both the folder index
 * and the ordered selection list. The helpers read the activity field, and each call to open
 * replaces it. The static edit-mode flag is set by open and cleared after every test. The tests
 * check the selection counts shown on grid cells as two-digit strings, such as "02", and the slots
 * of the selection strip. They also cover the three-photo minimum for Done, removal by row, the
 * edit-mode result, and how the picker refreshes after the selection changes elsewhere.
 */
package photovideo.mixer.photovideomakerwithmusic.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.activity.ImageSelectionActivity;
import photovideo.mixer.photovideomakerwithmusic.activity.SplashActivity;
import photovideo.mixer.photovideomakerwithmusic.activity.VideoPreviewActivity;
import photovideo.mixer.photovideomakerwithmusic.helper.MyApplication;

/** Picking photos from the device's Pictures/Sample folder. */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectionTest {
    /**
     * The application singleton whose selection list and folder index the picker reads and writes.
     */
    private MyApplication app;
    /**
     * The picker under test, replaced by each call to open; helpers always act on the latest one.
     */
    private ImageSelectionActivity activity;

    @Before
    public void samplePhotos() throws Exception {
        // Robolectric supplies a temporary external storage directory, so the Sample album exists
        // only for these tests.
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/Sample");
        dir.mkdirs();
        int[] colours = {0xFFE53935, 0xFF43A047, 0xFF1E88E5, 0xFFFDD835};
        for (int i = 0; i < colours.length; i++) {
            // Four 40 by 30 bitmaps in distinct colours give four separate files in one folder.
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colours[i]);
            FileOutputStream out = new FileOutputStream(new File(dir, "photo" + i + ".jpg"));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }
        app = MyApplication.getInstance();
        // The selection lives on the application object, so it is emptied before initialize scans
        // storage and finds the Sample folder.
        app.getSelectedImages().clear();
        app.initialize(app);
    }

    @After
    public void leaveEditMode() {
        // isEditMode is static; resetting it keeps a true value from leaking into later tests.
        MyApplication.isEditMode = false;
    }

    private ActivityController<ImageSelectionActivity> open(boolean editMode) {
        MyApplication.isEditMode = editMode;
        // setup() runs create through resume, so both lists are laid out when the helpers read
        // their children.
        ActivityController<ImageSelectionActivity> controller = Robolectric.buildActivity(ImageSelectionActivity.class).setup();
        activity = controller.get();
        return controller;
    }

    private RecyclerView list(int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /** Taps a photo of the folder grid once its thumbnail has loaded. */
    private void tapPhoto(int position) throws InterruptedException {
        View cell = list(R.id.rvImageAlbum).getChildAt(position);
        ImageView image = (ImageView) cell.findViewById(R.id.imageView1);
        // Polls up to 200 times, 10 ms apart (about two seconds), idling the main looper each
        // round so a thumbnail loaded off the main thread gets posted to the view; if none
        // arrives, the tap happens anyway.
        for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        cell.findViewById(R.id.clickableView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String count(int position) {
        // A cell's counter is empty when its photo is unselected and otherwise shows how many
        // times it is selected, as "01" or "02".
        return ((TextView) list(R.id.rvImageAlbum).getChildAt(position).findViewById(R.id.textView1)).getText().toString();
    }

    private void done() {
        activity.findViewById(R.id.btnDone).performClick();
    }

    @Test
    public void picksThreePhotosAndOpensThePreview() throws Exception {
        open(false);
        RecyclerView albums = list(R.id.rvAlbum);
        // The album list shows exactly one folder, the one created in samplePhotos.
        assertEquals(1, albums.getChildCount());
        assertEquals("Sample", ((TextView) albums.getChildAt(0)).getText().toString());
        assertEquals(4, list(R.id.rvImageAlbum).getChildCount());

        tapPhoto(0);
        // The same photo can be selected twice: its counter reads "02" and the selection holds two
        // entries.
        tapPhoto(0);
        assertEquals("02", count(0));
        assertEquals("", count(1));
        assertEquals(2, app.getSelectedImages().size());
        RecyclerView strip = list(R.id.rvSelectedImages);
        // Filled strip slots are visible and empty ones invisible, so the third slot shows nothing
        // yet.
        assertEquals(View.VISIBLE, strip.getChildAt(1).getVisibility());
        assertEquals(View.INVISIBLE, strip.getChildAt(2).getVisibility());

        done();
        assertEquals(activity.getString(R.string.picker_min_images), ShadowToast.getTextOfLatestToast());
        // With two photos Done only shows the minimum message and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        tapPhoto(2);
        // Selection is photo0, photo0, photo2; removing the first strip row leaves photo0 and
        // photo2, so photo 0's counter drops to "01".
        strip.getChildAt(0).findViewById(R.id.ivRemove).performClick();
        assertEquals("01", count(0));
        assertEquals(2, app.getSelectedImages().size());
        assertEquals(app.getImagesByFolder("Sample").get(2), app.getSelectedImages().get(1));

        tapPhoto(3);
        // A fourth tap brings the selection to three, enough for Done to start the preview.
        done();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(VideoPreviewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, app.getSelectedImages().size());
    }

    @Test
    public void removeTakesTheTappedPhotoAfterItsRowMoved() throws Exception {
        open(false);
        tapPhoto(0);
        tapPhoto(1);
        View first = list(R.id.rvSelectedImages).getChildAt(0);
        // A drag reorders the selection; the moved rows keep what they were bound to.
        Collections.swap(app.getSelectedImages(), 0, 1);
        first.findViewById(R.id.ivRemove).performClick();
        assertEquals(1, app.getSelectedImages().size());
        assertEquals(app.getImagesByFolder("Sample").get(1), app.getSelectedImages().get(0));
    }

    @Test
    public void editModeReturnsToThePreview() throws Exception {
        open(true);
        tapPhoto(0);
        tapPhoto(1);
        tapPhoto(2);
        // Three is the least the edit mode keeps: no remove buttons.
        assertEquals(View.GONE, list(R.id.rvSelectedImages).getChildAt(0).findViewById(R.id.ivRemove).getVisibility());
        done();
        // In edit mode Done returns RESULT_OK to the caller and finishes instead of starting the
        // preview again.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aNewProjectFromTheMainMenuStartsWithNoCounts() throws Exception {
        // The main menu is created first so it can be paused and resumed after the picker closes.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        open(false);
        tapPhoto(0);
        activity.finish();
        // Back on the main menu, which clears the selection, then Start again.
        splash.pause().resume();
        open(false);
        // The new picker shows no count for a photo selected in the earlier project.
        assertEquals("", count(0));
        tapPhoto(0);
        assertEquals("01", count(0));
    }

    @Test
    public void thePickerBelowThePreviewShowsTheSelectionAsItIsNow() throws Exception {
        // The first picker's controller is kept so it can be restarted once the second picker has
        // finished.
        ActivityController<ImageSelectionActivity> picker = open(false);
        for (int i = 0; i < 4; i++) {
            tapPhoto(i);
        }
        picker.pause().stop();
        // The preview's "Add images" opens another picker, where one photo is removed.
        open(true);
        // Removes photo 0, the first of the four selected.
        list(R.id.rvSelectedImages).getChildAt(0).findViewById(R.id.ivRemove).performClick();
        done();
        // Restarting and resuming the first picker, then idling, lets it reread the shared
        // selection.
        activity = picker.restart().resume().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The header shows the three photos still selected, formatted through the
        // picker_selected_count string.
        assertEquals(activity.getString(R.string.picker_selected_count, 3),
                ((TextView) activity.findViewById(R.id.tvImageCount)).getText().toString());
        assertEquals("", count(0));
        // The fourth slot of the strip is now empty and so invisible.
        assertEquals(View.INVISIBLE, list(R.id.rvSelectedImages).getChildAt(3).getVisibility());
    }
}
