/*
 * Rescans a removed file's path through the application context from InsApplication, with no MIME
 * type and no completion callback.
 */
package baseutils;

import android.media.MediaScannerConnection;

import com.mt.downloader.InsApplication;

public class BaseFileUtils {
    /** Scans the deleted path, so that the media library drops its entry. */
    public static void notifyFileDeleted(String path) {
        MediaScannerConnection.scanFile(InsApplication.getInsApplication(), new String[]{path}, null, null);
    }
}
