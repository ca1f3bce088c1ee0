/*
 * Hands work off to other apps. shareToApp and openAppPage open a SourceApp page through a
 * deep-link Uri, and startAppIntent launches the intent with a transfer toast, or offers a store
 * download when no activity handles it. shareFile and shareFiles build ACTION_SEND or
 * ACTION_SEND_MULTIPLE chooser intents, using FileProvider Uris and a MIME type from the FileType
 * category. The file-provider authority string is the same one used by FileUriUtils.
 */
package com.mt.downloader.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.lotake.downloader.R;
import com.mt.downloader.InsApplication;
import com.mt.downloader.utils.FileUriUtils.FileType;
import com.mt.downloader.widget.BaseDialogFragment;
import com.mt.framework.view.widget.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import common.ResUtils;
import common.UrlUtils;
import source.SourceApp;

public class ShareUtils {

    public static Uri getShareUri(Intent intent, File file) {
        Uri imageUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces the intent's flags rather than adding to them, so a flag set on
            // the intent before this call, such as NEW_TASK in shareFile, is lost on Android N and
            // later.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            imageUri = FileProvider.getUriForFile(InsApplication.getInsApplication(), "com.lotake.downloader.fileProvider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        return imageUri;
    }


    public static StringBuilder createBuilder(String local,String packageName){
        return new StringBuilder();
    }

    public static boolean shareToApp(Context context,int sourceType, String id, String destId) {
        SourceApp source=SourceApp.fromId(sourceType);
        if (source==null){
            return false;
        }
        if(source==SourceApp.LOFTER){
            if(!TextUtils.isEmpty(id)){
                source.setHomeUrl("lofter://" + id + ".lofter.com");
                openAppPage(source,(Activity) context,1001);
                return true;
            }
        }else if (source==SourceApp.INSTAGRAM){
            if (TextUtils.isEmpty(destId)) {
                return false;
            }
            id = destId;
        }
        if(TextUtils.isEmpty(id)){
            return false;
        }
        Uri appUri= SourceApp.buildUri(source, id);
        if(appUri!=null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, appUri);
            intent.setPackage(source.getPackageName());
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(source== SourceApp.INSTAGRAM){
                // Only INSTAGRAM is sent to an explicit activity; other apps are matched by
                // package and Uri alone.
                intent.setComponent(new ComponentName(source.getPackageName(),source.getActivityName()));
            }
            return startAppIntent(context,intent, source,0);
        }
        return false;
    }

    public static void openAppPage(SourceApp sourceType,Activity context,int requestCode){
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(sourceType.getHomeUrl()));
        intent.setComponent(new ComponentName(sourceType.getPackageName(),sourceType.getActivityName()));

        // A false result leads to a toast suggesting the app be updated. startAppIntent returns
        // false only when the activity is missing and Instagram is installed.
        boolean isSuccess = startAppIntent(context, intent, sourceType, requestCode);
        if(!isSuccess){
            ToastHelper.getInstance().show(UrlUtils.formatString(context,R.string.tip_use_latest,sourceType.getAppName()));
        }
    }

    public static boolean startAppIntent(Context context, Intent intent, SourceApp source, int requestCode) {
        try {
            // A positive requestCode uses startActivityForResult and casts context to Activity.
            // Zero or a negative code uses startActivity.
            if(requestCode>0) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else{
                context.startActivity(intent);
            }
            String desc = UrlUtils.formatString(context,R.string.tip_is_transferring,source.getAppName());
            ToastHelper.getInstance().show(desc);
            return true;
        }catch (ActivityNotFoundException e){
            // The installed check and the download offer always use INSTAGRAM, whatever source was
            // passed. Returning true here means only that the download dialog was shown, not that
            // an activity started.
            SourceApp type=SourceApp.INSTAGRAM;
            if( AppUtils.getInstance().isAppInstalled(type.getPackageName())){
                return false;
            }
            String title = UrlUtils.formatString(context,R.string.text_confirm_go_market,type.getAppName());
            InsApplication.getInsApplication().showConfirmDialog(context,  title, new BaseDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm(Object obj) {
                    InsApplication.getInsApplication().downloadApp(context,type);
                }

                @Override
                public void onCancel() {

                }
            });
        }
        return true;
    }

    /**
     * 分享本地文件
     */
    public static void shareFile(Activity context, int requestCode, String path){
        // fromFileName returns OTHER_TEXT for a null or empty name, so this runs before the
        // empty-path check without throwing.
        int type= FileType.fromFileName(path).getCategory();
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(TextUtils.isEmpty(path)){
            ToastHelper.getInstance().show("path is null !");
            return;
        }
        File file = new File(path);
        if(!file.exists()){
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT,path);
        }else {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, getShareUri(intent, file));
        }
        if (type == 1) {
            intent.setType("image/*");
        } else if (type== 2) {
            intent.setType("video/*");
        } else if (type==4){
            intent.setType("text/plain");
        } else {
            intent.setType("*/*");
        }
        // The chooser title comes from str_share_client, and the result is returned to the
        // Activity under requestCode.
        context.startActivityForResult(Intent.createChooser(intent, ResUtils.getString(context,R.string.str_share_client)),requestCode);
    }

    /**
     * 分享本地文件
     */
    public static void shareFiles(Activity context, int requestCode, List<String> paths){
        // A single path uses shareFile so that a missing file can be sent as text. With several
        // paths, missing files are skipped entirely.
        if(paths!=null && paths.size()==1){
            shareFile(context,requestCode,paths.get(0));
            return;
        }
        Intent mIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        int category=0;
        for(String p:paths) {
            File f = new File(p);
            if (f.exists()) {
                imageUris.add(getShareUri(mIntent, f));
                int type = FileType.fromFileName(p).getCategory();
                if (category == 0 || category == type) {
                    category = type;
                }else {
                    category=-1;
                }
            }
        }
        if (category == 1) {
            mIntent.setType("image/*");
        } else if (category == 2) {
            mIntent.setType("video/*");
        } else if (category == 4) {
            mIntent.setType("text/plain");
        } else {
            mIntent.setType("*/*");
        }
        mIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        context.startActivityForResult(Intent.createChooser(mIntent, ResUtils.getString(context,R.string.str_share_client)),requestCode);
    }
}
