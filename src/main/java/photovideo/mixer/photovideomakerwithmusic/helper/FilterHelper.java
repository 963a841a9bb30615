/*
 * Keeps one 20-float colour matrix per filter number in a static table built once when the class
 * loads, partly from two builders: one scales each channel and adds an offset, the other takes the
 * platform's saturation matrix. Every public applyFilterN passes its own number to apply. That
 * method either clears the view's colour filter or wraps the table row in a new
 * ColorMatrixColorFilter. The table is private and the shown code only reads it after loading.
 */
package photovideo.mixer.photovideomakerwithmusic.helper;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * The photo filters: filter 0 shows the image as it is, filters 1 to 18 are colour matrices set
 * as the image view's colour filter, so they are in what the view draws.
 */
public class FilterHelper {

    /**
     * Rows of a 4x5 matrix in row-major order (red, green, blue, alpha): each colour channel is
     * multiplied by its own factor and gets the same offset on the 0..255 scale, while alpha
     * passes through. Results are clamped to 0..255, so with scale(1, 1, 1, 50) a red of 100
     * becomes 150 and a red of 230 becomes 255.
     */
    private static float[] scale(float r, float g, float b, float offset) {
        return new float[]{r, 0, 0, 0, offset, 0, g, 0, 0, offset, 0, 0, b, 0, offset, 0, 0, 0, 1, 0};
    }

    /**
     * 0 gives grey, 1 leaves colours as they are and values above 1 strengthen them; the
     * ColorMatrix is local, so the returned array is not shared with any other matrix.
     */
    private static float[] saturation(float s) {
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(s);
        return m.getArray();
    }

    /**
     * Indexed by filter number, and row 0 is null, which apply reads as no filter. In the contrast
     * row each channel becomes 1.5 x - 64, so a mid value of 128 stays 128, 40 gives -4 and is
     * clamped to 0, and 200 rises to 236.
     */
    private static final float[][] MATRICES = {
            null,
            saturation(0f),                                   // 1 grey
            {0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0,
                    0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0},  // 2 sepia
            {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0},  // 3 negative
            saturation(2f),                                   // 4 vivid
            saturation(0.4f),                                 // 5 faded
            scale(1f, 1f, 1f, 50),                            // 6 bright
            scale(0.6f, 0.6f, 0.6f, 0),                       // 7 dark
            scale(1.2f, 1f, 0.75f, 0),                        // 8 warm
            scale(0.75f, 1f, 1.25f, 0),                       // 9 cool
            scale(1.5f, 1.5f, 1.5f, -64),                     // 10 contrast
            scale(1.3f, 0.85f, 0.95f, 0),                     // 11 rose
            scale(0.85f, 1.25f, 0.85f, 0),                    // 12 green
            {1.438f, -0.062f, -0.062f, 0, 0, -0.122f, 1.378f, -0.122f, 0, 0,
                    -0.016f, -0.016f, 1.483f, 0, 0, 0, 0, 0, 1, 0},  // 13 polaroid
            {0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0},  // 14 red and blue swapped
            {0.45f, 0.9f, 0.15f, 0, -64, 0.45f, 0.9f, 0.15f, 0, -64,
                    0.45f, 0.9f, 0.15f, 0, -64, 0, 0, 0, 1, 0},   // 15 black and white
            {0.6f, 0.3f, 0.1f, 0, 30, 0.2f, 0.7f, 0.1f, 0, 20,
                    0.2f, 0.3f, 0.4f, 0, 10, 0, 0, 0, 1, 0},      // 16 vintage
            scale(1.1f, 0.75f, 1.25f, 0),                     // 17 purple
            scale(0.5f, 0.8f, 1.3f, 20),                      // 18 night
    };

    /**
     * filter must lie in 0..18, the table's length, or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void apply(ImageView imageView, int filter) {
        if (MATRICES[filter] == null) {
            imageView.clearColorFilter();
        } else {
            // A new filter object is built on each call and replaces any filter set on the view
            // before.
            imageView.setColorFilter(new ColorMatrixColorFilter(MATRICES[filter]));
        }
    }

    public static void applyFilter0(ImageView imageView) { apply(imageView, 0); }
    public static void applyFilter1(ImageView imageView) { apply(imageView, 1); }
    public static void applyFilter2(ImageView imageView) { apply(imageView, 2); }
    public static void applyFilter3(ImageView imageView) { apply(imageView, 3); }
    public static void applyFilter4(ImageView imageView) { apply(imageView, 4); }
    public static void applyFilter5(ImageView imageView) { apply(imageView, 5); }
    public static void applyFilter6(ImageView imageView) { apply(imageView, 6); }
    public static void applyFilter7(ImageView imageView) { apply(imageView, 7); }
    public static void applyFilter8(ImageView imageView) { apply(imageView, 8); }
    public static void applyFilter9(ImageView imageView) { apply(imageView, 9); }
    public static void applyFilter10(ImageView imageView) { apply(imageView, 10); }
    public static void applyFilter11(ImageView imageView) { apply(imageView, 11); }
    public static void applyFilter12(ImageView imageView) { apply(imageView, 12); }
    public static void applyFilter13(ImageView imageView) { apply(imageView, 13); }
    public static void applyFilter14(ImageView imageView) { apply(imageView, 14); }
    public static void applyFilter15(ImageView imageView) { apply(imageView, 15); }
    public static void applyFilter16(ImageView imageView) { apply(imageView, 16); }
    public static void applyFilter17(ImageView imageView) { apply(imageView, 17); }
    public static void applyFilter18(ImageView imageView) { apply(imageView, 18); }
}
