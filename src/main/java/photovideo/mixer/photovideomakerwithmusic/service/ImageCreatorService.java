package photovideo.mixer.photovideomakerwithmusic.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import photovideo.mixer.photovideomakerwithmusic.helper.MyApplication;
import photovideo.mixer.photovideomakerwithmusic.model.ImageItem;
import photovideo.mixer.photovideomakerwithmusic.theme.EffectType;

/**
 * Renders the selected images into the video's frames for one theme. CreateVideoService reads the
 * frames at 30 / imageDuration a second, so each image takes FRAMES_PER_IMAGE frames: the theme's
 * transition from the image before it, then the image held. The first image has no image before
 * it and is held for all its frames.
 */
public class ImageCreatorService extends IntentService {
    public static final String EXTRA_SELECTED_THEME = "selected_theme";
    /**
     * The video plays 30 / imageDuration frames a second, so each image lasts imageDuration
     * seconds. With 2 s that is 15 fps, and 30 frames make 2 s.
     */
    public static final int FRAMES_PER_IMAGE = 30;
    /**
     * Keep this at or below FRAMES_PER_IMAGE so that every image gives exactly 30 list entries. At
     * 15 fps, 15 frames make a 1 s transition.
     */
    public static final int TRANSITION_FRAMES = 15;

    /** True once every frame of the latest request is written and listed in videoImages. */
    public static volatile boolean isImageComplete;

    // Counts the requests, so that a run stops as soon as a newer one (another theme, edited
    // images) is waiting behind it.
    private static final AtomicInteger requests = new AtomicInteger();

