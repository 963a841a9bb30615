/*
 * Lets the user place stickers on each image in MyApplication's selected list and bakes them into
 * new JPEG copies. The images appear one at a time in mainImageFrame, chosen by a horizontal
 * RecyclerView that snaps its nearest cell to the centre. Stickers are StickerViews in
 * stickerContainer, each recorded in stickerInfos with the page it belongs to and a pending flag.
 * Adapter positions run one ahead of image indexes because of a padding item at each end, which is
 * why pages are stored and compared as currentPage - 1. Before a page switch, or on done, a page
 * with pending stickers is captured, cropped to its non-transparent area and written as
 * image_<page>.jpg in .StickerTemp; done then puts those files into the selected images and
 * returns RESULT_OK.
 */
package photovideo.mixer.photovideomakerwithmusic.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.hiteshsondhi88.libffmpeg.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.adapter.ImageSelectAdapter;
import photovideo.mixer.photovideomakerwithmusic.adapter.StickerPagerAdapter;
import photovideo.mixer.photovideomakerwithmusic.helper.MyApplication;
import photovideo.mixer.photovideomakerwithmusic.listener.ActionCallback;
import photovideo.mixer.photovideomakerwithmusic.model.ImageItem;
import photovideo.mixer.photovideomakerwithmusic.model.StickerInfo;
import photovideo.mixer.photovideomakerwithmusic.view.StickerView;

