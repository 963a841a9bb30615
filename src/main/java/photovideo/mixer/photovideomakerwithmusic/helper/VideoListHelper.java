package photovideo.mixer.photovideomakerwithmusic.helper;

import java.io.File;
import java.util.ArrayList;

/**
 * The paths of the videos the app has made.
 */
public class VideoListHelper {
    public static ArrayList<String> VideoPathList = new ArrayList<>();

    public static void scanFolder(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase().endsWith(".mp4")) {
                VideoPathList.add(file.getAbsolutePath());
            }
        }
    }
}
