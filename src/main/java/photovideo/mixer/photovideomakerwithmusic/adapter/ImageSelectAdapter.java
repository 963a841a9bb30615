/*
 * Shows ImageItems in two view types. Items whose getItemType() is 1 become fixed-width blank
 * spacers, and all others show their picture. The item at selectedPosition replaces its plain
 * image with a preview image inside a visible frame. setSelectedPosition redraws the whole list,
 * so the previous selection returns to normal.
 */
package photovideo.mixer.photovideomakerwithmusic.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.model.ImageItem;

public class ImageSelectAdapter
  extends RecyclerView.Adapter
{
  private Context context;
  /**
   * Width in pixels given to every spacer row when it is created.
   */
  private int itemWidth = 0;
  private ArrayList<ImageItem> items = new ArrayList();
  /**
   * -1 matches no position, so nothing is previewed until setSelectedPosition is called.
   */
  private int selectedPosition = -1;
  
  public ImageSelectAdapter(Context context, ArrayList<ImageItem> items, int itemWidth)
  {
    this.itemWidth = itemWidth;
    this.items = items;
    this.context = context;
  }
  
  public void bindImageHolder(ImageSelectHolder holder, final int position)
  {
    // Each branch sets all three views, because a recycled holder can still carry the visibility
    // of the item it showed before.
    if (getItemViewType(position) == 2)
    {
      holder.dateImage.setVisibility(View.VISIBLE);
      holder.dateImage.setImageBitmap(BitmapFactory.decodeFile(this.items.get(position).imagePath));
      // The selected row hides the plain image and decodes the same file again for the preview
      // view.
      if (position == this.selectedPosition)
      {
        holder.dateImage.setVisibility(View.GONE);
        holder.previewImage.setVisibility(View.VISIBLE);
        holder.previewFrame.setVisibility(View.VISIBLE);
        holder.previewImage.setImageBitmap(BitmapFactory.decodeFile(this.items.get(position).imagePath));
        return;
      }
      holder.previewImage.setVisibility(View.GONE);
      holder.previewFrame.setVisibility(View.GONE);
      holder.dateImage.setVisibility(View.VISIBLE);
      return;
    }
    // INVISIBLE rather than GONE, so the spacer keeps the image's space in the layout.
    holder.dateImage.setVisibility(View.INVISIBLE);
    holder.previewImage.setVisibility(View.GONE);
    holder.previewFrame.setVisibility(View.GONE);
  }
  
  public ImageSelectHolder createHolder(ViewGroup parent, int viewType)
  {
    ImageSelectHolder holder;
    if (viewType == 2)
    {
      View view = LayoutInflater.from(this.context).inflate(R.layout.item, parent, false);
      holder = new ImageSelectHolder(view);
    }
    else
    {
      View view = LayoutInflater.from(this.context).inflate(R.layout.item, parent, false);
      // Items of the other view type get the fixed width passed to the constructor
      RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
      layoutParams.width = this.itemWidth;
      view.setLayoutParams(layoutParams);
      holder = new ImageSelectHolder(view);
    }
    return holder;
  }
  
  @Override
  public int getItemCount()
  {
    return this.items.size();
  }
  
  @Override
  public int getItemViewType(int position)
  {
    // Any item type other than 1, including 0, maps to view type 2.
    return this.items.get(position).getItemType() == 1 ? 1 : 2;
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
  {
    bindImageHolder((ImageSelectHolder)viewHolder, position);
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createHolder(parent, viewType);
  }
  
  public void setSelectedPosition(int position)
  {
    this.selectedPosition = position;
    notifyDataSetChanged();
  }
  
  public class ImageSelectHolder
    extends RecyclerView.ViewHolder
  {
    public ImageView dateImage;
    public ImageView previewImage;
    FrameLayout previewFrame;
    
    public ImageSelectHolder(View view)
    {
      super(view);
      this.dateImage = ((ImageView)view.findViewById(R.id.txt_date));
      this.previewImage = ((ImageView)view.findViewById(R.id.item1));
      this.previewFrame = ((FrameLayout)view.findViewById(R.id.frm1));
    }
  }
}
