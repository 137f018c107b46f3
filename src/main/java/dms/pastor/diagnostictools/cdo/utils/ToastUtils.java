/*
 * Shows short messages to the user: plain toasts, a toast built from a custom warning layout, an
 * airplane-mode warning, and an input dialog that echoes the typed text back as a toast. Each
 * method builds its UI and shows it at once, keeping no state between calls. The Activity
 * parameters supply the inflater, strings and views, while the Context shows the toast.
 */
package dms.pastor.diagnostictools.cdo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dms.pastor.diagnostictools.R;

/**
 * Toasts and small dialogs shared by the screens.
 */
public class ToastUtils {

    public static void shortMsg(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void longMsg(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    // Shown when a system settings screen for "what" does not exist on the device
    public static void notFound(Context context, String what) {
        // For example, "Wi-Fi settings" shows "Wi-Fi settings not found.".
        shortMsg(context, what + " not found.");
    }

    /**
     * Display an error as a custom toast, so it survives the activity being finished right after.
     */
    public static void displayError(Context context, Activity activity, String message) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // The view with id toastLayout in the activity is passed as the parent for the inflated
        // warning layout; the image and text are then found inside the result.
        View layout = inflater.inflate(R.layout.domtoast, (ViewGroup) activity.findViewById(R.id.toastLayout));
        ImageView image = (ImageView) layout.findViewById(R.id.img);
        image.setImageResource(R.drawable.warning);
        TextView text = (TextView) layout.findViewById(R.id.text_to_display);
        text.setText(message);
        // The toast is built on the application context, so it does not depend on the activity
        // that may be finishing.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    public static void warnIfAirplaneModeOn(Context context, Activity activity, String tag) {
        // The same warning is logged under the caller's tag and shown as a long toast.
        if (Utils.isAirplaneModeOn(context)) {
            Log.w(tag, activity.getString(R.string.w_airplane_mode));
            longMsg(context, activity.getString(R.string.w_airplane_mode));
        }
    }

    public static void displayWhereIsMenu(Activity activity) {
        longMsg(activity, activity.getString(R.string.how_show_menu));
    }

    /**
     * Ask the user for a text and show it back as a toast.
     */
    public static void displayInputDialogWithToast(final Context context, Activity activity) {
        // Inflated without a parent, since the dialog takes the view as its content.
        View promptView = activity.getLayoutInflater().inflate(R.layout.inputdialog_fail, null);
        final EditText input = (EditText) promptView.findViewById(R.id.editTextDialogUserInput);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.input_dialog_question)
                .setView(promptView)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The text is read when OK is pressed, not when the dialog opens; Cancel
                        // only dismisses the dialog.
                        shortMsg(context, input.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
