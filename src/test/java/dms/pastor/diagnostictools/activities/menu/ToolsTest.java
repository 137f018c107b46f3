/*
 * Robolectric tests for the Tools menu screen. startTools writes the EE and performBeta flags to
 * default preferences before building the activity, so each test controls which tools appear. The
 * helpers click a radio, take the latest alert dialog, press one of its buttons and run the main
 * looper, then read the dialog message. The tests check hidden and shown tools, the help topic,
 * and the dialog text or toast each tool produces.
 */
package dms.pastor.diagnostictools.activities.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.cdo.enums.HelpType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * The flags are committed before buildActivity, so the activity sees them when it is created.
     * Each call builds a new activity with the current flags.
     */
    private Tools startTools(boolean ee, boolean beta) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("EE", ee).putBoolean("performBeta", beta).commit();
        return Robolectric.buildActivity(Tools.class).setup().get();
    }

    /**
     * Returns the most recent alert dialog Robolectric recorded, which is assumed to be the one
     * the click opened.
     */
    private AlertDialog clickForDialog(Tools tools, int radioId) {
        tools.findViewById(radioId).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idling the main looper runs work posted by the button handler, such as toasts, before the
     * test checks the result.
     */
    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the standard message view of the alert dialog layout.
     */
    private String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void eeAndBetaSettingsShowTheirTools() {
        // With both flags off, the scanner, the EE title and the account changer are hidden, and
        // the account radio has no click listener at all.
        Tools plain = startTools(false, false);
        assertEquals(View.GONE, plain.findViewById(R.id.scanner_radio).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.eeToolsTitle).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.changeGoogleAccount_radio).getVisibility());
        assertFalse(plain.findViewById(R.id.changeGoogleAccount_radio).hasOnClickListeners());

        // With both flags on, all three views show and the account radio gets a listener.
        Tools all = startTools(true, true);
        assertEquals(View.VISIBLE, all.findViewById(R.id.scanner_radio).getVisibility());
        assertEquals(View.VISIBLE, all.findViewById(R.id.eeToolsTitle).getVisibility());
        assertEquals(View.VISIBLE, all.findViewById(R.id.changeGoogleAccount_radio).getVisibility());
        assertTrue(all.findViewById(R.id.changeGoogleAccount_radio).hasOnClickListeners());
    }

    @Test
    public void helpMenuOpensToolsHelp() {
        Tools tools = startTools(false, false);
        shadowOf(tools).clickMenuItem(R.id.help_item);
        Intent help = shadowOf(tools).getNextStartedActivity();
        assertEquals(Help.class.getName(), help.getComponent().getClassName());
        assertEquals(HelpType.TOOLS_DIAGNOSE, help.getSerializableExtra("TOPIC"));
    }

    @Test
    public void garbageCollectionDialogCancelsWithToast() {
        Tools tools = startTools(false, false);
        AlertDialog dialog = clickForDialog(tools, R.id.gc_radio);
        assertEquals(tools.getString(R.string.gc_question), message(dialog));
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        // Cancelling is expected to show only this fixed toast text.
        assertEquals("Scared?", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rootCheckDialogShowsTheOutcome() {
        Tools tools = startTools(false, false);
        AlertDialog dialog = clickForDialog(tools, R.id.root_radio);
        assertEquals(tools.getString(R.string.root_radio), shadowOf(dialog).getTitle().toString());
        // The root check result depends on the environment, so any of its three outcome messages
        // is accepted.
        assertTrue(Arrays.asList(tools.getString(R.string.device_rooted), tools.getString(R.string.device_not_rooted),
                tools.getString(R.string.device_problem)).contains(message(dialog)));
    }

    @Test
    public void changeGoogleAccountShowsTheResult() {
        // Only performBeta is on here, which is enough for the account radio to get its listener.
        Tools tools = startTools(false, true);
        AlertDialog dialog = clickForDialog(tools, R.id.changeGoogleAccount_radio);
        assertEquals(tools.getString(R.string.changeGoogleAccount_question), message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // No accounts database here, so the change fails and shows its error toast.
        TextView error = ShadowToast.getLatestToast().getView().findViewById(R.id.text_to_display);
        // This toast uses a custom view, so its text is read from the text_to_display view rather
        // than through getTextOfLatestToast.
        assertTrue(error.getText().toString().contains("too hard"));
    }

    @Test
    public void functionalTestDialogRemindsTheCode() {
        Tools tools = startTools(false, false);
        AlertDialog dialog = clickForDialog(tools, R.id.functionalTest_radio);
        assertEquals(tools.getString(R.string.functionalTest_about), message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Confirming the dialog is expected to show this fixed reminder text.
        assertEquals("Remember: It is *#*#3424#*#*", ShadowToast.getTextOfLatestToast());
    }
}
