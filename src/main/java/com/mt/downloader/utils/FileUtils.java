/*
 * Gathers file helpers for downloads: copying streams, deleting lists of paths, turning a content
 * Uri into a path, formatting sizes and publishing finished files to the gallery. On Android Q and
 * later, saveToGallery inserts a MediaStore row under DCIM/LoTake and copies the file into it with
 * copyStream. It then switches to the row's real path, media-scans that path and reports through
 * DownloadListener. Before Q it only scans the existing file. SourceType sorts a path string into
 * HTTP, content Uri, local file or default.
 */
package com.mt.downloader.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.mt.downloader.utils.FileUriUtils.FileType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.text.DecimalFormat;

import baseutils.BaseFileUtils;
import logging.Logger;

public class FileUtils {

    /**
     * Copies in 1 KB chunks until read stops returning bytes. The finally block closes both
     * streams whether the copy succeeds or fails, so callers cannot reuse them afterwards. Any
     * exception during the copy gives false.
     */
    public static boolean copyStream(InputStream inputStream, OutputStream outputStream) {
        try {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * filePaths holds several paths in one string, joined by the literal "BreakChar", the same
     * separator ImageUrlParser produces. Only files that were actually deleted are passed to
     * notifyFileDeleted.
     */
    public static void deleteFiles(String filePaths) {
        if (TextUtils.isEmpty(filePaths)) {
            return;
        }
        String[] paths = TextUtils.split(filePaths, "BreakChar");
        for (String path : paths) {
            File file = new File(path);
            if (file.delete()) {
                BaseFileUtils.notifyFileDeleted(path);
            }
        }
    }

    /**
     * A Uri with no scheme or the file scheme gives its path directly. A content Uri is queried
     * for the DATA column of its first row. Any other scheme, or a missing row or column, gives
     * null.
     */
    public static String getFilePathFromUri(Context context, Uri mediaUri,int type) {
        String path = null;
        if (mediaUri == null) {
            return null;
        }
        String scheme = mediaUri.getScheme();
        if (scheme == null) {
            path = mediaUri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = mediaUri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(mediaUri,
                    new String[]{MediaStore.Files.FileColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int idx = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                    if(idx > -1) {
                        path = cursor.getString(idx);
                    }
                }
                cursor.close();
            }
        }
        return path;
    }


    /**
     * Thresholds use powers of 1024, and "###.0" always prints one decimal place. For example,
     * 1536 gives "1.5K" and 1048576 gives "1.0M". Sizes under 1024 print as whole bytes, and zero
     * or negative sizes print "0B".
     */
    public static String formatFileSize(long fileSize) {
        StringBuffer sb = new StringBuffer();
        DecimalFormat df = new DecimalFormat("###.0");
        if (fileSize >= 1024 * 1024 * 1024) {
            double i = (fileSize / (1024.0 * 1024 * 1024));
            sb.append(df.format(i)).append("G");
        } else if (fileSize >= 1024 * 1024) {
            double i = (fileSize / (1024.0 * 1024));
            sb.append(df.format(i)).append("M");
        } else if (fileSize >= 1024) {
            double i = (fileSize / (1024.0));
            sb.append(df.format(i)).append("K");
        } else if (fileSize < 1024) {
            if (fileSize <= 0) {
                sb.append("0B");
            } else {
                sb.append((int) fileSize).append("B");
            }
        }
        return sb.toString();
    }

    /**
     * The type is guessed only from the extension in the file name, using the JDK's FileNameMap.
     * An unknown extension yields null.
     */
    public static String getMimeType(File file) {
        return URLConnection.getFileNameMap().getContentTypeFor(file.getName());
    }

    /**
     * scannedPath and scannedUri are not passed on. The listener always receives success with
     * realPath.
     */
    public static void reportScanResult(final DownloadFileUtils.DownloadListener listener, String realPath, String scannedPath, Uri scannedUri) {
        if (listener != null) {
            listener.onDownloadStatus(true, realPath, null);
        }
    }

    /**
     * Same as reportScanResult, but the listener receives the path of the given file.
     */
    public static void reportScanFileResult(final DownloadFileUtils.DownloadListener listener, File file, String scannedPath, Uri scannedUri) {
        if (listener != null) {
            listener.onDownloadStatus(true, file.getPath(), null);
        }
    }

    public static void saveToGallery(final Context context, File file, final DownloadFileUtils.DownloadListener listener) {
        String type = getMimeType(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Only category 2 (video, by file name) goes to the Video collection; images, text and
            // everything else are inserted as images.
            int fileType=FileType.fromFileName(file.getName()).getCategory();
            String name = file.getName();
            OutputStream outputStream = null;
            Uri uri = null;
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, type);
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/LoTake/");
            if(fileType==2){
                // insert can return null. In that case the copy below is skipped and the original
                // file path is scanned instead.
                uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            }else{
                uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }
            try {
                InputStream inputStream = null;
                String path=file.getPath();
                // Without scoped storage, or when no row was created, the file stays where it is
                // and is scanned in place.
                if ( AppUtils.useScopedStorage() && uri != null) {
                    outputStream = contentResolver.openOutputStream(uri);
                    inputStream = new FileInputStream(file);
                    // A failed copy removes the partial gallery entry and keeps the original.
                    if (!FileUtils.copyStream(inputStream, outputStream)) {
                        contentResolver.delete(uri, null, null);
                        throw new IOException("copy to " + uri + " failed");
                    }
                    inputStream.close();
                    outputStream.close();
                    // The MediaStore DATA column gives the new row's real file path. The source
                    // file is deleted, and the path swapped, only when that lookup succeeds, so
                    // the scan and the listener then refer to the gallery copy.
                    String filePath=FileUtils.getFilePathFromUri(context,uri,fileType);
                    if(!TextUtils.isEmpty(filePath)) {
                        file.delete();
                        path = filePath;
                        Logger.forTag("FileUtils").debug(path);
                    }
                }


                // path is reassigned above, so the lambda needs this copy, which is effectively
                // final.
                String realPath=path;

                MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{type},
                        (scannedPath, scannedUri) -> reportScanResult(listener, realPath, scannedPath, scannedUri));

            } catch (IOException e) {
                // An IOException from opening either stream, or from a failed copy, reports
                // failure with the original file path.
                if (listener != null)
                    listener.onDownloadStatus(false, file.getPath(), e);
            }
        } else {
            // Before Android Q nothing is copied: the file stays in its folder and is only handed
            // to the media scanner.
            MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, new String[]{type},
                    (scannedPath, scannedUri) -> reportScanFileResult(listener, file, scannedPath, scannedUri));
        }
    }


    public enum SourceType {
        DEFAULT(0), HTTP(1), FILE(2), URI(3);

        /**
         * Any "http" prefix, including https, gives HTTP, and a "content" prefix gives URI.
         * Otherwise the result is FILE only for an existing regular file. Empty strings, folders
         * and missing files give DEFAULT.
         */
        public static SourceType fromPath(String path){
            if(!TextUtils.isEmpty(path)){
                if(path.startsWith("http")){
                    return HTTP;
                }else if(path.startsWith(ContentResolver.SCHEME_CONTENT)){
                    return URI;
                }else {
                    File file=new File(path);
                    if(file.isFile()){
                        return FILE;
                    }
                }
            }
            return DEFAULT;
        }

        SourceType(int id){

        }
    }
}
