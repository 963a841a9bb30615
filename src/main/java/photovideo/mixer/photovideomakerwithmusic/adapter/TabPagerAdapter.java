package photovideo.mixer.photovideomakerwithmusic.adapter;

import android.support.v4.a.t;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import photovideo.mixer.photovideomakerwithmusic.fragment.FirstTabFragment;
import photovideo.mixer.photovideomakerwithmusic.fragment.SecondTabFragment;
import photovideo.mixer.photovideomakerwithmusic.fragment.ThirdTabFragment;

/**
 * Pager for three tabs.
 */
public class TabPagerAdapter extends t {
    int tabCount;

    public TabPagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new FirstTabFragment();
            case 1:
                return new SecondTabFragment();
            case 2:
                return new ThirdTabFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return this.tabCount;
    }
}
