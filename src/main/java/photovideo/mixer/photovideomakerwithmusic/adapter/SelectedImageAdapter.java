/*
 * Shows the images held in MyApplication's selected list as a grid and lets each one be removed or
 * reordered. Unless showAll is set, twenty invisible placeholder rows follow the real ones, so
 * getItemCount, getItemViewType and bindHolder must agree on where the real rows end. Removal goes
 * through the app's list and then refreshes the whole adapter. swapItems moves entries within that
 * same list.
 */
package photovideo.mixer.photovideomakerwithmusic.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.Collections;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.activity.ImageSelectionActivity;
import photovideo.mixer.photovideomakerwithmusic.helper.MyApplication;
import photovideo.mixer.photovideomakerwithmusic.listener.ViewItemListener;
import photovideo.mixer.photovideomakerwithmusic.model.ImageItem;

public class SelectedImageAdapter extends RecyclerView.Adapter {
    ImageSelectionActivity activity;
    private MyApplication app;
    /**
     * When true, no placeholders are added and every position counts as a real image.
     */
    public boolean showAll;
    private LayoutInflater inflater;
    private RequestManager requestManager;
    private ViewItemListener<Object> listener;
    final int viewTypeItem;
    final int viewTypePlaceholder;

    public class SelectedImageHolder extends RecyclerView.ViewHolder {
        private FrameLayout clickableContainer;
        private ImageView removeButton;
        View rootView;
        private ImageView thumbnail;

        public SelectedImageHolder(View v) {
            super(v);
            this.rootView = v;
            this.thumbnail = (ImageView) v.findViewById(R.id.ivThumb);
            this.removeButton = (ImageView) v.findViewById(R.id.ivRemove);
            this.clickableContainer = (FrameLayout) v.findViewById(R.id.clickableView);
        }
    }

    public SelectedImageAdapter(ImageSelectionActivity activity) {
        this.viewTypePlaceholder = 1;
        this.viewTypeItem = 0;
        this.showAll = false;
        this.activity = activity;
        this.app = MyApplication.getInstance();
        this.inflater = LayoutInflater.from(activity);
        this.requestManager = Glide.with(activity);
    }

    /**
     * True in edit mode with three or fewer images selected, and then remove buttons are hidden.
     * Example: with four selected the buttons show. After one removal the count is 3, so the toast
     * appears and the rebind hides them.
     */
    private boolean hasMinimumImages() {
        return this.app.getSelectedImages().size() <= 3 && this.activity.isEditMode;
    }

    @Override
    public int getItemCount() {
        // Example: 5 selected images give 25 rows when showAll is false, and rows 5 to 24 are
        // placeholders.
        int size = this.app.getSelectedImages().size();
        if (!this.showAll) {
            size += 20;
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        if (this.showAll || position < this.app.getSelectedImages().size()) {
            return 0;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SelectedImageHolder) holder, position);
    }

    public void bindHolder(SelectedImageHolder holder, final int position) {
        // Placeholders stay in the layout but hidden, which keeps the grid's size. Visibility is
        // set on every bind because holders are recycled between both types.
        if (getItemViewType(position) == 1) {
            holder.rootView.setVisibility(View.INVISIBLE);
            return;
        }
        holder.rootView.setVisibility(View.VISIBLE);
        final ImageItem item = getImageItem(position);
        this.requestManager.load(item.imagePath).into(holder.thumbnail);
        if (hasMinimumImages()) {
            holder.removeButton.setVisibility(View.GONE);
        } else {
            holder.removeButton.setVisibility(View.VISIBLE);
        }
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = SelectedImageAdapter.this.app.getSelectedImages().indexOf(item);
                if (SelectedImageAdapter.this.activity.isEditMode) {
                    // Moves the current index to at most the slot before the removed one, never
                    // below 0. Removing index 4 while currentImageIndex is 6 leaves 3, and
                    // removing index 0 leaves 0.
                    MyApplication.currentImageIndex = Math.min(MyApplication.currentImageIndex, Math.max(0, current - 1));
                }
                // Removes the tapped image where it stands now, even if rows moved since binding.
                SelectedImageAdapter.this.app.removeSelectedImage(current);
                // The listener gets the removed item after it has already left the list.
                if (SelectedImageAdapter.this.listener != null) {
                    SelectedImageAdapter.this.listener.onItemSelected(v, item);
                }
                // Checked after removal, so the toast shows once the count has dropped to three or
                // fewer in edit mode.
                if (SelectedImageAdapter.this.hasMinimumImages()) {
                    Toast.makeText(SelectedImageAdapter.this.activity, "At least 3 images require \nif you want to remove this images than add more images.", Toast.LENGTH_LONG).show();
                }
                SelectedImageAdapter.this.notifyDataSetChanged();
            }
        });
    }

    public void setListener(ViewItemListener<Object> listener) {
        this.listener = listener;
    }

    /**
     * Both positions must lie inside the selected list, since Collections.swap throws for a
     * placeholder position. notifyItemMoved animates the move without a full rebind.
     */
    public synchronized void swapItems(int fromPosition, int toPosition) {
        Collections.swap(this.app.getSelectedImages(), fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The visibility set here is only a starting value. bindHolder sets it again for the actual
     * position.
     */
    public SelectedImageHolder createHolder(ViewGroup parent, int viewType) {
        View v = this.inflater.inflate(R.layout.grid_selected_item, parent, false);
        SelectedImageHolder holder = new SelectedImageHolder(v);
        if (getItemViewType(viewType) == 1) {
            v.setVisibility(View.INVISIBLE);
        } else {
            v.setVisibility(View.VISIBLE);
        }
        return holder;
    }

    /**
     * Positions past the list's end, such as placeholders, get a new empty ImageItem instead of an
     * exception.
     */
    public ImageItem getImageItem(int position) {
        ArrayList<ImageItem> items = this.app.getSelectedImages();
        if (items.size() <= position) {
            return new ImageItem();
        }
        return items.get(position);
    }
}
