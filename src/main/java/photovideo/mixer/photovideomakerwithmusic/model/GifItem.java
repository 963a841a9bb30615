package photovideo.mixer.photovideomakerwithmusic.model;

/**
 * An overlay frame offered in the preview: its thumbnail and the frame drawn over the video.
 */
public class GifItem {
    private final int thumbnail;
    private final int frame;

    /**
     * Both values are stored as given and cannot change afterwards.
     */
    public GifItem(int thumbnail, int frame) {
        this.thumbnail = thumbnail;
        this.frame = frame;
    }

    public int getThumbnail() {
        return thumbnail;
    }

    public int getFrame() {
        return frame;
    }
}
