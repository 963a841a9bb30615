/*
 * Shows a grid of thirteen sticker drawables and passes the tapped one to the host
 * StickerImageActivity. onCreateView inflates the layout, initView fills the list and wires a
 * StickerAdapter plus click listener, then the host is cast and stored for the listener to use.
 */
package photovideo.mixer.photovideomakerwithmusic.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.adapter.StickerAdapter;
import photovideo.mixer.photovideomakerwithmusic.activity.StickerImageActivity;

public class StickerTab3Fragment extends Fragment {
    private StickerImageActivity activity;
    private GridView gridView;
    private ArrayList<Integer> stickerIds = new ArrayList<>();
    private int selectedSticker;

    /**
     * Builds a fresh list on each call, so a recreated view shows the thirteen stickers once; grid
     * order follows the order of these adds.
     */
    private void loadStickerIds() {
        this.stickerIds = new ArrayList<>();
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji3f001));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji3f002));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji3f003));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji3f004));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji3f005));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji3f006));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji3f007));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji3f008));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji3f009));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji3f010));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji3f011));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji3f012));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji3f013));
    }

    private void initView(View view) {
        this.gridView = (GridView) view.findViewById(R.id.gdSticker3);
        loadStickerIds();
        // Adapter and click handler share this list, so a tapped position indexes the same entry
        // that was drawn.
        this.gridView.setAdapter(new StickerAdapter(getActivity(), this.stickerIds));
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                StickerTab3Fragment.this.selectedSticker = StickerTab3Fragment.this.stickerIds.get(position);
                // Relies on activity having been set in onCreateView, which happens before any tap
                // can arrive.
                StickerTab3Fragment.this.activity.addSticker(StickerTab3Fragment.this.selectedSticker);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.tab_sticker3, viewGroup, false);
        initView(inflate);
        // Throws ClassCastException if the host is not a StickerImageActivity.
        this.activity = (StickerImageActivity) getActivity();
        return inflate;
    }
}
