/*
 * Feeds a list of drawable resource ids to an AdapterView, showing one image row per id.
 */
package photovideo.mixer.photovideomakerwithmusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import photovideo.mixer.photovideomakerwithmusic.R;

public class StickerAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Integer> stickerIds = new ArrayList<>();

    public class StickerViewHolder {
        ImageView imageView;

        public StickerViewHolder() {
        }
    }

    public StickerAdapter(Context context, ArrayList<Integer> stickerIds) {
        this.context = context;
        this.stickerIds = stickerIds;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return this.stickerIds.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed, not the resource id stored at it.
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Every call inflates a new row and ignores convertView. The holder is a local object and
        // is never stored on the view.
        StickerViewHolder holder = new StickerViewHolder();
        convertView = this.inflater.inflate(R.layout.sticker_sub_item, null);
        holder.imageView = (ImageView) convertView.findViewById(R.id.ivStickeritem);
        // The id at pos is applied directly as the image resource, so each entry must be a valid
        // drawable id.
        holder.imageView.setImageResource(this.stickerIds.get(pos));
        return convertView;
    }
}
