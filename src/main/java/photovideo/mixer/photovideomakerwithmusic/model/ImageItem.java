package photovideo.mixer.photovideomakerwithmusic.model;

/**
 * A picture on the device, or a slot of a thumbnail strip: type 1 is the strip's padding, type 2
 * an image.
 */
public class ImageItem {
    public String imagePath;
    public String imageAlbum;
    public String imageData;
    /**
     * The number of times the picture is in the selection. MyApplication's add, replace, remove
     * and clear keep it in step.
     */
    public int selectedCount;
    /**
     * 0 until set.
     */
    public int type;

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getItemType() {
        return type;
    }
}
