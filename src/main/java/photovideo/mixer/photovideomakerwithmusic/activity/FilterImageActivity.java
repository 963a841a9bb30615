/*
 * Lets the user preview any image from the shared selection, try one of nineteen filters on it and
 * write the result back into that selection as a JPEG in a hidden cache folder. The image grid,
 * the filter strip and the done button all lead to the same save path: capture the preview view,
 * crop transparent edges, save to cache, then replace the list entry at currentPosition.
 * effectChanged marks filter work that has not been saved yet and is cleared after each save.
 * currentPosition and the preview view are static, so updatePreviewImage can run without an
 * instance. A sliding panel switches the grid between compact and full modes, and an interstitial
 * is loaded on start and shown on done.
 */
package photovideo.mixer.photovideomakerwithmusic.activity;

import android.content.Context;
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
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.hiteshsondhi88.libffmpeg.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.adapter.EditImageAdapter;
import photovideo.mixer.photovideomakerwithmusic.adapter.FilterAdapter;
import photovideo.mixer.photovideomakerwithmusic.helper.FilterHelper;
import photovideo.mixer.photovideomakerwithmusic.helper.MyApplication;
import photovideo.mixer.photovideomakerwithmusic.listener.ActionCallback;
import photovideo.mixer.photovideomakerwithmusic.model.ImageItem;
import photovideo.mixer.photovideomakerwithmusic.view.ExpandIconView;
import photovideo.mixer.photovideomakerwithmusic.view.HorizontalListView;
import photovideo.mixer.photovideomakerwithmusic.view.VerticalSlidingPanel;

public class FilterImageActivity extends AppCompatActivity implements View.OnClickListener, VerticalSlidingPanel.PanelSlideListener {
	private ImageView icBack;
	private EditImageAdapter imageAdapter;
	private FilterAdapter effectAdapter;
	private RecyclerView rvImages;
	private HorizontalListView hlvEffect;
	/**
	 * Static so updatePreviewImage can reach it; set in initView and cleared in onDestroy only
	 * when it belongs to the instance being destroyed.
	 */
	private static ImageView ivAllImages;
	/**
	 * Index into the shared selected-image list of the image now in the preview; it is also the
	 * slot a saved filtered image overwrites.
	 */
	private static int currentPosition = 0;
	private static MyApplication app;
	private FrameLayout frmImage1;
	private Bitmap mBitmap;
	private boolean wasPaused = false;
	private VerticalSlidingPanel slidePanel;
	private View mDefaultHomePanel;
	private TextView txtCount;
	private ExpandIconView expandIconView;
	private String mcacheFolder;
	private File dir;
	private ImageView icDone;
	ActionCallback actionListener = new ActionCallback() {
		@Override
		public void onAction() {
		}
	};

