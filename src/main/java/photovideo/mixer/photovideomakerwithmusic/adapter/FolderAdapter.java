/*
 * Shows the images of the folder currently chosen in MyApplication as thumbnails, each labelled
 * with how many times it has been picked. The count and the items are looked up from the app on
 * every call, so after the selected folder changes, notifyDataSetChanged is enough to show the new
 * folder. Tapping a loaded thumbnail adds it to the app's selected images, rebinds that one row
 * and informs the ViewItemListener.
 */
package photovideo.mixer.photovideomakerwithmusic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.helper.MyApplication;
import photovideo.mixer.photovideomakerwithmusic.listener.ViewItemListener;
import photovideo.mixer.photovideomakerwithmusic.model.ImageItem;

public class FolderAdapter
  extends RecyclerView.Adapter
{
  private MyApplication app = MyApplication.getInstance();
  /**
   * Optional; a tap still adds the image when no listener is set.
   */
  private ViewItemListener<Object> listener;
  private LayoutInflater inflater;
  private final String folderPath;
  private RequestManager requestManager;
  
  public FolderAdapter(Context context)
  {
    this.inflater = LayoutInflater.from(context);
    this.requestManager = Glide.with(context);
    this.folderPath = MyApplication.folderPath;
  }
  
  public void bindFolderHolder(final FolderAdapter.FolderHolder holder, final int position)
  {
    final ImageItem item = getItem(position);
    holder.nameText.setSelected(true);
    // The count is zero-padded to two digits, so 7 becomes "07" and 12 stays "12". An image that
    // has not been picked shows an empty label.
    holder.nameText.setText(item.selectedCount == 0 ? "" : String.format("%02d", Integer.valueOf(item.selectedCount)));
    // Glide loads the file asynchronously, so the drawable can still be null just after binding.
    this.requestManager.load(item.imagePath).into(holder.imageView);
    // Translucent black behind a non-zero count
    holder.nameText.setBackgroundColor(item.selectedCount == 0 ? 0 : 1342177280);
    holder.clickableView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // A null drawable means Glide has not put an image into the view. The file is then treated
        // as unreadable, and nothing is added.
        if (holder.imageView.getDrawable() == null)
        {
          Toast.makeText(FolderAdapter.this.app, "Image currpted or not support.", Toast.LENGTH_LONG).show();
        }
        else
        {
          FolderAdapter.this.app.addSelectedImage(item);
          // Rebinding only this row redraws its count label after the add.
          FolderAdapter.this.notifyItemChanged(position);
          if (FolderAdapter.this.listener != null) {
            FolderAdapter.this.listener.onItemSelected(view, item);
          }
        }
      }
    });
  }
  
  public FolderAdapter.FolderHolder createHolder(ViewGroup parent, int viewType)
  {
    return new FolderAdapter.FolderHolder(this.inflater.inflate(R.layout.items_by_folder, parent, false));
  }
  
  @Override
  public int getItemCount()
  {
    return this.app.getImagesByFolder(this.app.getSelectedFolder()).size();
  }
  
  public ImageItem getItem(int position)
  {
    // Throws if the position is outside the current folder's list, so positions must come from
    // getItemCount for the same folder.
    return this.app.getImagesByFolder(this.app.getSelectedFolder()).get(position);
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
  {
    bindFolderHolder((FolderAdapter.FolderHolder)viewHolder, position);
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createHolder(parent, viewType);
  }
  
  public void setOnItemClickListener(ViewItemListener<Object> listener)
  {
    this.listener = listener;
  }
  
  public class FolderHolder
    extends RecyclerView.ViewHolder
  {
    View clickableView;
    ImageView imageView;
    TextView nameText;
    View rootView;
    
    public FolderHolder(View view)
    {
      super(view);
      this.rootView = view;
      this.imageView = ((ImageView)view.findViewById(R.id.imageView1));
      this.nameText = ((TextView)view.findViewById(R.id.textView1));
      this.clickableView = view.findViewById(R.id.clickableView);
    }
  }
}
