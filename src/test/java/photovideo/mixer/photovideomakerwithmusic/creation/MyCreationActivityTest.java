/*
 * Drives MyCreationActivity, which lists the videos found in FileUtils.outputDirectory, plays them
 * and offers view, delete and share from each row's menu. Before each test the storage read
 * permission is granted and the folder is emptied, so only the two files that writeVideos makes
 * are listed. Their modification times are ten minutes apart, and the tests expect the later one
 * in the first row. The helper pick opens a row's overflow popup, fires one of its items and
 * drains the main looper, so any work the item posts has finished before the test checks it. The
 * permission test calls onRequestPermissionsResult itself, standing in for the system's reply.
 */
package photovideo.mixer.photovideomakerwithmusic.creation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toolbar;

import com.github.hiteshsondhi88.libffmpeg.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.activity.MyCreationActivity;
import photovideo.mixer.photovideomakerwithmusic.helper.VideoListHelper;

@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {
    // Named as the app names its videos; by name the older one would sort first.
    private File older;
    private File newer;

    /** The media scanner hands back the scanned file's media-store address. */
    @Implements(MediaScannerConnection.class)
    public static class ScannerShadow {
        /**
         * Takes the place of the real scanner for the share test: the callback runs at once with a
         * fixed content Uri, and the test then looks for that same Uri in EXTRA_STREAM.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            callback.onScanCompleted(paths[0], Uri.parse("content://media/external/video/media/7"));
        }
    }

    @Before
    public void setUp() {
        // Granted here so that open() lists the files with no prompt; the denial test takes the
        // permission back before opening.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FileUtils.outputDirectory.mkdirs();
        // Emptying the folder keeps files left by earlier tests out of the row counts.
        for (File file : FileUtils.outputDirectory.listFiles()) {
            file.delete();
        }
        older = new File(FileUtils.outputDirectory, "video_2026_Mar_01_10_00_00.mp4");
        newer = new File(FileUtils.outputDirectory, "video_2026_Apr_02_10_00_00.mp4");
    }

    private void writeVideos() throws IOException {
        for (File file : new File[]{older, newer}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Gives each file a non-zero length.
                out.write(new byte[64]);
            }
        }
        // newer is 600,000 ms (ten minutes) later than older, and the tests expect it in row 0.
        older.setLastModified(1_700_000_000_000L);
        newer.setLastModified(1_700_000_600_000L);
    }

    private MyCreationActivity open() {
        // setup takes the activity through create, start and resume, so the list is filled before
        // the test looks at it.
        return Robolectric.buildActivity(MyCreationActivity.class).setup().get();
    }

    private static ViewGroup list(MyCreationActivity activity) {
        return activity.findViewById(R.id.rv_videolist);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    private void pick(View row, int itemId) {
        // The click shows a PopupMenu; the shadow hands back the newest one, and its listener is
        // then called with the chosen item, just as a tap on that item would call it.
        row.findViewById(R.id.overflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        // Runs anything the menu action posted, such as a dialog or a list refresh.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsVideosNewestFirstAndPlaysTappedOne() throws IOException {
        writeVideos();
        MyCreationActivity activity = open();
        ViewGroup list = list(activity);

        assertEquals(View.GONE, activity.findViewById(R.id.txtNoVideo).getVisibility());
        assertEquals(2, list.getChildCount());
        assertEquals(newer.getName(), title(list.getChildAt(0)));
        assertEquals(older.getName(), title(list.getChildAt(1)));

        list.getChildAt(0).findViewById(R.id.thumbnail).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(newer), play.getData());
        assertEquals("video/*", play.getType());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(activity.getActionBar());
        ArrayList<View> back = new ArrayList<>();
        // The toolbar's back button is found by its content description, the creation_back string;
        // clicking it finishes the activity.
        toolbar.findViewsWithText(back, activity.getString(R.string.creation_back), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        back.get(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsEmptyMessageWithoutVideos() {
        MyCreationActivity activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoVideo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_videolist).getVisibility());
    }

    @Test
    public void stopsAskingOnFinalDenialAndListsVideosOnGrant() throws IOException {
        writeVideos();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        // VideoPathList is static, so paths from an earlier test would stay listed; clearing it
        // makes the empty message depend only on this run.
        VideoListHelper.VideoPathList.clear();
        MyCreationActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoVideo).getVisibility());
        // Kept so that the check below can compare by identity: the same object means no new
        // request was recorded.
        Object asked = shadowOf(activity).getLastRequestedPermission();

        // Denied with "don't ask again": no new request.
        activity.onRequestPermissionsResult(5, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(asked == shadowOf(activity).getLastRequestedPermission());

        // The shadow's permission state is switched before the result is delivered, so a
        // permission check made while the result is handled agrees with it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        activity.onRequestPermissionsResult(5, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant the list is filled without reopening the activity, with the newer file
        // still first.
        assertEquals(View.GONE, activity.findViewById(R.id.txtNoVideo).getVisibility());
        assertEquals(View.VISIBLE, list(activity).getVisibility());
        assertEquals(2, list(activity).getChildCount());
        assertEquals(newer.getName(), title(list(activity).getChildAt(0)));
    }

    @Test
    public void rowMenuViewsAndDeletesThatRowsVideo() throws IOException {
        writeVideos();
        MyCreationActivity activity = open();
        ViewGroup list = list(activity);

        // Row 1 holds the older file, so viewing it must open that file.
        pick(list.getChildAt(1), R.id.action_view);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(older), view.getData());

        // Delete asks first, and the file stays until the positive button is pressed.
        pick(list.getChildAt(1), R.id.action_delete);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(question.isShowing());
        assertTrue(older.exists());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The file is removed and the list refreshed only once the posted work has run.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertEquals(1, list.getChildCount());
        assertEquals(newer.getName(), title(list.getChildAt(0)));
    }

    @Test
    @Config(shadows = ScannerShadow.class)
    public void rowMenuSharesVideoWithAppText() throws IOException {
        writeVideos();
        MyCreationActivity activity = open();

        pick(list(activity).getChildAt(0), R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals(Uri.parse("content://media/external/video/media/7"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Only the start of the text is fixed: it must begin with the app's name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.app_name)));
    }
}
