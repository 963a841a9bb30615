/*
 * Shows the shared list of selected images as a 4-column grid in a sliding panel, with one large
 * preview that the user can zoom, rotate or duplicate. Zoom and rotation change only the view; the
 * edited flag records that something changed. Before the preview switches to another thumbnail,
 * and when Done is pressed, the frame is drawn to a bitmap, trimmed of transparent edges and saved
 * as a JPEG in the cache, and that file replaces the image at currentPosition in the list. app,
 * previewImage and currentPosition are static so that refreshPreview works without an instance.
 * onCreate must call ensureCacheDir, initViews and setClickListeners in that order, because the
 * listeners use views found in initViews.
 */
package photovideo.mixer.photovideomakerwithmusic.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.hiteshsondhi88.libffmpeg.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.adapter.EditImageAdapter;
import photovideo.mixer.photovideomakerwithmusic.model.ImageItem;
import photovideo.mixer.photovideomakerwithmusic.listener.ActionCallback;
import photovideo.mixer.photovideomakerwithmusic.listener.ZoomTouchListener;
import photovideo.mixer.photovideomakerwithmusic.helper.MyApplication;
import photovideo.mixer.photovideomakerwithmusic.view.ExpandIconView;
import photovideo.mixer.photovideomakerwithmusic.view.VerticalSlidingPanel;

public class ClipEditActivity extends AppCompatActivity implements View.OnClickListener, VerticalSlidingPanel.PanelSlideListener {

	/**
	 * Static so refreshPreview can use it; it is only assigned in initViews, so refreshPreview
	 * needs an instance to have been created first.
	 */
	private static MyApplication app;
	private ImageView backButton;
	private ImageView doneButton;
	private VerticalSlidingPanel slidingPanel;
	private View homePanel;
    private RecyclerView imagesList;
	private EditImageAdapter imagesAdapter;
	private TextView countText;
	private ExpandIconView dragArrow;
	private FrameLayout imageFrame;
	/**
	 * Static for refreshPreview; onDestroy clears it only when it belongs to the instance being
	 * destroyed.
	 */
	private static ImageView previewImage;
    private Bitmap croppedBitmap;
	/**
	 * Set in onPause, so onResume refreshes only when returning to the screen, not on its first
	 * start.
	 */
	private boolean paused = false;
 	private LinearLayout zoomLayout, copyLayout,rotateLeftLayout,rotateRightLayout;
	/**
	 * Static so refreshPreview() can reach it; index into app.getSelectedImages() of the image shown
	 * in the preview, which is the first one when the screen opens.
	 */
	private static int currentPosition = 0;
	private File cacheDir;
	/**
	 * edited is set by every tool click and tells the thumbnail click and Done to capture and save
	 * the frame; zoomEnabled true means the next zoom click attaches the touch listener, false
	 * means zoom is on and the next click removes it.
	 */
	private boolean edited = false, zoomEnabled = true;
	private ImageView zoomIcon, copyIcon,rotateLeftIcon,rotateRightIcon;
	private TextView  zoomLabel, copyLabel, rotateLeftLabel,rotateRightLabel;
	/**
	 * Set by saveToCache and read right after it by callers to build the replacement ImageItem.
	 */
	private String savedImagePath;


