/*
 * Turns the selected images into an MP4 on the service's worker thread by running an ffmpeg binary
 * as a child process. createVideo works out the length, builds a looped music track through
 * prepareAudio when music is chosen, waits on ImageCreatorService's completion flag, writes the
 * frame paths into a concat list and picks one of four ffmpeg command forms by whether music and a
 * frame overlay are set. While ffmpeg runs it reads its stderr and checks
 * MyApplication.stopVideoRequested to abort. On completion it registers the file with MediaStore,
 * notifies the app, posts a notification and reports the path to the progress listener on the main
 * thread.
 */
package photovideo.mixer.photovideomakerwithmusic.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.FileUtils;
import com.github.hiteshsondhi88.libffmpeg.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.activity.SplashActivity;
import photovideo.mixer.photovideomakerwithmusic.activity.VideoPlayActivity;
import photovideo.mixer.photovideomakerwithmusic.helper.MyApplication;
import photovideo.mixer.photovideomakerwithmusic.listener.TextStyleListener;
import photovideo.mixer.photovideomakerwithmusic.util.BitmapUtil;

public class CreateVideoService extends IntentService {
    /**
     * Static, and set only by appendConcatEntry, so it stays null until the first entry is
     * appended; createVideo reads it when building every command form.
     */
    private static File concatListFile;
    public static final int NOTIFICATION_ID = 112;
    /**
     * Holds the pid of the running ffmpeg, or -1 when getPid cannot read it.
     */
    public static int ffmpegPid;
    /**
     * Static, rewritten at the start of each run, and read afterwards for MediaStore, the scanner
     * broadcast, the notification and the listener.
     */
    public static String outputPath;
    private File audioFile;
    private File audioListFile;
    MyApplication app;
    private float videoDuration;

    Process ffmpegProcess = null;
    Process mocProcess = null;
    private ArrayList<Integer> integerList = new ArrayList<>();
    String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    int stepCount = 0;
    private String overlayPath;

    // Reads the private "pid" field of the process through reflection; -1 if unavailable.
    public static int getPid(Process p) {
        int retVal;
        try {
            Field f = p.getClass().getDeclaredField("pid");
            f.setAccessible(true);
            retVal = f.getInt(p);
            f.setAccessible(false);
        } catch (Throwable ex) {
            retVal = -1;
        }
        return retVal;
    }

