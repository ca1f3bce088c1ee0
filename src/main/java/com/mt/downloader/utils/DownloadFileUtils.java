/*
 * Covers three jobs for downloaded files: it works out a display scale for local images, names
 * download files by type, and picks the folder where downloads are saved. getScaleRatio compares
 * the image size from getImageSize, which reads only the image header, with the screen size. Both
 * directory methods check the scoped-storage flag from AppUtils and the "save_path" preference,
 * and they create the default DCIM/LoTake folder when it is missing.
 */
package com.mt.downloader.utils;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.mt.downloader.InsApplication;

import java.io.File;

import baseutils.BaseFileUtils;
import baseutils.ScreenUtils;
import prefs.PrefsManager;

public class DownloadFileUtils extends BaseFileUtils {

    /**
     * Callbacks for one download. onDownloadStatus reports either success with the final path or
     * failure with the exception; FileUtils.saveToGallery calls it once the media scan completes.
     */
    public interface DownloadListener {
        void onDownloadStatus(boolean success, String path, Exception e);

        void onDownloadProgress(int progress);

        void onFakeDownload();
    }


    /**
     * Returns screen width over image width, so 540 px on a 1080 px screen gives 2.0. Empty paths
     * or a zero or unknown (-1) dimension give 2. The one exception is a narrower image whose
     * height equals the screen height, which gives 1.
     */
    public static float getScaleRatio(String path) {
        if (TextUtils.isEmpty(path)) {
            return 2f;
        }
        int[] size = getImageSize(path);
        int width = size[0];
        int height = size[1];
        if (width<=0 || height<=0){
            return 2f;
        }
        int maxWidth = ScreenUtils.getScreenWidth();
        int maxHeight = ScreenUtils.getScreenHeight();
        // When the width equals the screen width and the height fits, none of the four flags is
        // set. The result is still 1, the same value the division would give.
        boolean over1 = width > maxWidth && height <= maxHeight;
        boolean over2 = width <= maxWidth && height > maxHeight;
        boolean over3 = width < maxWidth && height < maxHeight;
        boolean over4 = width > maxWidth && height > maxHeight;
        if (over1 || over2 || over3 || over4){
            return maxWidth * 1.0f/ width;
        }
        return 1f;
    }

    /**
     * inJustDecodeBounds makes BitmapFactory read only the header, so no pixel memory is
     * allocated. It returns null for an empty path, so callers must check the path first, as
     * getScaleRatio does.
     */
    public static int[] getImageSize(String path) {
        if (TextUtils.isEmpty(path)){
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Category 1 gives an image name and 2 a video name, matching FileType categories; any other
     * value gives null. The extension is appended as is, so it must carry its dot: ("abc", 1,
     * ".jpg") gives "IMG_abc.jpg".
     */
    public static String buildFileName(String name, int fileType, String extension) {
        if (fileType == 1) {
            return buildImageFileName(name, extension);
        } else if (fileType == 2) {
            return buildVideoFileName(name, extension);
        }
        return null;
    }

    public static String buildImageFileName(String originName, String extension) {
        return "IMG_" + originName + extension;
    }

    public static String buildVideoFileName(String originName, String extension) {
        return "VIDEO_" + originName + extension;
    }

    /**
     * Under scoped storage it uses the app-specific DCIM/LoTake folder and ignores the preference.
     * Otherwise a non-empty "save_path" is returned as stored, without creating it, and the public
     * DCIM/LoTake folder is the fallback.
     */
    public static String getSaveDirectory() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/LoTake/");
        if ( AppUtils.useScopedStorage()) {
            dir = new File(InsApplication.getInsApplication().getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/LoTake/");
        }else{
            String path=PrefsManager.getInstance().getPrefs().getString("save_path","");
            if(!TextUtils.isEmpty(path)){
                return path;
            }
        }
        //判断目录是否存在
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }



    /**
     * Differs from getSaveDirectory only under scoped storage. There it still returns the public
     * DCIM/LoTake path rather than the app-specific one.
     */
    public static String getPublicSaveDirectory() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/LoTake/");
        if ( !AppUtils.useScopedStorage()) {
            String path=PrefsManager.getInstance().getPrefs().getString("save_path","");
            if(!TextUtils.isEmpty(path)){
                return path;
            }
        }
        //判断目录是否存在
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
