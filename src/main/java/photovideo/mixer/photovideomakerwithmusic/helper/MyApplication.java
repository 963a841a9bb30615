package photovideo.mixer.photovideomakerwithmusic.helper;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import photovideo.mixer.photovideomakerwithmusic.api.PrefsHelper;
import photovideo.mixer.photovideomakerwithmusic.listener.TextStyleListener;
import photovideo.mixer.photovideomakerwithmusic.model.ImageItem;
import photovideo.mixer.photovideomakerwithmusic.model.MusicData;
import photovideo.mixer.photovideomakerwithmusic.model.Project;
import photovideo.mixer.photovideomakerwithmusic.theme.EffectType;

/**
 * The app's shared state: the pictures found on the device grouped by folder, the images chosen
 * for the video and the settings of the video being made.
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null before the application is created.
     */
    private static MyApplication instance;

    public static EffectType selectedTheme = EffectType.Shine;
    public static MusicData selectedMusic;
    public static float imageDuration = 2.0f;
    /**
     * ImageCreatorService writes this list while holding the lock on the list itself.
     */
    public static final ArrayList<String> videoImages = new ArrayList<>();
    // libx264 needs even sizes.
    public static int videoWidth = 480;
    public static int videoHeight = 480;
    public static String folderPath = "";
    public static boolean isEditMode;
    public static boolean isVideoInterrupted;
    public static boolean stopVideoRequested;
    public static int selectedIndex = -1;
    public static int currentImageIndex;

    // Static so that every instance (GifAdapter makes its own) sets the one frame the video uses.
    private static int frame = -1;

    /**
     * A LinkedHashMap keeps the folders in the order the scan first met them, so getAllFolder and
     * the default folder in initialize follow that order.
     */
    private final LinkedHashMap<String, ArrayList<ImageItem>> imagesByFolder = new LinkedHashMap<>();
    /**
     * Only clear() resets the counts here, so other removals have to go through
     * removeSelectedImage to keep selectedCount right.
     */
    private final ArrayList<ImageItem> selectedImages = new ArrayList<ImageItem>() {
        // A cleared selection (a new project) clears the counts the picker shows on the images.
        @Override
        public void clear() {
            for (ImageItem item : this) {
                item.selectedCount = 0;
            }
            super.clear();
        }
    };
    private String selectedFolder = "";
    private Project project;
    private TextStyleListener progressListener;
    private RequestQueue requestQueue;

    public static MyApplication getInstance() {
        return instance;
    }

    /** One request queue for the app's server calls, so that each call does not start its own threads. */
    public RequestQueue getRequestQueue() {
        // Created on first use. Volley.newRequestQueue returns a queue that is already started.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Finds the pictures under the device's storage and groups them by the folder that holds them.
     * Hidden folders, such as the app's own work folders, are left out.
     */
    public void initialize(Context context) {
        // This walks all of external storage on the calling thread. Clearing first drops folders
        // and images that are gone since the last scan.
        imagesByFolder.clear();
        scanImages(Environment.getExternalStorageDirectory());
        // The chosen folder is kept while it still has images, and otherwise the first folder
        // found becomes the chosen one. If no images are found at all, selectedFolder stays as it
        // was.
        if (!imagesByFolder.containsKey(selectedFolder) && !imagesByFolder.isEmpty()) {
            setSelectedFolder(imagesByFolder.keySet().iterator().next());
        }
    }

    private void scanImages(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for an unreadable folder, which is then skipped without notice.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            // A dot name skips the file, or the whole tree under a folder.
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                scanImages(file);
            } else if (name.toLowerCase().matches(".*\\.(jpe?g|png)$")) {
                ImageItem item = new ImageItem();
                item.imagePath = file.getAbsolutePath();
                // The key is the folder's name, not its path, so two folders called "Camera" in
                // different places share one list.
                item.imageAlbum = dir.getName();
                // The last-modified time in milliseconds, kept as text.
                item.imageData = String.valueOf(file.lastModified());
                ArrayList<ImageItem> folder = imagesByFolder.get(item.imageAlbum);
                if (folder == null) {
                    folder = new ArrayList<>();
                    imagesByFolder.put(item.imageAlbum, folder);
                }
                folder.add(item);
            }
        }
    }

    public ArrayList<String> getAllFolder() {
        return new ArrayList<>(imagesByFolder.keySet());
    }

    public ArrayList<ImageItem> getImagesByFolder(String folder) {
        ArrayList<ImageItem> images = imagesByFolder.get(folder);
        // A known folder gives the live list. An unknown one gives a new empty list, and anything
        // added to it is lost.
        return images == null ? new ArrayList<ImageItem>() : images;
    }

    public String getSelectedFolder() {
        return selectedFolder;
    }

    public void setSelectedFolder(String folder) {
        selectedFolder = folder;
        ArrayList<ImageItem> images = getImagesByFolder(folder);
        // The parent folder of the folder's first image, or "" when the folder has no images.
        folderPath = images.isEmpty() ? "" : new File(images.get(0).imagePath).getParent();
    }

    public ArrayList<ImageItem> getSelectedImages() {
        return selectedImages;
    }

    /**
     * The same image can be added more than once, and selectedCount counts each time.
     */
    public void addSelectedImage(ImageItem item) {
        selectedImages.add(item);
        item.selectedCount++;
    }

    public void removeSelectedImage(int position) {
        if (position >= 0 && position < selectedImages.size()) {
            // A position out of range is ignored.
            selectedImages.remove(position).selectedCount--;
        }
    }

    public void setSelectedImage(int position, ImageItem item) {
        // There is no bounds check here. The old item loses a count and the new one gains one, so
        // putting back the same item nets zero.
        selectedImages.set(position, item).selectedCount--;
        item.selectedCount++;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public int getFrame() {
        return frame;
    }

    public void setFrame(int frame) {
        MyApplication.frame = frame;
    }

    public void setCurrentTheme(Context context, String theme) {
        PrefsHelper.getInstance(context).putString("current_theme", theme);
    }

    public String getCurrentTheme(Context context) {
        String theme = PrefsHelper.getInstance(context).getString("current_theme");
        // An empty stored value falls back to Shine.
        return theme.isEmpty() ? EffectType.Shine.toString() : theme;
    }

    public TextStyleListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(TextStyleListener listener) {
        progressListener = listener;
    }

    /** The frames of a finished video are deleted with the work files, so their list goes too. */
    public void onVideoCreated(Context context) {
        videoImages.clear();
    }
}
