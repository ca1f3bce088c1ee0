/*
 * Answers two platform questions through one eager instance: whether downloads follow scoped
 * storage, and whether a package is installed, judged by the package manager of the application
 * kept by InsApplication.
 */
package com.mt.downloader.utils;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.mt.downloader.InsApplication;

public class AppUtils {
    private static final AppUtils INSTANCE = new AppUtils();

    public static AppUtils getInstance() {
        return INSTANCE;
    }

    /** From API 29, unless the app runs with legacy external storage. */
    public static boolean useScopedStorage() {
        // isExternalStorageLegacy exists only from API 29, so the SDK check must stay first and
        // short-circuit. On API 28 the result is false; on API 30 without legacy storage it is
        // true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy();
    }

    public boolean isAppInstalled(String packageName) {
        try {
            InsApplication.getInsApplication().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
