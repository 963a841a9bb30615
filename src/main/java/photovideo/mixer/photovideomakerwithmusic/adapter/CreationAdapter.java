/*
 * Lists saved video files in a RecyclerView, one row per path string, with a thumbnail, the file
 * name and an overflow icon. A tap on the thumbnail or play icon goes straight to the
 * ItemClickListener with the row position. A tap on the overflow icon records the row in
 * selectedPosition and opens a popup whose handler plays, deletes or shares that row's file. The
 * adapter keeps the same list reference it is given, so a deletion here also changes the caller's
 * list.
 */
package photovideo.mixer.photovideomakerwithmusic.adapter;

import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.StrictMode;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.helper.VideoListHelper;

public class CreationAdapter extends RecyclerView.Adapter {
    private Context context;
    private ItemClickListener listener;
    private List<String> paths;
    /**
     * Row whose overflow icon was tapped last. The menu handler reads it when an item is picked,
     * not when the menu opens, so it must still index that row at that moment.
     */
    private int selectedPosition;

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Runs the popup's three actions against the row in selectedPosition. It returns true when it
     * handles an item and false for any other id.
     */
    class CreationMenuListener implements PopupMenu.OnMenuItemClickListener {
        public CreationMenuListener() {
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_view:
                    // Allow a file:// URI to be handed to the video player
                    if (VERSION.SDK_INT >= VERSION_CODES.N) {
                        // The method is looked up by name through reflection. If the lookup or the
                        // call throws, the trace is printed and the play intent is still sent.
                        try {
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // Reads the path from VideoListHelper.VideoPathList, the list MyCreationActivity
                    // hands in as paths.
                    intent.setDataAndType(Uri.fromFile(new File(VideoListHelper.VideoPathList.get(selectedPosition))), "video/*");
                    // NEW_TASK lets the start succeed even when context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CreationAdapter.this.context.startActivity(intent);
                    return true;
                case R.id.action_delete:
                    Builder builder = new Builder(CreationAdapter.this.context);
                    builder.setMessage("Are you sure to delete ?");
                    builder.setCancelable(true);
                    // The file is touched only after the user confirms. Cancelling, or dismissing
                    // the dialog with back, leaves both the file and the list unchanged.
                    builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The path leaves the list even when its file is already gone from disk.
                            String path = paths.get(selectedPosition);
                            File f = new File(path);
                            if (f.exists()) {
                                f.delete();
                            }
                            // remove(Object) drops the first entry equal to path. With duplicate
                            // paths, that entry can be an earlier row than the one tapped.
                            paths.remove(path);
                            // A full refresh rebinds every row, which also renews the positions
                            // that bindHolder's listeners captured before the list shifted.
                            notifyDataSetChanged();
                            // VideoListHelper.VideoPathList is the same list as paths.
                            if (VideoListHelper.VideoPathList.size() == 0) {
                                Toast.makeText(CreationAdapter.this.context, "No Video Found..", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                    return true;
                case R.id.action_share:
                    shareVideo("Share Video", paths.get(selectedPosition));
                    return true;
                default:
                    return false;
            }
        }
    }

    public class CreationHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView overflowView;
        public ImageView playPauseView;
        public ImageView thumbnailView;

        public CreationHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.title);
            this.thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnail);
            this.overflowView = (ImageView) itemView.findViewById(R.id.overflow);
            this.playPauseView = (ImageView) itemView.findViewById(R.id.playpause);
        }
    }

    public CreationAdapter(Context context, ArrayList<String> paths, ItemClickListener listener) {
        this.context = context;
        this.paths = paths;
        this.listener = listener;
    }

    private void showPopupMenu(View view) {
        // Each tap builds a new popup, themed through a ContextThemeWrapper and anchored to the
        // tapped overflow icon, with a new listener.
        PopupMenu popup = new PopupMenu(new ContextThemeWrapper(this.context, R.style.MyPopupMenu11), view);
        popup.getMenuInflater().inflate(R.menu.main_album, popup.getMenu());
        popup.setOnMenuItemClickListener(new CreationMenuListener());
        popup.show();
    }

    @Override
    public int getItemCount() {
        return this.paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CreationHolder) holder, position);
    }

    /**
     * Scans videoPath into the media store first and builds the send intent only in the completion
     * callback. That way the stream extra carries the Uri the scan returns rather than a file
     * path. strTitle fills both the subject and title extras. The text extra joins the app name
     * with a store listing line built from the package name, and the chooser opens as a new
     * document.
     */
    public void shareVideo(final String strTitle, String videoPath) {
        MediaScannerConnection.scanFile(this.context, new String[]{videoPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("video/*");
                shareIntent.putExtra("android.intent.extra.SUBJECT", strTitle);
                shareIntent.putExtra("android.intent.extra.TITLE", strTitle);
                shareIntent.putExtra("android.intent.extra.TEXT", CreationAdapter.this.context.getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + CreationAdapter.this.context.getPackageName());
                shareIntent.putExtra("android.intent.extra.STREAM", uri);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                CreationAdapter.this.context.startActivity(Intent.createChooser(shareIntent, "share"));
            }
        });
    }

    /**
     * Fills a row from paths at the given position and wires its click targets. Position is
     * captured at bind time, so the listeners keep that index until the row is bound again.
     */
    public void bindHolder(CreationHolder holder, final int position) {
        String path = this.paths.get(position);
        File f = new File(path);
        holder.titleView.setText(f.getName());
        Glide.with(this.context).load(path).into(holder.thumbnailView);
        final CreationHolder creationHolder = holder;
        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(position);
            }
        });
        holder.playPauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(position);
            }
        });
        holder.overflowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(creationHolder.overflowView);
                // This is set right after show() returns, and no menu item can be picked before
                // then, so the handler sees this row.
                selectedPosition = position;
            }
        });
    }

    public CreationHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the layout's params resolve against it.
        return new CreationHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.creation_item, parent, false));
    }
}
