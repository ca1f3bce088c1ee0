/*
 * Shows short toasts from anywhere through one shared instance, using the application context so
 * that no Activity is needed.
 */
package com.mt.framework.view.widget;

import android.widget.Toast;

import com.mt.downloader.InsApplication;

public class ToastHelper {
    private static final ToastHelper INSTANCE = new ToastHelper();

    public static ToastHelper getInstance() {
        return INSTANCE;
    }

    /** A short toast. */
    public void show(String text) {
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        Toast.makeText(InsApplication.getInsApplication(), text, Toast.LENGTH_SHORT).show();
    }
}