    public ImageCreatorService() {
        super(ImageCreatorService.class.getName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread when the request arrives, before it is queued. A run
        // already in onHandleIntent sees the count change and stops at its next check.
        requests.incrementAndGet();
        isImageComplete = false;
        return super.onStartCommand(intent, flags, startId);
    }

    /** The folder that holds one theme's frames; FileUtils.clearThemeFrames(theme) clears it. */
    public static File getFrameFolder(EffectType theme) {
        return new File(FileUtils.workDirectory, theme.toString());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int request = requests.get();
        isImageComplete = false;
        EffectType theme = MyApplication.selectedTheme;
        // A null intent or a missing extra falls back to selectedTheme. An unknown name makes
        // valueOf throw.
        String name = intent == null ? null : intent.getStringExtra(EXTRA_SELECTED_THEME);
        if (name != null) {
            theme = EffectType.valueOf(name);
        }
        // The run works on a copy, so changes to the selection while it runs do not reach this
        // run.
        ArrayList<ImageItem> images = new ArrayList<>(MyApplication.getInstance().getSelectedImages());
        int width = MyApplication.videoWidth;
        int height = MyApplication.videoHeight;
        File folder = getFrameFolder(theme);
        // Frames with the same name from an earlier run are overwritten. Files an earlier, longer
        // run left behind stay on disk but are not listed.
        folder.mkdirs();
        synchronized (MyApplication.videoImages) {
            // Cleared before writing, so the list only ever holds this run's frames.
            MyApplication.videoImages.clear();
        }
        Bitmap previous = null;
        for (int i = 0; i < images.size(); i++) {
            Bitmap current = fitImage(images.get(i).imagePath, width, height);
            String held = null;
            // The first image has no image before it, so it gets no transition frames.
            int transitionFrames = previous == null ? 0 : TRANSITION_FRAMES;
            // k starts at 1, so p runs from 1/15 to 15/15. The last frame, at p = 1, shows current
            // alone and is reused as the held frame.
            for (int k = 1; k <= transitionFrames; k++) {
                // This is checked once per transition frame. A stopped run leaves videoImages
                // part-filled and isImageComplete false.
                if (requests.get() != request) {
                    return;
                }
                Bitmap frame = drawTransition(theme, previous, current, k / (float) transitionFrames);
                // For example, frame_003_07.jpg is image 3's 7th transition frame, and _00 is an
                // image's held frame.
                held = saveFrame(frame, new File(folder, String.format("frame_%03d_%02d.jpg", i, k)));
                frame.recycle();
                addFrame(held);
            }
            // held is still null only for the first image, which has no transition.
            if (held == null) {
                held = saveFrame(current, new File(folder, String.format("frame_%03d_00.jpg", i)));
            }
            // The list repeats the held path rather than writing new files. The first image gives
            // 30 entries for one file, and each later image gives 15 transition frames plus 15
            // repeats, so the list ends with 30 entries per image.
            for (int k = transitionFrames; k < FRAMES_PER_IMAGE; k++) {
                addFrame(held);
            }
            if (previous != null) {
                previous.recycle();
            }
            // Kept for the next transition, so each image is decoded only once.
            previous = current;
        }
        // A newer request leaves the flag for its own run to set.
        if (requests.get() == request) {
            isImageComplete = true;
        }
    }

    private static void addFrame(String path) {
        synchronized (MyApplication.videoImages) {
            MyApplication.videoImages.add(path);
        }
    }

    /** The image scaled to fit inside width x height, centred on black. */
    static Bitmap fitImage(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads only the size, without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // The largest power-of-two step that keeps both sides at least width x height. A 4000x3000
        // file at 480x480 stops at 4, giving 1000x750, because 8 would give 375 rows.
        while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.BLACK);
        if (source != null) {
            // The smaller ratio keeps the aspect and leaves black bars. For example, 1000x750 into
            // 480x480 gives a scale of 0.48 and a 480x360 picture with its top at 60.
            float scale = Math.min(width / (float) source.getWidth(), height / (float) source.getHeight());
            float w = source.getWidth() * scale;
            float h = source.getHeight() * scale;
            RectF dst = new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
            canvas.drawBitmap(source, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
            source.recycle();
        } else {
            Log.e("ImageCreatorService", "cannot decode " + path);
        }
        return result;
    }

    /**
     * One frame of the theme's transition from previous to current, at progress p in (0, 1]; at 1
     * every theme shows current alone.
     */
    static Bitmap drawTransition(EffectType theme, Bitmap previous, Bitmap current, float p) {
        // previous and current both come from fitImage, so they are the same size.
        int width = current.getWidth();
        int height = current.getHeight();
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        switch (theme) {
            case Shine:
                // A white flash that peaks halfway while the images cross.
                canvas.drawBitmap(previous, 0, 0, paint);
                paint.setAlpha(Math.round(255 * p));
                canvas.drawBitmap(current, 0, 0, paint);
                paint.setAlpha(255);
                // sin(pi * p) is 0 at both ends and 1 at p = 0.5, so the white layer peaks at
                // alpha 230 and is gone at p = 1.
                canvas.drawColor(Color.argb(Math.round(230 * (float) Math.sin(Math.PI * p)), 255, 255, 255));
                break;
            case Fade:
                // Out to black, then in from black.
                if (p <= 0.5f) {
                    canvas.drawBitmap(previous, 0, 0, paint);
                    // Full black at p = 0.5. The second half lifts the black off current.
                    canvas.drawColor(Color.argb(Math.round(255 * p * 2), 0, 0, 0));
                } else {
                    canvas.drawBitmap(current, 0, 0, paint);
                    canvas.drawColor(Color.argb(Math.round(255 * (1 - p) * 2), 0, 0, 0));
                }
                break;
            case SlideLeft:
                // At p = 1, current sits at x = 0 and previous is off to the left.
                canvas.drawBitmap(previous, -p * width, 0, paint);
                canvas.drawBitmap(current, (1 - p) * width, 0, paint);
                break;
            case SlideUp:
                canvas.drawBitmap(previous, 0, -p * height, paint);
                canvas.drawBitmap(current, 0, (1 - p) * height, paint);
                break;
            case ZoomIn:
                canvas.drawBitmap(previous, 0, 0, paint);
                // current grows from the centre and fills the frame at p = 1.
                float w = width * p;
                float h = height * p;
                canvas.drawBitmap(current, null, new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2), paint);
                break;
            case Circle:
            default:
                // current shows through a circle that grows from the centre to the corners.
                canvas.drawBitmap(previous, 0, 0, paint);
                paint.setShader(new BitmapShader(current, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                // The radius is half the diagonal plus 2 px, so the corners are fully covered at p
                // = 1. For 480x480 that is about 341.4 px.
                canvas.drawCircle(width / 2f, height / 2f, p * ((float) Math.hypot(width, height) / 2 + 2), paint);
                break;
        }
        return frame;
    }

    /**
     * JPEG at quality 90. The path is returned even when writing fails, and the failure is only
     * logged.
     */
    private static String saveFrame(Bitmap frame, File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            Log.e("ImageCreatorService", "frame", e);
        }
        return file.getAbsolutePath();
    }
}
