/*
 * Lists the root paths of the storage volumes now in the mounted state, using whichever API the
 * running Android version offers. The context saved by init is reused by later calls, but each
 * call queries the volumes again. The result therefore follows the current mount state.
 */
package cn.obtezo.mediaplayer.module.scanner;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import cn.obtezo.mediaplayer.MediaApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Root paths of the storage volumes that are mounted now, as the system's StorageManager reports
 * them (e.g. "/storage/udisk").
 */
public class ObtezoStorageManager {
    private static final String TAG = "ObtezoStorageManager";

    private static Context mContext;

    public static void init(Context context) {
        if (context != null) {
            // Keeps the application context rather than the one passed in, so the static field
            // does not hold on to an Activity.
            mContext = context.getApplicationContext();
        }
    }

    /**
     * Empty when no context is known yet or the volumes cannot be read. Without init, the
     * player's application context is used.
     */
    public static List<String> getMountedVolumePaths() {
        List<String> paths = new ArrayList<String>();
        Context context = mContext != null ? mContext : MediaApplication.getInstance().getContext();
        if (context == null) {
            return paths;
        }
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // From API 24, the public getStorageVolumes list is used, and volumes whose state is
            // not MEDIA_MOUNTED are skipped.
            if (Build.VERSION.SDK_INT >= 24) {
                for (StorageVolume volume : sm.getStorageVolumes()) {
                    if (!Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                        continue;
                    }
                    String path;
                    // API 30 adds getDirectory, which can return null and then adds no path; older
                    // versions read the path through the hidden getPath method by reflection.
                    if (Build.VERSION.SDK_INT >= 30) {
                        File dir = volume.getDirectory();
                        path = dir == null ? null : dir.getAbsolutePath();
                    } else {
                        path = (String) StorageVolume.class.getMethod("getPath").invoke(volume);
                    }
                    if (path != null) {
                        paths.add(path);
                    }
                }
            } else {
                // before API 24 the volume list is only reachable through the hidden methods
                String[] volumePaths = (String[]) StorageManager.class.getMethod("getVolumePaths").invoke(sm);
                for (String path : volumePaths) {
                    if (Environment.MEDIA_MOUNTED.equals(
                            StorageManager.class.getMethod("getVolumeState", String.class).invoke(sm, path))) {
                        paths.add(path);
                    }
                }
            }
        } catch (Exception e) {
            // Any reflection or system failure is logged and the paths found so far are returned,
            // so the list may be partial.
            Log.e(TAG, "getMountedVolumePaths failed", e);
        }
        return paths;
    }
}
