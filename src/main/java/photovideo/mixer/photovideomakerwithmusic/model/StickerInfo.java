package photovideo.mixer.photovideomakerwithmusic.model;

import photovideo.mixer.photovideomakerwithmusic.view.StickerView;

/**
 * An image sticker placed on one page, and whether it still has to be saved into that page.
 */
public class StickerInfo {
    private final StickerView view;
    private final int page;
    /**
     * This is the only field that can change. The view, page and visibility are fixed, so a
     * sticker on another page needs a new StickerInfo.
     */
    private boolean pending;
    private final boolean visible;

    public StickerInfo(StickerView view, int page, boolean pending, boolean visible) {
        this.view = view;
        this.page = page;
        this.pending = pending;
        this.visible = visible;
    }

    public StickerView getView() {
        return view;
    }

    public int getPage() {
        return page;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }
}
