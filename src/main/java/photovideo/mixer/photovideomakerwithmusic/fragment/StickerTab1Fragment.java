/*
 * Shows a grid of thirty sticker drawables and adds the tapped one to the host screen.
 * onCreateView inflates the layout and calls initView, which finds the grid, rebuilds the id list,
 * attaches a StickerAdapter over that list and sets a click listener; only after that is the host
 * activity cast and stored. A tap reads the resource id at the tapped position and passes it to
 * StickerImageActivity.addSticker. The fragment must be hosted by a StickerImageActivity, or the
 * cast in onCreateView throws ClassCastException.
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

public class StickerTab1Fragment extends Fragment {
    /**
     * Host screen that receives picked stickers; assigned in onCreateView after the click listener
     * exists, which works because taps only arrive once the view is shown.
     */
    private StickerImageActivity activity;
    private GridView stickerGrid;
    /**
     * Drawable resource ids; the adapter and the click handler both read this same list, so a
     * position in one is an index into the other.
     */
    private ArrayList<Integer> stickerIds = new ArrayList<>();
    /**
     * Last tapped resource id; it is only written here and handed straight to the activity.
     */
    private int selectedSticker;

    /**
     * Replaces the list, so a view made again for the same fragment does not list the stickers
     * twice; the grid order is the order of these adds.
     */
    private void loadStickerIds() {
        this.stickerIds = new ArrayList<>();
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji1f001));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji1f002));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji1f003));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji1f004));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji1f005));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji1f006));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji1f007));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji1f008));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji1f009));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji1f010));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji1f011));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji1f012));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji1f013));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji1f014));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji1f015));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji1f016));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji1f017));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji1f018));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji1f019));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji1f020));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji1f021));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji1f022));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji1f023));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji1f024));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji1f025));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji1f026));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji1f027));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji1f028));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji1f029));
        this.stickerIds.add(Integer.valueOf(R.drawable.emoji1f030));
    }

    private void initView(View view) {
        this.stickerGrid = (GridView) view.findViewById(R.id.gdSticker1);
        loadStickerIds();
        // The adapter is given this list object itself, so replacing the field later without a new
        // adapter would leave the grid and the click handler reading different lists.
        this.stickerGrid.setAdapter(new StickerAdapter(getActivity(), this.stickerIds));
        this.stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position comes from the grid backed by stickerIds, so it is within range while
                // the list is unchanged.
                StickerTab1Fragment.this.selectedSticker = StickerTab1Fragment.this.stickerIds.get(position);
                // The activity gets a drawable resource id, not a bitmap or position.
                StickerTab1Fragment.this.activity.addSticker(StickerTab1Fragment.this.selectedSticker);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.tab_sticker1, viewGroup, false);
        initView(inflate);
        // Cast after initView; a host of any other type fails here when the view is created.
        this.activity = (StickerImageActivity) getActivity();
        return inflate;
    }
}
