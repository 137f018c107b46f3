/*
 * Robolectric tests for the Bluetooth test screen. The main test starts with the adapter off and
 * one paired device, runs a pause and resume, switches Bluetooth on, lists paired devices, and
 * feeds discovery broadcasts until the progress reads as passed. Pass then records success and
 * extra info and opens the Wi-Fi test. Other tests cover the fail dialog with a user reason, and a
 * device with no adapter, where only not-found applies.
 */
package dms.pastor.diagnostictools.activities.tests.connection;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.intro.SensorTestIntro;
import dms.pastor.diagnostictools.cdo.DataContainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTestTest {

    @Before
    public void freshDataContainer() {
        // Clears the static DataContainer instance so each test starts without state left by
        // another.
        ReflectionHelpers.setStaticField(DataContainer.class, "dc", null);
    }

    private static String text(BluetoothTest activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static SharedPreferences results(BluetoothTest activity) {
        // Mode 0 is MODE_PRIVATE, the same results store the screen writes to.
        return activity.getSharedPreferences("testResults", 0);
    }

    @Test
    public void switchDiscoveryAndPairedDevicesCompleteTheProgressAfterAResumeAndPassGoesToWifiTest() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // State and enabled flag are both set off so the screen starts with Bluetooth off.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        shadowOf(adapter).setEnabled(false);
        BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(paired).setName("Headset");
        // One bonded device is given so the known devices spinner has an entry once Bluetooth is
        // on.
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        ActivityController<BluetoothTest> controller = Robolectric.buildActivity(BluetoothTest.class).setup();
        BluetoothTest activity = controller.get();
        assertEquals("OFF", text(activity, R.id.currentBTStateTextView));
        // Three of six steps are expected to pass already at setup with the adapter off.
        assertEquals("3/6 passed.", text(activity, R.id.bt_testProgress_value));
        // A pause and resume cycle runs before any interaction, so the steps below must still
        // count after it.
        controller.pause().resume();

        activity.findViewById(R.id.bluetoothSwitch).performClick();
        assertEquals("ON.", text(activity, R.id.currentBTStateTextView));
        Spinner known = activity.findViewById(R.id.knownDevicesSpinner);
        // Paired devices are listed as name, newline, address.
        assertEquals("Headset\n00:11:22:33:44:55", known.getAdapter().getItem(0));

        activity.findViewById(R.id.doBTDiscoveryButton).performClick();
        BluetoothDevice found = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(found).setName("Phone");
        // Discovery results arrive only as broadcasts: one device found, then discovery finished,
        // delivered when the main looper idles.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        Spinner devices = activity.findViewById(R.id.btDevicesSpinner);
        // Found devices are listed as name, colon, address. A count of one shows the paired device
        // is not added to this list.
        assertEquals("Phone:66:77:88:99:AA:BB", devices.getAdapter().getItem(0));
        assertEquals(1, devices.getAdapter().getCount());
        // After the switch, paired listing and discovery, the progress text reads as passed.
        assertEquals("Test passed", text(activity, R.id.bt_testProgress_value));

        shadowOf(activity).clickMenuItem(R.id.passItem);
        // SUCCESS is the bt_pass string followed by the selected-by-user text.
        assertEquals(activity.getString(R.string.bt_pass) + activity.getString(R.string.selectedByUser),
                results(activity).getString("SUCCESS", ""));
        assertTrue(results(activity).getString("EXTRA_INFO", "").contains("Bt Test\nbt test passed"));
        assertEquals(WifiTest.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failRecordsTheBluetoothFailureWithTheUsersReason() {
        BluetoothTest activity = Robolectric.buildActivity(BluetoothTest.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.failItem);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText("no devices found");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String fail = results(activity).getString("FAIL", "");
        // The stored FAIL text is passed as the assertion message, so a failure shows what was
        // recorded.
        assertTrue(fail, fail.startsWith("Bluetooth test failed" + activity.getString(R.string.selectedByUser)));
        assertTrue(fail.contains("no devices found"));
        assertEquals(WifiTest.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAnAdapterTheTestOffersOnlyNotFound() {
        // Makes the default adapter unavailable for the activity built below.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        BluetoothTest activity = Robolectric.buildActivity(BluetoothTest.class).setup().get();
        assertEquals(activity.getString(R.string.bt_not_found), text(activity, R.id.currentStatusTextView));
        // With no adapter, discovery cannot be started.
        assertFalse(activity.findViewById(R.id.doBTDiscoveryButton).isEnabled());

        shadowOf(activity).clickMenuItem(R.id.noFound);
        assertEquals(activity.getString(R.string.bt_not_found) + "\n", results(activity).getString("NOT_SUPPORTED", ""));
        // Not found goes to the sensor test intro, unlike pass and fail, which go to the Wi-Fi
        // test.
        assertEquals(SensorTestIntro.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
