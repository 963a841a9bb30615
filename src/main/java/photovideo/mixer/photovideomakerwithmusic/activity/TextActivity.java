/*
 * Lets the user place text stickers over each image in the application's selected image list, then
 * writes the results back as new JPEG files. A horizontal thumbnail strip has a placeholder item
 * at each end and snaps to its centre item once scrolling stops. refreshPage then saves the page
 * being left, loads the centred image into the main frame and shows only the stickers whose
 * OverlayEntry page index matches. Each save draws the main frame into a bitmap, crops it to its
 * non-transparent bounds and writes image_<index>.jpg into a hidden temp folder, recording the
 * path in savedPages. On done, each recorded file replaces the selected image at the index taken
 * from its file name.
 */
package photovideo.mixer.photovideomakerwithmusic.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.adapter.ImageSelectAdapter;
import photovideo.mixer.photovideomakerwithmusic.adapter.TabPagerAdapter;
import photovideo.mixer.photovideomakerwithmusic.listener.ActionCallback;
import photovideo.mixer.photovideomakerwithmusic.helper.MyApplication;
import photovideo.mixer.photovideomakerwithmusic.model.ImageItem;
import photovideo.mixer.photovideomakerwithmusic.model.OverlayEntry;
import photovideo.mixer.photovideomakerwithmusic.sticker.data.TextRecord;
import photovideo.mixer.photovideomakerwithmusic.sticker.view.StickerTextView;
import photovideo.mixer.photovideomakerwithmusic.sticker.view.StickerView.StickerSelectListener;
import photovideo.mixer.photovideomakerwithmusic.view.EditableView;

public class TextActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {
    /**
     * Static, so it is reachable without a reference to the activity. It holds the chosen
     * sticker's id and is used directly as an index into textRecords. That works because ids start
     * at 0, follow the order records are appended, and records are never removed.
     */
    public static int selectedId;
    /**
     * Static like selectedId; it is refreshed from textRecords whenever a sticker is added or
     * selected.
     */
    public static CharSequence currentText;
    /**
     * startOffset and centerOffset are both set to (list width - item width) / 2 once the strip is
     * measured. In the position formulas below they cancel, so only scrollX / itemWidth counts.
     */
    public float startOffset;
    public float centerOffset;
    public float itemWidth;
    public int listWidth;
    DiscreteSeekBar textSizeBar;
    EditText textInput;
    TextView cancelButton, okButton;
    ImageView alignLeftButton, alignCenterButton, alignRightButton;
    private BottomSheetBehavior<View> bottomSheet;
    private RecyclerView thumbnailList;
    private ImageSelectAdapter thumbnailAdapter;
    private ImageView imageView, addTextButton, backButton, doneButton;
    private FrameLayout mainFrame, stickerFrame;
    private TextView settingButton, doneText;
    Dialog textDialog;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private StickerTextView newSticker;
    /**
     * The target of every formatting, rotate, flip, bring-to-front and remove call, so it must be
     * non-null before any of them runs.
     */
    private StickerTextView currentSticker;
    /**
     * Hidden .TextTemp folder set by ensureTempDir. The done handler lists it, so ensureTempDir
     * must run first, as onCreate does.
     */
    private File tempDir;
    private Bitmap savedBitmap;
    private String savedPath;
    // Page files written by this screen; done takes only these, not those of an earlier session.
    private ArrayList<String> savedPages = new ArrayList<>();
    private MyApplication app;
    private ArrayList<ImageItem> thumbnails = new ArrayList<>();
    private ArrayList<View> viewList = new ArrayList<>();
    private ArrayList<Integer> positions = new ArrayList<>();
    private int lastSelectedId;
    private boolean hasPendingText = false;
    ArrayList<TextRecord> textRecords = new ArrayList<>();
    /**
     * When true, the next selection is treated as new even if it picks the same id as
     * lastSelectedId. Frame taps, done and removal leave it true.
     */
    private boolean resetSelection = true;
    /**
     * Starts at 0 and grows by one per added sticker, so it always equals textRecords.size().
     */
    int nextTextId = 0;
    /**
     * One flag for the whole screen: true means the next flip mirrors currentSticker, false means
     * it restores it.
     */
    private boolean mirrorNext = true;
    /**
     * Thumbnail index of the image on show, so the selected image index is currentPage - 1. It
     * stays 0, the leading placeholder, until the first refreshPage.
     */
    private int currentPage = 0;
    private int selectedColor, whiteColor;
    /**
     * One entry per sticker on any page, tagged with its selected image index. Stickers of other
     * pages stay in stickerFrame; only their visibility changes.
     */
    private ArrayList<OverlayEntry> overlays = new ArrayList<>();
    private EditableView editableView;

