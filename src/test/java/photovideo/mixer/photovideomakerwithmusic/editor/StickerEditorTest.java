/*
 * Tests StickerImageActivity as VideoPreviewActivity starts it: sticker sets load once even when a
 * pager tab is rebuilt, stickers are added, moved and deleted, and moving along the photo strip
 * saves the photo being left. The static helpers follow a fixed handshake. openEditor first takes
 * the service start the preview made on opening, then opens the editor that a button starts for
 * result. returnToPreview delivers the editor's result and expects ImageCreatorService to be
 * started again. Every photo has a distinct colour in each column, so differs can tell where a
 * sticker was drawn despite JPEG noise.
 */
package photovideo.mixer.photovideomakerwithmusic.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.activity.StickerImageActivity;
import photovideo.mixer.photovideomakerwithmusic.activity.VideoPreviewActivity;
import photovideo.mixer.photovideomakerwithmusic.helper.MyApplication;
import photovideo.mixer.photovideomakerwithmusic.model.ImageItem;
import photovideo.mixer.photovideomakerwithmusic.service.ImageCreatorService;

@RunWith(RobolectricTestRunner.class)
public class StickerEditorTest {

    /** Selects three 300 x 200 photos, each a colour ramp, and returns the first one's path. */
    static String selectPhotos(MyApplication app) throws Exception {
        for (int i = 0; i < 3; i++) {
            int[] pixels = new int[300 * 200];
            for (int p = 0; p < pixels.length; p++) {
                // Alpha FF, green rising with the column x as x * 255 / 300, red 60 * i, blue
                // 0xC0; at x = 150, for example, green is 127, so a sticker drawn anywhere changes
                // some column's colour.
                pixels[p] = 0xFF000000 | (p % 300 * 255 / 300) << 8 | (60 * i) << 16 | 0xC0;
            }
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(pixels, 300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ImageItem item = new ImageItem();
            item.imagePath = file.getPath();
            app.addSelectedImage(item);
        }
        return app.getSelectedImages().get(0).imagePath;
    }

    /** Opens the preview, taps its button for an editor and builds the editor it starts. */
    static <T extends Activity> T openEditor(VideoPreviewActivity preview, int button, Class<T> editor) {
        // Taken off the queue so that the later getNextStartedService in returnToPreview sees only
        // the restart after the edit.
        Shadows.shadowOf(preview).getNextStartedService(); // the preview's first frames
        preview.findViewById(button).performClick();
        // Peeked rather than taken, so that returnToPreview can take the same intent later and
        // pass the result back against it.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(preview).peekNextStartedActivityForResult();
        assertEquals(VideoPreviewActivity.REQUEST_EDIT, started.requestCode);
        assertEquals(editor.getName(), started.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(editor, started.intent).setup().get();
        // A second of looper time lets the editor finish the loading it posted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    /** Hands the finished editor's result to the preview, which then makes its frames again. */
    static void returnToPreview(VideoPreviewActivity preview, Activity editor) {
        ShadowActivity result = Shadows.shadowOf(editor);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        Intent started = Shadows.shadowOf(preview).getNextStartedActivityForResult().intent;
        // Passes the code and data back as the system would, which sets the preview making its
        // frames again.
        Shadows.shadowOf(preview).receiveResult(started, result.getResultCode(), result.getResultIntent());
        Intent service = Shadows.shadowOf(preview).getNextStartedService();
        assertEquals(ImageCreatorService.class.getName(), service.getComponent().getClassName());
    }

    static void touch(View view, int action, float x, float y) {
        // A single-pointer event with down time 0 and meta state 0.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** True when two colours differ by more than JPEG noise in some channel. */
    static boolean differs(int a, int b) {
        for (int shift = 0; shift < 24; shift += 8) {
            // Shifts 0, 8 and 16 pick blue, green and red, so alpha is never compared; a gap of
            // more than 40 in any one counts as a change.
            if (Math.abs((a >> shift & 0xFF) - (b >> shift & 0xFF)) > 40) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void stickerIsAddedMovedDeletedAndSavedIntoItsPhoto() throws Exception {
        MyApplication app = MyApplication.getInstance();
        String photo = selectPhotos(app);
        String second = app.getSelectedImages().get(1).imagePath;
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class).setup().get();
        StickerImageActivity activity = openEditor(preview, R.id.btnSticker, StickerImageActivity.class);

        activity.findViewById(R.id.ivAddSticker).performClick();
        ShadowLooper.idleMainLooper();
        GridView set1 = activity.findViewById(R.id.gdSticker1);
        GridView set3 = activity.findViewById(R.id.gdSticker3);
        // Set 1 lists 30 stickers when first shown.
        assertEquals(30, set1.getAdapter().getCount());
        // the first set's view made again, as a pager does, lists its stickers once
        FragmentManager fragments = activity.getSupportFragmentManager();
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; detaching
        // and attaching page 0 rebuilds its view as a pager does.
        Fragment tab = fragments.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        fragments.beginTransaction().detach(tab).commit();
        fragments.executePendingTransactions();
        fragments.beginTransaction().attach(tab).commit();
        fragments.executePendingTransactions();
        // Looked up again because the rebuilt page has a new grid; still 30 means the stickers
        // were not added a second time.
        set1 = activity.findViewById(R.id.gdSticker1);
        assertEquals(30, set1.getAdapter().getCount());
        assertEquals(13, set3.getAdapter().getCount());

        // A sticker starts centred on the photo, a third of its height (about 67 px) wide.
        FrameLayout stickers = activity.findViewById(R.id.frmSticker);
        // The sticker starts centred at (150, 100); the drag below moves it 80 px right, so its
        // centre ends at (230, 100).
        set1.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(1, stickers.getChildCount());
        touch(stickers, MotionEvent.ACTION_DOWN, 150, 100);
        touch(stickers, MotionEvent.ACTION_MOVE, 190, 100);
        touch(stickers, MotionEvent.ACTION_MOVE, 230, 100);
        touch(stickers, MotionEvent.ACTION_UP, 230, 100);

        // a second one, taken off again with the delete handle at its top left corner
        set3.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(2, stickers.getChildCount());
        // The second sticker sits at the centre and is about 67 px across, so its top left corner
        // is near (150 - 33.5, 100 - 33.5) = (116.5, 66.5), where this tap lands on the delete
        // handle.
        tap(stickers, 117, 67);
        assertEquals(1, stickers.getChildCount());

        // The strip holds the three photos between two padding slots; a drag of one slot leaves
        // the first photo (saving it) for the second, which gets a sticker of its own.
        activity.findViewById(R.id.textSOk).performClick();
        ShadowLooper.idleMainLooper();
        View strip = activity.findViewById(R.id.rvImage);
        // Five items: the three photos plus one padding slot at each end.
        assertEquals(5, ((RecyclerView) strip).getAdapter().getItemCount());
        // One slot's width is the distance a drag must cover to move to the next photo.
        float slot = activity.getResources().getDimension(R.dimen.item_dob_width);
        touch(strip, MotionEvent.ACTION_DOWN, 200, 40);
        touch(strip, MotionEvent.ACTION_MOVE, 150, 40);
        touch(strip, MotionEvent.ACTION_MOVE, 200 - slot, 40);
        touch(strip, MotionEvent.ACTION_UP, 200 - slot, 40);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The second photo gets sticker 1 of set 3 at its centre, which the checks on saved2 look
        // for.
        activity.findViewById(R.id.ivAddSticker).performClick();
        set3.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.textSOk).performClick();
        // back on the first photo, whose saved sticker is dragged on to the left
        touch(strip, MotionEvent.ACTION_DOWN, 200, 40);
        // Dragging one slot to the right returns to the first photo, whose sticker was saved at
        // (230, 100).
        touch(strip, MotionEvent.ACTION_MOVE, 250, 40);
        touch(strip, MotionEvent.ACTION_MOVE, 200 + slot, 40);
        touch(strip, MotionEvent.ACTION_UP, 200 + slot, 40);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Moves that saved sticker from x = 230 to x = 80.
        touch(stickers, MotionEvent.ACTION_DOWN, 230, 100);
        touch(stickers, MotionEvent.ACTION_MOVE, 160, 100);
        touch(stickers, MotionEvent.ACTION_MOVE, 80, 100);
        touch(stickers, MotionEvent.ACTION_UP, 80, 100);
        // Done saves the photos and finishes with RESULT_OK, which returnToPreview checks.
        activity.findViewById(R.id.icDone).performClick();
        returnToPreview(preview, activity);

        String saved = app.getSelectedImages().get(0).imagePath;
        assertTrue(saved, saved.endsWith(".StickerTemp/image_0.jpg"));
        String saved2 = app.getSelectedImages().get(1).imagePath;
        assertTrue(saved2, saved2.endsWith(".StickerTemp/image_1.jpg"));
        Bitmap before2 = BitmapFactory.decodeFile(second), after2 = BitmapFactory.decodeFile(saved2);
        // The centre of the second photo changed because of its own sticker, while (230, 100) is
        // unchanged, so the first photo's sticker did not leak into it.
        assertTrue("its own sticker", differs(before2.getPixel(150, 100), after2.getPixel(150, 100)));
        assertTrue("not the first photo's", !differs(before2.getPixel(230, 100), after2.getPixel(230, 100)));
        Bitmap before = BitmapFactory.decodeFile(photo), after = BitmapFactory.decodeFile(saved);
        // The edited photo is saved at its original 300 x 200 size.
        assertEquals(300, after.getWidth());
        assertEquals(200, after.getHeight());
        // A change only at x = 80 shows the sticker was drawn where it was last dragged; the
        // unchanged centre also shows the deleted sticker left no trace.
        assertTrue("sticker where it was dragged", differs(before.getPixel(80, 100), after.getPixel(80, 100)));
        assertTrue("not where it was first saved", !differs(before.getPixel(230, 100), after.getPixel(230, 100)));
        assertTrue("no sticker left in the centre", !differs(before.getPixel(150, 100), after.getPixel(150, 100)));
        // A corner far from any sticker keeps its colour.
        assertTrue(!differs(before.getPixel(20, 20), after.getPixel(20, 20)));
    }
}
