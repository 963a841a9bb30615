/*
 * Serves one list of AppItem both to a RecyclerView and, through ListAdapter, to an AdapterView.
 * Both paths share inflate and bind, so every row shows the same name and icon. Only RecyclerView
 * rows get a click handler, which opens the app's link with ACTION_VIEW. The ListAdapter side
 * keeps its registered observers in a DataSetObservable.
 */
package photovideo.mixer.photovideomakerwithmusic.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.model.AppItem;

/**
 * Promoted apps, each shown by its icon and name: the splash list and the exit dialog (a
 * RecyclerView, where a tap opens the app's link) and the exit screen's grids (a ListAdapter,
 * where the activity's item listener opens it).
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> implements ListAdapter {
    private final Context context;
    private final ArrayList<AppItem> apps;
    /**
     * Holds the observers that an AdapterView registers through the ListAdapter methods.
     */
    private final DataSetObservable observable = new DataSetObservable();

    public AppListAdapter(Context context, ArrayList<AppItem> apps) {
        this.context = context;
        // A list the parser rejected (null) shows as an empty one.
        this.apps = apps != null ? apps : new ArrayList<AppItem>();
    }

    private View inflate(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_app_list, parent, false);
    }

    private void bind(View view, AppItem app) {
        ((TextView) view.findViewById(R.id.txtAppName)).setText(app.getAppName());
        // Glide loads the icon from its link and places it into the row's ImageView when ready.
        Glide.with(context).load(app.getIconLink()).into((ImageView) view.findViewById(R.id.ivAppIcon));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflate(parent));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so that the click listener captures this row's app.
        final AppItem app = apps.get(position);
        bind(holder.itemView, app);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The link is parsed as a uri and handed to whatever activity handles
                    // ACTION_VIEW for it.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getAppLink())));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused but always rebound, so it never shows the previous app.
        View view = convertView != null ? convertView : inflate(parent);
        bind(view, apps.get(position));
        return view;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, which is why hasStableIds reports false.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so there is a single view type, as getViewTypeCount
        // says.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Matches getCount, so an AdapterView shows its empty view when the list is empty.
        return apps.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Only the ListAdapter path uses this; the RecyclerView side has its own notify methods.
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
