/*
 * Feeds round filter thumbnails to an AdapterView, one row per entry in the list passed in. The
 * list's values are never read: its size sets the count, and each row's position picks which
 * FilterHelper.applyFilterN call styles that thumbnail. Rows are reused through a FilterHolder
 * kept in the view tag. The row whose position equals selectedPosition gets an accent border, and
 * all others get white.
 */
package photovideo.mixer.photovideomakerwithmusic.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.helper.FilterHelper;

public class FilterAdapter
  extends BaseAdapter
{
  private Activity activity;
  /**
   * Replaced by the constructor argument; only its size is ever used.
   */
  ArrayList<Integer> items = new ArrayList();
  private LayoutInflater inflater = null;
  int screenWidth;
  /**
   * Defaults to 0, so the first filter has the accent border until setSelectedPosition is called.
   */
  int selectedPosition;
  
  public FilterAdapter(Activity activity, ArrayList<Integer> items)
  {
    this.activity = activity;
    this.items = items;
    this.inflater = ((LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
  }
  
  @Override
  public int getCount()
  {
    return this.items.size();
  }
  
  @Override
  public Object getItem(int position)
  {
    // Returns the position itself, boxed as an Integer, not the list value at that position.
    return Integer.valueOf(position);
  }
  
  @Override
  public long getItemId(int position)
  {
    return position;
  }
  
  @Override
  public View getView(final int position, View convertView, ViewGroup parent)
  {
    this.screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
    FilterHolder holder;
    // A row is inflated only when no recycled view is given. Otherwise the holder saved in the tag
    // is reused, which skips the findViewById lookups.
    if (convertView == null)
    {
      convertView = LayoutInflater.from(this.activity).inflate(R.layout.filter_item, parent, false);
      holder = new FilterHolder();
      holder.thumbView = (CircleImageView)convertView.findViewById(R.id.ivThumbFilter);
      holder.container = (LinearLayout)convertView.findViewById(R.id.clickableViewF);
      convertView.setTag(holder);
    }
    else
    {
      holder = (FilterHolder)convertView.getTag();
    }
    if (this.selectedPosition == position) {
      holder.thumbView.setBorderColor(this.activity.getResources().getColor(R.color.colorAccent));
    } else {
      holder.thumbView.setBorderColor(this.activity.getResources().getColor(R.color.white));
    }
    // Each position previews its own filter on the thumbnail
    if (position == 0)
    {
      // Position 0 gets a white colour filter before its own filter. Positions 19 and above match
      // no branch, so they get no filter call.
      holder.thumbView.setColorFilter(this.activity.getResources().getColor(R.color.white));
      FilterHelper.applyFilter0(holder.thumbView);
    }
    else if (position == 1)
    {
      FilterHelper.applyFilter1(holder.thumbView);
    }
    else if (position == 2)
    {
      FilterHelper.applyFilter2(holder.thumbView);
    }
    else if (position == 3)
    {
      FilterHelper.applyFilter3(holder.thumbView);
    }
    else if (position == 4)
    {
      FilterHelper.applyFilter4(holder.thumbView);
    }
    else if (position == 5)
    {
      FilterHelper.applyFilter5(holder.thumbView);
    }
    else if (position == 6)
    {
      FilterHelper.applyFilter6(holder.thumbView);
    }
    else if (position == 7)
    {
      FilterHelper.applyFilter7(holder.thumbView);
    }
    else if (position == 8)
    {
      FilterHelper.applyFilter8(holder.thumbView);
    }
    else if (position == 9)
    {
      FilterHelper.applyFilter9(holder.thumbView);
    }
    else if (position == 10)
    {
      FilterHelper.applyFilter10(holder.thumbView);
    }
    else if (position == 11)
    {
      FilterHelper.applyFilter11(holder.thumbView);
    }
    else if (position == 12)
    {
      FilterHelper.applyFilter12(holder.thumbView);
    }
    else if (position == 13)
    {
      FilterHelper.applyFilter13(holder.thumbView);
    }
    else if (position == 14)
    {
      FilterHelper.applyFilter14(holder.thumbView);
    }
    else if (position == 15)
    {
      FilterHelper.applyFilter15(holder.thumbView);
    }
    else if (position == 16)
    {
      FilterHelper.applyFilter16(holder.thumbView);
    }
    else if (position == 17)
    {
      FilterHelper.applyFilter17(holder.thumbView);
    }
    else if (position == 18)
    {
      FilterHelper.applyFilter18(holder.thumbView);
    }
    System.gc();
    return convertView;
  }
  
  /**
   * Only stores the position; the caller must call notifyDataSetChanged for the borders to redraw.
   */
  public int setSelectedPosition(int position)
  {
    this.selectedPosition = position;
    return position;
  }
  
  /**
   * Caches the two views looked up in a filter_item row.
   */
  static class FilterHolder
  {
    LinearLayout container;
    CircleImageView thumbView;
  }
}
