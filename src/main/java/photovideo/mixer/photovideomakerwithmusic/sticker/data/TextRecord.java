package photovideo.mixer.photovideomakerwithmusic.sticker.data;

import photovideo.mixer.photovideomakerwithmusic.sticker.view.StickerTextView;

/**
 * A text sticker placed on the text screen, with its id and the text it was made from.
 */
public class TextRecord {
    private final int id;
    private final StickerTextView sticker;
    private final String text;

    /**
     * Every field is fixed at construction, so new text takes a new record. The id is kept as
     * given, with no check that it is unique.
     */
    public TextRecord(int id, StickerTextView sticker, String text) {
        this.id = id;
        this.sticker = sticker;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public StickerTextView getSticker() {
        return sticker;
    }

    public String getText() {
        return text;
    }
}
