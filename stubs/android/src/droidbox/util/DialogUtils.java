// Stand-in for droidbox's DialogUtils, which can't be had here: a plain stand-in written from the
// app's calls.
package droidbox.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Ready-made dialogs. The show methods may be called from any thread (the dialog is shown on the
 * main thread) and show nothing for an activity that is finishing.
 */
public final class DialogUtils {
    private DialogUtils() {
    }

    /**
     * A dialog with a title, a message and an OK button that closes it.
     */
    public static void showMessageDialog(Context context, String title, String message) {
        show(context, title, message, null, true);
    }

    /**
     * A dialog titled "Error" with the message and an OK button that closes it.
     */
    public static void showErrorDialog(Context context, String message) {
        show(context, "Error", message, null, true);
    }

    /**
     * A dialog that only its OK button closes (not back, not a tap outside); the button then calls
     * the listener.
     */
    public static void showModalDialog(Context context, String title, String message,
                                       DialogInterface.OnClickListener listener) {
        show(context, title, message, listener, false);
    }

    /**
     * A spinning progress dialog with the message, not yet shown. Back closes it, a tap outside
     * does not.
     */
    public static ProgressDialog buildProgress(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private static void show(final Context context, final String title, final String message,
                             final DialogInterface.OnClickListener listener, final boolean cancelable) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> show(context, title, message, listener, cancelable));
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, listener)
                .create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }
}
