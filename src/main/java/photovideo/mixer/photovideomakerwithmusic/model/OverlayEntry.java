package photovideo.mixer.photovideomakerwithmusic.model;

import photovideo.mixer.photovideomakerwithmusic.sticker.view.StickerTextView;

/**
 * A text sticker placed on one page, and whether it still has to be saved into that page.
 */
public class OverlayEntry {
    private final StickerTextView stickerView;
    private final int pageIndex;
    /**
     * This is the only field that can change. The sticker, page and visibility are fixed, so
     * placing a sticker on another page takes a new entry.
     */
    private boolean needsSave;
    private final boolean visible;

    public OverlayEntry(StickerTextView stickerView, int pageIndex, boolean needsSave, boolean visible) {
        this.stickerView = stickerView;
        this.pageIndex = pageIndex;
        this.needsSave = needsSave;
        this.visible = visible;
    }

    public StickerTextView getStickerView() {
        return stickerView;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setNeedsSave(boolean needsSave) {
        this.needsSave = needsSave;
    }
}
