/*
 * Checks and requests external storage access for one activity. isPermissionRequired reports
 * whether read access is still missing, and requestPermission asks for read and write access
 * together. The user's answer comes back to the activity's onRequestPermissionsResult under
 * request code 113.
 */
package photovideo.mixer.photovideomakerwithmusic.storage;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Asks for the storage permission that reading the device's pictures needs (request code 113).
 */
public class StorageHelper {
    private final Activity activity;

    public StorageHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean isPermissionRequired() {
        return activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission() {
        activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 113);
    }
}
