/*
 * Robolectric tests for the NFC test screen, with NFC hardware and the NFC feature reported
 * present. The main test opens NFCTest from the single test selection with beta tools on. It
 * drives the on and off steps through adapter state broadcasts, the send step through the
 * adapter's push callbacks, and the receive step through new NDEF intents, checking the progress
 * text after each. It ends by passing to the sensor intro. Other tests cover an unknown adapter
 * state that the fail report carries, and a device without NFC hardware.
 */
package dms.pastor.diagnostictools.activities.tests.connection;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.intro.SensorTestIntro;
import dms.pastor.diagnostictools.activities.menu.SingleTestSelection;
import dms.pastor.diagnostictools.cdo.DataContainer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NFCTestTest {

    @Before
    public void freshDataContainer() {
        // Clears the static DataContainer instance so each test starts without leftover state,
        // then reports NFC hardware and the NFC feature as present.
        ReflectionHelpers.setStaticField(DataContainer.class, "dc", null);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    private static String text(NFCTest activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static SharedPreferences results(NFCTest activity) {
        return activity.getSharedPreferences("testResults", 0);
    }

    /**
     * Sends the adapter state change the screen listens for and idles the main looper so its
     * receiver runs before the checks.
     */
    private static void adapterState(NFCTest activity, int state) {
        activity.sendBroadcast(new Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED).putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String nextScreen(NFCTest activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * newIntent hands a running activity a new NDEF_DISCOVERED intent carrying one message made of
     * the given record, as when a tag or peer is read.
     */
    private static void receive(ActivityController<NFCTest> controller, NdefRecord record) {
        controller.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {new NdefMessage(record)}));
    }

    @Test
    public void onOffSentAndReceivedPassTheTestAndPassGoesToTheSensorTests() {
        // The adapter starts enabled, so the On step passes at setup and Off is still pending.
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication()));
        adapter.setEnabled(true);
        // Beta tools are turned on before the selection screen is built, so its NFC radio can
        // launch the test.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("performBeta", true).commit();
        SingleTestSelection selection = Robolectric.buildActivity(SingleTestSelection.class).setup().get();
        selection.findViewById(R.id.nfc_radio).performClick();
        // NFCTest is built with the exact intent the selection started, so it gets whatever extras
        // the selection added.
        ActivityController<NFCTest> controller = Robolectric.buildActivity(NFCTest.class, shadowOf(selection).getNextStartedActivity()).setup();
        NFCTest activity = controller.get();
        assertEquals(activity.getString(R.string.on), text(activity, R.id.currentStatusTextView));
        // Each step gets its own line in the progress text, and a pending step reads as not
        // performed.
        assertTrue(text(activity, R.id.wifi_testProgress_value).startsWith("nfc On PASS.\nnfc Off test wasn't performed"));

        // The on/off button is expected to open the system NFC settings rather than switch the
        // adapter itself.
        activity.findViewById(R.id.nfc_on_off_button).performClick();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Turning NFC off is simulated by the state broadcast, which completes the Off step.
        adapterState(activity, NfcAdapter.STATE_OFF);
        assertEquals(activity.getString(R.string.off), text(activity, R.id.currentStatusTextView));
        assertTrue(text(activity, R.id.wifi_testProgress_value).startsWith("nfc On PASS.\nnfc Off PASS.\n"));
        shadowOf(activity).clickMenuItem(R.id.nfcSettingsItem);
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Calls the push callback the screen registered and checks that its first record is a text
        // record.
        NdefMessage offered = adapter.getNdefPushMessageCallback().createNdefMessage(null);
        assertArrayEquals(NdefRecord.RTD_TEXT, offered.getRecords()[0].getType());
        // Reporting the push as complete marks the send step as passed and shows what was sent.
        adapter.getOnNdefPushCompleteCallback().onNdefPushComplete(null);
        assertEquals("Sent: " + activity.getString(R.string.nfc_test_title), text(activity, R.id.nfc_send_message_value));
        assertTrue(text(activity, R.id.wifi_testProgress_value).endsWith("nfc Message Sent PASS.\nnfc Message Received test wasn't performed or failed.\n"));

        // The adapter's enabled activity must be this screen, so NDEF intents come to it.
        assertEquals(activity, adapter.getEnabledActivity());
        // For a plain-text MIME record, the raw payload is shown as received.
        receive(controller, NdefRecord.createMime("text/plain", "Plain text".getBytes()));
        assertEquals("Received: Plain text", text(activity, R.id.nfc_send_message_value));
        // For a text record, only the text is shown, without its language code.
        receive(controller, NdefRecord.createTextRecord("en-GB", "Hello from a tag"));
        assertEquals("Received: Hello from a tag", text(activity, R.id.nfc_send_message_value));
        // After all four steps, the progress text becomes a single pass line.
        assertEquals("NFC test passed", text(activity, R.id.wifi_testProgress_value));

        shadowOf(activity).clickMenuItem(R.id.passItem);
        // SUCCESS is just the nfc_pass string, with no selected-by-user suffix.
        assertEquals(activity.getString(R.string.nfc_pass), results(activity).getString("SUCCESS", ""));
        assertTrue(results(activity).getString("EXTRA_INFO", "").contains("NFC Test\nNFC test passed"));
        assertEquals(SensorTestIntro.class.getName(), nextScreen(activity));
    }

    @Test
    public void anUnexpectedStateIsAnErrorThatTheFailReportCarries() {
        NFCTest activity = Robolectric.buildActivity(NFCTest.class).setup().get();
        // 99 is not a state value the screen handles, so it is expected to report a serious
        // problem.
        adapterState(activity, 99);
        assertTrue(text(activity, R.id.wifi_testProgress_value).startsWith("Test detect serious problems with NFC."));

        shadowOf(activity).clickMenuItem(R.id.failItem);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText("tag not read");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // FAIL holds the nfc_fail text, a newline, the details header and then the user's reason.
        assertTrue(results(activity).getString("FAIL", "").startsWith(activity.getString(R.string.nfc_fail) + "\n#=Details about fail=#\ntag not read"));
        // The unknown state is kept in EXTRA_INFO along with its value.
        assertTrue(results(activity).getString("EXTRA_INFO", "").contains("Unknown NFC state: 99"));
        assertEquals(SensorTestIntro.class.getName(), nextScreen(activity));
    }

    @Test
    public void withoutAnAdapterTheTestRecordsNotSupported() {
        // Overrides the Before setting, so no adapter is found at setup.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        NFCTest activity = Robolectric.buildActivity(NFCTest.class).setup().get();
        assertEquals(activity.getString(R.string.nfc_not_found), text(activity, R.id.currentStatusTextView));
        // Without an adapter the on/off button stays disabled.
        assertFalse(activity.findViewById(R.id.nfc_on_off_button).isEnabled());

        shadowOf(activity).clickMenuItem(R.id.noFound);
        assertEquals(activity.getString(R.string.nfc_not_found) + "\n", results(activity).getString("NOT_SUPPORTED", ""));
        assertEquals(SensorTestIntro.class.getName(), nextScreen(activity));
    }
}