    private void createVideo() {
        // Length in seconds, one image shorter than the total: with imageDuration 2.0 and 5 images
        // this gives 2.0 * 5 - 1.0 = 9.0.
        this.videoDuration = (MyApplication.imageDuration * this.app.getSelectedImages().size()) - 1.0f;
        // Must follow the duration line, because prepareAudio repeats the track until it covers
        // videoDuration.
        if (MyApplication.selectedMusic != null) {
            prepareAudio();
        }
        // Wait until the image frames have been written.
        do {
            // Spins with no sleep, logging on every pass, until the other service sets its static
            // flag.
            Log.i("jj", "ic " + ImageCreatorService.isImageComplete);
        } while (!ImageCreatorService.isImageComplete);
        // appendConcatEntry only appends, so the old list is removed first or entries from an
        // earlier run would be joined as well.
        new File(FileUtils.workDirectory, "video.txt").delete();
        for (int i = 0; i < MyApplication.videoImages.size(); i++) {
            appendConcatEntry(String.format("file '%s'", MyApplication.videoImages.get(i)));
        }
        CreateVideoService.outputPath = new File(FileUtils.outputDirectory, buildOutputName()).getAbsolutePath();

        String[] command;
        // The input rate 30 / imageDuration reads each concat entry as one frame at that rate, for
        // example "15.0" when imageDuration is 2.0; output is resampled to 30 fps.
        if (MyApplication.selectedMusic == null && this.app.getFrame() == -1) {
            command = new String[]{FileUtils.getFFmpeg(this), "-r", "" + (30.0f / MyApplication.imageDuration), "-f", "concat", "-safe", "0", "-i", concatListFile.getAbsolutePath(), "-r", "30", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", CreateVideoService.outputPath};
        } else {
            // getFrame holds a drawable resource id, with -1 meaning no overlay frame.
            if ( this.app.getFrame() != -1) {
                this.overlayPath = FileUtils.overlayFile.getAbsolutePath();
                if (new File(this.overlayPath).exists()) {
                    new File(this.overlayPath).delete();
                }
                try {
                    Bitmap sticker = BitmapFactory.decodeResource(getResources(), this.app.getFrame());
                    // Scaling to the video size lets the overlay placed at 0:0 cover the whole
                    // picture exactly.
                    if (sticker.getWidth() != MyApplication.videoWidth || sticker.getHeight() != MyApplication.videoHeight) {
                        sticker = BitmapUtil.scaleBitmap(sticker, MyApplication.videoWidth, MyApplication.videoHeight);
                    }
                    FileOutputStream out = new FileOutputStream(FileUtils.overlayFile);
                    sticker.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    sticker.recycle();
                    System.gc();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Without music the overlay goes on the frames alone.
                command = MyApplication.selectedMusic == null ? new String[]{FileUtils.getFFmpeg(this), "-r", "" + (30.0f / MyApplication.imageDuration), "-f", "concat", "-safe", "0", "-i", concatListFile.getAbsolutePath(), "-i", FileUtils.overlayFile.getAbsolutePath(), "-filter_complex", "overlay= 0:0", "-r", "30", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", CreateVideoService.outputPath}
                        : new String[]{FileUtils.getFFmpeg(this), "-r", "" + (30.0f / MyApplication.imageDuration), "-f", "concat", "-safe", "0", "-i", concatListFile.getAbsolutePath(), "-i", FileUtils.overlayFile.getAbsolutePath(), "-i", this.audioFile.getAbsolutePath(), "-filter_complex", "overlay= 0:0", "-strict", "experimental", "-r", "30", "-t", "" + this.videoDuration, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", CreateVideoService.outputPath};
                Log.i("jj", "createVideo: path: " + this.overlayPath);
            } else {
                // Music without a frame: "-t" trims the repeated audio, which is at least as long
                // as the video, down to videoDuration, and "-ac 2" writes stereo.
                command = new String[]{FileUtils.getFFmpeg(this), "-r", "" + (30.0f / MyApplication.imageDuration), "-f", "concat", "-safe", "0", "-i", concatListFile.getAbsolutePath(), "-i", this.audioFile.getAbsolutePath(), "-strict", "experimental", "-r", "30", "-t", "" + this.videoDuration, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", outputPath};
            }
        }


        System.gc();

        try {
            this.ffmpegProcess = null;
            this.ffmpegProcess = Runtime.getRuntime().exec(command);
            // Stored statically so code outside this method can find the process.
            ffmpegPid = CreateVideoService.getPid(this.ffmpegProcess);
            Log.i("jj","kill_ffmpeg: "+ffmpegPid);
            // ffmpeg writes its progress to stderr; the inner loop blocks until the stream ends,
            // so the stop flag is checked only as ffmpeg emits lines.
            while (!Util.isProcessCompleted(ffmpegProcess)) {
              BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));

              String line;
              while ((line = reader.readLine())!=null) {

                  Log.e("process",line);

                  Log.i("jj","createVideo: flag "+MyApplication.stopVideoRequested);

                  // A stop request kills ffmpeg, sends the user back to the splash screen (which
                  // deletes the partial video) and ends the service without the steps below.
                  if(MyApplication.stopVideoRequested){
                      Util.destroyProcess(ffmpegProcess);
                      Log.e("process","createVideo: stop service");
                      Intent intent = new Intent(this, SplashActivity.class);
                      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                      this.startActivity(intent);
                      stopSelf();
                      return;
                  }

            }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after normal completion, after an IOException and also on the stop path's
            // return.
            Util.destroyProcess(ffmpegProcess);
        }


        // Registers the video with MediaStore; any failure here is swallowed so the remaining
        // steps still run.
        try {
            long size = new File(CreateVideoService.outputPath).length();
            String artistName = (String) getResources().getText(R.string.artist_name1);
            ContentValues values = new ContentValues();
            values.put("_data", CreateVideoService.outputPath);
            values.put("_size", size);
            values.put("mime_type", "video/mp4");
            values.put("artist", artistName);

            // Duration in milliseconds: 9.0 seconds gives 9000.0.
            values.put("duration", (videoDuration * 1000));

            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
        }

        try {
            // Asks the media scanner to index the new file in addition to the direct insert above.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(outputPath))));
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.app.onVideoCreated(getApplicationContext());
        showNotification(outputPath);


        // Captured in a final local so the posted runnable reports this run's path rather than the
        // static field at the time it runs.
        final String videoPath = CreateVideoService.outputPath;

        // onHandleIntent runs on the IntentService worker thread, so the listener callbacks are
        // posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TextStyleListener actionListener = CreateVideoService.this.app.getProgressListener();
                if (actionListener != null) {
                    actionListener.onFloatChanged(100.0f);
                    actionListener.onStringChanged(videoPath);
                    Log.i("jj", "run: running process");
                }
            }
        });
        // Clears the intermediate files and resets the frame to -1 so the next run starts with no
        // overlay.
        FileUtils.clearWorkDirectory();
        this.app.setFrame(-1);
        stopSelf();
    }

    /**
     * Reopens the file in append mode on each call, adding one line per call, and points the
     * static concatListFile at it.
     */
    public static void appendConcatEntry(String str) {
        if (!FileUtils.workDirectory.exists()) {
            FileUtils.workDirectory.mkdirs();
        }
        concatListFile = new File(FileUtils.workDirectory, "video.txt");
        Log.d("FFMPEG", "File append " + str);
        if (!concatListFile.exists()) {
            try {
                concatListFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            BufferedWriter bf = new BufferedWriter(new FileWriter(concatListFile, true));
            bf.append(str);
            bf.newLine();
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    // Repeats the music track in the concat list until it covers the video length, then joins it.
    private void prepareAudio() {
        this.audioListFile = new File(FileUtils.workDirectory, "audio.txt");
        this.audioFile = new File(FileUtils.workDirectory, "audio.mp3");
        // Deleting both files makes the list start empty and frees the output name for ffmpeg.
        this.audioFile.delete();
        this.audioListFile.delete();

        int repeatCount = 0;
        // The track path is appended once before each check, so the list holds repeatCount + 1
        // copies when the loop ends. Example: a 9000 ms video and a 4000 ms track end at
        // repeatCount = 3, giving four copies. A track duration of 0 never ends the loop.
        while (true) {
            Log.e("audio file log",String.format("file '%s'", MyApplication.selectedMusic.trackPath));
            appendAudioEntry(String.format("file '%s'", MyApplication.selectedMusic.trackPath));
            Log.e("audio", repeatCount + " is D  " + (this.videoDuration * 1000.0f) + "___" + (MyApplication.selectedMusic.trackDuration * repeatCount));
            // videoDuration is in seconds and is scaled to milliseconds to compare with the track
            // length times repeatCount.
            if (this.videoDuration * 1000.0f <= (float) (MyApplication.selectedMusic.trackDuration * repeatCount)) {
                Process process = null;

                try {
                        Log.e("audio process",audioListFile.getAbsolutePath()+" original file"+audioFile.getAbsolutePath());
                        // Concatenates the repeated copies into audio.mp3 with "-c copy", so the
                        // streams are joined without re-encoding.
                        process = Runtime.getRuntime().exec(new String[]{FileUtils.getFFmpeg(this), "-f", "concat", "-safe", "0", "-i", this.audioListFile.getAbsolutePath(), "-c", "copy", "-preset", "ultrafast", "-ac", "2", this.audioFile.getAbsolutePath()});

                    while(!Util.isProcessCompleted(process)){
                        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));

                        String line;
                        while ((line = reader.readLine())!=null) {
                            Log.i("audio", line);
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("audio", "io", e);
                } finally {
                    Util.destroyProcess(process);
                }
                // Only one join is run; the method ends as soon as the list is long enough.
                return;
            }
            repeatCount++;
        }
    }

    /**
     * Same append scheme as appendConcatEntry, writing to the audio.txt that prepareAudio passes
     * to ffmpeg.
     */
    public static void appendAudioEntry(String str) {
        if (!FileUtils.workDirectory.exists()) {
            FileUtils.workDirectory.mkdirs();
        }
        File audioListFile = new File(FileUtils.workDirectory, "audio.txt");
        Log.d("FFMPEG", "File append audio " + str);
        if (!audioListFile.exists()) {
            try {
                audioListFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            BufferedWriter bf = new BufferedWriter(new FileWriter(audioListFile, true));
            bf.append(str);
            bf.newLine();
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private String buildOutputName() {
        // Locale.ENGLISH keeps the month abbreviation in English on every device; the name carries
        // the time to the second.
        return "video_" + new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH).format(new Date()) + ".mp4";
    }

    /**
     * Uses the fixed NOTIFICATION_ID, so each new notification replaces the one from an earlier
     * run.
     */
    private void showNotification(String videoPath) {
        Intent videoPlayActivity = new Intent(this, VideoPlayActivity.class);
        // CLEAR_TOP reuses an existing player in the task, removing the activities above it,
        // instead of stacking a new one.
        videoPlayActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        videoPlayActivity.putExtra("android.intent.extra.TEXT", videoPath);

        // FLAG_UPDATE_CURRENT makes the extra holding the path replace
        // that of any earlier pending intent; from Android 12 a pending intent must also say
        // whether it is mutable.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, videoPlayActivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Resources res = getResources();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentIntent(contentIntent).setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher)).setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(getResources().getString(R.string.app_name)).setContentText("Video Created");
        android.app.Notification notification = mBuilder.build();
        // DEFAULT_ALL adds the default sound, vibration and lights.
        notification.defaults |= android.app.Notification.DEFAULT_ALL;
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
    }

    /**
     * The system instantiates the service through this no-argument constructor; the name is used
     * for the worker thread.
     */
    public CreateVideoService() {
        this(CreateVideoService.class.getName());
    }

    public CreateVideoService(String name) {
        super(name);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Fetched before createVideo, which reads the selected images, frame and progress listener
        // from it.
        this.app = MyApplication.getInstance();
        createVideo();
    }
}
