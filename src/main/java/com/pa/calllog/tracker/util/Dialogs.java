/*
 * Static helpers that build and show an AlertDialog on the given context in one call. They cover
 * plain or titled messages with a single OK button, and OK/Cancel confirmations that pass the
 * caller's click listeners through.
 */
package com.pa.calllog.tracker.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pa.calllog.tracker.R;

public final class Dialogs {

    private Dialogs() {
    }

    /**
     * message is a string resource id, and a null button listener means the tap only dismisses the
     * dialog.
     */
    public static void showAlert(Context context, int message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok, null).show();
    }

    public static void showTitledAlert(Context context, int title, int message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, null).show();
    }

    public static void showText(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, null).show();
    }

    public static void showConfirm(Context context, String message, DialogInterface.OnClickListener onConfirm) {
        // Cancel gets a null listener, so it only dismisses the dialog.
        showConfirmCancel(context, message, onConfirm, null);
    }

    public static void showConfirmCancel(Context context, String message, DialogInterface.OnClickListener onConfirm,
                                         DialogInterface.OnClickListener onCancel) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok, onConfirm)
                .setNegativeButton(android.R.string.cancel, onCancel)
                .show();
    }
}
