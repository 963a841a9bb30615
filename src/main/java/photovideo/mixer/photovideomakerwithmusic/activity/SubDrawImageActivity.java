/*
 * Lets the user draw over one image and store the result back into a numbered slot of the shared
 * image selection. onCreate builds the screen through initViews, which decodes the file named by
 * the "image" extra, shows it at its pixel size and adds a DrawView whose color, brush size and
 * eraser size follow a color picker and two seek bars. Toolbar clicks go to onClick, which calls
 * resetToolSelection before highlighting one tool. On done, cropAndSave snapshots the frame
 * layout, trims fully transparent borders and writes a JPEG into the .ImageCreator folder, and the
 * resulting path is stored as an ImageItem at position in MyApplication.
 */
package photovideo.mixer.photovideomakerwithmusic.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.github.hiteshsondhi88.libffmpeg.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.shift.colorpicker.LineColorPicker;
import app.shift.colorpicker.OnColorChangedListener;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.helper.MyApplication;
import photovideo.mixer.photovideomakerwithmusic.model.ImageItem;
import photovideo.mixer.photovideomakerwithmusic.view.DrawView;

public class SubDrawImageActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView imageView;
    /**
     * Set by ensureCacheDir on every save; it is null until the first save runs.
     */
    private File cacheFolder;
    private Bitmap workingBitmap;
    private Bitmap editedBitmap;

    private FrameLayout frameLayout;
    private DrawView drawView;

    private LinearLayout colorPickerWrapper, eraserWrapper, pencilSizeWrapper;
    /**
     * Slot index from the "position" extra, 0 when the extra is missing; it picks both the output
     * file name and the slot replaced in MyApplication.
     */
    private int position;
    private SeekBar sbBrushSize, sbEraserSize;
    /**
     * Shared by the brush seek bar and the color listener, so a color change reapplies the size
     * last chosen instead of a default.
     */
    private float brushSize = 20;
    private LineColorPicker colorPicker;
    private ImageView selectedColorImageView;
    private ImageView back, done;
    private FrameLayout rlContainer;

    private LinearLayout llColor, llPencil, llEraser, llUndo, llRedo;
    private ImageView ivColor, ivPencil, ivEraser, ivUndo, ivRedo;
    private View vColor, vPencil, vEraser, vUndo, vRedo;
    private MyApplication application;
    /**
     * Result of saveBitmap, read by onClick right after the save to build the ImageItem.
     */
    private String path;

    /**
     * Renders the view as currently drawn into a new ARGB bitmap of the same size; the view must
     * already be laid out, since Bitmap.createBitmap rejects a zero width or height.
     */
    private Bitmap viewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }


    /**
     * Scans every pixel row by row and keeps the smallest and largest x and y whose alpha is above
     * zero, then crops to that box. Example: in a 100x80 bitmap whose visible pixels span x 10..49
     * and y 5..24, it returns createBitmap(bitmap, 10, 5, 40, 20).
     */
    Bitmap trimTransparent(Bitmap bitmap) {
        int smallX = bitmap.getWidth();
        int smallY = bitmap.getHeight();
        int largeX = -1;
        int largeY = -1;

        //find the bounds of all pixels that are not fully transparent
        for (int i = 0; i < bitmap.getHeight(); i++) {
            for (int j = 0; j < bitmap.getWidth(); j++) {
                // Shifting the ARGB int right by 24 and masking with 0xff isolates the alpha byte;
                // the mask removes the sign bits the shift copies in when alpha is 0x80 or more.
                if ((bitmap.getPixel(j, i) >> 24 & 0xff) > 0) {
                    smallX = j < smallX ? j : smallX;
                    if (j > largeX) {
                        largeX = j;
                    }
                    smallY = i < smallY ? i : smallY;
                    if (i > largeY) {
                        largeY = i;
                    }
                }
            }
        }

        // null when every pixel is transparent
        return largeX >= smallX && largeY >= smallY
                ? Bitmap.createBitmap(bitmap, smallX, smallY, (largeX - smallX + 1), (largeY - smallY + 1))
                : null;
    }

    private void saveBitmap(Bitmap bitmap) {
        Log.v("TAG", "saveImageInCache is called");
        ensureCacheDir();


        // Example: position 3 gives image_3.jpg, so saving the same slot again reuses one file
        // name.
        String fName = "image_" + position;
        String nomeFile = fName + ".jpg";


        // An earlier file for this slot is deleted first, so the stream below writes a fresh file.
        if (new File(cacheFolder, nomeFile).exists()) {
            new File(cacheFolder, nomeFile).delete();
        }
        File file = new File(cacheFolder, nomeFile);
        file.renameTo(file);


        // uri is only logged; uri2, the plain absolute path, is what gets stored and scanned.
        String uri = "file://" + cacheFolder.getAbsolutePath() + "/" + nomeFile;
        String uri2 = cacheFolder.getAbsolutePath() + "/" + nomeFile;

        path = null;
        // path is set before the write is attempted; if compress or close throws, the catch puts
        // it back on the image the screen was opened with.
        path = uri2;
        Log.d("cache uri=", uri + " uri2" + uri2);
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG keeps no alpha channel, so pixels inside the trimmed box that are still
            // transparent are written without transparency. When trimTransparent returned null,
            // this call throws and the catch below restores the original path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();

            // Asks the media scanner to index the new file as image/jpeg; it runs inside the try,
            // so it is skipped when writing fails.
            MediaScannerConnection.scanFile(SubDrawImageActivity.this, new String[]{path},
                    new String[]{"image/jpeg"}, null);
        } catch (Exception e) {
            e.printStackTrace();
            path = getIntent().getStringExtra("image");
        }
    }

    private void initViews() {
        back = (ImageView) findViewById(R.id.icBack);
        done = (ImageView) findViewById(R.id.icDone);

        back.setOnClickListener(this);
        done.setOnClickListener(this);

        frameLayout = (FrameLayout) findViewById(R.id.frmImage1);
        rlContainer = (FrameLayout) findViewById(R.id.frmImage2);
        // The "image" extra must name a file BitmapFactory can decode, because the bitmap's width
        // and height are read right after.
        String filePath = getIntent().getStringExtra("image");
        position = getIntent().getIntExtra("position", 0);
        imageView = (ImageView) findViewById(R.id.ivDraw);
        workingBitmap = BitmapFactory.decodeFile(filePath);
        // Sizing the frame to the bitmap's pixel dimensions, with FIT_XY below, makes the snapshot
        // taken on done come out at the image's own resolution.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(workingBitmap.getWidth(), workingBitmap.getHeight());

        frameLayout.setLayoutParams(layoutParams);
        imageView.setImageBitmap(workingBitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // The DrawView is created in code and added to rlContainer, so its strokes lie over the
        // image shown in imageView.
        drawView = new DrawView(this);
        rlContainer.addView(drawView);

        colorPickerWrapper = (LinearLayout) findViewById(R.id.llSubColor);
        pencilSizeWrapper = (LinearLayout) findViewById(R.id.llSubBrush);
        eraserWrapper = (LinearLayout) findViewById(R.id.llSubEraser);

        llColor = (LinearLayout) findViewById(R.id.llColor);
        llColor.setOnClickListener(this);
        llPencil = (LinearLayout) findViewById(R.id.llPencil);
        llPencil.setOnClickListener(this);
        llEraser = (LinearLayout) findViewById(R.id.llEraser);
        llEraser.setOnClickListener(this);
        llUndo = (LinearLayout) findViewById(R.id.llUndo);
        llUndo.setOnClickListener(this);
        llRedo = (LinearLayout) findViewById(R.id.llRedo);
        llRedo.setOnClickListener(this);
        //ImageViews
        ivColor = (ImageView) findViewById(R.id.ivColor);
        ivPencil = (ImageView) findViewById(R.id.ivPencil);
        ivEraser = (ImageView) findViewById(R.id.ivEraser);
        ivUndo = (ImageView) findViewById(R.id.ivUndo);
        ivRedo = (ImageView) findViewById(R.id.ivRedo);
        //Views
        vColor = findViewById(R.id.vColor);
        vPencil = findViewById(R.id.vPencil);
        vEraser = findViewById(R.id.vEraser);
        vUndo = findViewById(R.id.vUndo);
        vRedo = findViewById(R.id.vRedo);

        selectedColorImageView = (ImageView) findViewById(R.id.ivSelectedColor);

        colorPicker = (LineColorPicker) findViewById(R.id.colorPicker);
        // Palette for the picker; the last entry is the same opaque black that is selected as the
        // default just below, so swatch, preview and pen start out matching.
        colorPicker.setColors(new int[]{Color.parseColor("#DBFF0000"),
                Color.parseColor("#DBD22929"),
                Color.parseColor("#DBC64747"),
                Color.parseColor("#E0CCBABA"),
                Color.parseColor("#DBFFFFFF"),
                Color.parseColor("#DB464444"),
                Color.parseColor("#DB050505"),
                Color.parseColor("#DB813C26"),
                Color.parseColor("#DBFF3300"),
                Color.parseColor("#DB9B732E"),
                Color.parseColor("#DBFAC800"),
                Color.parseColor("#DB618429"),
                Color.parseColor("#DB41FF07"),
                Color.parseColor("#DB297149"),
                Color.parseColor("#DB00FFC4"),
                Color.parseColor("#DB06A6EA"),
                Color.parseColor("#DB025BFF"),
                Color.parseColor("#DB0008F7"),
                Color.parseColor("#DB4D2499"),
                Color.parseColor("#DBE100FF"),
                Color.parseColor("#DBD71A6C"),
                Color.parseColor("#FFFF023D"),
                Color.parseColor("#000000")});
        colorPicker.setSelectedColor(Color.parseColor("#000000"));
        selectedColorImageView.setColorFilter(Color.parseColor("#000000"));
        drawView.setColor(Color.parseColor("#000000"));
        drawView.setBrushSize(brushSize);
        drawView.setEraserSize(20);
        // Each pick updates the preview swatch and the pen color and reapplies the current
        // brushSize.
        colorPicker.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                drawView.setBrushSize(brushSize);
                selectedColorImageView.setColorFilter(color);
                drawView.setColor(color);

            }


        });

        sbBrushSize = (SeekBar) findViewById(R.id.sbBrushSize);
        sbBrushSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The seek bar progress is used directly as the brush size in the DrawView's own
                // units.
                brushSize = progress;
                drawView.setBrushSize(brushSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sbEraserSize = (SeekBar) findViewById(R.id.sbEraserSize);
        sbEraserSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Eraser size is not kept in a field, so nothing else reapplies it after this
                // call.
                drawView.setEraserSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The eraser button starts hidden, and the screen opens with the pencil tool highlighted
        // and its size bar shown, after the reset clears every highlight.
        llEraser.setVisibility(View.GONE);
        resetToolSelection();
        pencilSizeWrapper.setVisibility(View.VISIBLE);
        ivPencil.setColorFilter(getResources().getColor(R.color.colorAccent));
        vPencil.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        vPencil.setVisibility(View.VISIBLE);
        // Both sizes are set to 20 again at the end, matching the starting value of brushSize.
        drawView.setBrushSize(20);
        drawView.setEraserSize(20);
    }

    /**
     * Hides all three option panels, whitens all five toolbar icons and hides all five indicator
     * views; every tool case in onClick calls it first, so only the tool it then highlights stays
     * marked.
     */
    private void resetToolSelection() {
        colorPickerWrapper.setVisibility(View.GONE);
        pencilSizeWrapper.setVisibility(View.GONE);
        eraserWrapper.setVisibility(View.GONE);
        ivColor.setColorFilter(getResources().getColor(R.color.white));
        ivPencil.setColorFilter(getResources().getColor(R.color.white));
        ivEraser.setColorFilter(getResources().getColor(R.color.white));
        ivUndo.setColorFilter(getResources().getColor(R.color.white));
        ivRedo.setColorFilter(getResources().getColor(R.color.white));
        vColor.setVisibility(View.GONE);
        vPencil.setVisibility(View.GONE);
        vEraser.setVisibility(View.GONE);
        vUndo.setVisibility(View.GONE);
        vRedo.setVisibility(View.GONE);
    }

    private void cropAndSave() {
        // The snapshot is kept in editedBitmap, and saveBitmap then sets path, which onClick reads
        // next.
        editedBitmap = trimTransparent(viewToBitmap(frameLayout));
        saveBitmap(editedBitmap);
    }

    /**
     * Creates the base directory FileUtils.outputDirectory and then the .ImageCreator folder inside it, as needed.
     * Because cacheFolder is assigned here, it must be called before any cacheFolder use in
     * saveBitmap.
     */
    private void ensureCacheDir() {
        if (!FileUtils.outputDirectory.exists()) {
            FileUtils.outputDirectory.mkdirs();
        }
        cacheFolder = new File(FileUtils.outputDirectory, ".ImageCreator");
        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icBack:
                // Finishing without setResult leaves the caller with RESULT_CANCELED, and the slot
                // keeps its image.
                finish();
                break;
            case R.id.icDone:
                // The save has to finish before path is read. The slot at position then points to
                // the newly written file, or keeps its image when the write failed.
                cropAndSave();

                ImageItem imageItem = new ImageItem();
                imageItem.setImagePath(path);
                application.setSelectedImage(position, imageItem);
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.llPencil:
                resetToolSelection();
                // Only the pencil and eraser cases change erasing mode; picking a color, undo or
                // redo leave it as it was.
                drawView.setErasing(false);
                pencilSizeWrapper.setVisibility(View.VISIBLE);
                ivPencil.setColorFilter(getResources().getColor(R.color.colorAccent));
                vPencil.setVisibility(View.VISIBLE);
                break;
            case R.id.llColor:
                resetToolSelection();
                colorPickerWrapper.setVisibility(View.VISIBLE);
                ivColor.setColorFilter(getResources().getColor(R.color.colorAccent));
                vColor.setVisibility(View.VISIBLE);
                break;
            case R.id.llEraser:
                resetToolSelection();
                eraserWrapper.setVisibility(View.VISIBLE);
                ivEraser.setColorFilter(getResources().getColor(R.color.colorAccent));
                vEraser.setVisibility(View.VISIBLE);
                drawView.setErasing(true);
                break;
            case R.id.llUndo:
                // Undo and redo run at once and show no option panel, but they still take the
                // highlight away from the current tool.
                resetToolSelection();
                ivUndo.setColorFilter(getResources().getColor(R.color.colorAccent));
                vUndo.setVisibility(View.VISIBLE);
                drawView.undo();
                break;
            case R.id.llRedo:
                resetToolSelection();
                ivRedo.setColorFilter(getResources().getColor(R.color.colorAccent));
                vRedo.setVisibility(View.VISIBLE);
                drawView.redo();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_draw_image);
        // application must be assigned before any click reaches onClick, which uses it on done.
        application = MyApplication.getInstance();
        // initViews needs the layout set above, since every view it looks up comes from it.
        initViews();

    }
}
