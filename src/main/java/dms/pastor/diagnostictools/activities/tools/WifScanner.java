/*
 * Shows the Wi-Fi radio state, the saved network configurations and the results of Wi-Fi scans,
 * and lets the user switch Wi-Fi on or off and start a scan. onCreate binds the views and calls
 * setupWifi for the first display. One BroadcastReceiver, registered in onResume and removed in
 * onPause, reacts to Wi-Fi state changes and to finished scans. Each finished scan stores the raw
 * list in results and merges its networks, one per SSID, into scanResults, which then fills the
 * spinner. Picking a spinner entry shows details looked up in results, while the count, toast,
 * file and clipboard summaries are all built from scanResults.
 */
package dms.pastor.diagnostictools.activities.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.cdo.Config;
import dms.pastor.diagnostictools.cdo.clipboard.Clipboard4;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.utils.FileUtils;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the Wi-Fi toggle and the discovery button, and as the selection
 * listener for the spinner.
 */
public class WifScanner extends Activity implements View.OnClickListener,
        android.widget.AdapterView.OnItemSelectedListener {

    private static final String TAG = "WIFI SCANNER tool";

    private SharedPreferences appSettings;
    private Clipboard4 clipboard;  // copies the summary to the clipboard
    /**
     * Holds at most one entry per SSID (compared ignoring case), collected over every scan
     * broadcast since the last discovery start.
     */
    private ArrayList<ScanResult> scanResults = new ArrayList<ScanResult>();
    private WifiManager wifi;
    private Button doWiFiDiscoveryButton;
    private TextView status;
    private LinearLayout wifiSelectorLinearLayout;
    private LinearLayout deviceLinearLayout;
    private ToggleButton wifiStateButton;
    private IntentFilter filter;

    private ProgressBar wifiDiscoveryInProgressBar;
    private TextView wifiInfoText;

    private Spinner wifiSpinner;

    /**
     * The raw list from the latest scan-results broadcast, which can contain duplicate SSIDs; it
     * is null until the first broadcast arrives.
     */
    private List<ScanResult> results;
    private ArrayAdapter<String> wifiListArrayAdapter;

    /**
     * Set to true for the unknown or unexpected Wi-Fi states and back to false only when Wi-Fi
     * reports enabled; only onPrepareOptionsMenu reads it.
     */
    private boolean error = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_wifiscanner);
        // Keeping portrait means rotating the device does not restart the activity and drop the
        // collected scan lists.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        appSettings = PreferenceManager.getDefaultSharedPreferences(this);
        clipboard = new Clipboard4();
        // May be null on a device without a Wi-Fi service; setupWifi and the display methods check
        // for that case.
        wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);


        doWiFiDiscoveryButton = (Button) findViewById(R.id.doWiFiDiscoveryButton);
        doWiFiDiscoveryButton.setOnClickListener(this);
        wifiDiscoveryInProgressBar = (ProgressBar) findViewById(R.id.wifiDiscoveryInProgressBar);
        status = (TextView) findViewById(R.id.wifiStatusText);
        wifiInfoText = (TextView) findViewById(R.id.wifiInfoText);
        wifiSelectorLinearLayout = (LinearLayout) findViewById(R.id.wifiSelectorLinearLayout);
        deviceLinearLayout = (LinearLayout) findViewById(R.id.deviceLinearLayout);
        wifiStateButton = (ToggleButton) findViewById(R.id.wifiStateButton);
        wifiStateButton.setOnClickListener(this);
        wifiSpinner = (Spinner) findViewById(R.id.wifiSpinner);
        wifiSpinner.setOnItemSelectedListener(this);
        // Runs only after every view has been looked up, because it writes to all of them.
        setupWifi();

        // The tutorial toast appears only when the "showTutorial" preference is true; it defaults
        // to false.
        if (appSettings.getBoolean("showTutorial", false)) {
            ToastUtils.shortMsg(this, getResources().getString(R.string.wifi_tutorial));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(broadcastReceiver != null) {
            // Registering here and unregistering in onPause keeps the two calls paired, so the
            // receiver is never left registered while the activity is paused.
            registerAllReceivers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(broadcastReceiver != null) {
            // One unregister call removes the receiver for both actions that registerAllReceivers
            // added.
            unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wifiStateButton:
                setWifiState();
                break;
            case R.id.doWiFiDiscoveryButton:
                startWifiDiscovery();
                break;
            default:
                Log.w(TAG, "Unknown click:" + v.getId());
                break;
        }
    }

    // OPTIONS MENU

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Clearing the menu first stops items from being doubled when the menu is inflated again.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        if (wifi != null) {
            inflater.inflate(R.menu.wifi_scanner, menu);
        } else {
            inflater.inflate(R.menu.not_found_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before each showing of the menu and rebuilds it from the wifi_scanner resource
        // every time.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        if (error) {
            inflater.inflate(R.menu.wifi_scanner, menu);
        } else {
            inflater.inflate(R.menu.wifi_scanner, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Returning false for ids not handled here lets the framework pass the item on.
        boolean menuHandled = true;
        switch (item.getItemId()) {
            case R.id.help_item:
                intent = new Intent(this, Help.class);
                intent.putExtra("TOPIC", HelpType.WIFI_SCANNER);
                startActivity(intent);
                break;
            case R.id.displayAll_item:
                displayInfoAboutAllWifi();
                break;
            case R.id.save2file_item:
                saveSummaryToFile();
                break;
            case R.id.copyAsText_item:
                // getResult also calls displayInfoWifi, so copying refreshes the count text as a
                // side effect.
                clipboard.saveText(this, getResult());
                ToastUtils.shortMsg(this, getResources().getString(R.string.summary_copied));
                break;
            case R.id.wifiSettingsItem:
                try {
                    // Some devices have no activity for the Wi-Fi settings action; in that case a
                    // warning is logged and a not-found toast is shown.
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "Activity Not Found:" + e.getMessage());
                    ToastUtils.notFound(getApplicationContext(), "Wi-Fi");
                }
                break;
            default:
                menuHandled = false;
                break;
        }
        return menuHandled;
    }

    private void displayInfoAboutAllWifi() {
        ToastUtils.shortMsg(this, getResult());
    }

    private void saveSummaryToFile() {
        boolean saved;
        try {
            // A false return and a thrown exception both end in the unable-to-save toast; only the
            // exception case adds the error message.
            saved = FileUtils.saveTextToFile(getResult(), Config.getWifiScannerFileName());
            if (saved) {
                ToastUtils.shortMsg(this, "Summary was saved to" + Config.getWifiScannerFileName());
            } else {
                ToastUtils.shortMsg(this, getResources().getString(R.string.error_unableToSave));
            }
        } catch (Exception e) {
            ToastUtils.shortMsg(this, getResources().getString(R.string.error_unableToSave)
                    + "\nError:" + e.getMessage());
        }
    }

    private void setupWifi() {
        if (wifi != null) {
            // Shows the Wi-Fi sections before they are filled; the no-Wi-Fi branch below hides
            // them instead.
            sensorEnabled(true);
            wifiStateButton.setChecked(wifi.isWifiEnabled());

            // May return null, which is shown as a warning; otherwise each configuration's
            // toString is appended after a blank line.
            List<WifiConfiguration> configs = wifi.getConfiguredNetworks();
            StringBuilder configsText = new StringBuilder("");
            if (configs!=null) {
                for (WifiConfiguration config : configs) {
                    configsText.append("\n\n").append(config.toString());
                }
                wifiInfoText.setText(configsText.toString());
                wifiInfoText.setTextColor(getResources().getColor(R.color.ok));
            } else {
                wifiInfoText.setText("\n no configured tool_network");
                wifiInfoText.setTextColor(getResources().getColor(R.color.warning));
            }

            setInStatusCurrentWifiState();
            displayInfoWifi();
        } else {
            status.setTextColor(getResources().getColor(R.color.warning));
            status.setText(getResources().getString(R.string.wifi_notFound));
            sensorEnabled(false);
        }
    }

    private void displayInfoWifi() {
        Log.d(TAG,"displaying WiFi");
        if (wifi != null) {
            if (scanResults != null) {
                wifiInfoText.setTextColor(getResources().getColor(R.color.info));
                // Counts unique SSIDs, not access points: a scan returning A, A and B displays
                // "Count: 2".
                wifiInfoText.setText(String.format("Count: %d", scanResults.size()));
            } else {
                wifiInfoText.setTextColor(getResources().getColor(R.color.warning));
                wifiInfoText.setText(R.string.count_unknown);
            }
        } else {
            wifiInfoText.setTextColor(getResources().getColor(R.color.error));
            wifiInfoText.setText(":(");
        }
    }

    private void registerAllReceivers() {
        // BroadCast receiver catching event for getting wifi scan result
        filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(broadcastReceiver, filter);

        // for getting information on State change of wifi functionality
        filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(broadcastReceiver, filter);
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            // These are two separate ifs, but an intent carries only one action, so at most one of
            // them runs; displayInfoWifi runs after every broadcast.
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                setInStatusCurrentWifiState();
            }
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                results = wifi.getScanResults();
                Log.d(TAG, getResources().getString(R.string.wifi_discovery_finish));
                status.setText(getResources().getString(R.string.wifi_discovery_finish));
                status.setTextColor(getResources().getColor(R.color.info));
                // Undoes what startWifiDiscovery did when the scan started: the toggle is enabled
                // again and the progress bar is hidden.
                wifiStateButton.setEnabled(true);
                wifiDiscoveryInProgressBar.setVisibility(View.GONE);

                // Detaches the old adapter before a fresh one is built from the updated list.
                wifiSpinner.setAdapter(null);

                wifiListArrayAdapter =  new ArrayAdapter<String>(c, android.R.layout.simple_spinner_dropdown_item);
                if (results != null) {
                    for (ScanResult result : results) {
                        {
                            // This nested linear search keeps only the first result seen for each
                            // SSID, ignoring case. If "Home" comes first from access point X and
                            // later from access point Y, only X's BSSID and level reach the count
                            // and the summaries.
                            boolean notExists = true;
                            for (ScanResult collected : scanResults) {
                                if (collected.SSID.equalsIgnoreCase(result.SSID)) {
                                    notExists = false;
                                }
                            }
                            if (notExists) {
                                scanResults.add(result);
                            }
                        }
                    }
                } else {
                    ToastUtils.shortMsg(getApplicationContext(), "No result found.");
                }
                // spinner lists the SSIDs of all networks found so far
                for (ScanResult scanResult : scanResults) {
                    wifiListArrayAdapter.add(scanResult.SSID);
                }
                wifiListArrayAdapter.notifyDataSetChanged();
                wifiSpinner.setAdapter(wifiListArrayAdapter);
            }

            displayInfoWifi();
        }
    };

    private void setInStatusCurrentWifiState() {
        if (wifi != null) {
            // Each state sets the status text, whether the toggle can be used, and whether
            // discovery is allowed through enableUI.
            switch (wifi.getWifiState()) {
                case (WifiManager.WIFI_STATE_DISABLING): {
                    status.setText(getString(R.string.wifi_disabling));
                    status.setTextColor(getResources().getColor(R.color.offing));
                    wifiStateButton.setEnabled(false);
                    // Discovery is blocked while the radio is changing state.
                    enableUI(false);
                    break;
                }
                case (WifiManager.WIFI_STATE_DISABLED): {
                    status.setText(getString(R.string.wifi_disabled));
                    wifiInfoText.setText(getResources().getString(R.string.pleaseTurnOnWifi));
                    wifiInfoText.setTextColor(getResources().getColor(R.color.info));
                    status.setTextColor(getResources().getColor(R.color.off));
                    // Unchecking the toggle here keeps it in step when Wi-Fi was turned off from
                    // outside this screen.
                    wifiStateButton.setChecked(false);
                    wifiStateButton.setEnabled(true);
                    enableUI(false);
                    break;
                }
                case (WifiManager.WIFI_STATE_ENABLING): {
                    status.setText(getString(R.string.wifi_enabling));
                    status.setTextColor(getResources().getColor(R.color.oning));
                    wifiStateButton.setEnabled(false);
                    enableUI(false);
                    break;
                }
                case (WifiManager.WIFI_STATE_ENABLED): {
                    status.setText(getString(R.string.wifi_enabled));
                    status.setTextColor(getResources().getColor(R.color.on));
                    wifiStateButton.setEnabled(true);
                    enableUI(true);
                    // Only this state clears the error flag; the disabling, disabled and enabling
                    // states leave it unchanged.
                    error=false;
                    break;
                }
                case (WifiManager.WIFI_STATE_UNKNOWN): {
                    status.setText(getString(R.string.wifi_unknown));
                    wifiStateButton.setEnabled(false);
                    enableUI(false);
                    error=true;
                    break;
                }
                default: {
                    status.setText(getString(R.string.wifi_unexpected));
                    wifiStateButton.setEnabled(false);
                    enableUI(false);
                    error=true;
                    break;
                }
            }
        } else {
            status.setText(getResources().getString(R.string.wifi_notFound));
            status.setTextColor(getResources().getColor(R.color.warning));
        }
    }

    private void startWifiDiscovery() {
        // Starting with a fresh list drops the previous discovery's networks, so the count and
        // summaries begin from zero until the next broadcast.
        scanResults = new ArrayList<ScanResult>();
        Log.d(TAG, getResources().getString(R.string.wifi_discovery_start));
        // The toggle stays disabled until the receiver gets results; if the scan fails to start,
        // the else branch enables it again.
        wifiStateButton.setEnabled(false);
        wifiDiscoveryInProgressBar.setVisibility(View.VISIBLE);

        boolean scanStarted;
        // Returns only whether the scan request was accepted; the results arrive later through the
        // SCAN_RESULTS_AVAILABLE broadcast.
        scanStarted = wifi.startScan();

        if (scanStarted) {
            status.setText(getResources().getString(R.string.wifi_notFound));
            status.setTextColor(getResources().getColor(R.color.warning));
            // On success the status ends up showing the discovery-start text in the info colour;
            // the receiver replaces it once the results arrive.
            Utils.setTextWithColor(this, status, R.color.info, getString(R.string.wifi_discovery_start));
        } else {
            Utils.setTextWithColor(this, status, R.color.error, getString(R.string.e_wifi_unable_to_start_discovery));
            wifiStateButton.setEnabled(true);
            wifiDiscoveryInProgressBar.setVisibility(View.GONE);
        }
    }

    private void setWifiState() {
        // A ToggleButton has already flipped its checked state when the click reaches onClick, so
        // isChecked gives the state the user wants.
        if (wifiStateButton.isChecked()) {
            // The change happens asynchronously, and the screen is updated later through the
            // WIFI_STATE_CHANGED broadcast.
            wifi.setWifiEnabled(true);
        } else {
            wifi.setWifiEnabled(false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Searches the raw results with a case-sensitive equals on the SSID, and each match
        // overwrites the text. With two "Home" access points the spinner shows one entry, but the
        // details come from whichever appears later in results.
        if (results != null) {
            for (ScanResult result : results) {
                if (result.SSID.equals(adapterView.getItemAtPosition(position))) {
                    wifiInfoText.setText(
                            String.format("\nSSID: %s \nBSSID: %s\nCapabilities: %s \nFrequency: %d\nLevel: %d",
                                    result.SSID,
                                    result.BSSID,
                                    result.capabilities,
                                    result.frequency,
                                    result.level)
                    );
                    wifiInfoText.setTextColor(getResources().getColor(R.color.info));
                }
            }
        } else {
            // Reached when nothing has been selected-for since no scan broadcast has arrived yet.
            wifiInfoText.setText(R.string.no_result);
            wifiInfoText.setTextColor(getResources().getColor(R.color.warning));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        wifiInfoText.setText(R.string.adapter_not_selected);
        wifiInfoText.setTextColor(getResources().getColor(R.color.warning) );
    }

    /**
     *
     * @param on  means wifi works
     *   if true - turns ON
     */
    private void sensorEnabled(boolean on) {
        // INVISIBLE hides the sections but, unlike GONE, keeps the space they take up in the
        // layout.
        if (on) {
            wifiSelectorLinearLayout.setVisibility(LinearLayout.VISIBLE);
            deviceLinearLayout.setVisibility(LinearLayout.VISIBLE);
            wifiInfoText.setVisibility(LinearLayout.VISIBLE);
        } else {
            wifiSelectorLinearLayout.setVisibility(LinearLayout.INVISIBLE);
            deviceLinearLayout.setVisibility(LinearLayout.INVISIBLE);
            wifiInfoText.setVisibility(LinearLayout.INVISIBLE);
        }
    }

    /**
     * @param     on
     *   if true - turns ON
     */
    private void enableUI(boolean on) {
        // Affects only the discovery button and the network selector; the device section and the
        // info text are left as they are.
        doWiFiDiscoveryButton.setEnabled(on);
        if (on) {
            wifiSelectorLinearLayout.setVisibility(LinearLayout.VISIBLE);
        } else {
            wifiSelectorLinearLayout.setVisibility(LinearLayout.INVISIBLE);
        }
    }
    /**
     * Numbers each entry from 1 using ++counter, so the output begins "List", then "Wifi: 1", then
     * that network's SSID, BSSID, frequency and level. The timestamp line is added only on API 17
     * and newer, the first level where ScanResult has that field.
     */
    private String getResult() {
        StringBuilder sb = new StringBuilder("List\n");
        int counter = 0;
        if (scanResults != null) {
            for (ScanResult scanResult:scanResults) {
                sb.append("Wifi: ").append(++counter).append("\n");
                sb.append("SSID: ").append(scanResult.SSID).append("\n");
                sb.append("BSSID: ").append(scanResult.BSSID).append("\n");
                sb.append("frequency: ").append(scanResult.frequency).append("\n");
                sb.append("level: ").append(scanResult.level).append("\n");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    //noinspection AndroidLintNewApi
                    sb.append("timestamp: ").append(scanResult.timestamp).append("\n");
                }
                sb.append("capabilities: ").append(scanResult.capabilities).append("\n");
                sb.append("\n");
            }
        } else {
            sb.append("Nothing so far");
        }
        // Refreshes the count text as a side effect each time a summary is built.
        displayInfoWifi();
        return sb.toString();
    }

}
