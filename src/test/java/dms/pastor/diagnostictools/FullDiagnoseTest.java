/*
 * Walks a whole full diagnose from the main screen to Summary, building each started screen from
 * its intent and trying its menu actions until one moves on. The first screen offering Fail fails
 * with a reason; after that Pass is tried first, then Not found, then Fail. At the end it checks
 * that all six intros were reached, that pass, fail and not-supported texts were stored, and that
 * Summary shows them in its layout. nextScreen is the only way the loop learns where the app went.
 */
package dms.pastor.diagnostictools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.activities.menu.Summary;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The full diagnose from the Diagnose dialog to Summary: on each screen the user picks what its
 * menu offers (continue on an intro; on the first test fail with a reason, then pass, or not found
 * where pass is not offered), and whatever screen the app starts next is followed.
 */
@RunWith(RobolectricTestRunner.class)
public class FullDiagnoseTest {

    private static final String REASON = "The colours look washed out";

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fullDiagnoseRunsFromTheDialogThroughEveryScreenToSummary() throws Exception {
        // Declares a touchscreen on the package manager for this run.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
        DsDiagnosticToolsActivity main = Robolectric.buildActivity(DsDiagnosticToolsActivity.class).setup().get();
        main.findViewById(R.id.diagnose_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        List<String> visited = new ArrayList<>();
        boolean failed = false;
        Intent next = nextScreen(main);
        assertNotNull(next);
        // The loop ends only when Summary is started; the cap of 60 screens turns an endless cycle
        // into a failure that lists the visited screens.
        while (!Summary.class.getName().equals(next.getComponent().getClassName())) {
            assertTrue("no end after " + visited, visited.size() < 60);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            visited.add(screen.getSimpleName());
            // Each screen is built with the intent that started it, so it gets that intent's
            // extras.
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            next = nextScreen(activity);
            // A screen that started another during setup alone needs no menu action.
            if (next != null) {
                continue; // the screen went on by itself (e.g. its hardware is missing)
            }
            RoboMenu menu = new RoboMenu(activity);
            activity.onCreateOptionsMenu(menu);
            // onPrepareOptionsMenu also runs, so items it hides do not turn up in findItem.
            activity.onPrepareOptionsMenu(menu);
            if (menu.findItem(R.id.continueItem) != null) {
                shadowOf(activity).clickMenuItem(R.id.continueItem);
                next = nextScreen(activity);
            }
            // Before any fail, Fail comes first so that one fail is recorded; after it, Pass comes
            // first, so the rest of the run records passes where they are offered.
            int[] choices = failed ? new int[]{R.id.passItem, R.id.noFound, R.id.failItem}
                    : new int[]{R.id.failItem, R.id.passItem, R.id.noFound};
            for (int choice : choices) {
                // Once a choice has started a screen the remaining choices are skipped, and so are
                // items the menu lacks.
                if (next != null || menu.findItem(choice) == null) {
                    continue;
                }
                shadowOf(activity).clickMenuItem(choice);
                if (choice == R.id.failItem) {
                    // Fail opens the reason dialog; its text is filled in and OK pressed, then the
                    // looper is idled so the fail is stored and the next screen started.
                    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                    EditText reason = dialog.findViewById(R.id.editTextDialogUserInput);
                    assertNotNull(screen.getSimpleName() + " asks no reason", reason);
                    reason.setText(REASON);
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    ShadowLooper.idleMainLooper();
                    failed = true;
                }
                next = nextScreen(activity);
            }
            // A screen where no action started a diagnose screen fails the test.
            assertNotNull(screen.getSimpleName() + " offers no way on; visited " + visited, next);
        }

        for (String intro : new String[]{"Intro", "ScreenIntro", "HardwareTestIntro", "CameraInfoIntro",
                "ConnectivityTestIntro", "SensorTestIntro"}) {
            assertTrue(intro + " not reached: " + visited, visited.contains(intro));
        }
        SharedPreferences results = context.getSharedPreferences("testResults", Context.MODE_PRIVATE);
        String passes = results.getString("SUCCESS", "");
        String fails = results.getString("FAIL", "");
        String notSupported = results.getString("NOT_SUPPORTED", "");
        assertNotEquals("", passes);
        // The reason must appear inside the details block of the stored fail text.
        assertTrue(fails, fails.contains("\n#=Details about fail=#\n" + REASON + "\n"));
        assertNotEquals("", notSupported);

        Summary summary = Robolectric.buildActivity(Summary.class, next).setup().get();
        String shown = ((TextView) summary.findViewById(R.id.summaryField)).getText().toString();
        // Summary shows "RESULTS:" followed by the passes and then the fails, each under its
        // heading, with the not-supported part checked separately.
        assertTrue(shown.startsWith("RESULTS:\n\nPassed:\n" + passes + "\nFails:\n" + fails));
        assertTrue(shown.contains("\nNot supported:\n" + notSupported + "\n"));
        // A full run leaves SingleDiagnose false.
        assertFalse(results.getBoolean("SingleDiagnose", true));
    }

    /**
     * The last screen of the diagnose that the activity started (help screens are not part of it),
     * or null when it started none.
     */
    private static Intent nextScreen(Activity activity) {
        // Idling first runs posted work, so starts it makes are recorded before they are read.
        ShadowLooper.idleMainLooper();
        Intent next = null;
        Intent started;
        // Reads every started intent and keeps the last one aimed at a class of this app other
        // than Help; intents without a component, and Help, never count as the next screen.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            if (started.getComponent() != null && started.getComponent().getClassName().startsWith("dms.pastor")
                    && !Help.class.getName().equals(started.getComponent().getClassName())) {
                next = started;
            }
        }
        return next;
    }
}
