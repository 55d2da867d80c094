package app.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

/**
 * Builds the app's alert dialogs and toasts. Callers show the dialog themselves and then call
 * applyDividerColor on it.
 */
public class DialogUtils {
    /** Holo blue, the tint of the title divider line of every app dialog. */
    private static final int DIVIDER_COLOR = 0xff33b5e5;

    public static void applyDividerColor(Context context, Dialog dialog) {
        int id = context.getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = id == 0 ? null : dialog.findViewById(id);
        if (divider != null)
            divider.setBackgroundColor(DIVIDER_COLOR);
    }

    public static Dialog createSingleButtonDialog(Context context, CharSequence title, CharSequence message, int buttonRes,
                                                  DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(buttonRes, listener).create();
    }

    public static Dialog createSingleButtonDialog(Context context, int titleRes, int messageRes, int buttonRes,
                                                  DialogInterface.OnClickListener listener) {
        return createSingleButtonDialog(context, context.getString(titleRes), context.getString(messageRes), buttonRes, listener);
    }

    public static Dialog createSingleButtonDialog(Context context, int titleRes, CharSequence message, int buttonRes,
                                                  DialogInterface.OnClickListener listener) {
        return createSingleButtonDialog(context, context.getString(titleRes), message, buttonRes, listener);
    }

    public static Dialog createSingleButtonDialog(Context context, CharSequence title, int messageRes, int buttonRes,
                                                  DialogInterface.OnClickListener listener) {
        return createSingleButtonDialog(context, title, context.getString(messageRes), buttonRes, listener);
    }

    public static Dialog createAlertDialog(Context context, int titleRes, int messageRes, int positiveRes,
                                           DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        return createAlertDialog(context, context.getString(titleRes), context.getString(messageRes), positiveRes, positive, negative);
    }

    public static Dialog createAlertDialog(Context context, CharSequence title, CharSequence message, int positiveRes,
                                           DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positiveRes, positive)
                .setNegativeButton(android.R.string.cancel, negative).create();
    }

    public static Dialog createConfirmDialog(Context context, String title, String message,
                                             DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        return createAlertDialog(context, title, message, android.R.string.ok, positive, negative);
    }

    public static Dialog createMessageDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        return createSingleButtonDialog(context, title, message, android.R.string.ok, listener);
    }

    /** Shows a one-button dialog whose button only closes it. */
    public static void showMessageDialog(String title, String message, Context context) {
        Dialog dialog = createMessageDialog(context, title, message, null);
        dialog.show();
        applyDividerColor(context, dialog);
    }

    public static void showToast(Context context, String text) {
        showShortToast(context, text);
    }

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
