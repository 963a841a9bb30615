/*
 * Checks, under Robolectric, the app-wide state kept by the MyApplication singleton and the two
 * preference helpers. The first test lays out picture files under the external storage root, then
 * calls initialize, so the folder scan sees them; the order matters because the scan reads what is
 * on disk at that moment. The second test follows how selectedCount on an ImageItem rises and
 * falls as slots are added, removed and replaced. The third shows that PrefsHelper and
 * AppConstants read and write one shared preferences store under the same keys.
 */
package photovideo.mixer.photovideomakerwithmusic.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import photovideo.mixer.photovideomakerwithmusic.api.PrefsHelper;
import photovideo.mixer.photovideomakerwithmusic.helper.MyApplication;
import photovideo.mixer.photovideomakerwithmusic.model.ImageItem;
import photovideo.mixer.photovideomakerwithmusic.utils.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class SharedStateTest {

    /**
     * Makes the folder path if needed and leaves an empty file in it; only the name and extension
     * matter to the scan.
     */
    private static void touch(File folder, String name) throws Exception {
        folder.mkdirs();
        new FileOutputStream(new File(folder, name)).close();
    }

    @Test
    public void picturesAreGroupedByFolderLeavingHiddenFoldersOut() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        touch(new File(storage, "DCIM/Camera"), "a.jpg");
        // The upper-case extension still counts, so Camera is expected to hold two pictures
        // (a.jpg, b.PNG), while notes.txt is not counted.
        touch(new File(storage, "DCIM/Camera"), "b.PNG");
        touch(new File(storage, "DCIM/Camera"), "notes.txt");
        touch(new File(storage, "Pictures/Trips"), "c.jpeg");
        // A folder whose name starts with a dot is skipped, so this picture must appear in no
        // folder.
        touch(new File(storage, "Movies/.ImageCreator"), "frame.jpg");

        MyApplication app = MyApplication.getInstance();
        app.initialize(RuntimeEnvironment.getApplication());

        // Only Camera and Trips count: DCIM, Pictures and Movies hold no pictures directly, and
        // the hidden folder is dropped.
        assertEquals(2, app.getAllFolder().size());
        assertEquals(2, app.getImagesByFolder("Camera").size());
        assertEquals(1, app.getImagesByFolder("Trips").size());
        assertTrue(app.getImagesByFolder(".ImageCreator").isEmpty());
        // The short folder name is enough; the static folderPath is then set to that folder's full
        // absolute path.
        app.setSelectedFolder("Trips");
        assertEquals(new File(storage, "Pictures/Trips").getAbsolutePath(), MyApplication.folderPath);
    }

    @Test
    public void selectionCountsFollowAddRemoveAndReplace() {
        MyApplication app = MyApplication.getInstance();
        ImageItem photo = new ImageItem();
        // The same item added twice fills two slots, and selectedCount counts slots, giving 2.
        app.addSelectedImage(photo);
        app.addSelectedImage(photo);
        assertEquals(2, photo.selectedCount);

        app.removeSelectedImage(0);
        assertEquals(1, photo.selectedCount);

        ImageItem edited = new ImageItem();
        // Replacing slot 0 moves one count from the old item to the new one: photo goes from 1 to
        // 0, edited from 0 to 1.
        app.setSelectedImage(0, edited);
        assertEquals(0, photo.selectedCount);
        assertEquals(1, edited.selectedCount);
        assertEquals(edited, app.getSelectedImages().get(0));
    }

    @Test
    public void cachesWrittenThroughPrefsHelperAreReadThroughAppConstants() {
        // Written through one helper and read back through the other with the same key.
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putString("splash1_json", "{\"data\":[]}");
        assertEquals("{\"data\":[]}", AppConstants.getStringPref(RuntimeEnvironment.getApplication(), "splash1_json"));

        // A key that was never set reads as false.
        assertFalse(AppConstants.getBooleanPref(RuntimeEnvironment.getApplication(), "token"));
        AppConstants.setBooleanPref(RuntimeEnvironment.getApplication(), "token", true);
        assertTrue(AppConstants.getBooleanPref(RuntimeEnvironment.getApplication(), "token"));
    }
}
