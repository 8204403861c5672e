package com.prirolix.irmobile.pyrometer.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.Callback;

/**
 * AlertDialogManager is a tool that makes easier to display simple dialogs.
 */
public class AlertDialogManager {
    private static final String TAG = AlertDialogManager.class.getSimpleName();

    private AlertDialog alertDialog;

    /**
     * Displays an alert dialog with 2 buttons (positive and cancel) on a view.
     * If a dialog is already displayed, no new one is shown.
     *
     * @param ctx               The context including the {@link android.view.ContextThemeWrapper}.
     * @param message           {@link String} to show as message.
     * @param positiveButton    {@link String} to show as the positive button text.
     * @param positiveCallback  {@link Callback} when the positive button is pressed.
     * @param cancelCallback    {@link Callback} when the cancel/negative button is pressed.
     */
    public void show(final Context ctx, final String message, final String positiveButton, final Callback<DialogInterface> positiveCallback, final Callback<DialogInterface> cancelCallback) {
        // The context must be an Activity, or the cast throws ClassCastException.
        Activity activity = (Activity) ctx;
        // The check and the build run on the UI thread, so alertDialog is only read and written
        // there when show is the caller.
        activity.runOnUiThread(() -> {
            // Only one dialog at a time. A second call while one is open is dropped without
            // running either callback.
            if (alertDialog != null) {
                return;
            }

            // A finishing activity cannot host a dialog, so the request is dropped.
            if (activity.isFinishing()) {
                Log.d(TAG, "isDestroyed");
                return;
            }

            alertDialog = new AlertDialog.Builder(ctx, R.style.AlertDialogStyle)
                    .setMessage(message)
                    .setPositiveButton(positiveButton, (dialog, which) -> {
                        // The field is cleared before the callback runs, so the callback may open
                        // a new dialog right away.
                        dismiss();
                        positiveCallback.onResult(dialog);
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        dismiss();
                        cancelCallback.onResult(dialog);
                    })
                    .setOnCancelListener(dialog -> dismiss())
                    .create();

            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        });
    }

    /**
     * Displays an alert dialog with 2 buttons (positive and cancel) on a view.
     * If a dialog is already displayed, no new one is shown.
     *
     * @param ctx            The context including the {@link android.view.ContextThemeWrapper}.
     * @param message        {@link String} to show as message.
     * @param positiveButton {@link String} to show as the positive button text.
     * @param callback       {@link Callback} when the positive button is pressed.
     */
    public void show(final Context ctx, final String message, final String positiveButton, final Callback<DialogInterface> callback) {
        // Cancelling runs an empty callback.
        show(ctx, message, positiveButton, callback, cancelledCallback -> {
        });
    }

    /**
     * Dismisses a displayed dialog view.
     */
    public void dismiss() {
        // Nulling the field lets the next show call build a new dialog.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }
}
