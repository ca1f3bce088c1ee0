/*
 * Turns file paths into Uris that other apps can open and sorts paths into categories by substring
 * match against FileType keywords: 1 for image, 2 for video and 4 for text. Every lookup walks the
 * entries in declaration order and stops at the first match, so image keywords win over video
 * keywords. Keywords from particular sites are folded into plain JPG or MP4.
 */
package com.mt.downloader.utils;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.mt.downloader.InsApplication;

import java.io.File;

public class FileUriUtils {
    public static Uri getFileUri(String filePath) {
        Uri imageUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(InsApplication.getInsApplication(), "com.lotake.downloader.fileProvider", new File(filePath));
        } else {
            imageUri = Uri.fromFile(new File(filePath));
        }
        return imageUri;
    }

    /**
     * keyword is either an extension with its leading dot or a URL fragment. The IMA_CF, VI_CF and
     * VI_HS entries are never returned by matchType or fromFileName; those methods map them to
     * IMA_JPG or VI_MP4.
     */
    public enum FileType {
        IMA_JPG(".jpg",1), IMA_PNG(".png",1),IMA_JPEG(".jpeg",1),IMA_BMP(".bmp",1),
        IMA_GIF(".gif",1), IMA_WEBP(".webp",1),IMA_CF("cocofun.com/img",1),
        VI_MP4(".mp4",2),
        VI_3GP(".3gp",2), VI_AVI(".avi",2), VI_WMV(".wmv",2), IVI_RMVB(".rmvb",2), IVI_FLV(".flv",2), VI_CF("/omgvd",2),VI_HS("/v.xiaohongshu.com",2),
        OTHER_TEXT(".txt",4);

        public String keyword;
        public int category;

        FileType(String keyword, int category) {
            this.keyword = keyword;
            this.category = category;
        }

        /**
         * The path match wins over fileType. substring(1) drops the first character, so ".png"
         * matches "png" anywhere in the lowercased path. "/a/png/b.mp4" therefore returns IMA_PNG,
         * because PNG is checked before MP4. With no match, fileType 1 gives IMA_JPG, 2 gives
         * VI_MP4 and anything else gives OTHER_TEXT.
         */
        public  static FileType matchType(int fileType,String path){
            for (FileType type : FileType.values()) {
                if (!TextUtils.isEmpty(path) && path.toLowerCase().contains(type.keyword.substring(1))) {
                    if (type == FileType.VI_CF || type==FileType.VI_HS)
                        return FileType.VI_MP4;
                    if(type==FileType.IMA_CF){
                        return FileType.IMA_JPG;
                    }
                    return type;
                }
            }
            if(fileType==FileType.IMA_JPG.category){
                return FileType.IMA_JPG;
            }else if(fileType==FileType.VI_MP4.category){
                return FileType.VI_MP4;
            }else{
                return FileType.OTHER_TEXT;
            }
        }

        /**
         * Uses the same dot-less matching as matchType but has no fallback category. A null or
         * empty name, or a name with no match, gives OTHER_TEXT (category 4).
         */
        public static FileType fromFileName(String fileName) {
            if (!TextUtils.isEmpty(fileName)) {
                for (FileType fileType : FileType.values()) {
                    if (fileName.toLowerCase().contains(fileType.keyword.substring(1))) {
                        if(fileType==FileType.VI_CF || fileType==FileType.VI_HS)
                            return VI_MP4;
                        if(fileType==FileType.IMA_CF){
                            return FileType.IMA_JPG;
                        }
                        return fileType;
                    }
                }
            }
            return FileType.OTHER_TEXT;
        }

        /**
         * Unlike the lookups above, this one matches the full keyword including the dot.
         * "clip.mp4" matches ".mp4", and isType("clip.mp4", 1) is false. Only the first matching
         * entry decides the result, and no match gives false.
         */
        public static boolean isType(String fileName, int category) {
            if (!TextUtils.isEmpty(fileName)) {
                for (FileType fileType : FileType.values()) {
                    if (fileName.toLowerCase().contains(fileType.keyword)) {
                        return fileType.category == category;
                    }
                }
            }
            return false;
        }

        public String getKeyword() {
            return keyword;
        }

        public int getCategory() {
            return category;
        }

        /**
         * Accepts categories 1, 2 and 5. No entry in this enum carries category 5.
         */
        public  static boolean isSupportedCategory(int type) {
            return type == 1 || type == 2 || type == 5;
        }
    }
}
