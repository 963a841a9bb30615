/*
 * Shows the app-wide list of selected images as a RecyclerView strip, each with a remove button.
 * The count and every row are read live from MyApplication.getSelectedImages(), so this adapter
 * shares that list with the rest of the app. Unless showAll is true, twenty invisible placeholder
 * rows of view type 1 follow the real images. Removing an image changes the shared list, rebinds
 * every row, then asks the screen named by source to refresh its preview. Taps on an image go to
 * the OnImageClickListener set by the caller.
 */
package photovideo.mixer.photovideomakerwithmusic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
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

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.activity.ClipEditActivity;
import photovideo.mixer.photovideomakerwithmusic.activity.DrawImageActivity;
import photovideo.mixer.photovideomakerwithmusic.activity.FilterImageActivity;
import photovideo.mixer.photovideomakerwithmusic.helper.MyApplication;
import photovideo.mixer.photovideomakerwithmusic.model.ImageItem;

public class EditImageAdapter
  extends RecyclerView.Adapter
{
  /**
   * getItemViewType returns 0 for real images and 1 for placeholders; the methods compare against
   * those literals, not these fields.
   */
  final int viewTypeAdd = 0;
  final int viewTypeImage = 1;
  Context context;
  private MyApplication app;
  private LayoutInflater inflater;
  private EditImageAdapter.OnImageClickListener listener;
  private RequestManager requestManager;
  /**
   * Starts at 0, so the first image gets the border_2 frame until setSelectedPosition is called.
   */
  private int selectedPosition;
  /**
   * Chooses which activity's static refresh runs after a removal: "clipedit", "filter" or "draw".
   * Any other value refreshes nothing.
   */
  private String source = "";
  public boolean showAll = false;
  
  public EditImageAdapter(Context context, String source)
  {
    this.context = context;
    this.app = MyApplication.getInstance();
    this.inflater = LayoutInflater.from(context);
    this.requestManager = Glide.with((FragmentActivity)context);
    this.source = source;
  }
  
  /**
   * True when three or fewer images are selected, for example at exactly 3; bindImageHolder then
   * hides every remove button.
   */
  private boolean hasMinimumImages()
  {
    return this.app.getSelectedImages().size() <= 3;
  }
  
  public void bindImageHolder(EditImageAdapter.EditImageHolder holder, final int position)
  {
    // Placeholder rows are hidden and return before any listener is attached.
    if (getItemViewType(position) == 1)
    {
      holder.root.setVisibility(View.INVISIBLE);
      return;
    }
    holder.root.setVisibility(View.VISIBLE);
    final ImageItem item = getItem(position);
    Bitmap bitmap = BitmapFactory.decodeFile(item.imagePath);
    holder.imageView.setImageBitmap(bitmap);
    if (hasMinimumImages()) {
      holder.removeButton.setVisibility(View.GONE);
    } else {
      holder.removeButton.setVisibility(View.VISIBLE);
    }
    if (this.selectedPosition == position) {
      holder.frameView.setBackgroundResource(R.drawable.border_2);
    } else {
      holder.frameView.setBackgroundResource(R.drawable.border_1);
    }
    holder.imageView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (EditImageAdapter.this.listener != null) {
          EditImageAdapter.this.listener.onImageClick(view, item, position);
        }
      }
    });
    holder.removeButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // The position was captured at bind time. notifyDataSetChanged below rebinds every row, so
        // later clicks use fresh positions. The removal comes first, so the toast check sees the
        // new count: removing one of 4 images leaves 3 and shows the warning.
        EditImageAdapter.this.app.removeSelectedImage(position);
        if (EditImageAdapter.this.hasMinimumImages()) {
          Toast.makeText(EditImageAdapter.this.context, "At least 3 images require \nif you want to remove this images than add more images.", Toast.LENGTH_LONG).show();
        }
        EditImageAdapter.this.notifyDataSetChanged();
        if (EditImageAdapter.this.source.equals("clipedit")) {
          ClipEditActivity.refreshPreview();
        } else if (EditImageAdapter.this.source.equals("filter")) {
          FilterImageActivity.updatePreviewImage();
        } else if (EditImageAdapter.this.source.equals("draw")) {
          DrawImageActivity.refreshPreview();
        }
      }
    });
  }
  
  public EditImageAdapter.EditImageHolder createHolder(ViewGroup parent, int viewType)
  {
    View view = this.inflater.inflate(R.layout.edit_image_item, parent, false);
    EditImageAdapter.EditImageHolder holder = new EditImageAdapter.EditImageHolder(view);
    if (getItemViewType(viewType) == 1) {
      view.setVisibility(View.INVISIBLE);
    } else {
      view.setVisibility(View.VISIBLE);
    }
    return holder;
  }
  
  /**
   * A position at or past the end returns a new empty ImageItem instead of throwing, which covers
   * the placeholder rows.
   */
  public ImageItem getItem(int position)
  {
    ArrayList<ImageItem> images = this.app.getSelectedImages();
    return images.size() <= position ? new ImageItem() : images.get(position);
  }
  
  @Override
  public int getItemCount()
  {
    ArrayList<ImageItem> images = this.app.getSelectedImages();
    // Unless showAll is set, 20 hidden placeholder slots follow the images
    return this.showAll ? images.size() : images.size() + 20;
  }
  
  @Override
  public int getItemViewType(int position)
  {
    // With 5 images and showAll false, positions 0–4 are type 0 and positions 5–24 (of 25) are
    // type 1. With showAll true, every row is type 0.
    return !this.showAll && position >= this.app.getSelectedImages().size() ? 1 : 0;
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
  {
    bindImageHolder((EditImageHolder)viewHolder, position);
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createHolder(parent, viewType);
  }
  
  public void setOnImageClickListener(EditImageAdapter.OnImageClickListener listener)
  {
    this.listener = listener;
  }
  
  /**
   * Only stores the position; the caller must notify the adapter before the border change shows.
   */
  public int setSelectedPosition(int position)
  {
    this.selectedPosition = position;
    return position;
  }
  
  public class EditImageHolder
    extends RecyclerView.ViewHolder
  {
    private FrameLayout clickableView;
    private FrameLayout frameView;
    private ImageView imageView;
    private ImageView removeButton;
    View root;
    
    public EditImageHolder(View view)
    {
      super(view);
      this.root = view;
      this.imageView = ((ImageView)view.findViewById(R.id.ivImage));
      this.removeButton = ((ImageView)view.findViewById(R.id.ivRemove1));
      this.clickableView = ((FrameLayout)view.findViewById(R.id.clickableView1));
      this.frameView = ((FrameLayout)view.findViewById(R.id.frmImage));
    }
  }
  
  /**
   * Receives the tapped view, its ImageItem and the position that was bound when the listener was
   * set.
   */
  public static abstract interface OnImageClickListener
  {
    public abstract void onImageClick(View view, ImageItem item, int position);
  }
}