public class StickerImageActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    /**
     * Stickers in the order they were added, with onBringToFront moving one to the end; only this
     * list is reordered here, not the container's children.
     */
    private ArrayList<View> stickerViews = new ArrayList();
    /**
     * One entry per live sticker, holding its view, the page (image index) it was placed on and
     * whether it has unsaved changes; an entry is dropped when its sticker is deleted.
     */
    private ArrayList<StickerInfo> stickerInfos = new ArrayList();
    public FrameLayout mainImageFrame;
    public FrameLayout stickerContainer;
    /**
     * The one sticker in edit mode, or null before any sticker is added.
     */
    private StickerView currentSticker;
    private File tempDir;
    private Bitmap stickerBitmap;
    private String savedImagePath;
    // Page files written by this screen; done takes only these, not those of an earlier session.
    private ArrayList<String> savedPages = new ArrayList<>();
    private ImageView addStickerButton;
    private ImageView stickerImage;
    private ImageView doneButton;
    private ImageView backButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private BottomSheetBehavior<View> bottomSheet;
    private RecyclerView imageList;
    private int currentPage = 0; //selected position in the image list
    private int stickerResId;

    private ArrayList<ImageItem> stickerItems = new ArrayList<>();
    /**
     * itemWidth is the width of one list cell, sideOffset the inset that centres a cell,
     * startOffset equals sideOffset once measured, and scrollOffset the total horizontal scroll in
     * pixels summed from onScrolled. All stay zero until the list's first pre-draw pass.
     */
    private int listWidth;
    private float itemWidth;
    private float startOffset;
    private float sideOffset;
    private int scrollOffset;
    private ImageSelectAdapter stickerAdapter;
    private MyApplication app;
    private TextView okText;

    //Takes the currently selected sticker out of edit mode
    ActionCallback editListener = new ActionCallback() {
        @Override
        public void onAction() {
            if (currentSticker != null) {
                currentSticker.setInEdit(false);
            }
        }
    };

    /**
     * Draws the view and all its children into a new bitmap of the view's current size; the view
     * must already be laid out, since Bitmap.createBitmap rejects a zero width or height.
     */
    private Bitmap captureView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }
    /**
     * Picks the cell nearest the centre once scrolling stops. startOffset equals sideOffset, so
     * offset is just scrollOffset: with itemWidth 200 and scrollOffset 480, 480 / 200 = 2.4 rounds
     * to 2. A result of -1 is raised to 0, and one at or past getItemCount() - 2 steps back one;
     * with three images the count is 5, so 3 becomes 2.
     */
    private void snapToNearestItem(RecyclerView recyclerView) {
        float offset = this.scrollOffset + this.sideOffset - this.startOffset;
        int item = Math.round(offset / this.itemWidth);
        if (item == -1) {
            item = 0;
        } else if (item >= recyclerView.getAdapter().getItemCount() - 2) {
            item--;
        }
        scrollToItem(recyclerView, item);
    }

    /**
     * Scrolls by the gap between the target cell's offset and the current one, e.g. pos 2 with
     * itemWidth 200 and scrollOffset 480 gives 400 - 480 = -80 pixels. showStickerItem runs
     * straight away while scrollOffset still holds 480, and its own rounding gives 2 + 1 = 3, the
     * adapter position of that cell.
     */
    private void scrollToItem(RecyclerView recyclerView, int pos) {
        float offset = ((float) pos) * this.itemWidth + this.startOffset - this.sideOffset - this.scrollOffset;
        if (offset != 0.0f) {
            recyclerView.smoothScrollBy((int) offset, 0);
        }
        showStickerItem();
    }


    /**
     * Creates a StickerView from a drawable resource, puts it over the current image and makes it
     * the one being edited; it is recorded under page currentPage - 1, so it is visible only while
     * that image is selected.
     */
    public void addSticker(int stickerId){
        StickerView stickerView = new StickerView(this);
        stickerResId = stickerId;
        stickerView.setImageResource(stickerResId);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                // The sticker leaves both lists and the container, and its page is saved again
                // without it. The loop runs backwards so removing an entry does not skip the one
                // after it.
                stickerViews.remove(stickerView);
                stickerContainer.removeView(stickerView);
                for (int i = stickerInfos.size() - 1; i >= 0; i--) {
                    if (stickerInfos.get(i).getView() == stickerView) stickerInfos.remove(i);
                }
                saveMainImage();

            }

            @Override
            public void onSelected(StickerView stickerView) {
                // A touched sticker may be moved or resized, so its page is saved again on leaving.
                for (int i = 0; i < stickerInfos.size(); i++) {
                    if (stickerInfos.get(i).getView() == stickerView) stickerInfos.get(i).setPending(true);
                }
                editListener.onAction();
                currentSticker.setInEdit(false);
                currentSticker = stickerView;
                currentSticker.setInEdit(true);
            }

            @Override
            public void onBringToFront(StickerView stickerView) {
                // Moves the sticker to the end of stickerViews unless it is already last.
                int position = stickerViews.indexOf(stickerView);
                if (position != stickerViews.size() - 1) {
                    StickerView sticker = (StickerView) stickerViews.remove(position);
                    stickerViews.add(stickerViews.size(), sticker);
                }
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        stickerView.setLayoutParams(new FrameLayout.LayoutParams(200, 200, Gravity.CENTER));
        stickerContainer.addView(stickerView, layoutParams);
        // currentPage is an adapter position that counts the leading padding item, so position 1
        // is image 0 and the page is stored as currentPage - 1.
        stickerInfos.add(new StickerInfo(stickerView, currentPage - 1, true, true));
        stickerViews.add(stickerView);
        selectSticker(stickerView);
    }


    /**
     * Keeps a single sticker in edit mode: the previous one is switched off before the new one is
     * switched on.
     */
    private void selectSticker(StickerView s) {
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
        currentSticker = s;
        s.setInEdit(true);
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named after the current page, e.g. currentPage 3
     * gives image_2.jpg, replacing any earlier file for that page. The path is recorded in
     * savedPages for the done step and passed to the media scanner so the gallery can index it.
     */
    private void saveBitmapToCache(Bitmap bitmap) {
        Log.v("TAG", "saveImageInCache is called");
        createTempDir();

        // Depends on currentPage still naming the page being left; showStickerItem saves before it
        // updates currentPage.
        String fileName = "image_" + (currentPage - 1);
        String fileName2 = fileName + ".jpg";
        if (new File(tempDir, fileName2).exists()) {
            new File(tempDir, fileName2).delete();
        }
        File file = new File(tempDir, fileName2);
        File to = new File(tempDir, fileName2);
        file.renameTo(to);
        String uri = "file://" + tempDir.getAbsolutePath() + "/" + fileName2;
        String uri2 = tempDir.getAbsolutePath() + "/" + fileName2;
        savedImagePath = uri2;
        Log.d("cache uri=", uri + " uri2" + uri2);
        try {
            FileOutputStream out = new FileOutputStream(to);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            savedPages.add(savedImagePath);
            MediaScannerConnection.scanFile(StickerImageActivity.this,
                    new String[]{savedImagePath}, new String[]{"image/jpeg"}, null);
        } catch (Exception e) {
            e.printStackTrace();
            // A page that could not be written is not handed on; its image stays as it was.
            to.delete();
        }
    }

    private void initViews() {

        mainImageFrame = (FrameLayout) findViewById(R.id.frmMainImage);
        stickerContainer = (FrameLayout) findViewById(R.id.frmSticker);
        backButton = (ImageView) findViewById(R.id.icBack);
        doneButton = (ImageView) findViewById(R.id.icDone);
        stickerImage = (ImageView) findViewById(R.id.ivSticker);
        addStickerButton = (ImageView) findViewById(R.id.ivAddSticker);
        imageList = (RecyclerView) findViewById(R.id.rvImage);
        // The bottom sheet holds the sticker picker. A drag is answered by setting the state back
        // to collapsed, while the add and ok buttons and the back key set the other states; peek
        // height is 100 when expanded and 0 when collapsed, and a sheet that starts collapsed is
        // hidden.
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View view, float v) {
            }
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        bottomSheet.setPeekHeight(100);
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        bottomSheet.setPeekHeight(0);
                        break;
                }
            }
        });
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        tabLayout = (TabLayout) findViewById(R.id.tabLyout);
        viewPager = (ViewPager) findViewById(R.id.pager);
        okText = (TextView) findViewById(R.id.textSOk);
        okText.setOnClickListener(this);
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setOnTabSelectedListener(this);
        tabLayout.setupWithViewPager(viewPager);

        // The pager gets one page per tab, two here, and each tab then gets its own icon.
        final StickerPagerAdapter adapter = new StickerPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            switch (i) {
                case 0:
                    tabLayout.getTabAt(i).setIcon(R.drawable.emoji1f001);
                    break;
                case 1:
                    tabLayout.getTabAt(i).setIcon(R.drawable.emoji3f002);
                    break;
            }
        }

        // Tapping the space around the stickers ends editing of the current one.
        stickerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editListener.onAction();
            }
        });
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        addStickerButton.setOnClickListener(this);

        // onLayoutReady has an empty body; the list setup happens in setupStickerList.
        onLayoutReady();
        setupStickerList();
    }

    /**
     * Builds the list shown in imageList: one type-2 item per selected image, copying its path and
     * data, then a type-1 padding item at each end. With three images that gives five items, and
     * adapter position p shows image p - 1.
     */
    private void loadStickerItems () {
        for( int i = 0; i < app.getSelectedImages().size() ; i++) {
            ImageItem item = new ImageItem();
            item.imagePath = app.getSelectedImages().get(i).imagePath;
            item.imageData = app.getSelectedImages().get(i).imageData;
            item.setType(2);
            stickerItems.add(item);
        }
        // the same padding item is placed at both ends of the list
        ImageItem edgeItem = new ImageItem();
        edgeItem.setType(1);
        stickerItems.add(0, edgeItem);
        stickerItems.add(edgeItem);
    }
    /**
     * Switches the displayed image to the cell nearest the centre. item is the rounded scroll
     * position plus one for the leading padding item, e.g. scrollOffset 0 gives position 1, the
     * first image.
     */
    private void showStickerItem() {
        float offset = (this.scrollOffset + this.sideOffset) - this.startOffset;
        int item = Math.round(offset / this.itemWidth) + 1;
        // All of this runs before currentPage changes, so each capture below still shows the
        // outgoing page and saveBitmapToCache names the file after it.
        editListener.onAction();
        // Save and Hide Last Sticker
        for (int i = 0; i < stickerInfos.size(); i++) {
            if(stickerInfos.get(i).getPage() == currentPage - 1) {
                if(stickerInfos.get(i).isPending()) {
                    saveMainImage();
                    Log.i("jj", "onActivityResult: "+ (currentPage - 1));
                    stickerInfos.get(i).setPending(false);
                }
            }
        }

        // Show New Sticker
       stickerAdapter.setSelectedPosition(item);
        currentPage = item;
        // The frame and the image view are sized to the bitmap's pixel dimensions, so a later
        // capture of mainImageFrame has the image's own size.
        Bitmap bitmap = BitmapFactory.decodeFile(stickerItems.get(item).imagePath);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        layoutParams.width = bitmap.getWidth();
        layoutParams.height = bitmap.getHeight();
        mainImageFrame.setLayoutParams(layoutParams);
        stickerImage.setLayoutParams(params1);
        Log.i("jj", "setDateValue: w: " + bitmap.getWidth() + " h: " + bitmap.getHeight());
        Log.i("jj", "setDateValue: fw: " + mainImageFrame.getWidth() + " fh: " + mainImageFrame.getHeight());
        stickerImage.setImageBitmap(bitmap);
        stickerImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // Stickers of other pages are made invisible rather than removed, so they keep their place
        // and reappear when their page is selected again.
        if (stickerInfos.size() != 0) {
            for (int i = 0; i < stickerInfos.size(); i++) {
                if (currentPage - 1 == stickerInfos.get(i).getPage())
                    stickerInfos.get(i).getView().setVisibility(View.VISIBLE);
                else
                    stickerInfos.get(i).getView().setVisibility(View.INVISIBLE);
            }
        }
    }

    private void onLayoutReady () {

    }

    /**
     * Captures the current image with its visible stickers, trims fully transparent edges and
     * saves the result for page currentPage - 1. If the capture has no visible pixel the crop
     * returns null, compress then throws inside saveBitmapToCache's try, and the file is deleted.
     */
    private void saveMainImage () {
        stickerBitmap = captureView(mainImageFrame);
        stickerBitmap = cropTransparentBorder(stickerBitmap);
        saveBitmapToCache(stickerBitmap);
    }
    /**
     * Sets tempDir; called from onCreate, so it is non-null for the done step, and again before
     * every save.
     */
    private void createTempDir () {
        // FileUtils.outputDirectory is the output root; the hidden .StickerTemp folder is made under it.
        if (!FileUtils.outputDirectory.exists()) {
            FileUtils.outputDirectory.mkdirs();
        }
        tempDir = new File(FileUtils.outputDirectory, ".StickerTemp");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
    }

    /**
     * Finds the smallest rectangle holding every pixel with non-zero alpha by reading each pixel
     * once, then copies that region. E.g. a 100x80 bitmap whose visible pixels span x 10–89 and y
     * 5–74 yields an 80x70 bitmap from (10, 5). With no visible pixel maxx stays -1 and minx stays
     * width, so null is returned.
     */
    Bitmap cropTransparentBorder (Bitmap srcBitmap) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();

        int minx = width, miny = height;
        int maxx = -1, maxy = -1;

        for (int y = 0; y < srcBitmap.getHeight(); y++) {
            for (int x = 0; x < srcBitmap.getWidth(); x++) {
                //Pixel with non-zero alpha channel
                if (((srcBitmap.getPixel(x, y) >> 24) & 0xff) > 0) {
                    if (x < minx) {
                        minx = x;
                    }
                    if (x > maxx) {
                        maxx = x;
                    }
                    if (y < miny) {
                        miny = y;
                    }
                    if (y > maxy) {
                        maxy = y;
                    }
                }
            }
        }

        //Check for empty Bitmap.
        if ((maxx < minx) || (maxy < miny)) {
            return null;
        }

        //Create a cropped copy at the found boundaries.
        return Bitmap.createBitmap(srcBitmap, minx, miny,  maxx - minx + 1, maxy - miny + 1);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Two deferred steps: after 300 ms the centred image is shown, and on the list's first
     * pre-draw pass its sizes are measured and the horizontal layout, scroll listener and adapter
     * are set up.
     */
    public void setupStickerList() {
        if (imageList != null) {
            imageList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showStickerItem();
                }
            }, 300L);
        }

        imageList.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so the measuring and setup run only on the first pre-draw.
                imageList.getViewTreeObserver().removeOnPreDrawListener(this);
                listWidth = imageList.getMeasuredWidth();
                itemWidth = getResources().getDimension(R.dimen.item_dob_width);
                // Inset that centres one cell: a list 1080 pixels wide with itemWidth 200 gives
                // (1080 - 200) / 2 = 440. The adapter receives it, and startOffset is made equal
                // so offsets reduce to scrollOffset.
                sideOffset = (((float) listWidth) - itemWidth) / 2.0f;
                startOffset = sideOffset;
                scrollOffset = 0;
                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                imageList.setLayoutManager(layoutManager);
                imageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        synchronized (this) {
                            // Snapping waits for the scroll to come to rest, so a fling is not cut
                            // short.
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                snapToNearestItem(recyclerView);
                            }
                        }
                    }

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // dx is the change since the last callback, so summing it gives the
                        // absolute horizontal position, e.g. +120 then -20 gives 100.
                        scrollOffset = scrollOffset + dx;
                    }
                });
                loadStickerItems();
                stickerAdapter = new ImageSelectAdapter(StickerImageActivity.this, stickerItems, (int) sideOffset);
                imageList.setAdapter(stickerAdapter);
                editListener.onAction();
                // Position 1 is the first image, right after the leading padding item.
                stickerAdapter.setSelectedPosition(1);
                if (stickerInfos.size() != 0) {
                    for (int i = 0; i < stickerInfos.size(); i++) {
                        if (currentPage - 1 == stickerInfos.get(i).getPage())
                            stickerInfos.get(i).getView().setVisibility(View.VISIBLE);
                        else
                            stickerInfos.get(i).getView().setVisibility(View.INVISIBLE);
                    }
                }
                // Returning true lets this first frame draw.
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // An open sticker sheet is closed first; a second back press then leaves the screen.
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.icBack:
                finish();
                break;
            // Saves any pending stickers on the page still on screen, then hands the saved page
            // files back to the app.
            case R.id.icDone:
                editListener.onAction();
                for (int i = 0; i < stickerInfos.size(); i++) {

                    if(stickerInfos.get(i).getPage() == currentPage - 1) {
                        if(stickerInfos.get(i).isPending()) {
                            saveMainImage();
                            Log.i("jj", "onActivityResult: "+currentPage);
                            stickerInfos.get(i).setPending(false);
                        }
                    }
                }
                // listFiles returns null if the folder cannot be listed, which the else branch
                // reports.
                File[] fileNames = tempDir.listFiles();

                if (fileNames != null) {
                    for (int i = fileNames.length - 1; i >= 0; i--) {
                        String path_name = fileNames[i].toString();
                        File f = new File(path_name);
                        // Files of 1 KB or less are skipped as unusable captures, and files this
                        // screen did not save as left over.
                        if (f.length() > 1024 && savedPages.contains(f.getAbsolutePath())) {
                            if (f.toString().contains(".jpg") ||
                                    f.toString().contains(".png") ||
                                    f.toString().contains(".jpeg")) {
                                String s = f.getName();
                                // Keeps only the digits of the name, so image_2.jpg gives "2" and
                                // selected image 2 is replaced by its stickered copy.
                                String intValue = s.replaceAll("\\D+","");
                                ImageItem item = new ImageItem();
                                item.setImagePath(path_name);
                                app.setSelectedImage(Integer.parseInt(intValue), item);
                            }

                        } else {
                            Log.i("Invalid Image", "Delete Image");
                        }
                        System.out.println(path_name);
                    }
                } else {
                    System.out.println("Empty Folder");
                }
                // Tells the caller the selected images may have changed.
                setResult(Activity.RESULT_OK);
                finish();
                break;
            // The ok button ends sticker editing and closes the picker sheet.
            case R.id.textSOk:
                editListener.onAction();
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

                break;
            case R.id.ivAddSticker:
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);

                break;
        }

    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_image);
        // tempDir is set here so the done step can list it even when nothing was saved; app is
        // fetched before the list, which reads the selected images, is built.
        createTempDir();
        app = MyApplication.getInstance();
        initViews();
        setListeners();
    }
}
