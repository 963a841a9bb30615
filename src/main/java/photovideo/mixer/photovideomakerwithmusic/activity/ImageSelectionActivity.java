/*
 * Shows the device's folders in a horizontal list, the chosen folder's images in a three-column
 * grid and the chosen images in a horizontal strip. All of these read from and write to the shared
 * MyApplication state. A folder tap sets the selected folder and refreshes the folder list and the
 * image grid. Taps in the grid and removals from the strip both call updateSelection, which
 * refreshes the strip and the count. Done checks the minimum before it either returns to the
 * caller or opens the preview.
 */
package photovideo.mixer.photovideomakerwithmusic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.adapter.FolderAdapter;
import photovideo.mixer.photovideomakerwithmusic.adapter.SelectedImageAdapter;
import photovideo.mixer.photovideomakerwithmusic.helper.MyApplication;
import photovideo.mixer.photovideomakerwithmusic.listener.ViewItemListener;

/**
 * Picks the photos of the video: the folders found on the device, the images of the chosen
 * folder and the strip of chosen images. In edit mode the preview opened it to add more images,
 * and Done returns to the preview.
 */
public class ImageSelectionActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Done refuses anything below this: with 2 images chosen it shows a toast and stays on this
     * screen.
     */
    public static final int MIN_IMAGES = 3;

    /**
     * Copied from the static MyApplication.isEditMode once, in onCreate; later changes to the
     * static flag do not reach this instance.
     */
    public boolean isEditMode;
    private MyApplication app;
    private ArrayList<String> folders;
    private AlbumAdapter albumAdapter;
    private FolderAdapter folderAdapter;
    private SelectedImageAdapter selectedAdapter;
    private TextView countText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selection);
        app = MyApplication.getInstance();
        isEditMode = MyApplication.isEditMode;
        // The folder list is read once at creation; AlbumAdapter indexes into it by position.
        folders = app.getAllFolder();
        countText = (TextView) findViewById(R.id.tvImageCount);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnDone).setOnClickListener(this);

        albumAdapter = new AlbumAdapter();
        RecyclerView albumList = (RecyclerView) findViewById(R.id.rvAlbum);
        albumList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        albumList.setAdapter(albumAdapter);

        folderAdapter = new FolderAdapter(this);
        // A tap in the image grid refreshes only the strip and the count, not the grid.
        folderAdapter.setOnItemClickListener(new ViewItemListener<Object>() {
            @Override
            public void onItemSelected(View view, Object item) {
                updateSelection();
            }
        });
        RecyclerView imageList = (RecyclerView) findViewById(R.id.rvImageAlbum);
        imageList.setLayoutManager(new GridLayoutManager(this, 3));
        imageList.setAdapter(folderAdapter);

        selectedAdapter = new SelectedImageAdapter(this);
        selectedAdapter.setListener(new ViewItemListener<Object>() {
            @Override
            public void onItemSelected(View view, Object item) {
                // A removal lowers a count in the folder grid too.
                folderAdapter.notifyDataSetChanged();
                updateSelection();
            }
        });
        RecyclerView selectedList = (RecyclerView) findViewById(R.id.rvSelectedImages);
        selectedList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedList.setAdapter(selectedAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview's own picker may have changed the selection while this one was below it.
        folderAdapter.notifyDataSetChanged();
        updateSelection();
    }

    /**
     * Refreshes the strip and the count together, so the number shown matches the strip.
     */
    private void updateSelection() {
        selectedAdapter.notifyDataSetChanged();
        updateCount();
    }

    private void updateCount() {
        // The count is read from the app's selected list each time, so it never keeps a stale
        // copy.
        countText.setText(getString(R.string.picker_selected_count, app.getSelectedImages().size()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnDone:
                done();
                break;
            default:
                break;
        }
    }

    private void done() {
        if (app.getSelectedImages().size() < MIN_IMAGES) {
            Toast.makeText(this, R.string.picker_min_images, Toast.LENGTH_LONG).show();
            return;
        }
        // In edit mode the preview opened this screen with REQUEST_ADD_IMAGES, and RESULT_OK makes
        // it remake its frames. Otherwise the preview is started without finishing this screen, so
        // Back from the preview returns here.
        if (isEditMode) {
            setResult(RESULT_OK);
            finish();
        } else {
            startActivity(new Intent(this, VideoPreviewActivity.class));
        }
    }

    /** The folder names; a tap shows that folder's images. */
    private class AlbumAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return folders.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(ImageSelectionActivity.this).inflate(R.layout.album_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Final so that the click listener below captures this row's folder.
            final String folder = folders.get(position);
            TextView name = (TextView) holder.itemView;
            name.setText(folder);
            // The selected folder is compared with equals on the row's name, so a null selection
            // just leaves every row unhighlighted.
            name.setBackgroundColor(folder.equals(app.getSelectedFolder()) ? 0xFF3F51B5 : 0xFF37474F);
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    app.setSelectedFolder(folder);
                    // The folder list redraws to move the highlight, and the image grid is told
                    // that its data changed for the newly selected folder.
                    albumAdapter.notifyDataSetChanged();
                    folderAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
