/*
 * Wraps Glide, through the generated GlideApp, to load a path into either an ImageView or a
 * Target. All three public load methods pass through loadImageInternal, which picks Glide calls
 * according to which placeholder and error resources are set. With no ImageView, or with neither
 * resource set, it hands off to loadImageWithType, which detects GIF and WebP so that animated
 * images decode properly. pauseImageRequests and resumeImageRequests act on the Glide request
 * manager for the given context.
 */
package com.mt.downloader.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.target.Target;
import com.mt.downloader.utils.FileUriUtils.FileType;

import common.ContextUtils;
import common.UrlSchemeUtils;

import imageloader.GlideApp;

public class ImageLoadUtils {

    /**
     * An invalid context or an empty path starts nothing, and any exception is swallowed, so
     * callers never see a load failure. When a placeholder or error resource is given, GIF and
     * WebP detection is skipped and Glide's default decoding is used.
     */
    public static void loadImageInternal(Context context, String path, ImageView imageView, int placeholderId, int errorId, Target listener) {
        try {
            if(!ContextUtils.isContextValid(context)){
                return;
            }
            if (!TextUtils.isEmpty(path)) {
                if (imageView == null) {
                    // 没有ImageView时判断文件类型
                    loadImageWithType(context, path, imageView, listener);
                } else if (placeholderId != 0 && errorId != 0) {
                    GlideApp.with(context)
                            .load(path)
                            .placeholder(placeholderId)
                            .error(errorId)
                            .into(imageView);
                } else if (placeholderId != 0) {
                    GlideApp.with(context)
                            .load(path)
                            .placeholder(placeholderId)
                            .into(imageView);
                } else if (errorId != 0) {
                    GlideApp.with(context)
                            .load(path)
                            .error(errorId)
                            .into(imageView);
                } else {
                    // 传统的设置方式，按文件类型加载图片
                    loadImageWithType(context, path, imageView, listener);
                }
            }
        } catch (Exception e) {
        }
    }

    public static void loadImageWithCallback(Context context, String path, Target callback) {
        // Passing no view and zero resource ids always routes to loadImageWithType, which delivers
        // into callback. A null callback starts no request.
        loadImageInternal(context, path, null, 0, 0, callback);
    }

    public static void loadImageInto(String path, ImageView imageView) {
        if (imageView != null) {
            Context context=imageView.getContext();
            if(context!=null){
                // With no placeholder or error resource, this always takes the type-aware path
                // through loadImageWithType.
                loadImageInternal(context, path, imageView, 0, 0, null);
            }
        }
    }

    public static void loadImageWithSize(String path, ImageView imageView, int resourceId) {
        if (imageView != null) {
            Context context=imageView.getContext();
            if(context!=null){
                // The same resource is used as both placeholder and error image. A resourceId of 0
                // behaves like loadImageInto.
                loadImageInternal(context, path, imageView, resourceId, resourceId, null);
            }
        }
    }

    // 按文件类型加载图片
    public static void loadImageWithType(Context context, String path, ImageView imageView, Target listener) {
        // The first guess comes from ".gif" or ".webp" appearing in the path. For network URLs it
        // is the only guess made.
        boolean isGif = path.toLowerCase().contains(FileType.IMA_GIF.getKeyword());
        boolean isWebp = path.toLowerCase().contains(FileType.IMA_WEBP.getKeyword());

        // 非网络链接通过文件类型判断
        if (!UrlSchemeUtils.isNetworkUrl(path)) {
            // 通过文件头判断GIF
            if (FileType.isType(path, 1)) {
                // For a local file whose name marks it as an image, the decoded header's MIME type
                // overrides the guess from the name. A ".jpg" file that is really a GIF reports
                // "image/gif" and loads animated. If the header cannot be read, outMimeType is
                // empty and the name-based guess stays.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                String mimeType = options.outMimeType;
                if (!TextUtils.isEmpty(mimeType)) {
                    isGif = mimeType.contains(FileType.IMA_GIF.getKeyword().substring(1));
                    isWebp = mimeType.contains(FileType.IMA_WEBP.getKeyword().substring(1));
                }
            }
        }

        // 解析GIF/WEPB
        RequestBuilder requestBuilder;
        if (isGif) {
            requestBuilder = GlideApp.with(context)
                    .asGif()
                    .load(path);
        } else if (isWebp) {
            // FitCenter is applied to static WebP bitmaps and, through WebpDrawableTransformation,
            // to animated WebP frames. optionalTransform skips any resource type that has no
            // matching transformation instead of failing.
            FitCenter fitCenter = new FitCenter();
            requestBuilder = GlideApp.with(context)
                    .load(path)
                    .optionalTransform(fitCenter)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(fitCenter));
        } else {
            requestBuilder = GlideApp.with(context).load(path);
        }
        // The ImageView takes precedence over the listener. When both are null, the request is
        // built but never started.
        if (imageView != null) {
            requestBuilder.into(imageView);
        } else if (listener != null) {
            requestBuilder.into(listener);
        }
    }

    public static void pauseImageRequests(Context context) {
        // Pauses every request of the request manager for this context; they stay paused until
        // resumeImageRequests is called with a context that maps to the same manager.
        GlideApp.with(context).pauseRequests();
    }

    public static void resumeImageRequests(Context context) {
        GlideApp.with(context).resumeRequests();
    }
}
