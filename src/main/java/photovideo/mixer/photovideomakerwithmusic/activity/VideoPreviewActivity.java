/*
 * ImageCreatorService fills MyApplication.videoImages with frame paths for the current theme. The
 * playFrame runnable, posted on a main-thread handler, steps through that list and decodes each
 * new path into the preview. remakeFrames resets the slideshow and restarts the service. It runs
 * on create, when an editor or the image picker returns RESULT_OK, and on resume when a completed
 * set has been emptied. Create registers this activity as MyApplication's progress listener and
 * starts CreateVideoService, which reports back through onFloatChanged and onStringChanged. A
 * picked music track is stored with its path, length and name.
 */
package photovideo.mixer.photovideomakerwithmusic.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.adapter.GifAdapter;
import photovideo.mixer.photovideomakerwithmusic.adapter.ThemeAdapter;
import photovideo.mixer.photovideomakerwithmusic.helper.MyApplication;
import photovideo.mixer.photovideomakerwithmusic.listener.TextStyleListener;
import photovideo.mixer.photovideomakerwithmusic.model.GifItem;
import photovideo.mixer.photovideomakerwithmusic.model.MusicData;
import photovideo.mixer.photovideomakerwithmusic.service.CreateVideoService;
import photovideo.mixer.photovideomakerwithmusic.service.ImageCreatorService;

/**
 * Plays the frames that ImageCreatorService renders for the chosen theme as a slideshow, and
 * offers the themes, the overlay frames, the music, the five editors, more images and Create.
 */
public class VideoPreviewActivity extends AppCompatActivity implements View.OnClickListener, GifAdapter.OnGifSelectListener, TextStyleListener {
    /**
     * All five editors share this code, so onActivityResult treats their results alike.
     */
    public static final int REQUEST_EDIT = 101;
    public static final int REQUEST_ADD_IMAGES = 102;
    public static final int REQUEST_MUSIC = 103;

    private MyApplication app;
    private ImageView previewImage;
    private ImageView frameImage;
    private View progressView;
    private TextView progressText;
    private TextView musicText;
    private ThemeAdapter themeAdapter;
    private GifAdapter gifAdapter;
    /**
     * Index 0 is the "none" entry, followed by the four frame drawables in order.
     */
    private final ArrayList<GifItem> gifItems = new ArrayList<>();
    /**
     * Bound to the main looper, so playFrame can change views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The next position to show in videoImages; it is read and advanced only while the list's
     * monitor is held.
     */
    private int frameIndex;
    /**
     * The path last drawn, which lets playFrame skip decoding the same file again.
     */
    private String shownFrame;

    // Shows the next frame at the video's rate; at the end of a complete set it starts again, and
    // while frames are still being written it waits for the next one.
    private final Runnable playFrame = new Runnable() {
        @Override
        public void run() {
            String path = null;
            // The size check and the get run under the list's own monitor, so both see the same
            // list.
            synchronized (MyApplication.videoImages) {
                // Wraps to the start only once the set is flagged complete; while frames are still
                // being written, an index past the end leaves path null and this tick just waits.
                if (frameIndex >= MyApplication.videoImages.size() && ImageCreatorService.isImageComplete) {
                    frameIndex = 0;
                }
                if (frameIndex < MyApplication.videoImages.size()) {
                    path = MyApplication.videoImages.get(frameIndex++);
                }
            }
            // Skips decoding when the path is already on screen, for example a set of a single
            // frame that keeps wrapping.
            if (path != null && !path.equals(shownFrame)) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                // A file that fails to decode is skipped: the old image stays, and the index has
                // already moved on.
                if (bitmap != null) {
                    previewImage.setImageBitmap(bitmap);
                    shownFrame = path;
                }
            }
            // Each image's duration is split over its frames: 2 s over 20 frames gives 2000 / 20 =
            // 100 ms. The minimum of 1 keeps the delay positive. The runnable always posts itself
            // again, so the loop runs until removeCallbacks.
            handler.postDelayed(this, Math.max(1, Math.round(MyApplication.imageDuration * 1000 / ImageCreatorService.FRAMES_PER_IMAGE)));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        app = MyApplication.getInstance();
        previewImage = (ImageView) findViewById(R.id.ivPreview);
        frameImage = (ImageView) findViewById(R.id.ivFrame);
        progressView = findViewById(R.id.llProgress);
        progressText = (TextView) findViewById(R.id.tvProgress);
        musicText = (TextView) findViewById(R.id.tvMusic);
        // Every button goes to onClick, which picks the action by view id.
        int[] buttons = {R.id.btnBack, R.id.btnCreate, R.id.btnMusic, R.id.btnAddImages, R.id.btnClipEdit, R.id.btnFilter, R.id.btnDraw, R.id.btnSticker, R.id.btnText};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        // Shows the name of music chosen earlier, which MyApplication keeps across screens.
        if (MyApplication.selectedMusic != null) {
            musicText.setText(MyApplication.selectedMusic.trackName);
        }

        themeAdapter = new ThemeAdapter(this);
        RecyclerView themeList = (RecyclerView) findViewById(R.id.rvThemes);
        themeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        themeList.setAdapter(themeAdapter);

        // The first entry stands for no frame.
        gifItems.add(new GifItem(R.drawable.ic_none, -1));
        int[] frames = {R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3, R.drawable.frame_4};
        for (int frame : frames) {
            gifItems.add(new GifItem(frame, frame));
        }
        gifAdapter = new GifAdapter(this, gifItems, this);
        RecyclerView frameList = (RecyclerView) findViewById(R.id.rvFrames);
        frameList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        frameList.setAdapter(gifAdapter);
        // Shows the app's current overlay before any theme work, so the overlay matches the
        // earlier choice.
        showFrame();

        // The prefs keep the theme of an earlier run, while the app starts each project on its
        // selected theme: the two are made one before the frames are made.
        app.setCurrentTheme(this, MyApplication.selectedTheme.toString());
        remakeFrames();
    }

