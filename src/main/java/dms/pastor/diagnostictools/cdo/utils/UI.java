/*
 * Thin wrappers that pick the colour for common cases and pass the text and colour on to
 * Utils.setTextWithColor, whose argument order puts the colour before the text.
 */
package dms.pastor.diagnostictools.cdo.utils;

import android.content.Context;
import android.widget.TextView;

import dms.pastor.diagnostictools.R;

/**
 * Sets texts together with their colours on UI elements.
 */
public class UI {

    public static void updateTextWithColor(Context context, TextView view, String text, int color) {
        Utils.setTextWithColor(context, view, color, text);
    }

    public static void setNA(Context context, TextView view) {
        Utils.setTextWithColor(context, view, R.color.muted, context.getString(R.string.noAvailable));
    }

    public static void setErrorMessage(Context context, TextView view, String message) {
        Utils.setTextWithColor(context, view, R.color.error, message);
    }

    /**
     * True shows value_true in the on colour, and false shows value_false in the off colour.
     */
    public static void setTextAndColorForBooleanValue(Context context, TextView view, boolean value) {
        if (value) {
            Utils.setTextWithColor(context, view, R.color.on, context.getString(R.string.value_true));
        } else {
            Utils.setTextWithColor(context, view, R.color.off, context.getString(R.string.value_false));
        }
    }
}
