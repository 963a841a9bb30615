/*
 * Runs the clip, filter and drawing editors against three small PNG photos placed in the shared
 * selection list, and checks the pixels each one saves. Before each test the list is cleared and
 * refilled with new files: photo 0 is 120x60, half red and half blue, photo 1 is white and photo 2
 * is orange, both 120x90. The helpers drive the main looper (settle, awaitImage), build touch
 * events with one or more fingers, and read results back. savedSlot checks that Done finished with
 * RESULT_OK and that the slot's path now points at .ImageCreator/image_N.jpg, then decodes that
 * file. Because the saves are JPEG, colours are compared with a tolerance of 24 in each channel.
 */
package photovideo.mixer.photovideomakerwithmusic.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import com.github.hiteshsondhi88.libffmpeg.FileUtils;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.activity.ClipEditActivity;
import photovideo.mixer.photovideomakerwithmusic.activity.DrawImageActivity;
import photovideo.mixer.photovideomakerwithmusic.activity.FilterImageActivity;
import photovideo.mixer.photovideomakerwithmusic.activity.SubDrawImageActivity;
import photovideo.mixer.photovideomakerwithmusic.helper.MyApplication;
import photovideo.mixer.photovideomakerwithmusic.model.ImageItem;
import photovideo.mixer.photovideomakerwithmusic.view.HorizontalListView;
import photovideo.mixer.photovideomakerwithmusic.view.VerticalSlidingPanel;

