/*
 * Drives a Bluetooth diagnostic screen: the user switches the adapter on and off, runs a discovery
 * scan, browses paired and newly found devices, and submits a pass or fail result. onCreate binds
 * the views and calls setupBluetooth, and onResume repeats the setup and registers mReceiver for
 * adapter and airplane-mode broadcasts. Each broadcast updates the status text, may collect a
 * found device into btd and mNewDevicesArrayAdapter, and then calls refreshUI, which redraws the
 * widgets from the adapter state and rebuilds the known-devices list and the menu. Progress is
 * recorded in the shared DataContainer dc through its pass and error calls, failure text builds up
 * in errors, and onPause turns Bluetooth off and unregisters the receiver.
 */
package dms.pastor.diagnostictools.activities.tests.connection;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.activities.intro.SensorTestIntro;
import dms.pastor.diagnostictools.cdo.DataContainer;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.enums.SummaryType;
import dms.pastor.diagnostictools.cdo.utils.HelpUtils;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;
import dms.pastor.diagnostictools.cdo.utils.UI;
import dms.pastor.diagnostictools.cdo.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tests the devices  bluetooth functionality.
 */

public class BluetoothTest extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Its checked and enabled state is set by refreshUI from the adapter state, and toggleBTSwitch
     * reads it after a click to decide whether to enable or disable.
     */
    private ToggleButton bluetoothSwitch;
    private LinearLayout connectLinearLayout;
    private LinearLayout knownDevicesLinearLayout;
    private LinearLayout deviceLinearLayout;
    private TextView currentState;
    private TextView currentStatus;
    private TextView scanModeValue;
    private EditText btInfoText;
    private Button doBTDiscoveryButton;
    private Button cancelButton;
    private ProgressBar scanProgressBar;
    private Spinner btDevicesSpinner;
    private Spinner knownDevicesSpinner;
    /**
     * Devices from the current scan that were not already bonded. onItemSelected rebuilds each
     * one's "name:address" label and matches it against the spinner selection. doDiscovery
     * replaces it with an empty set at the start of every scan.
     */
    private HashSet<BluetoothDevice> btd = new HashSet<>();
    /**
     * Holds the "name:address" labels for the current scan. doDiscovery swaps in a new adapter,
     * and the spinner only receives it on ACTION_DISCOVERY_FINISHED, so the spinner keeps showing
     * the previous scan's list until then.
     */
    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    private ArrayAdapter<String> knownDevicesArrayAdapter;
    /**
     * Reassigned on every setupBluetooth call. A null value means the device has no Bluetooth
     * hardware, and the null branches show N/A or error text instead.
     */
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Captured in onCreateOptionsMenu so that setMenu can re-inflate it from refreshUI. It stays
     * null until the framework has created the menu.
     */
    private Menu menu;

    /**
     * Shared test-result store fetched in onCreate. The pass and error calls here record which
     * Bluetooth steps succeeded, and setMenu, updateProgress and addExtras read those results
     * back.
     */
    private DataContainer dc;

    private static final String TAG = "BLUETOOTH TEST";
    /**
     * Shows dc.getBtProgress() in a colour chosen by updateProgress.
     */
    private TextView btTestProgressValue;
    /**
     * A single receiver handles every action registered in registerAllReceivers, testing the
     * action with a chain of separate ifs. ACTION_DISCOVERY_FINISHED is matched twice: once for
     * the status text and once in the else-if that fills the spinner. Every broadcast, whatever
     * its action, ends in refreshUI.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.w(TAG, "BroadcastReceiver detect action: " + action);
            //BT related broadcast messages.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // updateBTStateStatus returns the label and also recolours currentState and
                // records passBtOn or passBtOff in dc.
                currentState.setText(updateBTStateStatus());
            }
            if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
                // Reads the current airplane setting rather than trusting the intent, then locks
                // or unlocks the controls accordingly.
                airplaneMode(Utils.isAirplaneModeOn(context));
            }
            // On a connection change, both the status line and the state label are refreshed.
            if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                UI.updateTextWithColor(getApplicationContext(), currentStatus,
                        "Connection state changed", R.color.info
                );
                currentState.setText(updateBTStateStatus());
            }
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                UI.updateTextWithColor(getApplicationContext(), currentStatus,
                        "Discovery mode started.", R.color.info
                );
            }
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals((action))) {
                UI.updateTextWithColor(getApplicationContext(), currentStatus,
                        "Discovery finished.", R.color.ok
                );
            }
            if (BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE.equals(action)) {
                UI.updateTextWithColor(context, currentStatus, "Discoverable mode ON.",
                        R.color.info
                );
            }
            if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(action)) {
                UI.updateTextWithColor(context, currentStatus, "Permission granted by user to " +
                        "turn ON BT.", R.color.ok);
            }
            // Only the status text changes here; the trailing refreshUI rewrites scanModeValue
            // from getScanModeForBT.
            if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
                UI.updateTextWithColor(context, currentStatus, "Scan mode changed", R.color.info
                );
            }
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A found device that is already bonded is skipped, so the discovery list holds
                // only unpaired devices. An empty bonded set leaves isAlreadyPaired false and the device
                // is added.
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                // Stays false unless some bonded device equals the found device. Equality of two
                // BluetoothDevice objects compares their hardware addresses.
                boolean isAlreadyPaired = false;
                if (pairedDevices.size() > 0) {
                    // Loop through paired devices
                    for (BluetoothDevice pairDevice : pairedDevices) {
                        // The loop has no break, so isAlreadyPaired stays true once any bonded device
                        // matches. The else branch logs on every non-matching bonded device, not
                        // only on duplicates.
                        if (pairDevice.equals(device)) {
                            isAlreadyPaired = true;
                        } else {
                            Log.d(TAG, "Device:" + device.getName() + "found already.");
                        }

                    }
                }
                if (!isAlreadyPaired) {
                    // btd is a set, so a device reported twice is kept only once there. The array
                    // adapter below, however, receives another label on each report.
                    btd.add(device);
                    mNewDevicesArrayAdapter.add(
                            device.getName() + ':' + device.getAddress()
                    );
                    mNewDevicesArrayAdapter.notifyDataSetChanged();
                    Toast.makeText(context, "new Device:" + device.getName() + " detected.",
                            Toast.LENGTH_SHORT
                            ).show();
                    // The discovery-results step counts as passed as soon as one device that is
                    // not already bonded arrives.
                    dc.passBtDiscoveryHasResults();

                }
            // When discovery is finished, show the found devices
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals((action))) {
                // Hides the scan indicators and marks the scan complete before the adapter is
                // handed to the spinner.
                scanProgressBar.setVisibility(View.INVISIBLE);
                currentStatus.setTextColor(getResources().getColor(R.color.ok));
                scanModeValue.setText(R.string.scanComplete);
                // An empty result adds a placeholder entry, so the spinner drops the earlier scan's
                // devices.
                if (mNewDevicesArrayAdapter.getCount() == 0) {
                    String noDevices = "No bluetooth devices";
                    mNewDevicesArrayAdapter.add(noDevices);
                    mNewDevicesArrayAdapter.notifyDataSetChanged();
                    btDevicesSpinner.setAdapter(mNewDevicesArrayAdapter);
                } else {
                    btDevicesSpinner.setAdapter(mNewDevicesArrayAdapter);
                }
                cancelButton.setVisibility(View.INVISIBLE);
            }
            // Runs for every action, so the switch, buttons, layouts, known-device list and menu
            // are all recomputed from the adapter state after each broadcast.
            refreshUI();
        }

    };
    /**
     * Collects failure messages under a fixed header. onOptionsItemSelected appends the whole text
     * to a failed summary, and the shown code never clears it.
     */
    private final StringBuilder errors = new StringBuilder("ERRORS in BLUETOOTH:\n");

    /**
     * Called when the activity is first created.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The order below matters: the views must be bound before setupBluetooth, because
        // setupBluetooth writes to them immediately.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bluetooth);
        // Enforce portrait orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Shows the Bluetooth tutorial text through HelpUtils before the rest of the screen is set
        // up.
        HelpUtils.displayTutorial(this, getResources().getString(R.string.bt_tutorial));
        // The result store must exist before setupBluetooth calls dc.passBtEnabled().
        dc = DataContainer.getDataContainer(this);

        bluetoothSwitch = (ToggleButton) findViewById(R.id.bluetoothSwitch);
        bluetoothSwitch.setOnClickListener(this);

        btInfoText = (EditText) findViewById(R.id.btInfoText);
        currentStatus = (TextView) findViewById(R.id.currentStatusTextView);
        // onClick has no case for this view, so a tap on the status text falls through to the
        // default branch and does nothing.
        currentStatus.setOnClickListener(this);
        currentState = (TextView) findViewById(R.id.currentBTStateTextView);
        scanModeValue = (TextView) findViewById(R.id.scan_mode_value);

        doBTDiscoveryButton = (Button) findViewById(R.id.doBTDiscoveryButton);
        doBTDiscoveryButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);

        btDevicesSpinner = (Spinner) findViewById(R.id.btDevicesSpinner);
        btDevicesSpinner.setOnItemSelectedListener(this);

        knownDevicesSpinner = (Spinner) findViewById(R.id.knownDevicesSpinner);
        knownDevicesSpinner.setOnItemSelectedListener(this);

        connectLinearLayout = (LinearLayout) findViewById(R.id.connectLinearLayout);
        knownDevicesLinearLayout = (LinearLayout) findViewById(R.id.knownDevicesLinearLayout);
        deviceLinearLayout = (LinearLayout) findViewById(R.id.deviceLinearLayout);
        scanProgressBar = (ProgressBar) findViewById(R.id.scanProgressBar);
        // Hidden until doDiscovery starts a scan.
        scanProgressBar.setVisibility(View.INVISIBLE);

        btTestProgressValue = (TextView) findViewById(R.id.bt_testProgress_value);

        // Set up the array adapter for devices
        mNewDevicesArrayAdapter = new ArrayAdapter<>(this, android
                .R.layout.simple_spinner_dropdown_item);
        // The adapter is created here so that ACTION_FOUND has a list to add to even before the
        // first doDiscovery call.
        mNewDevicesArrayAdapter.setDropDownViewResource(android.R.layout
                .simple_spinner_dropdown_item
        );
        // setupBluetooth also runs in onResume, so on first start it runs twice. Only onResume
        // registers the receiver.
        setupBluetooth();
    }

    @Override
    protected final void onPause() {
        // Leaving the foreground disables Bluetooth and stops any scan, so each return to the
        // screen starts with the adapter switched off.
        super.onPause();
        // Switch BT off and make sure we're not doing discovery anymore
        switchOffBT();
        if (mReceiver != null) {
            // Pairs with registerAllReceivers in onResume, so the receiver is registered only
            // while the activity is resumed.
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // The receiver is registered here only, once per resume; onPause unregisters it.
        setupBluetooth();
        if (mReceiver != null) {
            registerAllReceivers();
        }
    }

    @Override
    public final void onClick(View v) {
        // Buttons are routed by view id; any other clicked view is ignored.
        switch (v.getId()) {
            case R.id.bluetoothSwitch:
                toggleBTSwitch();
                break;
            case R.id.cancelButton:
                cancelDiscovery();
                break;
            case R.id.doBTDiscoveryButton:
                doDiscovery();
                break;
            default:
                break;
        }
    }

    /**
     * Set up Bluetooth.
     */
    private void setupBluetooth() {
        Log.d(TAG, "setting up  bluetooth");
        // getDefaultAdapter returns null on hardware without Bluetooth, which selects the else
        // branch below.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter != null) {
            Log.d(TAG, "bluetooth found!");
            currentStatus.setTextColor(getResources().getColor(R.color.info));
            currentStatus.setText(getResources().getText(R.string.bluetooth_detected));
            // Syncs the switch with the real adapter power state, since onPause may have turned it
            // off.
            bluetoothSwitch.setChecked(mBluetoothAdapter.isEnabled());
            // Recorded whenever an adapter exists, whether or not it is currently enabled.
            dc.passBtEnabled();
            ToastUtils.warnIfAirplaneModeOn(this, this, TAG);
            displayInfoAboutOwnBT();
        } else {
            Log.d(TAG, "bluetooth not found!");
            currentStatus.setTextColor(getResources().getColor(R.color.error));
            currentStatus.setText(getResources().getString(R.string.bluetooth_notDetected));
            // Hides the info text and device layouts. Because this method runs from both onCreate
            // and onResume, a first start with no Bluetooth appends the not-detected message to
            // errors twice.
            sensorEnabled(false);
            errors.append(getResources().getString(R.string.bluetooth_notDetected)).append("\n");
        }
        refreshUI();
    }

    /**
     * Switch off the BT.
     * Also cancel discovery (if discovery on - will be switched off as well)
     */
    private void switchOffBT() {
        if (mBluetoothAdapter != null) {
            // disable() is asynchronous: the state change arrives later as ACTION_STATE_CHANGED,
            // while the receiver is still registered.
            mBluetoothAdapter.disable();
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * Cancels discovery for devices.
     */
    private void cancelDiscovery() {
        // The controls are restored before the adapter is asked to cancel, so the screen is usable
        // whether or not cancellation succeeds.
        Log.d(TAG, "cancelling bluetooth discovery");
        currentStatus.setTextColor(getResources().getColor(R.color.orange));
        currentStatus.setText(getResources().getText(R.string.bt_discovery_cancelling));
        bluetoothSwitch.setEnabled(true);
        doBTDiscoveryButton.setEnabled(true);
        cancelButton.setVisibility(View.INVISIBLE);
        scanProgressBar.setVisibility(View.INVISIBLE);
        // cancelDiscovery() returns false on error. In that case the message is shown in red and
        // also appended to errors for a failed summary.
        if (mBluetoothAdapter.cancelDiscovery()) {
            currentStatus.setTextColor(getResources().getColor(R.color.ok));
            currentStatus.setText(R.string.bt_discovery_cancelled);
        } else {
            currentStatus.setTextColor(getResources()
                    .getColor(R.color.error)
            );
            currentStatus.setText(R.string.bt_discovery_fail_to_cancel);
            errors.append(getResources()
                    .getString(R.string.bt_discovery_fail_to_cancel)).append
                    ("\n");
        }
    }

    /**
     * Change BT state from on to off and the opposite.
     */
    private void toggleBTSwitch() {
        // Device does support Bluetooth
        if (mBluetoothAdapter != null) {
            // The click has already flipped the toggle, so a checked state means the user asked
            // for Bluetooth to be on.
            if (bluetoothSwitch.isChecked()) {
                // enable() only starts the power-up. The refreshUI at the end usually sees a
                // transitional state, and the final ON state arrives through ACTION_STATE_CHANGED.
                mBluetoothAdapter.enable();
            } else {
                // Discovery is stopped before power-down, and the progress bar is hidden because
                // no ACTION_DISCOVERY_FINISHED is relied on here.
                mBluetoothAdapter.cancelDiscovery();
                mBluetoothAdapter.disable();
                scanProgressBar.setVisibility(View.INVISIBLE);
            }
        } else {
            currentStatus.setTextColor(getResources().getColor(R.color.red));
            currentStatus.setText(getString(R.string.bt_not_found));
        }
        refreshUI();
    }

    /**
     * Displays detailed information about bluetooth e.q. name, mac address, state etc.
     */
    private void displayInfoAboutOwnBT() {
        if (mBluetoothAdapter != null) {
            // Six %s slots are filled in argument order. The power state goes through
            // getBTStateAsString, while the scan mode is printed as its raw int from
            // getScanMode().
            btInfoText.setText(String.format("Info about your Bluetooth:\n" +
                            "Name: %s\n" +
                            "Mac address: %s\n" +
                            "State: %s\n" +
                            "Ready to use?: %s %s\n" +
                            "Searching mode?: %s",
                    mBluetoothAdapter.getName(),
                    mBluetoothAdapter.getAddress(),
                    getBTStateAsString(mBluetoothAdapter.getState()),
                    mBluetoothAdapter.getScanMode(),
                    mBluetoothAdapter.isEnabled(), mBluetoothAdapter.isDiscovering()

            ));
        } else {
            btInfoText.setText(getString(R.string.bt_not_detected));
        }
    }

    /**
     * Changing BT state to human understandable state.
     *
     * @param bluetoothState
     *         state
     * @return state
     */
    private String getBTStateAsString(int bluetoothState) {
        // Maps the four adapter power constants to resource strings. Any other value, say 99, is
        // logged and shown as the unknown string followed by "(99)".
        String state;
        switch (bluetoothState) {
            case BluetoothAdapter.STATE_OFF:
                state = getResources().getString(R.string.off);
                break;
            case BluetoothAdapter.STATE_ON:
                state = getResources().getString(R.string.on);
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                state = getResources().getString(R.string.turning_off);
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                state = getResources().getString(R.string.turning_on);
                break;
            default:
                Log.w(TAG, "Unknown state for BLUETOOTH. State number: "
                        + bluetoothState);
                state = getResources().getString(R.string.unknown) + "(" + bluetoothState + ")";
                break;
        }
        return state;
    }

    /**
     * Getting current scan mode for BT.
     *
     * @return current state
     */
    private String getScanModeForBT() {
        // Returns "N/A" when there is no adapter. The two connectable modes use fixed English
        // text, and none or any other mode uses resource strings.
        String state;
        if (mBluetoothAdapter != null) {
            switch (mBluetoothAdapter.getScanMode()) {
                case BluetoothAdapter.SCAN_MODE_CONNECTABLE:
                    state = "CONNECTABLE";
                    break;
                case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE:
                    state = "CONNECTABLE and DISCOVERABLE";
                    break;
                case BluetoothAdapter.SCAN_MODE_NONE:
                    state = getResources().getString(R.string.none);
                    break;
                default:
                    state = getResources().getString(R.string.unknown);
                    break;
            }
        } else {
            state = "N/A";
        }
        return state;
    }

    /**
     * Refreshing UI depending on the BT state.
     */
    private void refreshUI() {
        // The central redraw, called from setupBluetooth, toggleBTSwitch and every broadcast. The
        // switch case sets which controls are enabled and which layouts are visible for each power
        // state, and the shared steps after it refresh the lists, labels and progress.
        Log.d(TAG, "refreshing UI...");
        if (mBluetoothAdapter != null) {
            switch (mBluetoothAdapter.getState()) {
                case BluetoothAdapter.STATE_ON:
                    bluetoothSwitch.setChecked(true);
                    bluetoothSwitch.setEnabled(true);
                    doBTDiscoveryButton.setEnabled(true);
                    // Display your paired devices spinner
                    connectLinearLayout.setVisibility(View.VISIBLE);
                    deviceLinearLayout.setVisibility(View.VISIBLE);
                    knownDevicesLinearLayout.setVisibility(View.VISIBLE);
                    displayInfoAboutOwnBT();
                    break;
                case BluetoothAdapter.STATE_OFF:
                    bluetoothSwitch.setChecked(false);
                    bluetoothSwitch.setEnabled(true);
                    doBTDiscoveryButton.setEnabled(false);
                    connectLinearLayout.setVisibility(View.INVISIBLE);
                    knownDevicesLinearLayout.setVisibility(View.GONE);
                    // In the OFF state, discovery is cancelled in case a scan outlived the power
                    // change.
                    mBluetoothAdapter.cancelDiscovery();
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    // The switch is locked while powering up, and it is re-enabled when the
                    // STATE_ON broadcast triggers the next refresh.
                    bluetoothSwitch.setEnabled(false);
                    doBTDiscoveryButton.setEnabled(false);
                    connectLinearLayout.setVisibility(View.INVISIBLE);
                    knownDevicesLinearLayout.setVisibility(View.INVISIBLE);
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    bluetoothSwitch.setEnabled(true);
                    bluetoothSwitch.setEnabled(false);
                    doBTDiscoveryButton.setEnabled(false);
                    connectLinearLayout.setVisibility(View.INVISIBLE);
                    knownDevicesLinearLayout.setVisibility(View.GONE);
                    mBluetoothAdapter.cancelDiscovery();
                    break;
                default:
                    // The later currentState.setText(updateBTStateStatus()) overwrites this text
                    // with that method's own label for the state.
                    currentState.setText(R.string.bt_state_odd);
                    doBTDiscoveryButton.setEnabled(false);
                    connectLinearLayout.setVisibility(View.INVISIBLE);
                    deviceLinearLayout.setVisibility(View.INVISIBLE);
                    knownDevicesLinearLayout.setVisibility(View.INVISIBLE);
                    break;
            }
            // Safe to call only because this branch has a non-null adapter; the known-device
            // spinner is rebuilt from the bonded set on every refresh.
            displayKnownDevicesList();
            currentState.setText(updateBTStateStatus());
            // Scan mode is re-read on every refresh, which is how ACTION_SCAN_MODE_CHANGED becomes
            // visible on screen.
            scanModeValue.setText(getScanModeForBT());
            // updateProgress runs after updateBTStateStatus, so the progress colour reflects the ON/OFF
            // pass just recorded.
            updateProgress();
        } else {
            currentStatus.setText(R.string.bt_not_found);
            currentState.setText(getResources().getText(R.string.noAvailable));
            // With no adapter, the state, progress and scan-mode labels are all set to the N/A
            // presentation.
            UI.setNA(this, currentState);
            UI.setNA(this, btTestProgressValue);
            UI.setNA(this, scanModeValue);
            doBTDiscoveryButton.setEnabled(false);
            connectLinearLayout.setVisibility(View.INVISIBLE);
            deviceLinearLayout.setVisibility(View.INVISIBLE);
            knownDevicesLinearLayout.setVisibility(View.INVISIBLE);
        }
        // The menu is re-inflated last, so it reflects any error flag set during this refresh.
        setMenu();

    }

    /**
     * Set menu options depending on the errors detected.
     */
    private void setMenu() {
        // Before onCreateOptionsMenu has run there is no menu to rebuild, so only a warning is
        // logged.
        if (menu != null) {
            menu.clear();
            MenuInflater inflater = getMenuInflater();
            // When dc has flagged a Bluetooth error, the fail menu replaces the normal menu.
            if (!dc.isBtErrorDetected()) {
                inflater.inflate(R.menu.btmenu, menu);
            } else {
                inflater.inflate(R.menu.fail_menu, menu);
            }
        } else {
            Log.w(TAG, "Unable to set menu ");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The first inflation depends only on whether an adapter exists. onPrepareOptionsMenu then
        // rebuilds the menu from dc's error flag before it is shown.
        super.onCreateOptionsMenu(menu);
        this.menu = menu;
        menu.clear();
        // Inflate the menu
        MenuInflater inflater = getMenuInflater();
        if (mBluetoothAdapter != null) {
            inflater.inflate(R.menu.btmenu, menu);
        } else {
            inflater.inflate(R.menu.fail_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        // The error flag is read each time the framework prepares the menu, so a failure recorded
        // during a scan switches to the fail menu.
        if (dc.isBtErrorDetected()) {
            inflater.inflate(R.menu.fail_menu, menu);
        } else {
            inflater.inflate(R.menu.btmenu, menu);
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        // False is returned only for unrecognised items, leaving them to the framework; every
        // handled case returns true.
        boolean handled = false;

        switch (item.getItemId()) {
            // A user-reported "not found" result goes to the summary as NOT_SUPPORTED through
            // addToNotFound.
            case R.id.noFound:
                addToNotFound();
                break;
            case R.id.passItem:
                Log.d(TAG, "Result:" + SummaryType.SUCCESS);
                // A user-selected pass is recorded as SUCCESS, with addExtras appending dc's
                // Bluetooth test message.
                Utils.addToSummary(this, this, WifiTest.class, SummaryType.SUCCESS,
                        getResources().getString(R.string.bt_pass) + getResources().getString
                                (R.string.selectedByUser),
                        addExtras()
                );
                break;
            case R.id.failItem:
                Log.d(TAG, "Result:" + SummaryType.FAIL);
                // A user-selected fail carries dc's test message plus the accumulated errors text,
                // so failures from cancelling or starting discovery are included.
                Utils.addReasonToFail(this, this, WifiTest.class, "Bluetooth test failed"
                        + getResources().getString(R.string
                        .selectedByUser),
                        addExtras() + errors.toString() + "\n"
                );
                break;
            case R.id.btSettingsItem:
                try {
                    // ActivityNotFoundException is caught so that a device without a Bluetooth
                    // settings screen gets a toast instead of a crash.
                    startActivityForResult(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), 0);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.notFound(getApplicationContext(), "Bluetooth settings");
                }
                break;
            case R.id.help_item:
                // The help screen is opened on the Bluetooth diagnose topic through the "TOPIC"
                // extra.
                Intent helpIntent = new Intent(this, Help.class);
                helpIntent.putExtra("TOPIC", HelpType.BLUETOOTH_DIAGNOSE);
                startActivity(helpIntent);
                break;
            default:
                return handled;
        }
        return true;
    }

    /**
     * Add to Summary - not found hardware.
     */
    private void addToNotFound() {
        Log.d(TAG, "Result:" + SummaryType.NOT_SUPPORTED);
        // The hardware-missing result has no extra detail, so an empty string is passed in place
        // of addExtras.
        Utils.addToSummary(this, this, SensorTestIntro.class, SummaryType.NOT_SUPPORTED,
                getResources().getString(R.string.bt_not_found),
                "");
    }

    /**
     * Start discovery for new Bluetooth devices.
     */
    private void doDiscovery() {
        // The UI is locked for scanning first. The next broadcast's refreshUI re-enables the
        // switch and scan button whenever the adapter is ON, so the lock lasts only until the next
        // broadcast.
        Log.d(TAG, "doing a discovery");
        btInfoText.setText("");

        scanProgressBar.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        bluetoothSwitch.setEnabled(false);
        doBTDiscoveryButton.setEnabled(false);
        UI.updateTextWithColor(this, scanModeValue, getString(R.string.scanning),
                R.color.doing
        );
        // A fresh list is used for this scan. The spinner still holds the old adapter until
        // ACTION_DISCOVERY_FINISHED attaches this one.
        mNewDevicesArrayAdapter = new ArrayAdapter<>(this, android.R.layout
                .simple_spinner_dropdown_item);
        mNewDevicesArrayAdapter.setDropDownViewResource(android.R.layout
                .simple_spinner_dropdown_item
        );
        btd = new HashSet<>();
        // If a scan is already running, cancelDiscovery also hides the progress bar and cancel
        // button and re-enables both buttons, reversing the setup above before the restart.
        if (mBluetoothAdapter.isDiscovering()) {
            cancelDiscovery();
        }
        // startDiscovery() returns false when the scan cannot begin. True records the discovery
        // step in dc; false sets dc's error flag, which later selects the fail menu.
        if (mBluetoothAdapter.startDiscovery()) {
            dc.passBTDiscovery();
            UI.updateTextWithColor(this, currentStatus, "Starting discovery...",
                    R.color.doing
            );
        } else {
            dc.btErrorDetected();
            UI.updateTextWithColor(this, currentStatus,
                    getResources().getString(R.string
                            .error_bt_discovery_fail_to_start),
                    R.color.error
            );
            errors.append(getResources().getString(R.string.error_bt_discovery_fail_to_start));
        }
    }

    /**
     * Returns current BT state.
     *
     * @return BT state as string
     */
    private String updateBTStateStatus() {
        // Returns the label and, as a side effect, sets currentState's colour. In the ON or OFF
        // states it also records passBtOn or passBtOff in dc, so every refresh in those states
        // records the pass again.
        Log.d(TAG, "Changing BT state");
        String state;
        if (mBluetoothAdapter != null) {
            // The switch also lists connection-state constants, but most values of getState() are
            // the four power states.
            switch (mBluetoothAdapter.getState()) {
                case BluetoothAdapter.STATE_CONNECTING:
                    currentState.setTextColor(getResources().getColor(R.color.changing));
                    state = "Connecting.";
                    break;
                case BluetoothAdapter.STATE_CONNECTED:
                    currentState.setTextColor(getResources().getColor(R.color.on));
                    state = "Connected.";
                    break;
                case BluetoothAdapter.STATE_DISCONNECTED:
                    currentState.setTextColor(getResources().getColor(R.color.on));
                    state = "Disconnected.";
                    break;
                case BluetoothAdapter.STATE_DISCONNECTING:
                    currentState.setTextColor(getResources().getColor(R.color.changing));
                    state = "DISCONNECTING.";
                    break;
                case BluetoothAdapter.STATE_OFF:
                    currentState.setTextColor(getResources().getColor(R.color.off));
                    dc.passBtOff();
                    state = "OFF";
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    currentState.setTextColor(getResources().getColor(R.color.offing));
                    state = "Turning off ...";
                    break;
                case BluetoothAdapter.STATE_ON:
                    currentState.setTextColor(getResources().getColor(R.color.on));
                    dc.passBtOn();
                    state = "ON.";
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    currentState.setTextColor(getResources().getColor(R.color.oning));
                    state = "Turning on ...";
                    break;
                default:
                    currentState.setTextColor(getResources().getColor(R.color.error));
                    state = "Odd state.";
            }
        } else {
            state = getResources().getString(R.string.noAvailable);
        }
        return state;
    }

    /**
     * Displays some basic information about device e.g. name, address and state.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        // Serves both spinners. Found devices are matched by rebuilding their "name:address"
        // label, while known-device labels use "name\naddress" and are not in btd, so selecting
        // one matches nothing and btInfoText is left as it was.
        for (BluetoothDevice currentDevice : btd) {
            String label = currentDevice.getName() + ':' + currentDevice.getAddress();
            // compareTo == 0 means the strings are equal. A device with no name gives
            // "null:address" on both sides, so it still matches.
            if (label.compareTo(parent.getItemAtPosition(pos).toString()) == 0) {
                String bond;
                // The bond state is mapped to text; any value outside the three bond constants is
                // shown as "unknown".
                if (currentDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                    bond = ("bonded(paired)");
                } else if (currentDevice.getBondState() == BluetoothDevice.BOND_BONDING) {
                    bond = ("bonding(pairing)");
                } else if (currentDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                    bond = "none (no paired)";
                } else {
                    bond = "unknown";
                }
                // The text is stamped with the local time as HH:mm:ss, so repeated selections can
                // be told apart.
                btInfoText.setText(
                        String.format(
                                "\n\nAt %s\n\n" +
                                        "You select device:\n " +
                                        "Name:%s\n" +
                                        "Address: %s \n" +
                                        "Bond state: %s \n",
                                new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(
                                        new Date()),
                                currentDevice.getName(), currentDevice.getAddress(), bond)

                );
            }

        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        // An empty selection only logs and leaves btInfoText unchanged.
        Log.d(TAG, "Nothing was selected ;(");
    }

    /**
     * Makes sensor enabled or disabled mode on screen, if bluetooth is found or not.
     *
     * @param found
     *         if true - then display layouts as enabled - otherwise disabled.
     */
    private void sensorEnabled(boolean found) {
        // Toggles the info text and the connect and device layouts; the known-devices layout is
        // left to refreshUI.
        Log.d(TAG, "bluetooth found : " + found);
        if (found) {
            btInfoText.setVisibility(View.VISIBLE);
            connectLinearLayout.setVisibility(View.VISIBLE);
            deviceLinearLayout.setVisibility(View.VISIBLE);
            deviceLinearLayout.setVisibility(View.VISIBLE);
        } else {
            btInfoText.setVisibility(View.INVISIBLE);
            connectLinearLayout.setVisibility(View.INVISIBLE);
            deviceLinearLayout.setVisibility(View.INVISIBLE);
            deviceLinearLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Registers nine actions, one IntentFilter each, all delivered to mReceiver. It is called only
     * from onResume, and onPause undoes it with one unregisterReceiver call.
     */
    private void registerAllReceivers() {
        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Each registerReceiver call adds another filter for the same receiver, so each action is
        // registered once; a second filter would deliver it twice.
        registerReceiver(mReceiver, filter);
        // Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, filter);

        filter = new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(mReceiver, filter);

        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        registerReceiver(mReceiver, filter);

        filter = new IntentFilter(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        registerReceiver(mReceiver, filter);

        filter = new IntentFilter(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        registerReceiver(mReceiver, filter);

        filter = new IntentFilter(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        registerReceiver(mReceiver, filter);

        filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, filter);

        filter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        registerReceiver(mReceiver, filter);
    }

    /**
     * Controls behaviour of buttons when airplaneModeOn flag is set to true.
     * When airplane mode is switch on you cannot do bluetooth tests &
     * therefore all buttons are set to be disabled.
     *
     * @param airplaneModeOn
     *         say if detect flight mode is on
     */
    private void airplaneMode(boolean airplaneModeOn) {
        // With airplane mode on, Bluetooth is switched off and every control is locked. When it
        // turns off, the device layouts and scan button are restored, and the onReceive refreshUI
        // that follows resets the switch from the adapter state.
        Log.d(TAG, "airplane:" + airplaneModeOn);
        if (airplaneModeOn) {
            switchOffBT();
            sensorEnabled(false);
            doBTDiscoveryButton.setEnabled(false);
            cancelButton.setVisibility(View.INVISIBLE);
            scanProgressBar.setVisibility(View.INVISIBLE);
            bluetoothSwitch.setEnabled(false);
            currentStatus.setTextColor(getResources().getColor(R.color.warning));
            currentStatus.setText(R.string.no_test_due_airplane_mode_active);
            // Uses the "BT" tag instead of TAG when warning about airplane mode.
            ToastUtils.warnIfAirplaneModeOn(this, this, "BT");
        } else {
            // Leaving airplane mode shows the layouts and enables the scan button, and the status
            // text says testing is possible again.
            sensorEnabled(true);
            doBTDiscoveryButton.setEnabled(true);
            currentStatus.setTextColor(getResources().getColor(R.color.cornflower_blue));
            currentStatus.setText(R.string.test_enabled_after_airplane_mode_off);
        }
        // The own-adapter info is redrawn in both cases.
        displayInfoAboutOwnBT();
    }

    private String addExtras() {
        // Builds the detail block appended to both pass and fail summaries, taking its message
        // from dc's current Bluetooth test result.
        return "\n----\nBt Test\n" + dc.isBtTestPassed().getMessage() + "\n";
    }

    /**
     * Display known devices.
     */
    private void displayKnownDevicesList() {

        // Builds a new adapter on every call, with labels such as "Phone\nAA:BB:CC:DD:EE:FF". Two
        // bonded devices give two entries and record the known-devices pass in dc.
        knownDevicesArrayAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_dropdown_item);
        // Setting up simple dropdown layout for known devices.
        knownDevicesArrayAdapter.setDropDownViewResource(android
                .R.layout.simple_spinner_dropdown_item
        );
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        // With an empty bonded set, no pass is recorded for the known-devices step.
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                knownDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
            }
            dc.passBTKnownDevices();
        }
        // With no paired devices, the placeholder replaces the devices listed earlier.
        if (knownDevicesArrayAdapter.getCount() == 0) {
            String noDevices = "No paired devices";
            knownDevicesArrayAdapter.add(noDevices);
            knownDevicesArrayAdapter.notifyDataSetChanged();
            knownDevicesSpinner.setAdapter(knownDevicesArrayAdapter);
        } else {
            knownDevicesSpinner.setAdapter(knownDevicesArrayAdapter);
        }
    }
    /**
     * Shows the BT progress from DataContainer.
     */
    private void updateProgress() {
        // Update BT progress value.
        if (dc.isBtErrorDetected()) {
            // The error flag takes precedence: it shows red even if the test has passed. Otherwise
            // a passed test shows the ok colour, and anything else the warning colour.
            btTestProgressValue.setTextColor(getResources().getColor(R.color.error));
        } else if (dc.isBtTestPassed().isSuccess()) {
            btTestProgressValue.setTextColor(getResources().getColor(R.color.ok));
        } else {
            btTestProgressValue.setTextColor(getResources().getColor(R.color.warning));
        }
        // The displayed text always comes from dc, whichever colour was chosen above.
        btTestProgressValue.setText(dc.getBtProgress());
    }
}
