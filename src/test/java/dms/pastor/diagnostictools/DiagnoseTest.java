/*
 * Robolectric tests that start a diagnose from the main screen and follow the navigation between
 * intros, tests and the single-test selection. They check the texts and flags the app stores in
 * the "testResults" preferences. The dialog helper is reused to enter full or single mode, and the
 * single-mode flag it writes decides where a test goes after pass or fail. The fail and
 * single-mode tests set the keys they rely on before acting, either directly or through the
 * dialog.
 */
package dms.pastor.diagnostictools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import dms.pastor.diagnostictools.activities.help.Tutorial;
import dms.pastor.diagnostictools.activities.intro.AbstractIntro;
import dms.pastor.diagnostictools.activities.intro.CameraInfoIntro;
import dms.pastor.diagnostictools.activities.intro.ConnectivityTestIntro;
import dms.pastor.diagnostictools.activities.intro.HardwareTestIntro;
import dms.pastor.diagnostictools.activities.intro.Intro;
import dms.pastor.diagnostictools.activities.intro.ScreenIntro;
import dms.pastor.diagnostictools.activities.intro.SensorTestIntro;
import dms.pastor.diagnostictools.activities.menu.SingleTestSelection;
import dms.pastor.diagnostictools.activities.tests.MemoryCardTest;
import dms.pastor.diagnostictools.activities.tests.camera.CameraTest;
import dms.pastor.diagnostictools.activities.tests.connection.BluetoothTest;
import dms.pastor.diagnostictools.activities.tests.hardware.KeyboardTest;
import dms.pastor.diagnostictools.activities.tests.hardware.Vibration;
import dms.pastor.diagnostictools.activities.tests.screen.DeadPixelRed;
import dms.pastor.diagnostictools.activities.tests.sensors.AccelerometerSensorTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Diagnose button's dialog, the intros, the fail-reason dialog and the single-test selection.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnoseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The preferences file holding the pass and fail texts and the mode flags, read back after
     * each step.
     */
    private SharedPreferences results() {
        return context.getSharedPreferences("testResults", Context.MODE_PRIVATE);
    }

    /**
     * Builds a fresh main activity on each call, opens the Diagnose dialog, checks that it offers
     * exactly two items, and picks one; item 0 leads to the full diagnose and item 1 to single
     * mode. Returns the intent the main activity started.
     */
    private static Intent chooseInDiagnoseDialog(int choice) {
        DsDiagnosticToolsActivity main = Robolectric.buildActivity(DsDiagnosticToolsActivity.class).setup().get();
        main.findViewById(R.id.diagnose_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(choice);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void diagnoseDialogSetsUpResultsAndStartsFullOrSingleDiagnose() {
        // Stale values are seeded first, so the assertions can show that the dialog resets them.
        results().edit().putString("FAIL", "old fail\n").putBoolean("SingleDiagnose", true).commit();

        // The full diagnose opens Intro, empties FAIL, turns displayTutorial on and turns
        // SingleDiagnose off.
        Intent full = chooseInDiagnoseDialog(0);
        assertEquals(Intro.class.getName(), full.getComponent().getClassName());
        assertEquals("", results().getString("FAIL", null));
        assertTrue(results().getBoolean("displayTutorial", false));
        assertFalse(results().getBoolean("SingleDiagnose", true));

        // Single mode opens the selection screen, and an empty SUCCESS shows that results are
        // reset here as well.
        Intent single = chooseInDiagnoseDialog(1);
        assertEquals(SingleTestSelection.class.getName(), single.getComponent().getClassName());
        assertTrue(results().getBoolean("SingleDiagnose", false));
        assertEquals("", results().getString("SUCCESS", null));
    }

    @Test
    public void eachIntroOffersContinueAndStartsItsNextScreen() {
        // Each pair holds an intro and the screen its Continue item should open.
        Class<?>[][] links = {
                {Intro.class, ScreenIntro.class},
                {ScreenIntro.class, DeadPixelRed.class},
                {HardwareTestIntro.class, Vibration.class},
                {CameraInfoIntro.class, CameraTest.class},
                {ConnectivityTestIntro.class, BluetoothTest.class},
                {SensorTestIntro.class, AccelerometerSensorTest.class},
        };
        for (Class<?>[] link : links) {
            // The cast is needed because the array holds Class<?>; every first entry is an
            // AbstractIntro subclass.
            @SuppressWarnings("unchecked")
            AbstractIntro intro = Robolectric.buildActivity((Class<AbstractIntro>) link[0]).setup().get();
            // The menu is filled through onCreateOptionsMenu directly, so the test can check that
            // Continue is its only item.
            RoboMenu menu = new RoboMenu(intro);
            intro.onCreateOptionsMenu(menu);
            assertEquals(1, menu.size());
            assertEquals(context.getString(R.string.continue_option), menu.getItem(0).getTitle().toString());

            // Continue must start the next screen and also finish the intro.
            shadowOf(intro).clickMenuItem(R.id.continueItem);
            assertEquals(link[1].getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
            assertTrue(intro.isFinishing());
        }
    }

    @Test
    public void introContextMenuContinuesAndTutorialButtonOpensTutorial() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        // The tutorial opens without finishing the intro, so the intro is still there to come back
        // to.
        intro.findViewById(R.id.go2tutorial).performClick();
        assertEquals(Tutorial.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertFalse(intro.isFinishing());

        // A long click on introWindow must be handled, and the context menu's Continue then leads
        // to the same screen as the options menu.
        assertTrue(intro.findViewById(R.id.introWindow).performLongClick());
        assertTrue(intro.onContextItemSelected(new RoboMenuItem(R.id.continueItem)));
        assertEquals(ScreenIntro.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Types the reason into the latest dialog and presses OK or Cancel; idling the main looper
     * lets the work posted by the click run before the caller checks results.
     */
    private static void answerFailDialog(String reason, boolean ok) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(reason);
        dialog.getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void failAsksForTheReasonAndStoresItWithTheFailThenGoesOn() {
        // Full mode with an empty FAIL, so a confirmed fail moves on to the next test and the
        // stored text can be compared exactly.
        results().edit().putString("FAIL", "").putBoolean("SingleDiagnose", false).commit();
        KeyboardTest test = Robolectric.buildActivity(KeyboardTest.class).setup().get();

        // Cancelling the dialog stores nothing and keeps the test open, so the user can choose
        // again.
        shadowOf(test).clickMenuItem(R.id.failItem);
        answerFailDialog("ignored", false);
        assertEquals("", results().getString("FAIL", null));
        assertFalse(test.isFinishing());

        shadowOf(test).clickMenuItem(R.id.failItem);
        answerFailDialog("The A key does nothing", true);
        // A stored fail is the test's fail text, then selectedByUser, then the reason between the
        // "Details about fail" and "@===@" marker lines, and finally an empty line.
        String expected = context.getString(R.string.keyboard_test_fail) + context.getString(R.string.selectedByUser)
                + "\n#=Details about fail=#\nThe A key does nothing\n@====================@\n\n";
        assertEquals(expected, results().getString("FAIL", null));
        // In full mode the keyboard test is followed by MemoryCardTest, and the keyboard test
        // finishes.
        assertEquals(MemoryCardTest.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
        assertTrue(test.isFinishing());
    }

    @Test
    public void singleDiagnoseRunsTheChosenTestStoresItsResultAndReturns() {
        // Single mode is entered through the dialog, and its intent starts the selection screen.
        Intent single = chooseInDiagnoseDialog(1);
        SingleTestSelection selection = Robolectric.buildActivity(SingleTestSelection.class, single).setup().get();

        // Clicking a radio button starts the chosen test at once.
        selection.findViewById(R.id.keyboard_radio).performClick();
        Intent started = shadowOf(selection).getNextStartedActivity();
        assertEquals(KeyboardTest.class.getName(), started.getComponent().getClassName());
        KeyboardTest keyboard = Robolectric.buildActivity(KeyboardTest.class, started).setup().get();
        // A pass in single mode stores SUCCESS and finishes the test without starting another
        // screen, which returns the user to the selection.
        shadowOf(keyboard).clickMenuItem(R.id.passItem);
        assertEquals(context.getString(R.string.keyboard_test_pass) + context.getString(R.string.selectedByUser),
                results().getString("SUCCESS", null));
        assertTrue(keyboard.isFinishing());
        assertNull(shadowOf(keyboard).getNextStartedActivity());

        // a fail in single mode is also copied to the clipboard
        selection.findViewById(R.id.vibra_radio).performClick();
        started = shadowOf(selection).getNextStartedActivity();
        assertEquals(Vibration.class.getName(), started.getComponent().getClassName());
        Vibration vibration = Robolectric.buildActivity(Vibration.class, started).setup().get();
        shadowOf(vibration).clickMenuItem(R.id.failItem);
        answerFailDialog("No buzz", true);
        assertTrue(results().getString("FAIL", "").startsWith(context.getString(R.string.vibra_fail)));
        assertTrue(results().getString("FAIL", "").contains("\nNo buzz\n"));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the fail text ending in "\nUser's comment: " followed by the reason.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("\nUser's comment: No buzz"));
        assertTrue(vibration.isFinishing());
        assertNull(shadowOf(vibration).getNextStartedActivity());
        // The selection stays open, so another test can be chosen.
        assertFalse(selection.isFinishing());
    }

    @Test
    public void betaRadiosFollowThePerformBetaSetting() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // The order of the ids matches the positions in both expected arrays.
        int[] ids = {R.id.beta_radiogroup_title, R.id.nfc_radio, R.id.usb_radio, R.id.wifidirect_radio};

        settings.edit().putBoolean("performBeta", false).commit();
        Activity off = Robolectric.buildActivity(SingleTestSelection.class).setup().get();
        // usb_radio is visible and wifidirect_radio is gone in both cases; only the title and
        // nfc_radio follow performBeta.
        int[] expectedOff = {View.GONE, View.GONE, View.VISIBLE, View.GONE};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expectedOff[i], off.findViewById(ids[i]).getVisibility());
        }

        settings.edit().putBoolean("performBeta", true).commit();
        Activity on = Robolectric.buildActivity(SingleTestSelection.class).setup().get();
        int[] expectedOn = {View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expectedOn[i], on.findViewById(ids[i]).getVisibility());
        }
    }
}