	/**
	 * Renders the view at its current laid-out size, children and their rotation included, into an
	 * ARGB_8888 bitmap that keeps the alpha channel trimBitmap scans; a view with zero width or
	 * height makes createBitmap throw.
	 */
	private Bitmap viewToBitmap(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * Creates the parent folders and target file, then copies the whole source in one channel
	 * transfer from position 0 for in.size() bytes; FileOutputStream without append replaces any
	 * old content, and the finally block closes whichever channels were opened.
	 */
	public static void copyFile(File inputFile, File outputFile) throws IOException {
		FileChannel in = null;
		FileChannel out = null;
		if(!outputFile.getParentFile().exists())
			outputFile.getParentFile().mkdirs();
		if (!outputFile.exists())
			outputFile.createNewFile();
		try {
			in = new FileInputStream(inputFile).getChannel();
			out = new FileOutputStream(outputFile).getChannel();
			out.transferFrom(in, 0, in.size());
		} finally {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 to image_<currentPosition>.jpg in the cache folder
	 * and records its path in savedImagePath; when the write fails, savedImagePath keeps the
	 * slot's own path, so the slot is not pointed at an empty or missing file.
	 */
	private void saveToCache(Bitmap bit) {
		Log.v("TAG", "saveImageInCache is called");
		ensureCacheDir();
		String cacheName = "image_" + currentPosition;
		String fileName = cacheName + ".jpg";
		// The slot file is deleted first, so each save replaces the old one. Example:
		// currentPosition 2 always writes image_2.jpg.
		if ((new File(cacheDir, fileName)).exists()) {
			(new File(cacheDir, fileName)).delete();
		}
		File cacheFile = new File(cacheDir, fileName);
		// fileUri is only used in the log line below.
		String fileUri = "file://" + cacheDir.getAbsolutePath() + "/" + fileName;
		String filePath = cacheDir.getAbsolutePath() + "/" + fileName;
		// Assigned before the write, so a successful save leaves it at the new file and only the
		// catch changes it.
		savedImagePath = filePath;
		Log.d("cache uri=", fileUri + " uri2" + filePath);
			try (OutputStream fOut = new FileOutputStream(cacheFile)) {
				// A null bitmap (trimBitmap on a fully transparent frame) throws here; the catch
				// below takes it.
				bit.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();

				// Registers the new file with the media store as image/jpeg.
				MediaScannerConnection.scanFile(this, new String[]{savedImagePath}, new String[]{"image/jpeg"}, null);
			} catch (Exception e) {
				e.printStackTrace();
				savedImagePath = app.getSelectedImages().get(currentPosition).imagePath;
			}
	}

	/**
	 * Clears the image and rotation, then decodes the current slot's file again. Example: with 5
	 * images and index 4 shown, removing one leaves size 4 and the preview moves to index 3. An
	 * empty list gives index -1 and get throws.
	 */
	public static void refreshPreview() {
		previewImage.setImageResource(0);
		previewImage.setRotation(0);
		// Removing the last image while it is shown moves the preview to the new last one.
		currentPosition = Math.min(currentPosition, app.getSelectedImages().size() - 1);
		ImageItem ii = app.getSelectedImages().get(currentPosition);
		Bitmap b = BitmapFactory.decodeFile(ii.imagePath);

		previewImage.setImageBitmap(b);
	}

	/**
	 * Makes sure FileUtils.outputDirectory and its ".ImageCreator" subfolder exist and points cacheDir at the subfolder;
	 * it must run before any cache path is built.
	 */
	private void ensureCacheDir() {
		if (!FileUtils.outputDirectory.exists()) {
			FileUtils.outputDirectory.mkdirs();
		}
		cacheDir = new File(FileUtils.outputDirectory, ".ImageCreator");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * Wires the views. The collapsed panel is a quarter of the display height (1920 px gives 480).
	 * The preview starts on the first image through Glide, so the list must not be empty.
	 */
	private void initViews() {
		app = MyApplication.getInstance();
		backButton = (ImageView) findViewById(R.id.icBack);
		doneButton = (ImageView) findViewById(R.id.icDone);
		slidingPanel = (VerticalSlidingPanel) findViewById(R.id.edit_panel);
		int panelSize = (getWindowManager().getDefaultDisplay().getHeight()) / 4;
		slidingPanel.setPanelHeight(panelSize);
		slidingPanel.setEnableDragViewTouchEvents(true);
		slidingPanel.setDragView(findViewById(R.id.settings_pane_header));
		slidingPanel.setPanelSlideListener(this);
		homePanel = findViewById(R.id.default_home_screen_panel_edit);
		dragArrow = (ExpandIconView) findViewById(R.id.settings_drag_arrow_edit);
		countText = (TextView) findViewById(R.id.textCount);
		countText.setText(String.valueOf(app.getSelectedImages().size()));
		imagesAdapter = new EditImageAdapter(ClipEditActivity.this, "clipedit");
		imagesList = (RecyclerView) findViewById(R.id.rvImagesList);
		imagesList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
		imagesList.setItemAnimator(new DefaultItemAnimator());
		imagesList.setAdapter(imagesAdapter);
        imageFrame = (FrameLayout) findViewById(R.id.frmImage1);

		previewImage = (ImageView) findViewById(R.id.ivAllImages);
		zoomLayout = (LinearLayout) findViewById(R.id.llZoom);
		copyLayout = (LinearLayout) findViewById(R.id.llCopy);
		rotateLeftLayout = (LinearLayout) findViewById(R.id.llRotateLeft);
		rotateRightLayout = (LinearLayout) findViewById(R.id.llRotateRight);

		zoomIcon = (ImageView) findViewById(R.id.ivZoom);
		copyIcon = (ImageView) findViewById(R.id.ivCopy);
		rotateLeftIcon = (ImageView) findViewById(R.id.ivRLeft);
		rotateRightIcon = (ImageView) findViewById(R.id.ivRRight);
		zoomLabel = (TextView) findViewById(R.id.tZoom);
		copyLabel = (TextView) findViewById(R.id.tCopy);
		rotateLeftLabel = (TextView) findViewById(R.id.tRLeft);
		rotateRightLabel = (TextView) findViewById(R.id.tRRight);


		updateControlColors();
		// The static index may still hold a previous instance's value, so it is reset to match the
		// first image loaded below.
		currentPosition = 0;
		Glide.with(ClipEditActivity.this).load(app.getSelectedImages().get(0).imagePath).into(previewImage);
		// Order matters here: the pending edit is saved while currentPosition still names the old
		// slot, because saveToCache names the file after it and setSelectedImage replaces that
		// index. Only after that is currentPosition moved to the new position.
		imagesAdapter.setOnImageClickListener(new EditImageAdapter.OnImageClickListener() {

			@Override
			public void onImageClick(View view, ImageItem item, final int position) {
				imagesAdapter.setSelectedPosition(position);
				if (edited) {
					saveEdited();
					ImageItem ii = new ImageItem();
					ii.setImagePath(savedImagePath);
					app.setSelectedImage(currentPosition, ii);
					Log.i("jj", "onActivityResult: " + currentPosition + " " + ii.imagePath);
					imagesAdapter.notifyDataSetChanged();
					edited = false;

				}
				// Resets the preview for the new image: no rotation, no zoom listener,
				// match-parent size, and zoomEnabled so the next zoom click turns zoom on.
				previewImage.setImageResource(0);
				previewImage.setRotation(0);
				Bitmap b = BitmapFactory.decodeFile(item.imagePath);
				previewImage.setImageBitmap(b);
                updateControlColors();
				previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				previewImage.setScaleType(ImageView.ScaleType.MATRIX);
				previewImage.setOnTouchListener(null);
				Log.i("jj", "last pos: " + currentPosition);
				currentPosition = position;
				zoomEnabled = true;
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				previewImage.setLayoutParams(layoutParams);
				imagesAdapter.notifyDataSetChanged();

			}
		});

	}

	/**
	 * Paints all four tools white; callers then paint the active tool in the accent colour, so at
	 * most one stays highlighted.
	 */
	private void updateControlColors() {
		zoomIcon.setColorFilter(getResources().getColor(R.color.white));
		copyIcon.setColorFilter(getResources().getColor(R.color.white));
		rotateLeftIcon.setColorFilter(getResources().getColor(R.color.white));
		rotateRightIcon.setColorFilter(getResources().getColor(R.color.white));
		zoomLabel.setTextColor(getResources().getColor(R.color.white));
		copyLabel.setTextColor(getResources().getColor(R.color.white));
		rotateLeftLabel.setTextColor(getResources().getColor(R.color.white));
		rotateRightLabel.setTextColor(getResources().getColor(R.color.white));
	}

	private void setClickListeners() {
		backButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		zoomLayout.setOnClickListener(this);
		copyLayout.setOnClickListener(this);
		rotateLeftLayout.setOnClickListener(this);
		rotateRightLayout.setOnClickListener(this);
	}

	/**
	 * Captures imageFrame rather than the bitmap so that the view's rotation and zoom appear in
	 * the saved file; the result path ends up in savedImagePath.
	 */
	private void saveEdited() {
		croppedBitmap = trimBitmap(viewToBitmap(imageFrame));
		saveToCache(croppedBitmap);
	}

	/**
	 * The first back press collapses an expanded panel; only a collapsed panel lets the screen
	 * close.
	 */
	@Override
	public void onBackPressed() {
		if (slidingPanel.isExpanded()) {
			slidingPanel.collapsePanel();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Closes without setting a result, so the caller gets the default RESULT_CANCELED and
			// unsaved edits are dropped.
			case R.id.icBack:
				finish();
				break;
			// Saves any pending edit into the current slot before returning RESULT_OK.
			case R.id.icDone:
				if (edited) {
					saveEdited();
					ImageItem ii = new ImageItem();
					ii.setImagePath(savedImagePath);
					app.setSelectedImage(currentPosition, ii);
					imagesAdapter.notifyDataSetChanged();
					edited = false;
				}
				setResult(RESULT_OK);
				finish();
				break;

			// Toggles the pinch-zoom listener and the highlight; edited is set even when zoom is
			// turned off.
			case R.id.llZoom:
				edited = true;
				if (zoomEnabled) {
					previewImage.setOnTouchListener(new ZoomTouchListener(zoomCallback));
					zoomEnabled = false;
					updateControlColors();
					zoomIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
					zoomLabel.setTextColor(getResources().getColor(R.color.colorAccent));
				} else {
					previewImage.setOnTouchListener(null);
					zoomEnabled = true;
					updateControlColors();
					zoomIcon.setColorFilter(getResources().getColor(R.color.white));
					zoomLabel.setTextColor(getResources().getColor(R.color.white));
				}


				break;
			// Duplicates the shown image's file, named after the list size before the append,
			// which is the index the copy will take. Example: 3 images gives image_3.jpg at index
			// 3.
			case R.id.llCopy:
				edited = true;
				previewImage.setOnTouchListener(null);
				ensureCacheDir();
				String cacheName = "image_" + app.getSelectedImages().size();
				String fileName = cacheName + ".jpg";

				File file = new File(cacheDir, fileName);
				try {
					copyFile(new File(app.getSelectedImages().get(currentPosition).imagePath), file);
				} catch (IOException e) {
					e.printStackTrace();
					// A failed copy appends nothing.
					break;
				}
				ImageItem ii = new ImageItem();
				ii.imagePath = file.getAbsolutePath();
				app.addSelectedImage(ii);
				countText.setText(String.valueOf(app.getSelectedImages().size()));
				imagesAdapter.notifyDataSetChanged();
				updateControlColors();
				copyIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
				copyLabel.setTextColor(getResources().getColor(R.color.colorAccent));
				break;
			case R.id.llRotateLeft:
				edited=true;
				previewImage.setOnTouchListener(null);
				// Rotation changes only the view; it reaches the file only when the frame is
				// captured on save. A positive angle turns clockwise, so left is negative.
				previewImage.setRotation(previewImage.getRotation()-90);
				updateControlColors();
						rotateLeftIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
						rotateLeftLabel.setTextColor(getResources().getColor(R.color.colorAccent));
				break;

			case R.id.llRotateRight:
				edited=true;
				previewImage.setOnTouchListener(null);
				// A positive angle turns clockwise, so right adds 90.
				previewImage.setRotation(previewImage.getRotation()+90);
				updateControlColors();
						rotateRightIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
						rotateRightLabel.setTextColor(getResources().getColor(R.color.colorAccent));
				break;
			default:
				break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_edit);
		ensureCacheDir();
		initViews();
		setClickListeners();

	}

	// Crops the bitmap to the bounds of its non-transparent pixels; null if there are none.
	Bitmap trimBitmap(Bitmap bmp) {
		int imgHeight = bmp.getHeight();
		int imgWidth = bmp.getWidth();
		int smallX = imgWidth, bigX = -1, smallY = imgHeight, bigY = -1;
		for (int y = 0; y < imgHeight; y++) {
			for (int x = 0; x < imgWidth; x++) {
				// Alpha is the top byte of the ARGB int; the mask removes the sign extension left
				// by the arithmetic shift.
				if (((bmp.getPixel(x, y) >> 24) & 0xff) > 0) {
					smallX = x < smallX ? x : smallX;
					bigX = x > bigX ? x : bigX;
					smallY = y < smallY ? y : smallY;
					bigY = y > bigY ? y : bigY;
				}
			}
		}
		// No visible pixel leaves bigX at -1, below smallX.
		if (bigX < smallX || bigY < smallY) {
			return null;
		}
		// The bounds are inclusive, hence the +1 on the width and height.
		return Bitmap.createBitmap(bmp, smallX, smallY, bigX - smallX + 1, bigY - smallY + 1);
	}

	@Override
	public void onPanelAnchored(View arg0) {
	}

	/**
	 * Collapsed shows the home panel again and tells the adapter to stop showing every thumbnail.
	 */
	@Override
	public void onPanelCollapsed(View arg0) {
		if (null != homePanel) homePanel.setVisibility(View.VISIBLE);
		imagesAdapter.showAll = false;
		imagesAdapter.notifyDataSetChanged();
	}

	/**
	 * Expanded hides the home panel and lets the adapter show every thumbnail.
	 */
	@Override
	public void onPanelExpanded(View arg0) {
		if (null != homePanel) homePanel.setVisibility(View.GONE);
		imagesAdapter.showAll = true;
		imagesAdapter.notifyDataSetChanged();
	}

	public void onPanelShown(View arg0) {
	}

	@Override
	public void onPanelSlide(View arg0, float slideOffset) {
		// The arrow follows the slide fraction; the home panel is visible at offsets of 0.005 and
		// above and hidden below that.
		if(null!=dragArrow)dragArrow.setFraction(slideOffset, false);
		if (slideOffset >= 0.005f) {
			if (null != homePanel && homePanel.getVisibility() != View.VISIBLE)
				homePanel.setVisibility(View.VISIBLE);
		} else {
			if (null != homePanel && homePanel.getVisibility() == View.VISIBLE) {
				homePanel.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static view must not keep this screen alive once it is gone.
		if (previewImage != null && previewImage.getContext() == this) {
			previewImage = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	/**
	 * After returning from another screen, the count and grid are read again from the shared list,
	 * which may have changed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (paused) {
			paused = false;
				countText.setText(String.valueOf(app.getSelectedImages().size()));

			imagesAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * Given to ZoomTouchListener when zoom is turned on; onAction does nothing here.
	 */
	ActionCallback zoomCallback = new ActionCallback() {
		@Override
		public void onAction() {
		}
	};


}
