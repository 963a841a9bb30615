package photovideo.mixer.photovideomakerwithmusic.model;

/**
 * The music chosen for the video: its file and its length in milliseconds.
 */
public class MusicData {
    public String trackPath;
    public long trackDuration;

    public MusicData(String trackPath, long trackDuration) {
        this.trackPath = trackPath;
        this.trackDuration = trackDuration;
    }
}
