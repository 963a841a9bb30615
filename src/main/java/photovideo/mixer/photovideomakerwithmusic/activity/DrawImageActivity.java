/*
 * Shows the shared selected images as a 4-column grid in a sliding panel with a large preview.
 * Tapping a thumbnail previews it, stores its index in currentPosition and opens
 * SubDrawImageActivity with the image path and index under request code 112. When the screen
 * returns, onResume decodes the slot at currentPosition again, so the preview shows whatever file
 * that slot now holds. app, previewImage and currentPosition are static so that refreshPreview
 * works without an instance. Done returns RESULT_OK, first capturing and saving the frame into the
 * current slot when edited is set.
 */
package photovideo.mixer.photovideomakerwithmusic.activity;

import android.content.Intent;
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
import android.widget.TextView;

import com.github.hiteshsondhi88.libffmpeg.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.adapter.EditImageAdapter;
import photovideo.mixer.photovideomakerwithmusic.model.ImageItem;
import photovideo.mixer.photovideomakerwithmusic.helper.MyApplication;
import photovideo.mixer.photovideomakerwithmusic.view.ExpandIconView;
import photovideo.mixer.photovideomakerwithmusic.view.VerticalSlidingPanel;

public class DrawImageActivity extends AppCompatActivity implements View.OnClickListener, VerticalSlidingPanel.PanelSlideListener {

	/**
	 * Static so refreshPreview can use it; it is only assigned in initViews.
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
	private static ImageView previewImage;
    private Bitmap croppedBitmap;
	/**
	 * Set in onPause, so onResume reloads only when returning, for example from the drawing
	 * screen, and not on the first start.
	 */
	private boolean paused = false;

	/**
	 * Index into the shared list of the image shown; onResume and refreshPreview read it.
	 */
	private static int currentPosition = 0;
	private File cacheDir;
	private boolean edited = false;
	/**
	 * Set by saveToCache and read by the Done branch to build the replacement ImageItem.
	 */
	private String savedImagePath;


	/**
	 * Renders the laid-out view into an ARGB_8888 bitmap that keeps the alpha channel trimBitmap
	 * scans; zero width or height makes createBitmap throw.
	 */
	private Bitmap viewToBitmap(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}