    /** Starts the slideshow again from its first frame, on frames that are about to be remade. */
    public void restartPreview() {
        // The complete flag is cleared first, so playFrame cannot wrap on the old set's size while
        // the new set is written.
        ImageCreatorService.isImageComplete = false;
        // Removing the pending tick before posting keeps a single loop running.
        handler.removeCallbacks(playFrame);
        frameIndex = 0;
        shownFrame = null;
        handler.post(playFrame);
    }

    private void remakeFrames() {
        // The preview is reset before the service starts, so no frame from the old set is shown as
        // part of the new one.
        restartPreview();
        Intent intent = new Intent(this, ImageCreatorService.class);
        // The theme comes from the prefs, which onCreate has already brought in line with the
        // selected theme.
        intent.putExtra(ImageCreatorService.EXTRA_SELECTED_THEME, app.getCurrentTheme(this));
        startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A finished video takes its frames with it: they are made again for the next one.
        if (ImageCreatorService.isImageComplete && MyApplication.videoImages.isEmpty()) {
            remakeFrames();
        }
        // Remove then post, so resuming never starts a second loop.
        handler.removeCallbacks(playFrame);
        handler.post(playFrame);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the slideshow while hidden; onResume starts it again.
        handler.removeCallbacks(playFrame);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnCreate:
                // The listener is registered before the service starts, so the first progress
                // report has somewhere to go.
                app.setProgressListener(this);
                // Clears a stop left over from an earlier Back, so the new video is not stopped at
                // once.
                MyApplication.stopVideoRequested = false;
                progressText.setText(R.string.preview_creating);
                progressView.setVisibility(View.VISIBLE);
                startService(new Intent(this, CreateVideoService.class));
                break;
            case R.id.btnMusic:
                // Asks any content provider for an mp3; the answer comes back under REQUEST_MUSIC.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/mpeg"), REQUEST_MUSIC);
                break;
            case R.id.btnAddImages:
                // Sets the static flag, so the picker returns RESULT_OK here instead of opening
                // another preview.
                MyApplication.isEditMode = true;
                startActivityForResult(new Intent(this, ImageSelectionActivity.class), REQUEST_ADD_IMAGES);
                break;
            case R.id.btnClipEdit:
                startActivityForResult(new Intent(this, ClipEditActivity.class), REQUEST_EDIT);
                break;
            case R.id.btnFilter:
                startActivityForResult(new Intent(this, FilterImageActivity.class), REQUEST_EDIT);
                break;
            case R.id.btnDraw:
                startActivityForResult(new Intent(this, DrawImageActivity.class), REQUEST_EDIT);
                break;
            case R.id.btnSticker:
                startActivityForResult(new Intent(this, StickerImageActivity.class), REQUEST_EDIT);
                break;
            case R.id.btnText:
                startActivityForResult(new Intent(this, TextActivity.class), REQUEST_EDIT);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or editor changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_MUSIC) {
            if (data != null && data.getData() != null) {
                setMusic(data.getData());
            }
        } else if (requestCode == REQUEST_EDIT || requestCode == REQUEST_ADD_IMAGES) {
            // Edited or added images mean the frames are stale, so they are made again.
            remakeFrames();
        }
    }

    /** Takes the picked audio as the video's music: its file and its length in ms. */
    private void setMusic(Uri uri) {
        // A file uri's path is used as it is; any other scheme is copied first, and a failed copy
        // gives null.
        String path = "file".equals(uri.getScheme()) ? uri.getPath() : copyMusic(uri);
        long duration = 0;
        if (path != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // The duration is a string of milliseconds; missing metadata counts as 0.
                duration = value == null ? 0 : Long.parseLong(value);
            } catch (RuntimeException e) {
                Log.e("VideoPreviewActivity", "music", e);
            }
            // Release has its own try, so a failure there cannot lose a duration already read.
            try {
                retriever.release();
            } catch (Exception e) {
                Log.e("VideoPreviewActivity", "music", e);
            }
        }
        // A null path, an unreadable file or a zero length all end here, and the earlier music
        // stays selected.
        if (duration <= 0) {
            Toast.makeText(this, R.string.preview_music_error, Toast.LENGTH_LONG).show();
            return;
        }
        MyApplication.selectedMusic = new MusicData(path, duration, trackName(uri, path));
        musicText.setText(MyApplication.selectedMusic.trackName);
    }

    /** The picked track's own name: the content's display name, else its file's name. */
    private String trackName(Uri uri, String path) {
        // Asks the provider for the display name; a null cursor or an empty result falls back to
        // the file's name, which for a copied track is music.mp3.
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        String name = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name != null ? name : new File(path).getName();
    }

    /** A content uri has no path that ffmpeg can read: its data is copied to a file first. */
    private String copyMusic(Uri uri) {
        // A fixed name in the app's files directory, so each new pick overwrites the previous
        // copy.
        File file = new File(getFilesDir(), "music.mp3");
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read reports nothing more.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            Log.e("VideoPreviewActivity", "music", e);
            return null;
        }
    }

    @Override
    public void onGifSelected(int position) {
        gifAdapter.setSelectedPosition(position);
        gifAdapter.notifyDataSetChanged();
        // showFrame reads the frame back from the app state, not from the position.
        showFrame();
    }

    private void showFrame() {
        // -1 stands for no overlay, so the view is hidden rather than drawn empty.
        if (app.getFrame() == -1) {
            frameImage.setVisibility(View.GONE);
        } else {
            frameImage.setImageResource(app.getFrame());
            frameImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFloatChanged(float progress) {
        // The float progress is rounded for display, so 42.6 shows as 43.
        progressText.setText(getString(R.string.preview_progress, Math.round(progress)));
    }

    /** The finished video's path: it is played. */
    @Override
    public void onStringChanged(String path) {
        progressView.setVisibility(View.GONE);
        // Unregisters as soon as the path arrives, so no later report reaches this screen.
        app.setProgressListener(null);
        // The service has dropped the overlay for the next video.
        gifAdapter.setSelectedPosition(0);
        gifAdapter.notifyDataSetChanged();
        showFrame();
        Intent intent = new Intent(this, VideoPlayActivity.class);
        // Passed under EXTRA_TEXT, the key VideoPlayActivity reads its path from.
        intent.putExtra(Intent.EXTRA_TEXT, path);
        startActivity(intent);
    }

    /**
     * Back while the video is being made stops it: the service ends ffmpeg and opens the main
     * menu, which deletes the interrupted video.
     */
    @Override
    public void onBackPressed() {
        // The visible progress panel is the sign that a video is being made; Back sets both flags
        // and stays on this screen.
        if (progressView.getVisibility() == View.VISIBLE) {
            MyApplication.isVideoInterrupted = true;
            MyApplication.stopVideoRequested = true;
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick, so the handler keeps nothing that points at a destroyed
        // activity.
        handler.removeCallbacks(playFrame);
        // Clears the listener only if it is still this activity, leaving any other registered
        // listener alone.
        if (app.getProgressListener() == this) {
            app.setProgressListener(null);
        }
    }
}
