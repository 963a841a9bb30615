package photovideo.mixer.photovideomakerwithmusic.model;

import photovideo.mixer.photovideomakerwithmusic.pubads.PromoAd;

/**
 * A promoted app of the splash and exit lists: a promo entry's name, store link and icon.
 */
public class AppItem extends PromoAd {
}
