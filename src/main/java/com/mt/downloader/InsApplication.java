/*
 * Keeps the running Application in a static field for helpers that have no Context of their own.
 * It also offers two UI actions: a confirm dialog that forwards button presses to a listener, and
 * a store page for a source app's package. The static instance is set only in onCreate, so
 * getInsApplication returns null before the app has been created, and every helper that reads it
 * must run after that point.
 */
package com.mt.downloader;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mt.downloader.widget.BaseDialogFragment;

import source.SourceApp;

public class InsApplication extends Application {
    private static InsApplication instance;

    public static InsApplication getInsApplication() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** A dialog with the title: OK calls onConfirm, Cancel calls onCancel. */
    public void showConfirmDialog(Context context, String title, BaseDialogFragment.OnConfirmListener listener) {
        // The context must be able to host a window, such as an Activity, and the OK button always
        // passes null to onConfirm.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onConfirm(null))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onCancel())
                .show();
    }

    /** Opens the app store's page of the source app's package. */
    public void downloadApp(Context context, SourceApp source) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + source.getPackageName()));
        // Needed because the context may be the application rather than an Activity; if nothing
        // handles market: links, startActivity throws ActivityNotFoundException, which is not
        // caught here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
