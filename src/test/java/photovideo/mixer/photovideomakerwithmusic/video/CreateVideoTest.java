/*
 * Runs the full create flow on real files. openPreview selects three photos, opens the preview,
 * and runs the image service so the frames exist. create taps Create, runs CreateVideoService, and
 * returns the path handed to VideoPlayActivity. The resulting MP4 is then checked through
 * VideoTestSupport's probe text and sampled pixels. The tests vary only the choices made before
 * Create: none, a frame overlay, Back during creation, and a picked music track together with a
 * frame. tearDown resets the shared state after each test.
 */
package photovideo.mixer.photovideomakerwithmusic.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photovideo.mixer.photovideomakerwithmusic.video.VideoTestSupport.COLOURS;
import static photovideo.mixer.photovideomakerwithmusic.video.VideoTestSupport.near;
import static photovideo.mixer.photovideomakerwithmusic.video.VideoTestSupport.videoPixel;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.activity.SplashActivity;
import photovideo.mixer.photovideomakerwithmusic.activity.VideoPlayActivity;
import photovideo.mixer.photovideomakerwithmusic.activity.VideoPreviewActivity;
import photovideo.mixer.photovideomakerwithmusic.helper.MyApplication;
import photovideo.mixer.photovideomakerwithmusic.service.CreateVideoService;
import photovideo.mixer.photovideomakerwithmusic.service.ImageCreatorService;

/** Create: frames (+ overlay) (+ music) to an MP4 that ffprobe reads back, then played. */
@RunWith(RobolectricTestRunner.class)
public class CreateVideoTest {
    /**
     * Set in openPreview and used by create and chooseFrame.
     */
    private VideoPreviewActivity activity;

    @After
    public void tearDown() {
        VideoTestSupport.reset();
    }

    @Before
    public void openPreview() throws Exception {
        VideoTestSupport.selectThreePhotos();
        activity = Robolectric.buildActivity(VideoPreviewActivity.class).setup().get();
        // Running the image service here means every test starts with the preview frames already
        // made.
        VideoTestSupport.runStartedService(activity, ImageCreatorService.class);
    }

    /** Taps Create, runs the service and returns the path VideoPlayActivity is given. */
    private String create() {
        activity.findViewById(R.id.btnCreate).performClick();
        VideoTestSupport.runStartedService(activity, CreateVideoService.class);
        // Idles the main looper so that work the service posted there has run before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        return play.getStringExtra(Intent.EXTRA_TEXT);
    }

    private void chooseFrame(int position) {
        RecyclerView frames = (RecyclerView) activity.findViewById(R.id.rvFrames);
        // getChildAt counts only rows that are laid out, so position must be a row currently on
        // screen.
        frames.getChildAt(position).findViewById(R.id.ivThumb1).performClick();
    }

    private static double seconds(String probe, String codec) {
        // Finds the codec_type line for the given stream kind, skips any key=value lines after it,
        // and captures the first duration. For example, codec_type=audio, then sample_rate=44100,
        // then duration=5.000 gives 5.0. A line such as [/STREAM] is not key=value, so the search
        // cannot run into the next stream.
        Matcher m = Pattern.compile("codec_type=" + codec + "\\n(?:\\w+=\\S*\\n)*?duration=([\\d.]+)").matcher(probe);
        // When there is no match, the whole probe text becomes the failure message.
        assertTrue(probe, m.find());
        return Double.parseDouble(m.group(1));
    }

    @Test
    public void createMakesTheVideoAndPlaysIt() throws Exception {
        String path = create();
        assertEquals(FileUtils.outputDirectory, new File(path).getParentFile());
        String probe = VideoTestSupport.probe(path);
        // Width and height must appear as consecutive lines of the probe text.
        assertTrue(probe, probe.contains("width=64\nheight=48"));
        // Three photos at one imageDuration each give three times that length, within 0.1 s.
        assertEquals(3 * MyApplication.imageDuration, seconds(probe, "video"), 0.1);
        assertFalse(probe.contains("codec_type=audio"));
        // At 0.5 s the corner shows the first photo's colour, and at 2.5 s the centre shows the
        // third photo's colour.
        assertTrue(near(videoPixel(path, 0.5, 1, 1), COLOURS[0]));
        assertTrue(near(videoPixel(path, 2.5, 32, 24), COLOURS[2]));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // A finished video leaves exactly one notification.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        Intent intent = new Intent(activity, VideoPlayActivity.class).putExtra(Intent.EXTRA_TEXT, path);
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        assertEquals(path, shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());
    }

