/*
 * Shows the images held by MyApplication as a horizontal thumbnail strip above a large preview,
 * and lets the user lay text stickers over the preview. The strip is padded by a placeholder item
 * at each end, and its scroll position is tracked by hand in scrollOffset. Whenever scrolling
 * stops, the strip is snapped to a whole item step, and the item at that step plus one is
 * highlighted and decoded into the preview. Typed text is drawn by a dialog's TextView, captured
 * to a bitmap, cropped to its visible pixels and wrapped in an EditableView added to a
 * FrameLayout. selectedSticker, shared by the dialog, focus and tap handlers, tracks which sticker
 * is put in or taken out of edit mode.
 */
package photovideo.mixer.photovideomakerwithmusic.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Random;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.adapter.ImageSelectAdapter;
import photovideo.mixer.photovideomakerwithmusic.adapter.TabPagerAdapter;
import photovideo.mixer.photovideomakerwithmusic.helper.MyApplication;
import photovideo.mixer.photovideomakerwithmusic.listener.ActionCallback;
import photovideo.mixer.photovideomakerwithmusic.model.ImageItem;
import photovideo.mixer.photovideomakerwithmusic.view.EditableView;

public class TextImageActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {
    /**
     * Pixels the strip has scrolled from its start, summed from the dx of each onScrolled call and
     * reset to 0 on first layout. Snapping and preview selection read position from this sum
     * instead of from the layout manager.
     */
    public int scrollOffset;
    private ImageView backIcon,doneIcon,previewImage, addTextIcon;
    private MyApplication application;
    private RecyclerView thumbRecycler;
    private ImageSelectAdapter thumbAdapter;
    /**
     * Set once the strip is measured. itemWidth is the item_dob_width dimension, and centerOffset
     * is the gap that centres one item: a 1080 px strip with 200 px items gives (1080 - 200) / 2 =
     * 440. leftOffset is set equal to centerOffset, so the two cancel in the position formulas.
     */
    public float itemWidth,leftOffset,centerOffset;
    private TextView settingText,doneText;
    public int recyclerWidth;
    private FrameLayout stickerContainer;
    private BottomSheetBehavior<View> bottomSheet;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Sticker last put in edit mode. It is null until the first sticker is made, which
     * dismissListener checks for.
     */
    private EditableView selectedSticker;
    /**
     * Strip items: one placeholder, a copy of each selected image, then the same placeholder. So n
     * images give n + 2 items, with the real images at indices 1 to n.
     */
    private ArrayList<ImageItem> thumbItems = new ArrayList<>();
    /**
     * Stickers in the order they were added; onMoveToTop moves one to the end of this list.
     */
    private ArrayList<View> stickerViews = new ArrayList<>();
    /**
     * Ids given to stickers, searched by onDelete to find the matching view inside
     * stickerContainer.
     */
    private ArrayList<Integer> stickerIds = new ArrayList<>();
    private Canvas viewCanvas;
    /**
     * Hold the last bitmap made by captureView and the last finished sticker bitmap.
     */
    private Bitmap viewBitmap,stickerBitmap;
    private int stickerId;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_image);
        // Singleton whose selected images fill the strip in loadThumbItems.
        application = MyApplication.getInstance();
        initViews();

    }

    private void initViews() {
        backIcon = (ImageView) findViewById(R.id.icBack);
        backIcon.setOnClickListener(this);
        doneIcon = (ImageView) findViewById(R.id.icDone);
        doneIcon.setOnClickListener(this);
        stickerContainer=(FrameLayout)findViewById(R.id.frmMainText);
        previewImage = (ImageView) findViewById(R.id.ivText);
        thumbRecycler = (RecyclerView) findViewById(R.id.rv_tasks_date);
        settingText = (TextView) findViewById(R.id.textSetting);
        settingText.setOnClickListener(this);
        addTextIcon=(ImageView)findViewById(R.id.ivAddText);
        addTextIcon.setOnClickListener(this);

        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_text));
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                switch (newState) {
                    // Any drag is turned back to collapsed, so the user cannot drag the sheet. It
                    // opens only from the settings text and is hidden by back.
                    case BottomSheetBehavior.STATE_DRAGGING:
                        TextImageActivity.this.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        break;
                }
            }
        });
        // A sheet that starts collapsed is hidden, so nothing shows until the settings text is
        // tapped.
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }

        tabLayout=(TabLayout)findViewById(R.id.tabLyoutText);
        viewPager=(ViewPager)findViewById(R.id.pagerText);
        doneText = (TextView) findViewById(R.id.textSetDone);
        doneText.setOnClickListener(this);

        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Tab selection moves the pager to the same index in onTabSelected.
        tabLayout.setOnTabSelectedListener(this);

        tabLayout.setupWithViewPager(viewPager);

        TabPagerAdapter adapter=new TabPagerAdapter(getSupportFragmentManager(),tabLayout.getTabCount());

        viewPager.setAdapter(adapter);

        // Icons are assigned by tab index to the first three tabs only.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            switch(i) {
                case 0:
                    tabLayout.getTabAt(i).setIcon(R.drawable.ic_color);
                    break;
                case 1:
                    tabLayout.getTabAt(i).setIcon(R.drawable.ic_fontstyle);
                    break;
                case 2:
                    tabLayout.getTabAt(i).setIcon(R.mipmap.ic_launcher);
                    break;
            }
        }

        // Tapping the container itself, outside any sticker, takes the current sticker out of edit
        // mode.
        stickerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissListener.onAction();
            }
        });

        setupRecycler();
    }
    /**
     * Shared by the container tap and the sticker focus listener. It only clears edit mode and
     * leaves selectedSticker pointing at the same view.
     */
    ActionCallback dismissListener = new ActionCallback() {
        @Override
        public void onAction() {
            if (selectedSticker != null)
                selectedSticker.setInEdit(false);

        }
    };
    /**
     * Each copy takes the image's path and type and then has setType(2) called on it, while the
     * padding placeholder gets setType(1). The list is appended to without being cleared;
     * setupRecycler calls this from a pre-draw listener that removes itself on first run.
     */
    private void loadThumbItems() {
        for (int i = 0; i < application.getSelectedImages().size(); i++) {
            ImageItem item = new ImageItem();
            item.imagePath = application.getSelectedImages().get(i).imagePath;
            item.type = application.getSelectedImages().get(i).type;
            item.setType(2);
            thumbItems.add(item);
        }
        // the same placeholder item pads both ends of the list
        ImageItem item = new ImageItem();
        item.setType(1);
        thumbItems.add(0, item);
        thumbItems.add(item);
    }

    /**
     * Schedules two preview refreshes, and on the strip's first pre-draw measures it and attaches
     * the layout manager, scroll listener and adapter. The delayed tasks use thumbAdapter, which
     * exists only after that pre-draw has run.
     */
    public void setupRecycler() {

        if (thumbRecycler != null) {
            // At 300 ms scrollOffset is still 0, so showCurrentPreview selects index round(0 /
            // itemWidth) + 1 = 1, the first real image.
            thumbRecycler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    showCurrentPreview();
                }
            }, 300);
            // After five seconds the strip animates towards its last item. The preview refresh
            // runs at once, from the offset before the animation moves; the snap when scrolling
            // goes idle refreshes it again.
            thumbRecycler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    thumbRecycler.smoothScrollToPosition(thumbAdapter.getItemCount() - 1);
                    showCurrentPreview();
                }
            }, 5000);
        }
        thumbRecycler.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener makes this block run once; by pre-draw the strip has a
                // measured width.
                thumbRecycler.getViewTreeObserver().removeOnPreDrawListener(this);

                recyclerWidth = thumbRecycler.getMeasuredWidth();
                itemWidth = getResources().getDimension(R.dimen.item_dob_width);
                centerOffset = (recyclerWidth - itemWidth) / 2;
                leftOffset = centerOffset;
                scrollOffset = 0;

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                thumbRecycler.setLayoutManager(linearLayoutManager);
                thumbRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        synchronized (this) {
                            // Each time a drag or fling settles, the strip is snapped to the
                            // nearest step. That may start one more short scroll, which ends in
                            // another idle snap with nothing left to move.
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                snapToNearest(recyclerView);
                            }
                        }
                    }
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Negative dx, from scrolling back, lowers the sum.
                        scrollOffset +=dx;

                    }
                });

                // Items are loaded only now, after leftOffset is known, because the adapter takes
                // leftOffset truncated to an int at construction.
                loadThumbItems();

                thumbAdapter = new ImageSelectAdapter(TextImageActivity.this, thumbItems, (int)leftOffset);

                thumbRecycler.setAdapter(thumbAdapter);
                // The initial selection is position 1, the first real image after the leading
                // placeholder, and the preview is decoded from that item's path.
                thumbAdapter.setSelectedPosition(1);
                previewImage.setImageBitmap(BitmapFactory.decodeFile(thumbItems.get(1).imagePath));
                return true;
            }
        });
    }

    // scrolls so that the item closest to the centre lines up with it
    private void snapToNearest(RecyclerView recyclerView) {
        // With leftOffset equal to centerOffset this is round(scrollOffset / itemWidth): an offset
        // of 450 with 200 px items gives 2.25, so step 2. A small overscroll such as -150 rounds
        // to -1 and is raised to 0. A step of n or more, for n images (n + 2 items), is lowered by
        // one: with 3 images, step 3 becomes 2.
        int pos = Math.round((scrollOffset + centerOffset - leftOffset) / itemWidth);
        if (pos == -1) {
            pos = 0;
        } else if (pos >= recyclerView.getAdapter().getItemCount() - 2) {
            pos--;
        }
        scrollToItem(recyclerView, pos);
    }

    private void scrollToItem(RecyclerView recyclerView, int pos) {
        // Distance from the current offset to step pos times itemWidth: step 2 at offset 450 with
        // 200 px items gives 400 - 450 = -50, a 50 px scroll back. Zero means the strip is already
        // aligned, so no scroll starts. The preview is refreshed from the offset as it stands
        // before the scroll runs.
        float offset = (pos * itemWidth + leftOffset - centerOffset) - scrollOffset;
        if (offset != 0) {
            recyclerView.smoothScrollBy((int) offset, 0);
        }
        showCurrentPreview();
    }

    /**
     * Draws a view into a new ARGB_8888 bitmap, keeping transparency so trimBitmap can find empty
     * margins. A view with no height yet, such as an ImageView not attached to a layout, is
     * measured and laid out at the origin before drawing. Any other view is drawn at its current
     * width and height.
     */
    private Bitmap captureView(View view) {
        if (view.getMeasuredHeight() <= 0) {
            view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            viewBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            viewCanvas = new Canvas(viewBitmap);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(viewCanvas);
            return viewBitmap;
        }
        viewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        viewCanvas = new Canvas(viewBitmap);
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(viewCanvas);
        return viewBitmap;
    }
    private void showCurrentPreview() {
        // The centred item is the scroll step plus one for the leading placeholder: offset 400
        // with 200 px items gives step 2, so index 3. That item is highlighted and its file
        // decoded into the preview on the calling thread.
        int hPos = Math.round((scrollOffset + centerOffset - leftOffset) / itemWidth);
        hPos += 1;
        thumbAdapter.setSelectedPosition(hPos);
        previewImage.setImageBitmap(BitmapFactory.decodeFile(thumbItems.get(hPos).imagePath));
    }
    private void showTextDialog() {
        // OK turns the typed text into a new sticker in edit mode; Cancel or a tap outside closes
        // the dialog with nothing added.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.text_dialog_new);
        // A transparent window background lets only the dialog layout's own content show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);

        final EditText editText = (EditText) dialog.findViewById(R.id.edText);
        TextView cancel = (TextView) dialog.findViewById(R.id.txtCancel);
        final TextView okButton = (TextView) dialog.findViewById(R.id.txtOk);

        final TextView tempText = (TextView) dialog.findViewById(R.id.txtTemp);
        // With caching on, tempText.getDrawingCache below gives a bitmap of the text as drawn.
        tempText.setDrawingCacheEnabled(true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final String inputText = editText.getText().toString();
                // Empty or blank input shows a toast and keeps the dialog open. Only text with
                // something to draw builds a sticker.
                if (!inputText.trim().isEmpty()) {
                    tempText.setText(inputText);
                    // getDimensionPixelSize returns pixels, so the size is given in pixels.
                    tempText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.value_20));
                    tempText.setTextColor(getResources().getColor(R.color.white));
                    tempText.setGravity(editText.getGravity());
                    // This ImageView is never attached to a layout, so captureView measures and
                    // lays it out itself.
                    final ImageView tempImage = new ImageView(TextImageActivity.this);
                    okButton.buildDrawingCache();
                    tempImage.setImageBitmap(tempText.getDrawingCache());
                    stickerBitmap = captureView(tempImage);
                    // trimBitmap returns null when no pixel is opaque; blank text is refused above.
                    stickerBitmap = trimBitmap(stickerBitmap);
                    // Turning caching off releases tempText's cached bitmap once captureView has
                    // drawn it into a new one.
                    tempText.setDrawingCacheEnabled(false);

                    // The sticker reports focus through stickerListener, which clears edit mode on
                    // the current selectedSticker.
                    selectedSticker = new EditableView(TextImageActivity.this, stickerListener);
                    selectedSticker.setBitmap(stickerBitmap);
                    Random random=new Random();
                    stickerId=random.nextInt();
                    Log.e("id",stickerId+"");
                    // stickerId - 2 * stickerId equals -stickerId, so -5 becomes 5. For
                    // Integer.MIN_VALUE the doubling overflows to 0 and the id stays negative.
                    if(stickerId<0)
                    {
                        stickerId=stickerId-(stickerId*2);
                        selectedSticker.setId(stickerId);
                    }
                    else
                    {
                        selectedSticker.setId(stickerId);
                    }
                    // The id list, the container and stickerViews each receive the new sticker.
                    stickerIds.add(stickerId);
                    stickerContainer.addView(selectedSticker);
                    stickerViews.add(selectedSticker);

                    selectedSticker.setInEdit(true);

                    // selectedSticker already points at the new sticker, so this switches only
                    // that sticker off and back on and leaves the previous one untouched.
                    selectSticker(selectedSticker);
                    // onDelete matches stickerIds against this static field, set here to the new
                    // sticker's view id.
                    EditableView.viewId=selectedSticker.getViewId();
                    selectedSticker.setOperationListener(new EditableView.OperationListener() {
                        @Override
                        public void onDelete() {
                            Log.e("delete",EditableView.viewId+"");
                            View view;
                            // The sticker removed is the one whose id equals EditableView.viewId;
                            // if none matches, the current selectedSticker is removed. Ids of
                            // removed stickers stay in stickerIds, and findViewById then returns
                            // null for them, which fails the instanceof check.
                            for(int i=0;i<stickerIds.size();i++)
                            {
                                view=stickerContainer.findViewById(stickerIds.get(i));
                                if(stickerIds.get(i)==EditableView.viewId)
                                {
                                    if(view instanceof EditableView)
                                    {
                                        selectedSticker=(EditableView)view;
                                    }

                                }
                            }
                            stickerViews.remove(selectedSticker);
                            stickerContainer.removeView(selectedSticker);
                        }

                        @Override
                        public void onSelect(EditableView sticker) {
                            // Edit mode moves from the old selection to the sticker passed in.
                            selectedSticker.setInEdit(false);
                            selectedSticker = sticker;
                            selectedSticker.setInEdit(true);
                        }

                        @Override
                        public void onMoveToTop(EditableView sticker) {
                            // Reorders stickerViews only, and a sticker already last is left in
                            // place. The sticker must be in the list, since indexOf would give -1
                            // and remove(-1) would throw.
                            int position = stickerViews.indexOf(sticker);
                            if (position == stickerViews.size() - 1) {
                                return;
                            }
                            EditableView temp = (EditableView) stickerViews.remove(position);
                            stickerViews.add(stickerViews.size(), temp);
                        }
                    });
                    dialog.dismiss();

                } else {

                    Toast.makeText(TextImageActivity.this, "Please Enter Text...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();

        // After show, the window's current attributes are copied and only the width changed, so
        // the dialog spans the screen width.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(lp);

    }
    /**
     * Runs when a sticker gets focus and hands off to dismissListener.
     */
    EditableView.FocusListener stickerListener = new EditableView.FocusListener() {
        @Override
        public void onFocus() {
            dismissListener.onAction();
        }
    };
    /**
     * Takes edit mode from the current sticker, if any, and gives it to the one passed in.
     */
    private void selectSticker(EditableView sticker) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        selectedSticker = sticker;
        selectedSticker.setInEdit(true);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icBack:
                finish();
                break;
            case R.id.textSetting:
                // The settings text is the only place that expands the bottom sheet.
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            case R.id.ivAddText:
                showTextDialog();
                break;


        }
    }

    @Override
    public void onBackPressed() {
        // Back hides an expanded sheet first; otherwise the default back handling runs.
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.onBackPressed();
        }
    }
    // crops the bitmap to the bounds of its non-transparent pixels, null if there are none
    Bitmap trimBitmap(Bitmap bmp) {
        // Start bounds begin at the far edges and end bounds at -1, so the first visible pixel
        // sets all four. The alpha is the top byte of each ARGB pixel, since >> binds tighter than
        // &. On a 100 x 40 bitmap with visible pixels only in columns 10 to 59 and rows 5 to 29,
        // the crop is 50 x 25 from (10, 5). Every pixel is read with getPixel, so cost grows with
        // width times height.
        int startWidth = bmp.getWidth();
        int startHeight = bmp.getHeight();
        int endWidth = -1;
        int endHeight = -1;
        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                if ((bmp.getPixel(x, y) >> 24 & 0xff) > 0) {
                    if (x < startWidth) {
                        startWidth = x;
                    }
                    if (x > endWidth) {
                        endWidth = x;
                    }
                    if (y < startHeight) {
                        startHeight = y;
                    }
                    if (y > endHeight) {
                        endHeight = y;
                    }
                }
            }
        }

        return (endWidth >= startWidth && endHeight >= startHeight)
                ? Bitmap.createBitmap(bmp, startWidth, startHeight, endWidth - startWidth + 1, endHeight - startHeight + 1)
                : null;
    }
}
