package photovideo.mixer.photovideomakerwithmusic.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import org.robolectric.Robolectric;

import com.github.hiteshsondhi88.libffmpeg.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import photovideo.mixer.photovideomakerwithmusic.helper.MyApplication;
import photovideo.mixer.photovideomakerwithmusic.model.ImageItem;
import photovideo.mixer.photovideomakerwithmusic.service.ImageCreatorService;
import photovideo.mixer.photovideomakerwithmusic.theme.EffectType;

/** Three selected photos (red, green, blue) and a small, short video. */
class VideoTestSupport {
    /**
     * Opaque ARGB; photo i is filled with COLOURS[i].
     */
    static final int[] COLOURS = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF};

    /**
     * Read when this class is first used, so they hold the app's defaults only if no test changed
     * them before.
     */
    private static final int[] SIZE = {MyApplication.videoWidth, MyApplication.videoHeight};
    private static final float DURATION = MyApplication.imageDuration;

    /** Leaves the shared state as the app starts with, for the tests that follow. */
    static void reset() {
        MyApplication.videoWidth = SIZE[0];
        MyApplication.videoHeight = SIZE[1];
        MyApplication.imageDuration = DURATION;
        MyApplication.selectedMusic = null;
        MyApplication.selectedTheme = EffectType.Shine;
        MyApplication.videoImages.clear();
        ImageCreatorService.isImageComplete = false;
        MyApplication.isVideoInterrupted = false;
        MyApplication.stopVideoRequested = false;
        MyApplication.getInstance().setFrame(-1);
        // The output folder is shared by every test: a video left there could take the next
        // one's time-stamped name, and ffmpeg would then wait to be asked to overwrite it.
        File[] videos = FileUtils.outputDirectory.listFiles();
        // listFiles gives null when the folder is missing.
        for (int n = 0; videos != null && n < videos.length; n++) {
            videos[n].delete();
        }
    }

    static void selectThreePhotos() throws Exception {
        MyApplication app = MyApplication.getInstance();
        // Small frames and a short image duration keep each video quick to make.
        MyApplication.videoWidth = 64;
        MyApplication.videoHeight = 48;
        MyApplication.imageDuration = 1.0f;
        MyApplication.selectedTheme = EffectType.Shine;
        MyApplication.selectedMusic = null;
        MyApplication.videoImages.clear();
        ImageCreatorService.isImageComplete = false;
        app.setFrame(-1);
        app.getSelectedImages().clear();
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/Sample");
        dir.mkdirs();
        for (int i = 0; i < COLOURS.length; i++) {
            // 80x60 has the video's 4:3 shape but is larger (80/64 = 60/48 = 1.25), so every photo
            // is scaled down.
            Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLOURS[i]);
            File file = new File(dir, "photo" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            ImageItem item = new ImageItem();
            item.imagePath = file.getAbsolutePath();
            app.addSelectedImage(item);
        }
    }

    /** Runs the service that the activity started last, as the system would. */
    static void runStartedService(Activity activity, Class<? extends android.app.IntentService> service) {
        Intent intent = shadowOf(activity).getNextStartedService();
        assertNotNull(intent);
        assertEquals(service.getName(), intent.getComponent().getClassName());
        // handleIntent runs the service's work on this thread, so it has finished when this
        // returns.
        Robolectric.buildIntentService(service, intent).create().handleIntent();
    }

    static int pixel(String path, int x, int y) {
        return BitmapFactory.decodeFile(path).getPixel(x, y);
    }

    /** Whether two colours are the same within JPEG/H.264 error. */
    static boolean near(int a, int b) {
        // Shifts 0, 8 and 16 compare blue, green and red; alpha is ignored. 0xFFFF0000 and
        // 0xFFE0200A differ by 31, 32 and 10, so they are near.
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs(((a >> shift) & 0xFF) - ((b >> shift) & 0xFF)) > 40) {
                return false;
            }
        }
        return true;
    }

    static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        InputStream in = process.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reading all output before waitFor keeps the process from blocking on a full pipe.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        process.waitFor();
        return out.toString("UTF-8");
    }

    /** ffprobe's "key=value" lines for the file's streams and format. */
    static String probe(String path) throws Exception {
        // noprint_wrappers leaves out the [STREAM] and [FORMAT] lines.
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height,duration:format=duration", "-of", "default=noprint_wrappers=1", path);
    }

    /** The RGB colour of one pixel of the video at the given time. */
    static int videoPixel(String path, double time, int x, int y) throws Exception {
        File png = File.createTempFile("frame", ".png");
        // -y is needed because createTempFile has already made the file, and ffmpeg would
        // otherwise ask before overwriting it.
        run("ffmpeg", "-loglevel", "error", "-y", "-ss", String.valueOf(time), "-i", path, "-frames:v", "1", png.getAbsolutePath());
        return pixel(png.getAbsolutePath(), x, y);
    }
}
