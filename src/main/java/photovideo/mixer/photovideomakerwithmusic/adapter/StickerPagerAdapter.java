package photovideo.mixer.photovideomakerwithmusic.adapter;

import android.support.v4.a.t;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import photovideo.mixer.photovideomakerwithmusic.fragment.StickerFirstTabFragment;
import photovideo.mixer.photovideomakerwithmusic.fragment.StickerSecondTabFragment;

/**
 * Pager for the two sticker tabs.
 */
public class StickerPagerAdapter extends t {
    int tabCount;

    public StickerPagerAdapter(FragmentManager fm, int count) {
        super(fm);
        this.tabCount = count;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new StickerFirstTabFragment();
            case 1:
                return new StickerSecondTabFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return this.tabCount;
    }
}
