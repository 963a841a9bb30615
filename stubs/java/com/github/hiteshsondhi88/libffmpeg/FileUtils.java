// Stand-in for the libffmpeg library: where the machine's ffmpeg is, and the app's video folders under the device's storage.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {
    /** The output folder: finished videos (and the editors' hidden temp folders). */
    public static File outputDirectory = new File(Environment.getExternalStorageDirectory(), "PhotoVideoMaker");
    /** The work folder: frame folders (one per theme, named after it), concat lists, joined audio. */
    public static File workDirectory = new File(outputDirectory, ".work");
    /** The overlay frame, as a PNG the size of the video. */
    public static File overlayFile = new File(workDirectory, "overlay.png");

    /** The path of the ffmpeg executable: the first "ffmpeg" on PATH. */
    public static String getFFmpeg(Context context) {
        // Context is ignored: the library's ffmpeg sits in the app's files folder, while this stub
        // searches PATH.
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                File exe = new File(dir, "ffmpeg");
                if (exe.isFile() && exe.canExecute()) {
                    return exe.getAbsolutePath();
                }
            }
        }
        return "ffmpeg";
    }

    /** Deletes all work files. */
    public static void clearWorkDirectory() {
        File[] files = workDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    /** Deletes the frames made for one theme. */
    public static void clearThemeFrames(String themeName) {
        delete(new File(workDirectory, themeName));
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }
}