    /**
     * Takes editableView out of edit mode before a sticker is selected or added; does nothing
     * while editableView is null.
     */
    ActionCallback editListener = new ActionCallback() {
        @Override
        public void onAction() {
            if (editableView != null) {
                editableView.setInEdit(false);
            }
        }
    };

    /**
     * Given to each new StickerTextView and called when one is selected. It reads text and sticker
     * for selectedId from textRecords, so selectedId must already hold that sticker's id. An
     * out-of-range id throws inside the try and is ignored, leaving currentText and currentSticker
     * as they were.
     */
    StickerSelectListener selectListener = new StickerSelectListener() {
        @Override
        public void onStickerSelected() {
            try {
                editListener.onAction();
                hasPendingText = true;

                currentText = textRecords.get(selectedId).getText();
                currentSticker = textRecords.get(selectedId).getSticker();
                if (resetSelection || selectedId != lastSelectedId) {
                    resetSelection = false;

                    lastSelectedId = selectedId;

                }

                deselectAllStickers();
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Draws the view at its current laid-out size into a new ARGB bitmap. The view needs non-zero
     * width and height, since Bitmap.createBitmap rejects zero sizes.
     */
    private Bitmap captureView(View v) {
        Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        v.draw(canvas);
        return returnedBitmap;
    }

    public int scrollX;

    /**
     * Picks the thumbnail nearest the centre once scrolling stops. With itemWidth 200 and scrollX
     * 430, 2.15 rounds to 2. An index of -1 becomes 0, and one at or past item count - 2 is pulled
     * back by one. With 3 images (5 items), index 3 becomes 2, so the trailing placeholder is not
     * chosen.
     */
    private void snapToNearest(RecyclerView thumbnailList) {
        int newIndex = Math.round((scrollX + centerOffset - startOffset) / itemWidth);
        if (newIndex == -1)
            newIndex = 0;
        else if (newIndex >= thumbnailList.getAdapter().getItemCount() - 2)
            newIndex--;
        scrollToIndex(thumbnailList, newIndex);
    }

    /**
     * Scrolls by the gap between the target offset and the current one: index 2 with itemWidth 200
     * and scrollX 430 gives 400 - 430 = -30. refreshPage runs at once from the old scrollX. When
     * the smooth scroll ends, the idle state runs snapToNearest again with a zero gap, and
     * refreshPage sees the settled offset.
     */
    private void scrollToIndex(RecyclerView thumbnailList, int index) {
        float scrollTo = (index * itemWidth) + startOffset - centerOffset - scrollX;
        if (scrollTo != 0)
            thumbnailList.smoothScrollBy((int) scrollTo, 0);
        refreshPage();
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named after the selected image index, replacing any
     * earlier file of that name; currentPage 3 gives image_2.jpg. Any exception is caught and the
     * file removed, including one from a null bitmap returned by cropToContent.
     */
    private void saveTextImage(Bitmap finalBitmap) {
        Log.v("TAG", "saveImageInCache is called");
        ensureTempDir();
        int pos = currentPage - 1;
        Log.i("jj", "saveImage: " + pos);
        String name = "image_" + pos + ".jpg";
        if (new File(tempDir, name).exists()) {
            new File(tempDir, name).delete();
        }
        File file = new File(tempDir, name);
        String uri = "file://" + tempDir.getAbsolutePath() + "/" + name;
        String filePath = tempDir.getAbsolutePath() + "/" + name;
        savedPath = filePath;
        Log.d("cache uri=", uri + " uri2" + filePath);

        try (OutputStream out = new FileOutputStream(file)) {
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            // Added only after the write succeeds; duplicates do no harm because done only tests
            // containment.
            savedPages.add(savedPath);

            // Lets the system media index pick up the new file.
            MediaScannerConnection.scanFile(this, new String[]{savedPath}, new String[]{"image/jpeg"},
                    null);

        } catch (Exception e) {

            e.printStackTrace();
            // A page that could not be written is not handed on; its image stays as it was.
            file.delete();
        }

    }

    /**
     * Makes sure the libffmpeg output directory and its hidden .TextTemp subfolder exist, and
     * points tempDir at the subfolder. Existing folders are left alone.
     */
    private void ensureTempDir() {
        if (!FileUtils.outputDirectory.exists()) {
            FileUtils.outputDirectory.mkdirs();
        }
        tempDir = new File(FileUtils.outputDirectory, ".TextTemp");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
    }

    /**
     * Binds views and listeners, sets up the bottom sheet and three formatting tabs, then starts
     * the thumbnail strip, whose contents are filled in later during the pre-draw step.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.icBack);
        backButton.setOnClickListener(this);
        doneButton = (ImageView) findViewById(R.id.icDone);
        doneButton.setOnClickListener(this);
        mainFrame = (FrameLayout) findViewById(R.id.frmMainText);
        stickerFrame = (FrameLayout) findViewById(R.id.frmText);
        imageView = (ImageView) findViewById(R.id.ivText);
        thumbnailList = (RecyclerView) findViewById(R.id.rv_tasks_date);
        settingButton = (TextView) findViewById(R.id.textSetting);
        settingButton.setOnClickListener(this);
        addTextButton = (ImageView) findViewById(R.id.ivAddText);
        addTextButton.setOnClickListener(this);

        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_text));
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Any drag is turned back into the collapsed state, so the user cannot drag the
                // sheet around.
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    TextActivity.this.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
        // A sheet that starts collapsed is hidden instead; the settings button is what expands it.
        if (bottomSheet.getState() == bottomSheet.STATE_COLLAPSED) {
            bottomSheet.setState(bottomSheet.STATE_HIDDEN);
        }
        tabLayout = (TabLayout) findViewById(R.id.tabLyoutText);
        viewPager = (ViewPager) findViewById(R.id.pagerText);
        doneText = (TextView) findViewById(R.id.textSetDone);
        doneText.setOnClickListener(this);
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setOnTabSelectedListener(this);
        tabLayout.setupWithViewPager(viewPager);
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        // Sets one icon per tab position; positions past 2 get none.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            switch (i) {
                case 0:
                    tabLayout.getTabAt(i).setIcon(R.drawable.selected_tcolor);
                    break;
                case 1:
                    tabLayout.getTabAt(i).setIcon(R.drawable.selected_tstyle);
                    break;
                case 2:
                    tabLayout.getTabAt(i).setIcon(R.drawable.selected_tsetting);
                    break;
                default:
                    break;
            }
        }
        // A tap on the frame outside a sticker hides all handles. resetSelection ends true in
        // every case, since the test fails only when it is already true.
        mainFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deselectAllStickers();
                if (!resetSelection || selectedId == lastSelectedId) {
                    resetSelection = true;
                }
            }
        });
        initThumbnailList();
        // Hidden while no sticker exists; refreshPage later narrows this to stickers on the
        // current page.
        if (overlays.size() == 0) {
            settingButton.setVisibility(View.GONE);
        } else {
            settingButton.setVisibility(View.VISIBLE);
        }
        selectedColor = getResources().getColor(R.color.colorAccent);
        whiteColor = getResources().getColor(R.color.white);
    }

    /**
     * Builds the strip's list: a type 2 copy of each selected image in order, plus one shared type
     * 1 placeholder object inserted at index 0 and appended at the end. Selected image i sits at
     * thumbnail index i + 1; with 3 images the list has 5 items, with placeholders at 0 and 4.
     */
    private void loadThumbnails() {
        for (int i = 0; i < app.getSelectedImages().size(); i++) {
            ImageItem imageItem = new ImageItem();
            imageItem.imagePath = app.getSelectedImages().get(i).imagePath;
            imageItem.imageAlbum = app.getSelectedImages().get(i).imageAlbum;
            imageItem.setType(2);
            thumbnails.add(imageItem);
        }
        // Empty placeholder items at both ends of the list
        ImageItem imageItem = new ImageItem();
        imageItem.setType(1);
        thumbnails.add(0, imageItem);
        thumbnails.add(imageItem);

    }


    /**
     * Switches the frame to the centred thumbnail at round(scrollX / itemWidth) + 1, where the +1
     * skips the leading placeholder; scrollX 430 with itemWidth 200 gives thumbnail 3. The page
     * being left is saved first. The new image is then decoded, the frame is sized to it, and
     * stickers are shown or hidden by page.
     */
    private void refreshPage() {
        int pos = Math.round((scrollX + centerOffset - startOffset) / itemWidth) + 1;
        // Handles are hidden before any capture so they do not end up in the saved image.
        deselectAllStickers();

        // currentPage still refers to the page being left. A save runs once per overlay on that
        // page, each overwriting the same file.
        for (int i = 0; i < overlays.size(); i++) {
            if (overlays.get(i).getPageIndex() == (currentPage - 1)) {
                saveFrameBitmap();
                Log.i("jj", "onActivityResult: " + (currentPage - 1));
                overlays.get(i).setNeedsSave(false);
            }
        }
        thumbnailAdapter.setSelectedPosition(pos);
        // From here on, currentPage - 1 is the new page's selected image index.
        currentPage = pos;
        Bitmap imageBitmap = BitmapFactory.decodeFile(thumbnails.get(pos).imagePath);
        // The frame and image view are given the bitmap's own pixel size, which captureView later
        // uses as the capture size.
        RelativeLayout.LayoutParams frmParams = new RelativeLayout.LayoutParams(imageBitmap.getWidth(), imageBitmap.getHeight());
        frmParams.width = imageBitmap.getWidth();
        frmParams.height = imageBitmap.getHeight();
        mainFrame.setLayoutParams(frmParams);
        FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(imageBitmap.getWidth(), imageBitmap.getHeight());
        imageView.setLayoutParams(imgParams);
        imageView.setImageBitmap(imageBitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Rebuilt on each page change with only this page's stickers. The first one becomes
        // currentSticker, so the formatting panel has a target.
        visibleStickers = new ArrayList<>();
        if (overlays.size() != 0) {
            for (int i = 0; i < overlays.size(); i++) {
                Log.i("jj", "setDateValue: " + overlays.get(i).getPageIndex() + " " + overlays.get(i).getStickerView());
                if ((currentPage - 1) == overlays.get(i).getPageIndex()) {
                    overlays.get(i).getStickerView().setVisibility(View.VISIBLE);
                    visibleStickers.add(overlays.get(i).getStickerView());
                } else {
                    overlays.get(i).getStickerView().setVisibility(View.INVISIBLE);
                }
            }
            if (visibleStickers.size() > 0) {
                Log.i("jj", "setDateValue: t " + String.valueOf(visibleStickers.get(0)));
            }
        }
        Log.i("jj", "setDateValue: textcount: " + visibleStickers.size());
        if (visibleStickers.size() > 0) {
            currentSticker = visibleStickers.get(0);
            settingButton.setVisibility(View.VISIBLE);
        } else {
            settingButton.setVisibility(View.GONE);
        }
    }

    private ArrayList<StickerTextView> visibleStickers;

    /**
     * Opens an untitled dialog with a transparent background for entering new text. OK hands off
     * to addTextSticker; cancel or a tap outside closes it without adding. The size starts at 30,
     * and the seek bar previews changes on the edit box.
     */
    private void showAddTextDialog() {
        textDialog = new Dialog(this);
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textDialog.setContentView(R.layout.text_dialog_new);
        textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        textDialog.setCanceledOnTouchOutside(true);

        textInput = (EditText) textDialog.findViewById(R.id.edText);
        cancelButton = (TextView) textDialog.findViewById(R.id.txtCancel);
        okButton = (TextView) textDialog.findViewById(R.id.txtOk);
        textSizeBar = (DiscreteSeekBar) textDialog.findViewById(R.id.sbTextSize);
        alignLeftButton = (ImageView) textDialog.findViewById(R.id.ivAlignLeft);
        alignLeftButton.setOnClickListener(this);
        alignCenterButton = (ImageView) textDialog.findViewById(R.id.ivAlignCenter);
        alignCenterButton.setOnClickListener(this);
        alignRightButton = (ImageView) textDialog.findViewById(R.id.ivAlignRight);
        alignRightButton.setOnClickListener(this);
        textSizeBar.setProgress(30);
        textSizeBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                textInput.setTextSize(value);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
        tempText = (TextView) textDialog.findViewById(R.id.txtTemp);
        tempText.setDrawingCacheEnabled(true);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textDialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTextSticker();
            }
        });
        textDialog.show();
        // Attributes are copied from the shown window and only width and height are changed,
        // making the dialog fill the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = textDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }


    TextView tempText;

    /**
     * Turns the dialog text into a sticker on the current page. Empty input keeps the dialog open
     * with a toast. Otherwise the sticker gets the edit box's size and gravity and black text. It
     * is registered in stickerFrame, as an OverlayEntry for selected image currentPage - 1, and as
     * a TextRecord under nextTextId, and becomes the selected sticker.
     */
    private void addTextSticker() {
        if (textInput.getText().toString().equals("")) {
            Toast.makeText(TextActivity.this, "add text first", Toast.LENGTH_SHORT).show();
        } else {
            hasPendingText = true;
            this.textDialog.dismiss();
            this.editListener.onAction();
            String inputText = textInput.getText().toString().trim();
            deselectAllStickers();
            this.newSticker = new StickerTextView(this.getApplicationContext(), selectListener);
            // Gravity.CENTER centres the sticker in the frame at the size of the edit
            // box.
            newSticker.setLayoutParams(new FrameLayout.LayoutParams(textInput.getWidth(), textInput.getHeight(), Gravity.CENTER));
            newSticker.setText(inputText);
            newSticker.setGravity(textInput.getGravity());
            // Sizes of 15 or less are raised to 16 before use: 10 becomes 16, while 20 stays 20.
            if (this.textSizeBar.getProgress() <= 15) {
                this.textSizeBar.setProgress(16);
            }
            newSticker.setTextSize(this.textSizeBar.getProgress());
            newSticker.setTextColor(Color.BLACK);
            // The view id doubles as the textRecords index, which the click listener below and
            // deselectAllStickers both use.
            newSticker.setId(this.nextTextId);
            TextActivity.selectedId = this.nextTextId;
            this.stickerFrame.addView(this.newSticker);
            this.overlays.add(new OverlayEntry(newSticker, currentPage - 1, true, true));
            this.newSticker.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fade_out));
            this.textRecords.add(new TextRecord(this.nextTextId, newSticker, inputText));
            TextActivity.currentText = textRecords.get(selectedId).getText();
            currentSticker = textRecords.get(selectedId).getSticker();
            this.nextTextId++;
            // A plain click re-selects by view id without hiding handles or calling
            // selectListener.
            this.newSticker.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectedId = v.getId();
                    currentText = textRecords.get(selectedId).getText();
                    currentSticker = textRecords.get(selectedId).getSticker();
                }
            });
            if (overlays.size() == 0) {
                settingButton.setVisibility(View.GONE);
            } else {
                settingButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the handles of every recorded sticker still in stickerFrame. Removed stickers are not
     * found and fail the instanceof test. Each caller of saveFrameBitmap calls this first.
     */
    private void deselectAllStickers() {
        for (int i = 0; i < textRecords.size(); i++) {
            View child = stickerFrame.findViewById(textRecords.get(i).getId());
            if (child instanceof StickerTextView) {
                ((StickerTextView) child).setControlItemsHidden(true);
            }
        }
    }


    /**
     * Captures the main frame with its visible stickers, crops it and saves it for the current
     * page.
     */
    private void saveFrameBitmap() {
        savedBitmap = cropToContent(captureView(mainFrame));
        saveTextImage(savedBitmap);
    }


    /**
     * Scans every pixel and returns the smallest sub-bitmap holding all pixels with alpha above 0.
     * If the only such pixels of a 4 by 3 bitmap are (1,0) and (2,2), the bounds are left 1, right
     * 2, top 0 and bottom 2, giving a 2 by 3 crop. A fully transparent bitmap leaves right below
     * left and returns null.
     */
    Bitmap cropToContent(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The bounds start inverted, so the first visible pixel sets all four.
        int top = height;
        int bottom = -1;
        int left = width;
        int right = -1;
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                // Shifting the ARGB int right by 24 and masking with 0xff isolates the alpha byte.
                if (((bitmap.getPixel(x, y) >> 24) & 0xff) > 0) {
                    if (x < left) {
                        left = x;
                    }
                    if (x > right) {
                        right = x;
                    }
                    if (y < top) {
                        top = y;
                    }
                    if (y > bottom) {
                        bottom = y;
                    }
                }
            }
        }
        if (right >= left && bottom >= top) {
            return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
        }
        return null;
    }

    /**
     * Public so code holding the activity can restyle the selected sticker; each setter acts only
     * on currentSticker.
     */
    public void setStickerAlpha(float progress) {
        currentSticker.setTextAlpha(progress);
    }

    public void setStickerTypeface(Typeface font) {
        currentSticker.setTypeface(font);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    public void setStickerShadow(Boolean isChecked) {
        currentSticker.setShadowToText(isChecked);
    }

    public void setStickerBold(boolean isChecked, boolean isShadow) {
        currentSticker.setBold(isChecked, isShadow);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    public void setStickerItalic(boolean isChecked, boolean isShadow) {
        currentSticker.setItalic(isChecked, isShadow);
    }

    public void setStickerColor(int color) {
        Log.i("jj", "setColorChanged: " + selectedId);
        currentSticker.setTextColor(color);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Sets the strip up in two steps. One is a refreshPage 300 ms later. The other is a one-time
     * pre-draw listener that measures the list, computes offsets, installs a horizontal layout
     * manager, scroll listener and adapter, and highlights thumbnail 1. The delayed refreshPage
     * reads itemWidth and thumbnailAdapter, so the pre-draw step must run first.
     */
    public void initThumbnailList() {
        if (thumbnailList != null) {
            thumbnailList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshPage();
                }
            }, 300);
        }

        thumbnailList.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so the setup runs only for the first frame.
                thumbnailList.getViewTreeObserver().removeOnPreDrawListener(this);
                listWidth = thumbnailList.getMeasuredWidth();
                itemWidth = getResources().getDimension(R.dimen.item_dob_width);
                // The padding that centres an item: a 1080 pixel list with 200 pixel items gives
                // (1080 - 200) / 2 = 440.
                centerOffset = (listWidth - itemWidth) / 2;
                startOffset = centerOffset;
                scrollX = 0;

                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                thumbnailList.setLayoutManager(layoutManager);
                thumbnailList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        synchronized (this) {
                            // Snapping waits for the idle state so it does not interrupt a fling
                            // or the snap's own scroll.
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                snapToNearest(recyclerView);
                            }
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // The running sum of horizontal deltas since setup, and the only record of
                        // the list's offset used by the snap and page formulas.
                        scrollX += dx;
                    }
                });
                loadThumbnails();
                thumbnailAdapter = new ImageSelectAdapter(TextActivity.this, thumbnails, (int) startOffset);
                thumbnailList.setAdapter(thumbnailAdapter);
                deselectAllStickers();
                // Highlights the first real image while currentPage is still 0.
                thumbnailAdapter.setSelectedPosition(1);
                if (overlays.size() != 0) {
                    for (int i = 0; i < overlays.size(); i++) {
                        if ((currentPage - 1) == overlays.get(i).getPageIndex()) {
                            overlays.get(i).getStickerView().setVisibility(View.VISIBLE);
                        } else {
                            overlays.get(i).getStickerView().setVisibility(View.INVISIBLE);
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Removes currentSticker from the frame and from overlays, walking backwards so a removal does
     * not shift entries still to check. It then saves the page again so its file no longer shows
     * the text. The TextRecord is kept, so ids and textRecords indices stay aligned.
     */
    public void removeSticker() {
        stickerFrame.removeView(currentSticker);
        deselectAllStickers();
        if (!resetSelection || selectedId == lastSelectedId) {
            resetSelection = true;
        }
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).getStickerView() == currentSticker) overlays.remove(i);
        }
        saveFrameBitmap();
        if (overlays.size() == 0) {
            settingButton.setVisibility(View.GONE);
        } else {
            settingButton.setVisibility(View.VISIBLE);
        }
    }

    public void rotateSticker() {
        // Each call adds one degree, so 90 calls give a quarter turn.
        currentSticker.setRotation(currentSticker.getRotation() + 1.0f);
    }

    /**
     * Toggles currentSticker between mirrored (scaleX -1) and normal (scaleX 1) using the
     * screen-wide mirrorNext flag.
     */
    public void flipSticker() {

        if (mirrorNext) {
            mirrorNext = false;
            currentSticker.setScaleX(-1);
        } else {
            mirrorNext = true;
            currentSticker.setScaleX(1);
        }
    }

    public void bringStickerToFront() {
        // Moves the sticker to the end of stickerFrame's drawing order, so it draws above the
        // other stickers.
        currentSticker.bringToFront();
    }


    @Override
    public void onBackPressed() {
        // Back first closes an expanded settings sheet; in any other sheet state it leaves the
        // screen.
        if (bottomSheet.getState() == bottomSheet.STATE_EXPANDED) {
            bottomSheet.setState(bottomSheet.STATE_HIDDEN);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icBack:
                finish();
                break;
            case R.id.textSetting:
                bottomSheet.setState(bottomSheet.STATE_EXPANDED);
                break;
            case R.id.icDone:
                deselectAllStickers();
                if (!resetSelection || selectedId == lastSelectedId) {
                    resetSelection = true;
                }
                Log.i("jj", "icdone: " + (currentPage - 1));
                // The current page is saved once per overlay it holds, in each of the two loops,
                // with every save overwriting the same file.
                for (int i = 0; i < overlays.size(); i++) {
                    Log.i("jj", "onClick: " + overlays.get(i).getPageIndex() + " " + (currentPage - 1));
                    if (overlays.get(i).getPageIndex() == (currentPage - 1)) {
                        saveFrameBitmap();
                        Log.i("jj", "onActivityResult: " + (currentPage - 1));
                        overlays.get(i).setNeedsSave(false);
                    }
                }
                for (int i = 0; i < overlays.size(); i++) {
                    Log.i("jj", "onClick: " + overlays.get(i).getPageIndex() + " " + (currentPage - 1));
                    if (overlays.get(i).getPageIndex() == (currentPage - 1)) {
                        saveFrameBitmap();
                        Log.i("jj", "onActivityResult: " + (currentPage - 1));
                        overlays.get(i).setNeedsSave(false);
                    }
                }
                // On the first selected image, visibility is set again and one more save runs even
                // if that page has no sticker.
                if ((currentPage - 1) == 0) {
                    if (overlays.size() != 0) {
                        for (int i = 0; i < overlays.size(); i++) {

                            if ((currentPage - 1) == overlays.get(i).getPageIndex()) {
                                overlays.get(i).getStickerView().setVisibility(View.VISIBLE);
                            } else {
                                overlays.get(i).getStickerView().setVisibility(View.INVISIBLE);
                            }
                            Log.i("jj", "setFirstSticker: " + overlays.get(i).getPageIndex() + " " + overlays.get(i).getStickerView());
                        }
                    }

                    saveFrameBitmap();


                }
                // Each page file saved by this screen replaces the matching selected image. Files of
                // 1024 bytes or less are skipped as invalid.
                File[] files = tempDir.listFiles();
                // listFiles gives null when tempDir cannot be listed.
                if (files != null) {
                    for (int i = files.length - 1; i >= 0; i--) {
                        String pagePath = String.valueOf(files[i]);
                        File pageFile = new File(pagePath);
                        if (pageFile.length() > 1024 && savedPages.contains(pageFile.getAbsolutePath())) {
                            if (pageFile.toString().contains(".jpg") || pageFile.toString().contains(".png") || pageFile.toString().contains(".jpeg")) {

                                // The index comes from the digits in the name, so image_12.jpg
                                // yields 12, the selected image index it was saved for. The
                                // replacement item carries only the new path.
                                String indexDigits = pageFile.getName().replaceAll("\\D+", "");
                                ImageItem item = new ImageItem();
                                item.setImagePath(pagePath);
                                app.setSelectedImage(Integer.parseInt(indexDigits), item);
                            }

                        } else {
                            Log.i("Invalid Image", "Delete Image");
                        }


                        System.out.println(pagePath);
                    }
                } else {
                    System.out.println("Empty Folder");
                }

                // RESULT_OK is returned whether or not any page was replaced.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.ivAddText:
                showAddTextDialog();
                break;
            // Alignment buttons set the edit box gravity, which addTextSticker copies onto the new
            // sticker.
            case R.id.ivAlignLeft:
                textInput.setGravity(Gravity.LEFT);
                break;
            case R.id.ivAlignCenter:
                textInput.setGravity(Gravity.CENTER);
                break;
            case R.id.ivAlignRight:
                textInput.setGravity(Gravity.RIGHT);
                break;

            case R.id.textSetDone:
                // Hides all handles and closes the settings sheet.
                deselectAllStickers();
                bottomSheet.setState(bottomSheet.STATE_HIDDEN);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_image);
        ensureTempDir();
        app = MyApplication.getInstance();
        initViews();

    }

}