	/**
	 * Writes the bitmap as JPEG at quality 100 to image_<currentPosition>.jpg in the cache folder,
	 * replacing any older file for that slot, and stores the path in savedImagePath before
	 * writing. A failed write is only logged.
	 */
	private void saveToCache(Bitmap bit) {
		Log.v("TAG", "saveImageInCache is called");
		ensureCacheDir();
		String cacheName = "image_" + currentPosition;
		String fileName = cacheName + ".jpg";
		if ((new File(cacheDir, fileName)).exists()) {
			(new File(cacheDir, fileName)).delete();
		}
		File cacheFile = new File(cacheDir, fileName);
		String uri = "file://" + cacheDir.getAbsolutePath() + "/" + fileName;
		String filePath = cacheDir.getAbsolutePath() + "/" + fileName;
		savedImagePath = filePath;
		Log.d("cache uri=", uri + " uri2" + filePath);
			try {
				OutputStream fOut = new FileOutputStream(cacheFile);
				bit.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
				fOut.close();

				MediaScannerConnection.scanFile(this, new String[]{savedImagePath}, new String[]{"image/jpeg"}, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Clears the preview, then decodes the current slot again. Example: with 4 images and index 3
	 * shown, removing one gives min(3, 2) = 2. An empty list makes get throw.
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
	 * Creates FileUtils.outputDirectory and its .ImageCreator subfolder when missing and points
	 * cacheDir at the subfolder; it must run before a cache path is built.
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
	 * The collapsed panel is a third of the display height (1920 px gives 640). The preview starts
	 * on the first image, so the list must not be empty.
	 */
	private void initViews() {
		app = MyApplication.getInstance();
		backButton = (ImageView) findViewById(R.id.icBack);
		doneButton = (ImageView) findViewById(R.id.icDone);
		slidingPanel = (VerticalSlidingPanel) findViewById(R.id.draw_panel);
		int panelSize = (getWindowManager().getDefaultDisplay().getHeight()) / 3;
		slidingPanel.setPanelHeight(panelSize);
		slidingPanel.setEnableDragViewTouchEvents(true);
		slidingPanel.setDragView(findViewById(R.id.settings_pane_header_draw));
		slidingPanel.setPanelSlideListener(this);
		homePanel = findViewById(R.id.default_home_screen_panel_draw);
		dragArrow = (ExpandIconView) findViewById(R.id.settings_drag_arrow_draw);
		countText = (TextView) findViewById(R.id.textCount);
		countText.setText(String.valueOf(app.getSelectedImages().size()));
		imagesAdapter = new EditImageAdapter(DrawImageActivity.this, "draw");
		imagesList = (RecyclerView) findViewById(R.id.rvImagesList);
		imagesList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
		imagesList.setItemAnimator(new DefaultItemAnimator());
		imagesList.setAdapter(imagesAdapter);
        imageFrame = (FrameLayout) findViewById(R.id.frmImage1);
		previewImage = (ImageView) findViewById(R.id.ivAllImagesdraw);
        Bitmap firstImage =BitmapFactory.decodeFile(app.getSelectedImages().get(0).imagePath);
		previewImage.setImageBitmap(firstImage);
		// currentPosition is updated before the drawing screen starts, so onResume reloads the
		// slot that was opened.
		imagesAdapter.setOnImageClickListener(new EditImageAdapter.OnImageClickListener() {

			@Override
			public void onImageClick(View view, ImageItem item, final int position) {
				imagesAdapter.setSelectedPosition(position);
				previewImage.setImageResource(0);
			  	Bitmap b = BitmapFactory.decodeFile(item.imagePath);
				previewImage.setImageBitmap(b);
				Log.i("jj", "last pos: " + currentPosition);
				currentPosition = position;
				imagesAdapter.notifyDataSetChanged();
				// Sends the image path under "image" and its index under "position"; 112 is the
				// request code that onActivityResult checks.
				Intent i =new Intent(DrawImageActivity.this,SubDrawImageActivity.class);
				i.putExtra("image",item.imagePath);
				i.putExtra("position",currentPosition);
				startActivityForResult(i,112);


			}

		});

	}
	private void setClickListeners() {
		backButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
	}

	private void saveEdited() {
		croppedBitmap =trimBitmap(viewToBitmap(imageFrame));
        saveToCache(croppedBitmap);
	}

	/**
	 * Only RESULT_OK for request 112 refreshes the grid; the preview is reloaded in onResume,
	 * which also runs on return.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch(requestCode){
				case 112:
					imagesAdapter.notifyDataSetChanged();

					break;
				default: break;
			}
		}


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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draw_image);
		ensureCacheDir();
		initViews();
		setClickListeners();

	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Closes without setting a result, so the caller receives RESULT_CANCELED.
			case R.id.icBack:
				finish();
				break;
			case R.id.icDone:
				if(edited){
					saveEdited();
					ImageItem ii =new ImageItem();
					ii.setImagePath(savedImagePath);
					app.setSelectedImage(currentPosition,ii);
					imagesAdapter.notifyDataSetChanged();
					edited=false;
				}
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
		}
	}
	// Crops the bitmap to the bounds of its non-transparent pixels; null if there are none.
	Bitmap trimBitmap(Bitmap bmp) {
		int imgHeight = bmp.getHeight();
		int imgWidth = bmp.getWidth();
		int smallX = imgWidth, bigX = -1, smallY = imgHeight, bigY = -1;
		for (int y = 0; y < imgHeight; y++) {
			for (int x = 0; x < imgWidth; x++) {
				if (((bmp.getPixel(x, y) >> 24) & 0xff) > 0) {
					smallX = x < smallX ? x : smallX;
					bigX = x > bigX ? x : bigX;
					smallY = y < smallY ? y : smallY;
					bigY = y > bigY ? y : bigY;
				}
			}
		}
		if (bigX < smallX || bigY < smallY) {
			return null;
		}
		return Bitmap.createBitmap(bmp, smallX, smallY, bigX - smallX + 1, bigY - smallY + 1);
	}
	@Override
	public void onPanelAnchored(View arg0) {
	}
	@Override
	public void onPanelCollapsed(View arg0) {
		// Collapsed shows the home panel and makes the adapter stop showing every thumbnail.
		if (null != homePanel) homePanel.setVisibility(View.VISIBLE);
		imagesAdapter.showAll = false;
		imagesAdapter.notifyDataSetChanged();
	}
	@Override
	public void onPanelExpanded(View arg0) {
		// Expanded hides the home panel and lets the adapter show every thumbnail.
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
	protected void onPause() {
		super.onPause();
		paused = true;
	}
	/**
	 * On return, the count, grid and preview are read again from the shared list; currentPosition
	 * must still be a valid index or get throws.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (paused) {
			paused = false;
			countText.setText(String.valueOf(app.getSelectedImages().size()));
			imagesAdapter.notifyDataSetChanged();
			ImageItem ii = app.getSelectedImages().get(currentPosition);
			previewImage.setImageResource(0);
			Bitmap b = BitmapFactory.decodeFile(ii.imagePath);
			previewImage.setImageBitmap(b);
		}
	}


}
