package photovideo.mixer.photovideomakerwithmusic.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Sets the app's title font, kept in assets, on a text view.
 */
public class FontHelper {
    /**
     * Reads the font from assets on every call; nothing is cached.
     */
    public static void applyFont(Context context, TextView textView) {
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "font1.ttf"));
    }
}
