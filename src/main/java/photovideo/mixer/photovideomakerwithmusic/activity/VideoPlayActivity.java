/*
 * Plays one video file in a VideoView with a media controller and loops it once the player is
 * prepared. A NetworkChangeReceiver that holds this activity is registered in onResume and
 * unregistered in onPause. refreshPlayback starts the video again only when it is not already
 * playing. onPause also pauses the video.
 */
package photovideo.mixer.photovideomakerwithmusic.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.receiver.NetworkChangeReceiver;

/**
 * Plays the video whose path comes in the extra android.intent.extra.TEXT, over and over.
 */
public class VideoPlayActivity extends AppCompatActivity {
    private VideoView videoView;
    private String videoPath;
    private NetworkChangeReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        videoPath = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Looping can only be set on the prepared player, which does not exist before this
                // callback.
                mediaPlayer.setLooping(true);
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        videoView.setVideoPath(videoPath);
        // VideoView remembers this start and begins playback once preparation ends.
        videoView.start();
    }

    /** Starts the video again where it stopped, e.g. when the connection comes back. */
    public void refreshPlayback() {
        // Skipped while playing, so repeated connectivity broadcasts do not restart the video.
        if (!videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver is made on each resume and paired with the unregister in onPause, so
        // only one is registered at a time.
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters before pausing, so no broadcast can call refreshPlayback while the screen is
        // hidden.
        unregisterReceiver(networkReceiver);
        videoView.pause();
    }
}
