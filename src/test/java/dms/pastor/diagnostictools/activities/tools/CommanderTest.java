/*
 * Robolectric tests for Commander, which runs a typed command when the run button is pressed. It
 * shows a result text whose colour marks the outcome, and may show a toast, start a test screen,
 * or change the autoPass default preference.
 */
package dms.pastor.diagnostictools.activities.tools;

import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.tests.connection.WifiDirect.WiFiDirectTest;
import dms.pastor.diagnostictools.activities.tests.hardware.USBTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommanderTest {

    /**
     * Each test builds this activity before calling run.
     */
    private Commander commander;

    /**
     * A null command leaves the field as it is, so the first call runs with an empty field.
     */
    private String run(String command) {
        if (command != null) {
            ((EditText) commander.findViewById(R.id.cmdEditText)).setText(command);
        }
        commander.findViewById(R.id.runButton).performClick();
        return ((TextView) commander.findViewById(R.id.cmdResultText)).getText().toString();
    }

    @Test
    public void eachKnownCommandGivesItsResult() {
        commander = Robolectric.buildActivity(Commander.class).setup().get();
        TextView result = commander.findViewById(R.id.cmdResultText);

        // An empty command asks for a command and uses the warning colour.
        assertEquals(commander.getString(R.string.enter_command), run(null));
        assertEquals(commander.getResources().getColor(R.color.warning), result.getCurrentTextColor());

        run("HELP");
        // HELP shows a toast with a custom view, so the text is read from that view's
        // text_to_display field.
        assertEquals("HEEEEEEEEEEEEEEELP!", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.text_to_display)).getText().toString());

        run("usbTest");
        assertEquals(USBTest.class.getName(), shadowOf(commander).getNextStartedActivity().getComponent().getClassName());
        run("wifidirect");
        assertEquals(WiFiDirectTest.class.getName(), shadowOf(commander).getNextStartedActivity().getComponent().getClassName());

        // An unknown command gives the invalid-command text in the error colour.
        assertEquals(commander.getString(R.string.invalid_command), run("format c:"));
        assertEquals(commander.getResources().getColor(R.color.error), result.getCurrentTextColor());
    }

    @Test
    public void autoPassCommandsSetTheSettingTheTestsRead() {
        commander = Robolectric.buildActivity(Commander.class).setup().get();
        assertEquals(commander.getString(R.string.auto_pass_off), run("autoPassStatus"));

        run("autoPassON");
        // autoPassON writes true to the autoPass default preference, which the sensor screens
        // read.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(commander).getBoolean("autoPass", false));
        assertEquals(commander.getString(R.string.auto_pass_on), run("autoPassStatus"));
        assertEquals(commander.getResources().getColor(R.color.on),
                ((TextView) commander.findViewById(R.id.cmdResultText)).getCurrentTextColor());

        run("autoPassOFF");
        // The default of true here proves the stored value is really false, not just missing.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(commander).getBoolean("autoPass", true));
        assertEquals(commander.getString(R.string.auto_pass_off), run("autoPassStatus"));
    }
}