	/**
	 * Draws the view at its laid-out size into a new ARGB bitmap, so whatever the filter did to
	 * the view is part of the pixels; a view with zero width or height makes createBitmap throw.
	 */
	private Bitmap captureView(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Override
	public void onBackPressed() {
		// Back first closes an expanded panel; only a collapsed panel lets back leave the screen.
		if (slidePanel.isExpanded()) {
			slidePanel.collapsePanel();
		} else {
			super.onBackPressed();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter_image);

		// Loading starts here so that showInterstitialIfReady, called on done, can find an ad
		// already loaded.
		initInterstitial(this);
		loadInterstitial();

		ensureCacheDir();

		initView();
		setClick();
	}

	private InterstitialAd interstitialAd;

	private void initInterstitial(Context con) {
		interstitialAd = new InterstitialAd(this,con.getResources().getString(R.string.fb_inter));

		interstitialAd.setAdListener(new InterstitialAdListener() {
			@Override public void onAdLoaded(Ad ad) {}
			@Override public void onError(Ad ad, AdError adError) {
				Log.e("fbn", adError.getErrorMessage()+"");
			}
			@Override public void onAdClicked(Ad ad) { }
			@Override public void onLoggingImpression(Ad ad) { }
			@Override public void onInterstitialDisplayed(Ad ad) { }
			@Override
			public void onInterstitialDismissed(Ad ad) {
				 // A closed interstitial is followed by a new load, so one is ready for the next show.
				 loadInterstitial();
			}
		});
	}
	/**
	 * Writes the bitmap as a quality-100 JPEG named after the slot, e.g. slot 3 becomes
	 * image_3.jpg in dir, replacing any earlier file for that slot, then asks the media scanner to
	 * index it.
	 */
	private void saveImageInCache(Bitmap bitmap) {
		Log.v("TAG", "saveImageInCache is called");
		ensureCacheDir();
		String name = "image_"+ currentPosition;
		String fileName = name + ".jpg";
		if (new File(this.dir, fileName).exists()) {
			new File(this.dir, fileName).delete();

		}
		File cacheFile = new File(this.dir, fileName);
		String fileUri = "file://" + this.dir.getAbsolutePath() + "/" + fileName;
		String filePath = this.dir.getAbsolutePath() + "/" + fileName;

		// mcacheFolder holds the full path of the last saved file; the callers read it right after
		// saving to build the replacement ImageItem. A failed write leaves it on the slot's own
		// path.
		mcacheFolder = filePath;
		Log.d("cache uri=", fileUri + " uri2" + filePath);
		try (OutputStream out = new FileOutputStream(cacheFile)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			MediaScannerConnection.scanFile(this, new String[]{this.mcacheFolder}, new String[]{"image/jpeg"}, null);
		} catch (Exception e) {
			e.printStackTrace();
			mcacheFolder = app.getSelectedImages().get(currentPosition).imagePath;
		}
	}

	/**
	 * Redraws the preview straight from the file at the clamped position after other code has
	 * changed the shared list; it expects that list to hold at least one image.
	 */
	public static void updatePreviewImage() {
		// Removing the last image while it is shown moves the preview to the new last one.
		currentPosition = Math.min(currentPosition, app.getSelectedImages().size() - 1);
		int pos = currentPosition;
		// Clearing the old image and rotation first means nothing from the previous picture stays
		// on the view if decoding returns no bitmap.
		ivAllImages.setImageResource(0);
		ivAllImages.setRotation(0);
		Bitmap bitMap = BitmapFactory.decodeFile(app.getSelectedImages().get(pos).imagePath);
		ivAllImages.setImageBitmap(bitMap);
	}

	/**
	 * Creates the output directory and its hidden .ImageCreator subfolder if missing and points
	 * dir at the subfolder; saveImageInCache calls it again, so a folder deleted in the meantime
	 * is created again.
	 */
	private void ensureCacheDir() {
		if (!FileUtils.outputDirectory.exists()) {
			FileUtils.outputDirectory.mkdirs();
		}
		dir = new File(FileUtils.outputDirectory, ".ImageCreator");
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
	/**
	 * Wires every view and listener; the shared selection must not be empty, because entry 0 is
	 * loaded into the preview.
	 */
	private void initView() {
		app = MyApplication.getInstance();
		icBack = (ImageView) findViewById(R.id.icBack);
		icDone = (ImageView) findViewById(R.id.icDone);
		slidePanel = (VerticalSlidingPanel) this.findViewById(R.id.filter_panel);
		Display display = this.getWindowManager().getDefaultDisplay();
		int screenHeight = display.getHeight();
		// The collapsed panel takes a quarter of the screen, e.g. 480 px on a 1920 px tall
		// display.
		this.slidePanel.setPanelHeight(screenHeight / 4);
		this.slidePanel.setEnableDragViewTouchEvents(true);
		this.slidePanel.setDragView(this.findViewById(R.id.settings_pane_header_filter));
		this.slidePanel.setPanelSlideListener(this);
		this.mDefaultHomePanel = this.findViewById(R.id.default_home_screen_panel_filter);
		this.expandIconView = (ExpandIconView)this.findViewById(R.id.settings_drag_arrow_filter);
		txtCount = (TextView) findViewById(R.id.textCount);
		txtCount.setText(String.valueOf(app.getSelectedImages().size()));
		imageAdapter = new EditImageAdapter(this, "filter");
		rvImages = (RecyclerView) findViewById(R.id.rvImagesList);
		rvImages.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
		rvImages.setItemAnimator(new DefaultItemAnimator());
		rvImages.setAdapter(imageAdapter);
		hlvEffect = (HorizontalListView) findViewById(R.id.hlvEffect);
		setupEffectList();
		//set first image by default on main frame
		frmImage1 = (FrameLayout) findViewById(R.id.frmImage1);
		ivAllImages = (ImageView) findViewById(R.id.ivAllImagesFilter);
		currentPosition = 0;
		// Glide loads the first image asynchronously; later switches decode the file directly on
		// the calling thread.
		Glide.with(FilterImageActivity.this)
				.load(app.getSelectedImages().get(0).imagePath)
				.into(ivAllImages);
		imageAdapter.setOnImageClickListener(new EditImageAdapter.OnImageClickListener() {
			@Override
			public void onImageClick(View v, ImageItem imgFromList, int position) {
				// Pending filter work is saved while currentPosition still points at the old
				// image, so it lands in the old slot; only after that does currentPosition move to
				// the tapped one.
				imageAdapter.setSelectedPosition(position);
				if (effectChanged)
				{
					saveFilteredImage();
					ImageItem item1  = new ImageItem();
					item1.setImagePath(mcacheFolder);
					app.setSelectedImage(currentPosition, item1);
					Log.i("jj", "onActivityResult: " +currentPosition + " "+ item1.imagePath);
					effectChanged = false;
				}
				ivAllImages.setImageResource(0);
				// The view gets the same filter as the strip's first entry before the new bitmap
				// is set.
				FilterHelper.applyFilter0(ivAllImages);
				Bitmap bitMap = BitmapFactory.decodeFile(imgFromList.imagePath);
				ivAllImages.setImageBitmap(bitMap);
				Log.i("jj", "last pos: " + currentPosition);
				currentPosition = position;
				imageAdapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * Fills the strip with nineteen identical thumbnails, one for each filter position, and sends
	 * each tapped position to the matching FilterHelper method on the preview view.
	 */
	private void setupEffectList() {

		// One thumbnail per filter, positions 0..18.
		for (int n = 0; n < 19; n++)
			effectThumbs.add(R.drawable.theme_thumb);
		effectAdapter = new FilterAdapter(this, effectThumbs);

		hlvEffect.setAdapter(effectAdapter);
		hlvEffect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap only marks the work as unsaved; the file is written when another image is
				// chosen or done is pressed.
				effectChanged = true;
				effectAdapter.setSelectedPosition(position);
				effectAdapter.notifyDataSetChanged();

				if (position == 0) {
					FilterHelper.applyFilter0(ivAllImages);
				}

				else if (position == 1) {
					FilterHelper.applyFilter1(ivAllImages);

				}

				else if (position == 2) {
					FilterHelper.applyFilter2(ivAllImages);

				}

				else if (position == 3) {
					FilterHelper.applyFilter3(ivAllImages);
				}


				else if (position == 4) {
					FilterHelper.applyFilter4(ivAllImages);

				}

				else if (position == 5) {
					FilterHelper.applyFilter5(ivAllImages);
				}

				else if (position == 6) {
					FilterHelper.applyFilter6(ivAllImages);
				}

				else if (position == 7) {
					FilterHelper.applyFilter7(ivAllImages);
				} else if (position == 8) {
					FilterHelper.applyFilter8(ivAllImages);
				}

				else if (position == 9) {
					FilterHelper.applyFilter9(ivAllImages);
				} else if (position == 10) {
					FilterHelper.applyFilter10(ivAllImages);
				} else if (position == 11) {
					FilterHelper.applyFilter11(ivAllImages);
				} else if (position == 12) {
					FilterHelper.applyFilter12(ivAllImages);
				} else if (position == 13) {
					FilterHelper.applyFilter13(ivAllImages);
				} else if (position == 14) {
					FilterHelper.applyFilter14(ivAllImages);
				} else if (position == 15) {
					FilterHelper.applyFilter15(ivAllImages);
				} else if (position == 16) {
					FilterHelper.applyFilter16(ivAllImages);
				} else if (position == 17) {
					FilterHelper.applyFilter17(ivAllImages);
				} else if (position == 18) {
					FilterHelper.applyFilter18(ivAllImages);
				}
			}
		});
	}

	/**
	 * Initialised when the object is built, before onCreate, so the list already exists when
	 * setupEffectList fills it.
	 */
	private ArrayList<Integer> effectThumbs = new ArrayList<>();
	private boolean effectChanged = false;
	private void setClick() {
		icBack.setOnClickListener(this);
		icDone.setOnClickListener(this);
	}


	/**
	 * Capture, crop and save must run in this order; the resulting path is left in mcacheFolder
	 * for the caller to read.
	 */
	private void saveFilteredImage() {
		mBitmap = captureView(ivAllImages);
		mBitmap = cropToContent(mBitmap);
		saveImageInCache(mBitmap);

	}
	// trims fully transparent borders; null when no pixel is visible
	Bitmap cropToContent(Bitmap bitmap){
		// Scans every pixel and keeps the inclusive bounding box of those with nonzero alpha, e.g.
		// visible columns 10 to 89 give a width of 89 - 10 + 1 = 80.
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int top=h, bot=-1, left=w, right=-1;
		for(int y=0;y<bitmap.getHeight();y++){
			for(int x=0;x<bitmap.getWidth();x++){
				// The top byte of the ARGB int is the alpha channel.
				if((bitmap.getPixel(x, y)>>24 & 0xff)>0){
					left=x<left?x:left;
					right=x>right?x:right;
					top=y<top?y:top;
					bot=y>bot?y:bot;
				}
			}
		}
		// An all-transparent bitmap leaves right<left and bot<top, so null is returned. Callers
		// pass this straight to saveImageInCache, where compress on null throws and the catch
		// keeps the slot's own path.
		if(right<left||bot<top)
			return null;
		else
			return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bot - top + 1);
	}

	@Override
	public void onClick(View v) {
		// Back finishes without a result and drops any unsaved filter; done saves pending work in
		// the same way as an image switch, then reports RESULT_OK.
		switch (v.getId()) {
			case R.id.icBack:
				finish();
				break;
			case R.id.icDone:
				if (effectChanged){
					saveFilteredImage();
					ImageItem item  = new ImageItem();
					item.setImagePath(mcacheFolder);
					app.setSelectedImage(currentPosition, item);
					imageAdapter.notifyDataSetChanged();
					effectChanged = false;
				}
				setResult(RESULT_OK);
				// Shown before finish, and only if a load has already completed, so done never
				// waits for an ad.
				showInterstitialIfReady();
				finish();

				break;


			default:
				break;
		}
	}
	/**
	 * Guarded because the ad object exists only after initInterstitial has run.
	 */
	private void loadInterstitial() {
		if (interstitialAd != null ) {
			interstitialAd.loadAd();
		}
	}

	public  void showInterstitialIfReady() {
		if (interstitialAd != null && interstitialAd.isAdLoaded()) {
			interstitialAd.show();
		}
	}

	@Override
	public void onPanelSlide(View panel, float slide) {
		if(this.expandIconView != null) {
			this.expandIconView.setFraction(slide, false);
		}

		if(slide >= 0.005F) {
			if(this.mDefaultHomePanel != null && this.mDefaultHomePanel.getVisibility() != View.VISIBLE) {
				this.mDefaultHomePanel.setVisibility(View.VISIBLE);
			}

		} else {
			if(this.mDefaultHomePanel != null && this.mDefaultHomePanel.getVisibility() == View.VISIBLE) {
				this.mDefaultHomePanel.setVisibility(View.GONE);
			}

		}
	}

	@Override
	public void onPanelCollapsed(View panel) {
		if(this.mDefaultHomePanel != null) {
			this.mDefaultHomePanel.setVisibility(View.VISIBLE);
		}imageAdapter.showAll = false;
		imageAdapter.notifyDataSetChanged();

	}

	@Override
	public void onPanelExpanded(View panel) {
		if(this.mDefaultHomePanel != null) {
			this.mDefaultHomePanel.setVisibility(View.GONE);
		}
		imageAdapter.showAll = true;
		imageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPanelAnchored(View panel) {
	}

	public void onPanelShown(View panel) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
		// The static view must not keep this screen alive once it is gone.
		if (ivAllImages != null && ivAllImages.getContext() == this) {
			ivAllImages = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		wasPaused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (wasPaused) {
			wasPaused = false;
			txtCount.setText(String.valueOf(app.getSelectedImages().size()));
			imageAdapter.notifyDataSetChanged();
		}
	}
}