    @Test
    public void aChosenFrameIsOverTheVideoWithoutMusic() throws Exception {
        // The row at position 2 maps to frame_2.
        chooseFrame(2);
        assertEquals(R.drawable.frame_2, MyApplication.getInstance().getFrame());
        // A row scrolled out and reused for another frame drops the "no frame" tint.
        RecyclerView frames = (RecyclerView) activity.findViewById(R.id.rvFrames);
        // A spare holder is bound to position 0 and then to position 2, as happens when
        // RecyclerView recycles a row.
        RecyclerView.ViewHolder reused = frames.getAdapter().onCreateViewHolder(frames, 0);
        frames.getAdapter().onBindViewHolder(reused, 0);
        frames.getAdapter().onBindViewHolder(reused, 2);
        assertNull(((ImageView) reused.itemView.findViewById(R.id.ivThumb1)).getColorFilter());
        String path = create();
        assertEquals(3 * MyApplication.imageDuration, seconds(VideoTestSupport.probe(path), "video"), 0.1);
        // With a frame chosen, the corner pixel has the overlay's colour while the centre still
        // shows the first photo.
        assertTrue(near(videoPixel(path, 0.5, 1, 1), 0xFF43A047));
        assertTrue(near(videoPixel(path, 0.5, 32, 24), COLOURS[0]));
        // The frame choice is cleared to -1 once the video is made.
        assertEquals(-1, MyApplication.getInstance().getFrame());
    }

    /** Back while the video is made stops ffmpeg and opens the main menu; nothing is played. */
    @Test
    public void backWhileCreatingStopsTheVideo() {
        activity.findViewById(R.id.btnCreate).performClick();
        // Back comes before the service runs, so the interrupt flag is already set when
        // CreateVideoService starts.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(MyApplication.isVideoInterrupted);
        VideoTestSupport.runStartedService(activity, CreateVideoService.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Only the splash screen was started; no player follows it.
        assertNull(shadowOf(activity).getNextStartedActivity());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // An interrupted run posts no notification, unlike a finished one.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    /**
     * An MP3 picked from the system's picker is shown by its own name, and its 1 s track is
     * repeated to cover the video (three images less one second).
     */
    @Test
    public void pickedMusicLoopsUnderTheFramedVideo() throws Exception {
        File tone = new File(Environment.getExternalStorageDirectory(), "Music/tone.mp3");
        tone.getParentFile().mkdirs();
        // ffmpeg generates a 1 s, 440 Hz sine and encodes it as MP3 at Music/tone.mp3 on the
        // shadow external storage.
        VideoTestSupport.run("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=1", "-c:a", "libmp3lame", tone.getAbsolutePath());
        Uri track = Uri.parse("content://com.android.providers.downloads.documents/document/7");
        // The shadow resolver serves the tone's bytes for this URI, and the one-row cursor below
        // supplies its display name.
        shadowOf(activity.getContentResolver()).registerInputStream(track, new FileInputStream(tone));
        RoboCursor name = new RoboCursor();
        name.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME));
        name.setResults(new Object[][]{{"Morning Tone.mp3"}});
        shadowOf(activity.getContentResolver()).setCursor(track, name);
        // MediaMetadataRetriever is shadowed, so a 1000 ms duration is registered for the
        // music.mp3 path in the files directory.
        ShadowMediaMetadataRetriever.addMetadata(new File(activity.getFilesDir(), "music.mp3").getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        activity.findViewById(R.id.btnMusic).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("audio/mpeg", pick.getType());
        // Returns the picked URI as a successful result of the pick request.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(track));
        assertEquals(1000, MyApplication.selectedMusic.trackDuration);
        assertEquals("Morning Tone.mp3", ((TextView) activity.findViewById(R.id.tvMusic)).getText().toString());
        chooseFrame(2);

        String path = create();
        String probe = VideoTestSupport.probe(path);
        double length = 3 * MyApplication.imageDuration - 1;
        // The audio must end with the video, so both streams are checked against the same length.
        assertEquals(length, seconds(probe, "video"), 0.1);
        assertEquals(length, seconds(probe, "audio"), 0.1);
        assertTrue(near(videoPixel(path, 0.5, 1, 1), 0xFF43A047));
    }
}
