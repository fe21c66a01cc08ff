package com.garrotor.advert.internal.action;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialogs of the picture store: the user's confirmation and the download progress.
 */
public final class PictureSaver {

    public interface PictureCallback {
        void onConfirm();

        void onCancel();
    }

    public interface ProgressDialogListener {
        void onCancel();
    }

    private PictureSaver() {
    }

    /**
     * Asks the user whether to store the picture; the answer goes to the callback.
     */
    public static void savePicture(Context context, final PictureCallback callback, String message,
                                   String confirm, String cancel) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancel();
                    }
                })
                .show();
    }

    /**
     * Builds (does not show) a horizontal progress dialog with a cancel button.
     */
    public static ProgressDialog createProgressDialog(Context context, final ProgressDialogListener listener,
                                                    String message, String cancel) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
        return dialog;
    }
}
