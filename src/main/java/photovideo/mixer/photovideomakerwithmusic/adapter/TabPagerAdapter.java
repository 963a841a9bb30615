/*
 * Supplies the pages of the text editing pager, with color, font and settings fragments for
 * positions 0 to 2. FragmentPagerAdapter builds each one fresh when it first asks for it, and the
 * caller sets the page count.
 */
package photovideo.mixer.photovideomakerwithmusic.adapter;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import photovideo.mixer.photovideomakerwithmusic.fragment.TextColorFragment;
import photovideo.mixer.photovideomakerwithmusic.fragment.TextFontFragment;
import photovideo.mixer.photovideomakerwithmusic.fragment.TextSettingFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {
    int tabCount;

    public TabPagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new TextColorFragment();
            case 1:
                return new TextFontFragment();
            case 2:
                return new TextSettingFragment();
            // Only positions 0 to 2 have a page, so a tabCount above 3 leads to null here.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return this.tabCount;
    }
}
