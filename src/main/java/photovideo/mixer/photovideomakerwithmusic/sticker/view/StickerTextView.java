package photovideo.mixer.photovideomakerwithmusic.sticker.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

/**
 * A text sticker: its text with size, colour, opacity, typeface, bold, italic and shadow.
 */
public class StickerTextView extends StickerView {
    private TextView textView;
    private Typeface typeface = Typeface.DEFAULT;
    private boolean bold, italic;

    public StickerTextView(Context context, StickerSelectListener listener) {
        super(context, listener);
    }

    @Override
    protected View getMainView() {
        // This runs from the StickerView constructor, before this class's field initialisers.
        // textView must have no initialiser, or it would wipe the view made here.
        if (textView == null) {
            textView = new TextView(getContext());
            // room for an italic overhang and the shadow, which the sticker's bounds would cut
            int pad = Math.round(6 * getResources().getDisplayMetrics().density);
            textView.setPadding(pad, 0, pad, 0);
        }
        return textView;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setGravity(int gravity) {
        textView.setGravity(gravity);
    }

    /** Size in scaled pixels, as the text field of the add-text dialog uses. */
    public void setTextSize(int size) {
        textView.setTextSize(size);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /** Opacity of the text alone (0..1); the handles keep theirs. */
    public void setTextAlpha(float alpha) {
        textView.setAlpha(alpha);
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        applyStyle();
    }

    /**
     * Both flags are always set together. For example, setBold(true, false) makes the text bold
     * and not italic.
     */
    public void setBold(boolean bold, boolean italic) {
        this.bold = bold;
        this.italic = italic;
        applyStyle();
    }

    public void setItalic(boolean italic, boolean bold) {
        // This takes its arguments in the other order. setItalic(true, false) means italic on,
        // bold off.
        setBold(bold, italic);
    }

    public void setShadowToText(Boolean shadow) {
        // A radius of 0 turns the shadow off. The offset is 2 dp down and right. A null Boolean
        // throws on unboxing.
        float density = getResources().getDisplayMetrics().density;
        textView.setShadowLayer(shadow ? 3 * density : 0, 2 * density, 2 * density, Color.GRAY);
    }

    private void applyStyle() {
        // Bold and italic together give BOLD | ITALIC, which is BOLD_ITALIC.
        textView.setTypeface(typeface, (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0));
    }
}