/** The three editors, started as the preview starts them, with three photos selected. */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {
    /**
     * The photo files are deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The same list object the application returns, so paths and copies changed by the editors
     * show up here at once.
     */
    private ArrayList<ImageItem> images;

    /** Photo 0: left half red, right half blue, 120x60; photo 1 white; photo 2 orange. */
    @Before
    public void selectThreePhotos() throws Exception {
        images = MyApplication.getInstance().getSelectedImages();
        images.clear();
        // Each row gives the colour of the left half (x < 60) and then the right half; for photos
        // 1 and 2 both entries are the same, so those photos are a single colour.
        int[][] colours = {{Color.RED, Color.BLUE}, {Color.WHITE, Color.WHITE}, {Color.rgb(200, 80, 40), Color.rgb(200, 80, 40)}};
        for (int i = 0; i < 3; i++) {
            Bitmap bitmap = Bitmap.createBitmap(120, i == 0 ? 60 : 90, Bitmap.Config.ARGB_8888);
            // Fills the whole bitmap with the right-hand colour, and the loops below then paint
            // columns 0 to 59 with the left-hand one.
            bitmap.eraseColor(colours[i][1]);
            for (int x = 0; x < 60; x++) {
                for (int y = 0; y < bitmap.getHeight(); y++) {
                    bitmap.setPixel(x, y, colours[i][0]);
                }
            }
            File file = folder.newFile("photo" + i + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the editors start from exact colours.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            ImageItem item = new ImageItem();
            item.imagePath = file.getAbsolutePath();
            MyApplication.getInstance().addSelectedImage(item);
        }
    }

    private static void settle() {
        // Moves the paused looper's clock 200 ms forward and runs whatever became due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Runs the looper until the image loader has put the first photo in the view. */
    private static void awaitImage(ImageView view) throws InterruptedException {
        // Up to 250 rounds, each with 200 ms of looper time and 20 ms of real sleep; the real
        // sleep gives a loader running off the main thread time to finish, so the wait lasts about
        // 5 s of wall time before the assertion fails.
        for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
            settle();
            Thread.sleep(20);
        }
        assertNotNull(view.getDrawable());
    }

    private static MotionEvent event(int action, float... xy) {
        // xy holds x,y pairs, one per finger; a trailing odd value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Each pointer id equals its index, which the pointer-index bits in the action below
            // rely on.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the remaining arguments set meta state 0, button
        // state 0, x and y precision 1, device 0, edge flags 0, a touchscreen source and flags 0.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
        settle();
    }

    private static View gridItem(Activity activity, int position, int id) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rvImagesList);
        // The position must already be laid out in the grid, or the holder lookup returns null.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Done has saved the edit as image_N.jpg, put it in slot N and returned RESULT_OK. */
    private Bitmap savedSlot(Activity editor, int slot) {
        ShadowActivity shadow = shadowOf(editor);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = images.get(slot).imagePath;
        assertTrue(path, path.endsWith("/.ImageCreator/image_" + slot + ".jpg"));
        return BitmapFactory.decodeFile(path);
    }

    private static void assertColour(int expected, int actual) {
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        // A channel may be off by at most 23 before the comparison fails.
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 24);
        assertTrue(message, Math.abs(Color.green(expected) - Color.green(actual)) < 24);
        assertTrue(message, Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    @Test
    public void clipEditZoomsRotatesCopiesAndSavesAndKeepsThreePhotos() throws Exception {
        // A screen left on the third photo does not make the next one save into its slot.
        ClipEditActivity clip = Robolectric.buildActivity(ClipEditActivity.class).setup().get();
        // Lets the grid bind its rows before a cell is clicked.
        settle();
        gridItem(clip, 2, R.id.ivImage).performClick();
        clip.finish();
        // Opened afresh with an explicit Intent, this instance must start on photo 0, since the
        // save is later looked for in slot 0.
        clip = Robolectric.buildActivity(ClipEditActivity.class,
                new Intent(MyApplication.getInstance(), ClipEditActivity.class)).setup().get();
        ImageView preview = (ImageView) clip.findViewById(R.id.ivAllImages);
        awaitImage(preview);
        // With exactly three photos the remove button is hidden.
        assertEquals(View.GONE, gridItem(clip, 0, R.id.ivRemove1).getVisibility());

        // The first photo fills the frame's width; a pinch about the frame's middle makes it half
        // as large again, and two left turns put its red half on the right.
        click(clip, R.id.llZoom);
        // The two fingers start 40 px apart about the centre and end 60 px apart, a factor of 60 /
        // 40 = 1.5.
        float x = preview.getWidth() / 2f, y = preview.getHeight() / 2f;
        // Puts pointer index 1 into the action bits, so POINTER_DOWN and POINTER_UP refer to the
        // second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        preview.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x - 20, y));
        preview.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | second, x - 20, y, x + 20, y));
        preview.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x - 30, y, x + 30, y));
        preview.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | second, x - 30, y, x + 30, y));
        preview.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x - 30, y));
        // Two left turns make 180 degrees, which moves the red half from the left to the right.
        click(clip, R.id.llRotateLeft);
        click(clip, R.id.llRotateLeft);
        String original = images.get(0).imagePath;
        // The copy is added as a fourth photo, and its equal file length shows the bytes were
        // copied unchanged.
        click(clip, R.id.llCopy);
        assertEquals(4, images.size());
        assertEquals(new File(original).length(), new File(images.get(3).imagePath).length());
        // With four photos one may be removed, so the remove button shows.
        assertEquals(View.VISIBLE, gridItem(clip, 0, R.id.ivRemove1).getVisibility());

        click(clip, R.id.icDone);
        Bitmap saved = savedSlot(clip, 0);
        // Unzoomed, the 2:1 photo would be saved at 2:1; zoomed it is cut by the frame's sides.
        assertEquals(preview.getWidth(), saved.getWidth());
        assertEquals(saved.getWidth() * 3 / 4f, saved.getHeight(), 3);
        // After the half turn, blue is a quarter of the way across and red three quarters of the
        // way.
        assertColour(Color.BLUE, saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2));
        assertColour(Color.RED, saved.getPixel(saved.getWidth() * 3 / 4, saved.getHeight() / 2));

        // Removing the copy while it is shown brings the count back to three, shows the new last
        // photo, and removing is no longer offered.
        clip = Robolectric.buildActivity(ClipEditActivity.class).setup().get();
        settle();
        // Shows the copy in slot 3 first, so the removal happens while it is the photo on screen.
        gridItem(clip, 3, R.id.ivImage).performClick();
        settle();
        gridItem(clip, 3, R.id.ivRemove1).performClick();
        settle();
        assertEquals(3, images.size());
        // The toast appears because the count is now back at the lower limit of three.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("At least 3 images"));
        assertEquals(View.GONE, gridItem(clip, 0, R.id.ivRemove1).getVisibility());

        // The panel's header opens the panel over the photo; Back closes it first.
        VerticalSlidingPanel panel = (VerticalSlidingPanel) clip.findViewById(R.id.edit_panel);
        View header = clip.findViewById(R.id.settings_pane_header);
        // The tap is placed in the panel's own coordinates: the header's window position minus the
        // panel's, plus 10 px so it lands inside the header.
        int[] at = new int[2], origin = new int[2];
        header.getLocationInWindow(at);
        panel.getLocationInWindow(origin);
        tap(panel, at[0] - origin[0] + 10, at[1] - origin[1] + 10);
        assertTrue(panel.isExpanded());
        assertEquals(View.GONE, clip.findViewById(R.id.default_home_screen_panel_edit).getVisibility());
        clip.onBackPressed();
        // Back collapses the panel without finishing the activity.
        assertTrue(!panel.isExpanded() && !clip.isFinishing());
    }

    @Test
    public void aFilterTapChangesThePhotoAndDoneSavesIt() throws Exception {
        // Moves the orange photo into slot 0, so the grey result below can be checked against a
        // single known colour.
        images.add(0, images.remove(2));
        // A screen left on the third photo does not make the next one save into its slot.
        FilterImageActivity filter = Robolectric.buildActivity(FilterImageActivity.class).setup().get();
        settle();
        gridItem(filter, 2, R.id.ivImage).performClick();
        filter.finish();
        filter = Robolectric.buildActivity(FilterImageActivity.class,
                new Intent(MyApplication.getInstance(), FilterImageActivity.class)).setup().get();
        ImageView preview = (ImageView) filter.findViewById(R.id.ivAllImagesFilter);
        awaitImage(preview);

        HorizontalListView strip = (HorizontalListView) filter.findViewById(R.id.hlvEffect);
        // All 19 effect cells are laid out; child 1 is the one the grey check below relies on.
        assertEquals(19, strip.getChildCount());
        View grey = strip.getChildAt(1);
        // Taps the middle of that cell, taking off the strip's scroll so the x value is in the
        // strip's view coordinates.
        tap(strip, (grey.getLeft() + grey.getRight()) / 2f - strip.getScrollX(), strip.getHeight() / 2f);
        // A colour filter on the preview shows the effect was applied before saving.
        assertNotNull(preview.getColorFilter());

        click(filter, R.id.icDone);
        Bitmap saved = savedSlot(filter, 0);
        // Grey keeps the luminance of (200, 80, 40): 0.213 R + 0.715 G + 0.072 B.
        assertColour(Color.rgb(103, 103, 103), saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }

    @Test
    public void aStrokeInThePickedColourSurvivesUndoAndRedoAndIsSaved() throws Exception {
        // The list screen does no editing itself: tapping a photo starts SubDrawImageActivity for
        // result 112, passing the photo's path as "image" and its slot as "position".
        DrawImageActivity draw = Robolectric.buildActivity(DrawImageActivity.class,
                new Intent(MyApplication.getInstance(), DrawImageActivity.class)).setup().get();
        settle();
        String white = images.get(1).imagePath;
        gridItem(draw, 1, R.id.ivImage).performClick();
        ShadowActivity.IntentForResult started = shadowOf(draw).getNextStartedActivityForResult();
        assertEquals(112, started.requestCode);
        assertEquals(white, started.intent.getStringExtra("image"));
        assertEquals(1, started.intent.getIntExtra("position", -1));

        // Built from the exact intent the list started, so it gets the same extras.
        SubDrawImageActivity sub = Robolectric.buildActivity(SubDrawImageActivity.class, started.intent).setup().get();
        settle();
        click(sub, R.id.llColor);
        View picker = sub.findViewById(R.id.colorPicker);
        // The tap falls at 21.5/23 of the picker's width; the saved stroke is later expected to be
        // #FFFF023D, the colour picked at that point.
        tap(picker, picker.getWidth() * 21.5f / 23, picker.getHeight() / 2f);

        // The drawing surface is the first child of frmImage2; the touches below go straight to
        // it.
        View canvas = ((ViewGroup) sub.findViewById(R.id.frmImage2)).getChildAt(0);
        // Stroke 1 runs across at y = 20 from x = 5 to 115; stroke 2 runs down at x = 60 from y =
        // 40 to 85.
        float[][] strokes = {{5, 20, 60, 20, 115, 20}, {60, 40, 60, 60, 60, 85}};
        for (float[] s : strokes) {
            canvas.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, s[0], s[1]));
            canvas.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, s[2], s[3]));
            canvas.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, s[4], s[5]));
            canvas.dispatchTouchEvent(event(MotionEvent.ACTION_UP, s[4], s[5]));
        }
        // Two undos take back both strokes; redo brings back the first, the last one taken back.
        click(sub, R.id.llUndo);
        click(sub, R.id.llUndo);
        click(sub, R.id.llRedo);
        click(sub, R.id.icDone);

        Bitmap saved = savedSlot(sub, 1);
        // The edit is saved at the white photo's own width of 120 px.
        assertEquals(120, saved.getWidth());
        // (30, 20) lies on stroke 1, which was brought back; (60, 70) lies on stroke 2, which
        // stays undone; (30, 60) was never touched.
        assertColour(Color.parseColor("#FFFF023D"), saved.getPixel(30, 20));
        assertColour(Color.WHITE, saved.getPixel(60, 70));
        assertColour(Color.WHITE, saved.getPixel(30, 60));

        // Passes the editor's result to the list screen, whose Done then finishes with RESULT_OK.
        shadowOf(draw).receiveResult(started.intent, Activity.RESULT_OK, null);
        click(draw, R.id.icDone);
        assertEquals(Activity.RESULT_OK, shadowOf(draw).getResultCode());
    }

    @Test
    public void anEditThatCannotBeWrittenLeavesThePhotoInItsSlot() throws Exception {
        // A folder in the way of the cache files makes each write fail.
        File cache = new File(FileUtils.outputDirectory, ".ImageCreator");
        for (int slot = 0; slot < 2; slot++) {
            // Any file left by an earlier run is deleted first, since mkdirs cannot make a folder
            // where a file already stands.
            new File(cache, "image_" + slot + ".jpg").delete();
            // A folder named image_N.jpg that holds a child cannot be opened as a file for
            // writing.
            assertTrue(new File(cache, "image_" + slot + ".jpg/in-the-way").mkdirs());
        }
        String first = images.get(0).imagePath, second = images.get(1).imagePath;
        try {
            ClipEditActivity clip = Robolectric.buildActivity(ClipEditActivity.class).setup().get();
            awaitImage((ImageView) clip.findViewById(R.id.ivAllImages));
            click(clip, R.id.llRotateLeft);
            click(clip, R.id.icDone);
            // The failed save leaves slot 0 pointing at the original photo.
            assertEquals(first, images.get(0).imagePath);

            // Started directly with the same extras the list screen would pass.
            Intent intent = new Intent(MyApplication.getInstance(), SubDrawImageActivity.class)
                    .putExtra("image", second).putExtra("position", 1);
            SubDrawImageActivity sub = Robolectric.buildActivity(SubDrawImageActivity.class, intent).setup().get();
            settle();
            click(sub, R.id.icDone);
            assertEquals(second, images.get(1).imagePath);
        } finally {
            // The child is deleted before its folder, because File.delete removes only empty
            // folders; this leaves the cache paths free for later tests.
            for (int slot = 0; slot < 2; slot++) {
                new File(cache, "image_" + slot + ".jpg/in-the-way").delete();
                new File(cache, "image_" + slot + ".jpg").delete();
            }
        }
    }
}
