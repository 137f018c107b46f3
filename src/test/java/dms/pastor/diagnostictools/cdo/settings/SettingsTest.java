/*
 * Tests the two preference screens. The main activity's settings menu opens the options screen,
 * whose checkboxes write straight to the default shared preferences and whose menu opens the
 * advanced settings. The advanced screen's buttons wipe both the settings and the testResults
 * store, and they delete the app's files directory.
 */
package dms.pastor.diagnostictools.cdo.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import dms.pastor.diagnostictools.DsDiagnosticToolsActivity;
import dms.pastor.diagnostictools.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class SettingsTest {

    @Test
    public void settingsShowTheReadPreferencesAndLinkToAdvancedSettings() {
        DsDiagnosticToolsActivity main = Robolectric.buildActivity(DsDiagnosticToolsActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OptionsUI.class.getName(), intent.getComponent().getClassName());

        OptionsUI options = Robolectric.buildActivity(OptionsUI.class, intent).setup().get();
        for (String key : new String[]{"showTutorial", "performBeta", "EE", "autoPass"}) {
            CheckBoxPreference preference = (CheckBoxPreference) options.findPreference(key);
            preference.setChecked(true);
            // Each key is passed as the assertion message, so a failure names the checkbox whose
            // value was not saved.
            assertTrue(key, PreferenceManager.getDefaultSharedPreferences(options).getBoolean(key, false));
        }

        shadowOf(options).clickMenuItem(R.id.AdvancedSettingsItem);
        assertEquals(AdvancedOptionsUI.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
        // Opening the advanced settings also finishes the options screen.
        assertTrue(options.isFinishing());
    }

    @Test
    public void advancedSettingsRestoreDefaultsAndClearTheAppFiles() throws Exception {
        AdvancedOptionsUI advanced = Robolectric.buildActivity(AdvancedOptionsUI.class).setup().get();
        SharedPreferences appSettings = PreferenceManager.getDefaultSharedPreferences(advanced);
        SharedPreferences results = advanced.getSharedPreferences("testResults", 0);
        appSettings.edit().putBoolean("EE", true).commit();
        // One entry in each store shows that the reset clears both the default preferences and
        // testResults.
        results.edit().putString("SUCCESS", "Wifi test passed").commit();

        advanced.findViewById(R.id.setDefaultSettingsButton).performClick();
        assertFalse(appSettings.contains("EE"));
        assertFalse(results.contains("SUCCESS"));
        assertEquals(advanced.getString(R.string.settings_reset), ShadowToast.getTextOfLatestToast());

        File saved = new File(advanced.getFilesDir(), "summary.txt");
        // Creating an empty file gives the clear button something to delete.
        new FileOutputStream(saved).close();
        advanced.findViewById(R.id.clearCacheButton).performClick();
        assertFalse(saved.exists());
        // The whole files directory is removed, not just its contents.
        assertFalse(saved.getParentFile().exists());
        assertTrue(ShadowToast.showedToast("File: " + advanced.getCacheDir().getAbsolutePath() + "/files deleted."));
    }
}
