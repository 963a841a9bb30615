package photovideo.mixer.photovideomakerwithmusic.theme;

import photovideo.mixer.photovideomakerwithmusic.R;

/**
 * The slideshow themes: each is a different transition from one image to the next.
 */
public enum EffectType {
    Shine,
    Fade,
    SlideLeft,
    SlideUp,
    ZoomIn,
    Circle;

    /**
     * Every theme returns the same thumbnail drawable.
     */
    public int getThumbnail() {
        return R.drawable.theme_thumb;
    }
}
