/*
 * Collects the absolute paths of one folder's .mp4 files into a static shared list, ordered by
 * last-modified time with the newest first.
 */
package photovideo.mixer.photovideomakerwithmusic.helper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The paths of the videos the app has made.
 */
public class VideoListHelper {
    /**
     * scanFolder only appends, so a second scan of the same folder adds its videos again.
     */
    public static ArrayList<String> VideoPathList = new ArrayList<>();

    /** Adds the folder's videos to VideoPathList, newest first. */
    public static void scanFolder(File folder) {
        File[] files = folder.listFiles();
        // listFiles gives null for a missing folder or one that cannot be read, which leaves the
        // list unchanged.
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase().endsWith(".mp4")) {
                VideoPathList.add(file.getAbsolutePath());
            }
        }
    }
}
