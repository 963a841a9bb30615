/*
 * Lists text fonts in a three-column grid and applies the tapped one to the host TextActivity.
 * initView builds a FontAdapter over fontNames and registers this fragment as its selection
 * listener. onFontSelected marks the chosen row, loads the font from assets by the same index, and
 * passes the Typeface to setStickerTypeface.
 */
package photovideo.mixer.photovideomakerwithmusic.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.activity.TextActivity;
import photovideo.mixer.photovideomakerwithmusic.text.adapter.FontAdapter;

public class TextFontFragment extends Fragment implements FontAdapter.FontSelectListener {
    TextActivity activity;
    private FontAdapter fontAdapter;
    /**
     * Asset file names loaded as written, including their mixed-case extensions, so each must
     * match a file in assets exactly.
     */
    String[] fontNames = new String[]{"font1.ttf","font2.ttf","font3.ttf","font4.TTF","font5.ttf","font6.TTF","font9.ttf","font11.ttf","font12.ttf","font14.TTF",
            "font16.TTF","font17.ttf","font20.ttf"};
    private RecyclerView fontList;
    private Typeface currentTypeface;

    private void initView(View view) {
        this.fontList = (RecyclerView) view.findViewById(R.id.rvFontList);
        // Three columns, scrolling vertically.
        this.fontList.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));
        this.fontList.setItemAnimator(new DefaultItemAnimator());
        this.fontAdapter = new FontAdapter(getActivity(), fontNames);
        // Set before the adapter is attached so taps route to onFontSelected.
        this.fontAdapter.setFontSelectListener(this);
        this.fontList.setAdapter(this.fontAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.tab_textfont, viewGroup, false);
        this.activity = (TextActivity) getActivity();
        initView(inflate);
        return inflate;
    }

    @Override
    public void onFontSelected(int position) {
        this.fontAdapter.setSelectedPosition(position);
        // Redraws all rows so the old highlight is cleared and the new one shown.
        this.fontAdapter.notifyDataSetChanged();
        // position indexes fontNames, so the adapter must list the same array in the same order; a
        // missing asset makes createFromAsset throw.
        this.currentTypeface = Typeface.createFromAsset(getActivity().getAssets(), fontNames[position]);
        this.activity.setStickerTypeface(this.currentTypeface);
    }
}
