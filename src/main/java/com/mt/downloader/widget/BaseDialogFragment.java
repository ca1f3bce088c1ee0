/*
 * Declares only the callback interface of confirm dialogs: onConfirm with an optional value, and
 * onCancel.
 */
package com.mt.downloader.widget;

/** Holds the listener of the app's confirm dialogs (InsApplication.showConfirmDialog). */
public class BaseDialogFragment {
    public interface OnConfirmListener {
        void onConfirm(Object obj);

        void onCancel();
    }
}
