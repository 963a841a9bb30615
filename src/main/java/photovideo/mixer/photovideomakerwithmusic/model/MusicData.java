package photovideo.mixer.photovideomakerwithmusic.model;

/**
 * The music chosen for the video: its file, its length in milliseconds and the track's own name.
 */
public class MusicData {
    public String trackPath;
    public long trackDuration;
    public String trackName;

    /**
     * Values are stored as given, and a null path or name is not checked.
     */
    public MusicData(String trackPath, long trackDuration, String trackName) {
        this.trackPath = trackPath;
        this.trackDuration = trackDuration;
        this.trackName = trackName;
    }
}
