/*
 * Drives the text editor of the photo preview under Robolectric and checks what it saves. The
 * first test picks photos through StickerEditorTest's helpers and opens TextActivity from
 * VideoPreviewActivity. It adds texts through the add-text dialog, styles them through the setting
 * panels and saves. It then compares the saved page with the untouched photo pixel by pixel. The
 * second test checks that TextImageActivity refuses blank text and measures its text in pixels
 * under an xxhdpi configuration. The helpers addText and click work on the activity field, so they
 * can only run once the editor has been opened.
 */
package photovideo.mixer.photovideomakerwithmusic.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import com.github.hiteshsondhi88.libffmpeg.FileUtils;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.activity.TextActivity;
import photovideo.mixer.photovideomakerwithmusic.activity.TextImageActivity;
import photovideo.mixer.photovideomakerwithmusic.activity.VideoPreviewActivity;
import photovideo.mixer.photovideomakerwithmusic.helper.MyApplication;
import photovideo.mixer.photovideomakerwithmusic.sticker.view.StickerTextView;

@RunWith(RobolectricTestRunner.class)
public class TextEditorTest {

    /**
     * Set by the first test from openEditor; addText and click look up their views on it, so
     * calling them earlier would fail.
     */
    private TextActivity activity;

    /** Types the text in the add-text dialog, taps the alignment button and OK; returns the dialog. */
    private Dialog addText(String text, int alignButton, int size) {
        // The looper is idled after the size is set and again after OK, so work posted by the seek
        // bar and by the OK handler runs before the caller inspects the text frame.
        activity.findViewById(R.id.ivAddText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edText)).setText(text);
        dialog.findViewById(alignButton).performClick();
        ((SeekBar) dialog.findViewById(R.id.sbTextSize)).setProgress(size);
        ShadowLooper.idleMainLooper();
        dialog.findViewById(R.id.txtOk).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog is returned even when OK kept it open, so the empty-text case can assert it
        // is still showing and dismiss it itself.
        return dialog;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling after every click lets posted view updates land before the next click or
        // assertion.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void textIsAddedStyledAndSavedIntoItsPhoto() throws Exception {
        MyApplication app = MyApplication.getInstance();
        // The returned path is the first photo as picked; it stays untouched on disk and serves as
        // the reference for the pixel comparison at the end.
        String photo = StickerEditorTest.selectPhotos(app);
        // a page file left by an earlier session, for the second photo, which is not edited now
        String second = app.getSelectedImages().get(1).imagePath;
        // A 2048-byte file named for the second page under the output directory; the later check
        // that the second photo's path is unchanged shows the save does not adopt this leftover
        // file.
        File stale = new File(FileUtils.outputDirectory, ".TextTemp/image_1.jpg");
        stale.getParentFile().mkdirs();
        Files.write(stale.toPath(), new byte[2048]);
        // setup() runs create, start and resume, so the preview is live before the editor is
        // opened from it.
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class).setup().get();
        activity = StickerEditorTest.openEditor(preview, R.id.btnText, TextActivity.class);
        FrameLayout texts = activity.findViewById(R.id.frmText);

        // an empty text is refused and the dialog stays
        Dialog dialog = addText("", R.id.ivAlignLeft, 30);
        assertEquals("add text first", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        // The refused text added no sticker to the frame.
        assertEquals(0, texts.getChildCount());

        addText("Hi", R.id.ivAlignRight, 40);
        assertEquals(1, texts.getChildCount());
        StickerTextView sticker = (StickerTextView) texts.getChildAt(0);
        TextView label = (TextView) sticker.getChildAt(0);
        // The seek bar value 40 is checked as sp: applyDimension multiplies it by the display's
        // scaled density, and the 0.5 px tolerance absorbs rounding of the text size.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, activity.getResources().getDisplayMetrics());
        assertEquals(size, label.getTextSize(), 0.5f);

        click(R.id.textSetting);
        View picker = activity.findViewById(R.id.textColorPicker);
        StickerEditorTest.tap(picker, 1, picker.getHeight() / 2f); // first colour: red
        RecyclerView fonts = activity.findViewById(R.id.rvFontList);
        Typeface before = label.getTypeface();
        // assertNotSame compares object identity, so any new Typeface object set on the label
        // passes, whichever font it is.
        fonts.getChildAt(0).performClick();
        assertNotSame(before, label.getTypeface());

        ((ViewPager) activity.findViewById(R.id.pagerText)).setCurrentItem(2);
        // The page switch is settled by idling before the controls on that page are used.
        ShadowLooper.idleMainLooper();
        ((SeekBar) activity.findViewById(R.id.sbOpacity)).setProgress(8);
        // The opacity progress of 8 is expected as an alpha of 0.8 on the label, so one step is a
        // tenth.
        click(R.id.ivBold);
        click(R.id.ivItalic);
        click(R.id.ivShadow);
        // Horizontal flip is clicked twice and vertical once; the asserts below check the combined
        // result on the sticker view, not on its label.
        click(R.id.ivFlipHorizontal);
        click(R.id.ivFlipHorizontal);
        click(R.id.ivFlipVertical);
        // Opacity, bold, italic and shadow are applied to the inner TextView, while the flips act
        // on the outer sticker.
        assertEquals(0.8f, label.getAlpha(), 0.01f);
        assertTrue(label.getTypeface().isBold() && label.getTypeface().isItalic());
        assertTrue(label.getShadowRadius() > 0);
        assertEquals(2f, sticker.getRotation(), 0f);
        assertEquals(-1f, sticker.getScaleX(), 0f);

        // a second text, centred; it goes to the front and is then deleted
        addText("Yo", R.id.ivAlignCenter, 30);
        assertEquals(2, texts.getChildCount());
        // The second text is still the selected one, so the front click and the delete both act on
        // it, leaving only "Hi".
        click(R.id.ivFlipFront);
        click(R.id.ivDeleteT);
        assertEquals(1, texts.getChildCount());
        // The settings panel stays open because one text is still present.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textSetting).getVisibility());

        click(R.id.textSetDone);
        // A second of looper time lets delayed work after closing the panel finish before icDone
        // saves the page.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(R.id.icDone);
        StickerEditorTest.returnToPreview(preview, activity);
        String saved = app.getSelectedImages().get(0).imagePath;
        // The edited first photo is replaced by a page file named after its index, image_0, while
        // the second entry keeps its old path despite the stale image_1 file.
        assertTrue(saved, saved.endsWith(".TextTemp/image_0.jpg"));
        assertEquals(second, app.getSelectedImages().get(1).imagePath);

        // The right-aligned text, mirrored by Flip, lies in the left half, in red; the centred
        // text that was deleted left nothing in the right half.
        Bitmap original = BitmapFactory.decodeFile(photo), after = BitmapFactory.decodeFile(saved);
        // Only the top-left 300 by 200 pixels are scanned; x below 150 counts as the left half.
        int left = 0, right = 0, red = 0;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 300; x++) {
                int c = after.getPixel(x, y);
                if (StickerEditorTest.differs(original.getPixel(x, y), c)) {
                    if (x < 150) left++; else right++;
                    // A changed pixel counts as red when its red channel is above 150 and its
                    // green channel below 120; blue is not checked.
                    if ((c >> 16 & 0xFF) > 150 && (c >> 8 & 0xFF) < 120) red++;
                }
            }
        }
        assertTrue(left > 100);
        // Zero changed pixels in the right half shows the deleted centred text was not drawn.
        assertEquals(0, right);
        assertTrue(red > 50);
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void textImageScreenRefusesBlankTextAndSizesTextInPixels() throws Exception {
        StickerEditorTest.selectPhotos(MyApplication.getInstance());
        TextImageActivity screen = Robolectric.buildActivity(TextImageActivity.class).setup().get();
        // A second of looper time lets the screen finish its startup work before the frame's child
        // count is taken as a baseline.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        FrameLayout frame = screen.findViewById(R.id.frmMainText);
        // The frame may already hold views, so changes are measured against this count rather than
        // zero.
        int children = frame.getChildCount();
        screen.findViewById(R.id.ivAddText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edText)).setText("   ");
        dialog.findViewById(R.id.txtOk).performClick();
        // Whitespace-only text is refused with this screen's own message, which differs from
        // TextActivity's.
        assertEquals("Please Enter Text...", ShadowToast.getTextOfLatestToast());
        assertEquals(children, frame.getChildCount());

        ((EditText) dialog.findViewById(R.id.edText)).setText("Hi");
        // The same dialog stays in use after the refusal, so OK is pressed again with real text.
        dialog.findViewById(R.id.txtOk).performClick();
        assertEquals(children + 1, frame.getChildCount());
        TextView measure = dialog.findViewById(R.id.txtTemp);
        // The hidden measuring TextView in the dialog has a text size equal to the value_20
        // dimension in whole pixels.
        assertEquals(screen.getResources().getDimensionPixelSize(R.dimen.value_20), measure.getTextSize(), 0.5f);
    }
}
