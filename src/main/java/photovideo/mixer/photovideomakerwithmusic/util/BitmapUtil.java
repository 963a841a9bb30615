/*
 * Resizes a bitmap to exactly the given width and height with filtering on. The source's aspect
 * ratio is not kept.
 */
package photovideo.mixer.photovideomakerwithmusic.util;

import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public class BitmapUtil {
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
