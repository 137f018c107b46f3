/*
 * Robolectric tests for the Summary screen. Before each test, fixed result texts are stored under
 * the testResults preferences and the activity is built. Its summary text is captured once in
 * shown. The layout test checks how the stored sections, device details and component lists
 * appear. The menu tests expect that same text to be written to a file, put on the clipboard, or
 * placed in a mail intent, and check that the main menu item starts the main screen while
 * finishing this one.
 */
package dms.pastor.diagnostictools.activities.menu;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import dms.pastor.diagnostictools.DsDiagnosticToolsActivity;
import dms.pastor.diagnostictools.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Summary shows what the tests stored and the device, and its menu saves, copies, sends or leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryTest {

    /**
     * Application context shared with the activity, so preferences, the clipboard service and the
     * package manager shadow are the ones Summary sees.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private Summary summary;
    /**
     * The summary text as shown at setup, used as the expected content for the save, copy and
     * email checks.
     */
    private String shown;

    @Before
    public void storeResultsAndOpenSummary() {
        // Reports Wi-Fi as present, which is why the FOUND block is expected to list WIFI.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
        // Each key holds the text for one summary section. FAIL carries a details block and a
        // closing line, and EXTRA_INFO starts with its own separator.
        context.getSharedPreferences("testResults", Context.MODE_PRIVATE).edit()
                .putString("SUCCESS", "Keyboard passed")
                .putString("FAIL", "Vibration failed\n#=Details about fail=#\nNo buzz\n@====================@\n\n")
                .putString("SKIPPED", "Wi-Fi skipped\n")
                .putString("NOT_SUPPORTED", "No light sensor\n")
                .putString("EXTRA_INFO", "\n----\nTouch test\nmax 5")
                .commit();
        // Built only after commit, so the values above are already stored when the activity reads
        // them during setup.
        summary = Robolectric.buildActivity(Summary.class).setup().get();
        shown = ((TextView) summary.findViewById(R.id.summaryField)).getText().toString();
    }

    @Test
    public void showsEachStoredSectionTheDeviceAndItsComponents() {
        // The sections appear in a fixed order, Passed before Fails. The FAIL text is copied up to
        // and past its details line.
        assertTrue(shown.startsWith("RESULTS:\n\nPassed:\nKeyboard passed\nFails:\nVibration failed\n#=Details about fail=#\nNo buzz\n"));
        // Each section header is followed by the stored text and a blank line. Other information
        // keeps EXTRA_INFO's leading newline, which shows here as a doubled newline.
        assertTrue(shown.contains("\nSkipped:\nWi-Fi skipped\n\nNot supported:\nNo light sensor\n\nOther information:\n\n----\nTouch test\nmax 5\n"));
        assertTrue(shown.contains("\nGeneral information about device:\n"));
        assertTrue(shown.contains("\nMODEL:\t" + Build.MODEL + "\n"));
        assertTrue(shown.contains("\nDevice components :"));
        // Cuts out the text between the FOUND and NOT FOUND markers, so WIFI is checked only in
        // the found list.
        String found = shown.substring(shown.indexOf("==FOUND==\n"), shown.indexOf("==NOT FOUND===\n"));
        assertTrue(found.contains("\nWIFI,\n"));
        // GSM is expected to be the first entry right after the NOT FOUND marker, each entry
        // ending in a comma and newline.
        assertTrue(shown.contains("==NOT FOUND===\nGSM communication standard,\n"));
    }

    @Test
    public void opensWithItsInterstitialSetUpWithoutAProblem() {
        // Any log under the Summary tag would mean the interstitial setup reported a problem, so
        // the test requires none.
        assertTrue(ShadowLog.getLogsForTag("Summary").isEmpty());
    }

    @Test
    public void saveToFileWritesTheSummaryOrSaysItCannot() throws Exception {
        // Mounted storage is the state in which the save is expected to write the file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(summary).clickMenuItem(R.id.SaveToFile);
        File saved = new File(Environment.getExternalStorageDirectory(), "diagnostic_summary.txt");
        // The file bytes are decoded as UTF-8 and must equal the shown text exactly.
        assertEquals(shown, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertEquals("Summary was saved to diagnostic_summary.txt", ShadowToast.getTextOfLatestToast());

        // With storage unmounted, the same menu item is expected to give the error toast instead
        // of writing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        shadowOf(summary).clickMenuItem(R.id.SaveToFile);
        assertEquals(context.getString(R.string.error_unableToSave), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyAsTextPutsTheSummaryOnTheClipboard() {
        shadowOf(summary).clickMenuItem(R.id.SaveAsCopyText);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shown, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(context.getString(R.string.summary_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendEmailOffersAChooserOfAMailWithTheSummary() {
        shadowOf(summary).clickMenuItem(R.id.sendEmail);
        Intent chooser = shadowOf(summary).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real mail intent in its EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // Compared character for character, including the spacing after "from".
        assertEquals("Result from  dms.pastor.diagnostictools", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(shown, mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void mainMenuItemReturnsToTheMainScreen() {
        // Checked before the click, so the finishing state below comes from the menu item itself.
        assertFalse(summary.isFinishing());
        shadowOf(summary).clickMenuItem(R.id.goBackToMainMenu);
        assertEquals(DsDiagnosticToolsActivity.class.getName(),
                shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
        assertTrue(summary.isFinishing());
    }
}
