/*
 * Lists GIF frame choices as thumbnails on the video preview screen. A tap stores the chosen frame
 * in MyApplication, with -1 for the first entry meaning no frame, and then reports the position to
 * the listener. The listener decides whether to call setSelectedPosition and refresh. The row at
 * selectedPosition gets the border_2 background and the others get border_1.
 */
package photovideo.mixer.photovideomakerwithmusic.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.activity.VideoPreviewActivity;
import photovideo.mixer.photovideomakerwithmusic.helper.MyApplication;
import photovideo.mixer.photovideomakerwithmusic.model.GifItem;

public class GifAdapter
  extends RecyclerView.Adapter
{
  private VideoPreviewActivity activity;
  private MyApplication app;
  private LayoutInflater inflater;
  private ArrayList<GifItem> items = new ArrayList();
  /**
   * Called on every tap without a null check, so the constructor must receive a non-null listener.
   */
  private GifAdapter.OnGifSelectListener listener;
  /**
   * Defaults to 0, so the first entry is framed until the caller changes it.
   */
  private int selectedPosition;
  
  public GifAdapter(VideoPreviewActivity activity, ArrayList<GifItem> items, GifAdapter.OnGifSelectListener listener)
  {
    this.activity = activity;
    this.items = items;
    this.listener = listener;
    this.inflater = LayoutInflater.from(activity);
    this.app = MyApplication.getInstance();
  }
  
  public void bindGifHolder(GifAdapter.GifHolder holder, final int position)
  {
    // The thumbnail is a drawable resource id, which Glide loads as an Integer.
    Glide.with(this.activity).load(Integer.valueOf(this.items.get(position).getThumbnail())).into(holder.thumbView);
    holder.thumbView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // The first entry stands for "no frame"
        if (position == 0) {
          GifAdapter.this.app.setFrame(-1);
        } else {
          GifAdapter.this.app.setFrame(GifAdapter.this.items.get(position).getFrame());
        }
        // Runs after setFrame, so the listener already sees the new frame in the app.
        GifAdapter.this.listener.onGifSelected(position);
      }
    });
    // Only position 0 has the white tint; a recycled holder drops it for the other positions.
    if (position == 0)
    {
      holder.thumbView.setImageResource(R.drawable.ic_none);
      holder.thumbView.setColorFilter(this.activity.getResources().getColor(R.color.white));
    }
    else
    {
      holder.thumbView.clearColorFilter();
    }
    if (this.selectedPosition == position) {
      holder.thumbView.setBackground(this.activity.getResources().getDrawable(R.drawable.border_2));
    } else {
      holder.thumbView.setBackground(this.activity.getResources().getDrawable(R.drawable.border_1));
    }
  }
  
  public GifAdapter.GifHolder createHolder(ViewGroup parent, int viewType)
  {
    return new GifAdapter.GifHolder(this.inflater.inflate(R.layout.gif_item, parent, false));
  }
  
  @Override
  public int getItemCount()
  {
    return this.items.size();
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
  {
    bindGifHolder((GifAdapter.GifHolder)viewHolder, position);
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createHolder(parent, viewType);
  }
  
  /**
   * Stores the position without notifying; the caller must refresh the adapter for the borders to
   * change.
   */
  public int setSelectedPosition(int position)
  {
    this.selectedPosition = position;
    return position;
  }
  
  public class GifHolder
    extends RecyclerView.ViewHolder
  {
    private ImageView thumbView;
    
    public GifHolder(View view)
    {
      super(view);
      this.thumbView = ((ImageView)view.findViewById(R.id.ivThumb1));
    }
  }
  
  public static abstract interface OnGifSelectListener
  {
    public abstract void onGifSelected(int position);
  }
}
