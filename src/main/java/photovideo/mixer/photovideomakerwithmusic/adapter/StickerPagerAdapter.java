/*
 * Supplies a sticker pager's pages: position 0 builds StickerTab1Fragment and position 1 builds
 * StickerTab3Fragment. The page count comes from the constructor, not from these cases.
 */
package photovideo.mixer.photovideomakerwithmusic.adapter;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import photovideo.mixer.photovideomakerwithmusic.fragment.StickerTab1Fragment;
import photovideo.mixer.photovideomakerwithmusic.fragment.StickerTab3Fragment;

public class StickerPagerAdapter extends FragmentPagerAdapter {
    int tabCount;

    public StickerPagerAdapter(FragmentManager fm, int count) {
        super(fm);
        this.tabCount = count;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new StickerTab1Fragment();
            case 1:
                return new StickerTab3Fragment();
            // With a count above 2, the pager asks for a page that gets null here.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return this.tabCount;
    }
}
