/*
 * Shows the device's Wi-Fi state, lets the user switch Wi-Fi on or off, scan for networks and run
 * a background task, and records test progress in the shared DataContainer. onCreate binds the
 * views and calls setupWifi. onResume registers one receiver for Wi-Fi state, scan-result and
 * connectivity broadcasts, and that receiver refreshes the status text and the spinner of found
 * SSIDs. A menu item sets threadType and starts a worker thread that runs run(). The worker stores
 * its Result in a field and signals a main-thread Handler, which shows the outcome and frees the
 * worker slot. onPause unregisters the receiver and aborts any running task.
 */
package dms.pastor.diagnostictools.activities.tests.connection;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import dms.pastor.diagnostictools.activities.tests.TestActivity;
import dms.pastor.diagnostictools.cdo.DataContainer;
import dms.pastor.diagnostictools.cdo.Result;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.enums.SummaryType;
import dms.pastor.diagnostictools.cdo.utils.DomUtils;
import dms.pastor.diagnostictools.cdo.utils.NetUtils;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The activity is its own click, spinner-selection and Runnable handler. run() branches on
 * threadType, so threadType must be set before a worker thread is started.
 */
public class WifiTest extends TestActivity implements AdapterView.OnItemSelectedListener, Runnable {

	private TextView status;
	private WifiManager wifi;
	private ToggleButton wifiStateButton;
	private Button doWiFiDiscoveryButton;
	private Spinner wifiSpinner;
	private ArrayAdapter<String> wifiList;
	/**
	 * Latest scan results. This stays null until the first SCAN_RESULTS_AVAILABLE broadcast
	 * arrives, and onItemSelected and displayBestSignal both handle that null case.
	 */
	private List<ScanResult> results;
	/**
	 * Reused for each registration, so it only holds the last filter built.
	 */
	private IntentFilter filter;
	private TextView wifiInfoText;
	private DataContainer dc;
	private static final String TAG = "WIFI TEST";
	private LinearLayout wifiSelectorLinearLayout;
	private LinearLayout deviceLinearLayout;
	/**
	 * Read once in onCreate and read again at the start of each background task.
	 */
	private NetworkInfo wifi_info;
	private ConnectivityManager cm;
	private TextView wifi_testProgress_value;
	private ProgressBar wifiDiscoveryInProgressBar;
	/**
	 * Works as the busy flag: non-null while a worker is running. The start methods refuse to
	 * start a second worker while it is set.
	 */
	private Thread netCheckThread;
	/**
	 * The worker thread writes this field and the handler reads it on the main thread. The
	 * test-status menu item also overwrites it.
	 */
	private Result result;
	/**
	 * An indeterminate, non-cancelable dialog shown while a worker runs. Either the handler or
	 * abortCurrentTest dismisses it and sets it to null.
	 */
	private ProgressDialog pd;
	private ThreadType threadType;
	/**
	 * Set when the Wi-Fi state is unknown or unexpected, which makes onPrepareOptionsMenu inflate
	 * fail_menu. It is cleared again when the state reaches enabled or disabled.
	 */
	private boolean error = false;
	private enum ThreadType {
		CLEAR_WIFI, TEST_CONNECTION
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// wifi_info is captured here but refreshed before each background task.
		cm = (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);
		wifi_info = cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		dc = DataContainer.getDataContainer(this);

		deviceLinearLayout = (LinearLayout) findViewById(R.id.deviceLinearLayout);
		doWiFiDiscoveryButton = (Button) findViewById(R.id.doWiFiDiscoveryButton);
		// Clicks go to onClick, which dispatches on the view id.
		doWiFiDiscoveryButton.setOnClickListener(this);

		status = (TextView) findViewById(R.id.wifiStatusText);

		wifi = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);

		wifiDiscoveryInProgressBar = (ProgressBar) findViewById(R.id.wifiDiscoveryInProgressBar);

		wifiInfoText = (TextView) findViewById(R.id.wifiInfoText);

		wifiSelectorLinearLayout = (LinearLayout) findViewById(R.id.wifiSelectorLinearLayout);

		wifiSpinner = (Spinner) findViewById(R.id.wifiSpinner);
		wifiSpinner.setOnItemSelectedListener(this);

		wifiStateButton = (ToggleButton) findViewById(R.id.wifiStateButton);
		wifiStateButton.setOnClickListener(this);

		wifi_testProgress_value = (TextView) findViewById(R.id.wifi_testProgress_value);

		// Must come after every findViewById call, because setupWifi and the methods it calls
		// write into these views.
		setupWifi();
		ToastUtils.warnIfAirplaneModeOn(this, this, TAG);
	}

	@Override
	public void onResume() {
		super.onResume();
		// broadcastReceiver is a final field set at construction, so this check always passes;
		// receivers are registered here only, once per resume.
		if (broadcastReceiver != null) {
			registerAllReceivers();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		// Interrupting only asks the worker to stop. When run() returns it still sends its
		// message, so the handler may show a late result.
		abortCurrentTest();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A ToggleButton flips its checked state before the click listener runs, so setWifiState
		// reads the state the user just chose.
		case R.id.wifiStateButton:
			setWifiState();
			updateUI();
			break;
		case R.id.doWiFiDiscoveryButton:
			startWifiDiscovery();
			updateUI();
			break;
		default:
			Log.w(TAG, "No action for click" + v.getId());
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {
		// The spinner label is matched against every scan result, and the loop does not stop at
		// the first match. With two access points both named "Home", the single spinner entry
		// shows the BSSID and level of the later one in the list.
		if (results != null) {
			for (ScanResult result : results) {
				if (result.SSID.equals(adapterView.getItemAtPosition(position))) {
					wifiInfoText
							.setText(String
									.format("\nSSID: %s, \nBSSID: %s \nCapabilities: %s \nFrequency: %d \nLevel: %d",
											result.SSID, result.BSSID,
											result.capabilities, result.frequency,
											result.level));
					wifiInfoText.setTextColor(getResources().getColor(R.color.info));
				}
			}
		} else {
			wifiInfoText.setText(getString(R.string.no_result));
			wifiInfoText.setTextColor(getResources().getColor(R.color.warning));
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		wifiInfoText.setText(R.string.no_adapter_selected);
		wifiInfoText.setTextColor(getResources().getColor(R.color.warning));
	}	

	/**
	 * One receiver serves all three registered actions. A connectivity change matches neither
	 * branch and only reaches the final updateUI call.
	 */
	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				setInStatusCurrentWifiState();
			}

			if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
				// Each scan replaces the previous results, so onItemSelected and displayBestSignal
				// always work on the latest scan.
				results = wifi.getScanResults();
				Log.d(TAG, getResources()
						.getString(R.string.wifi_discovery_finish));
				status.setText(getResources().getString(
						R.string.wifi_discovery_finish));
				status.setTextColor(getResources().getColor(R.color.info));
				// Re-enables the toggle that startWifiDiscovery disabled while the scan ran.
				wifiStateButton.setEnabled(true);
				wifiDiscoveryInProgressBar.setVisibility(View.GONE);

				// The old adapter is detached before a new one is built. If results is null, the
				// spinner is left with no adapter.
				wifiSpinner.setAdapter(null);
				wifiList = new ArrayAdapter<String>(context,
						android.R.layout.simple_spinner_dropdown_item);
				if (results != null) {
					// Set.add returns false for an SSID already seen, so a scan returning A, B, A
					// fills the spinner with A, B only.
					Set<String> listedSsids = new HashSet<String>();
					for (ScanResult result : results) {
						try {
							if (listedSsids.add(result.SSID)) {
								wifiList.add(result.SSID);
							}
							// This is called for every scan result, including repeated SSIDs, not
							// just for the ones added to the list.
							dc.passWifiDiscoveryHasResults();
						} catch (UnsupportedOperationException uoe) {
							Log.w(TAG,
									"Exception occurred while adding results of found WiFi networks.Details:\n"
											+ uoe.getMessage());
						} catch (ClassCastException cce) {
							Log.w(TAG,
									"Unexpected Exception occurred while adding results of found WiFi networks. Details:\n"
											+ cce.getMessage());
						} catch (IllegalArgumentException iae) {
							Log.w(TAG,
									"Exception occurred while adding results of found WiFi networks. Details:\n"
											+ iae.getMessage());
						}
					}
					wifiList.notifyDataSetChanged();

					wifiSpinner.setAdapter(wifiList);
				}
			}

			updateUI();
		}
	};

	/**
	 * The same receiver is registered under three separate filters. A single unregisterReceiver
	 * call in onPause removes all three registrations.
	 */
	private void registerAllReceivers() {
		filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		registerReceiver(broadcastReceiver, filter);

		filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(broadcastReceiver, filter);

		filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * Set the users intended WiFi state. Note that WifiManager uses a boolean
	 * to set the state yet it returns an integer. Also note that the WiFi state
	 * may not be immediately set to the state the user requested.
	 */
	private void setWifiState() {
		// The outcome arrives later as WIFI_STATE_CHANGED_ACTION, which the receiver passes to
		// setInStatusCurrentWifiState to update the UI.
		if (wifiStateButton.isChecked()) {
			wifi.setWifiEnabled(true);
		} else {
			wifi.setWifiEnabled(false);
		}
	}

	/**
	 * This function starts a Wi-Fi discovery. With the SCAN_RESULTS_AVAILABLE
	 * broadcast listener running when it is finished the discovery will produce
	 * a results list of the Wi-Fi networks it found in the area.
	 */
	private void startWifiDiscovery() {
		Log.d(TAG, getResources().getString(R.string.wifi_discovery_start));
		// The toggle stays disabled until scan results arrive in the receiver or the scan fails to
		// start below.
		wifiStateButton.setEnabled(false);
		wifiDiscoveryInProgressBar.setVisibility(View.VISIBLE);

		// startScan only asks for a scan; results come later through
		// SCAN_RESULTS_AVAILABLE_ACTION. A false return means the scan was not started, so the
		// toggle and progress bar are restored here.
		if (wifi.startScan()) {
			dc.passWifiDiscovery();
			status.setText(getResources().getString(R.string.wifi_notFound));
			status.setTextColor(getResources().getColor(R.color.warning));
			Utils.setTextWithColor(this, status, R.color.info, getString(R.string.wifi_discovery_start));
		} else {
			Utils.setTextWithColor(this, status, R.color.error, getString(R.string.e_wifi_unable_to_start_discovery));
			wifiStateButton.setEnabled(true);
			wifiDiscoveryInProgressBar.setVisibility(View.GONE);
		}
		updateUI();
	}

	private void testConnection(){
		Utils.setTextWithColor(this, wifiInfoText, R.color.info, "Starting test ....");
		// wifi_info is read again on each run, so it reflects the current Wi-Fi connection state.
		wifi_info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// There are three gates, checked in order: the device is online, Wi-Fi is the
				// connected network, and no worker is running. The dialog and thread start only
				// when all three pass, and each failure writes its own message.
				if (NetUtils.isOnline(this)) {
			if ((wifi_info != null) && wifi_info.isConnected()) {
				if (netCheckThread == null) {
					// The arguments true, false make the dialog indeterminate and not cancelable
					// by the user, so it closes only through the handler or abortCurrentTest.
					pd = ProgressDialog
							.show(this,
									"Attempt to download data from:",
									"my parody of homepage...\n\t(http://homepage.example)\nNo worries,data does not contain a porn or virus",
									true, false);
	
					// The thread runs this activity's run(), which picks its task from the
					// threadType value the menu handler set just before.
					netCheckThread = new Thread(this);
					netCheckThread.start();
				} else {
					Utils.setTextWithColor(this, wifiInfoText, R.color.error, getString(R.string.error_test_in_progress));
				}
			} else {
				Utils.setTextWithColor(this, status, R.color.error, getString(R.string.error_test_failed));
				Utils.setTextWithColor(this, wifiInfoText, R.color.error, "Unable to perform test.\n[Wifi is not an active connection.]");				
			}
		} else {
			Utils.setTextWithColor(this, status, R.color.info, getString(R.string.error_test_failed));			
			wifiInfoText.setText("Woops! No tool_network.\nTry Again.\n");
			wifiInfoText.setTextColor(getResources().getColor(R.color.error));
		}		
	}

	/**
	 * Uses the same three gates as testConnection and only shows a different dialog. The task the
	 * worker performs still depends on threadType, not on which method started it.
	 */
	private void runTask() {
		Utils.setTextWithColor(this, wifiInfoText, R.color.info, "Starting test ....");
		wifi_info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (NetUtils.isOnline(this)) {
			if ((wifi_info != null) && wifi_info.isConnected()) {
				if (netCheckThread == null) {
					pd = ProgressDialog
							.show(this,
									"Running task..",
									"Cleaning saved wifi configurations.\nNo worries,you cannot undo this operation.",
									true, false);
	
					netCheckThread = new Thread(this);
					netCheckThread.start();
				} else {
					Utils.setTextWithColor(this, wifiInfoText, R.color.error, getString(R.string.error_test_in_progress));
				}
			} else {
				Utils.setTextWithColor(this, status, R.color.error, getString(R.string.error_test_failed));
				Utils.setTextWithColor(this, wifiInfoText, R.color.error, "Unable to perform test.\n[Wifi is not an active connection.]");				
			}
		} else {
			Utils.setTextWithColor(this, status, R.color.info, getString(R.string.error_test_failed));			
			wifiInfoText.setText("Woops! No tool_network.\nTry Again.\n");
			wifiInfoText.setTextColor(getResources().getColor(R.color.error));
		}		
	}

	/**
	 * GONE removes the selector from the layout completely, while sensorEnabled uses INVISIBLE,
	 * which keeps its space.
	 */
	private void enableUI(boolean enable) {
		doWiFiDiscoveryButton.setEnabled(enable);
		if (enable) {
			wifiSelectorLinearLayout.setVisibility(View.VISIBLE);
		} else {
			wifiSelectorLinearLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Called with false only when no WifiManager is available, which hides every Wi-Fi section.
	 */
	private void sensorEnabled(boolean enable) {
		if (enable) {
			wifiSelectorLinearLayout.setVisibility(View.VISIBLE);
			deviceLinearLayout.setVisibility(View.VISIBLE);
			wifiInfoText.setVisibility(View.VISIBLE);
		} else {
			wifiSelectorLinearLayout.setVisibility(View.INVISIBLE);
			deviceLinearLayout.setVisibility(View.INVISIBLE);
			wifiInfoText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Maps the current WifiManager state to status text, toggle availability, selector visibility
	 * and DataContainer progress. In the two transitional states the toggle is disabled until a
	 * broadcast reports a settled state.
	 */
	private void setInStatusCurrentWifiState() {
		if (wifi != null) {
			switch (wifi.getWifiState()) {
			case WifiManager.WIFI_STATE_DISABLING:
				status.setText(getString(R.string.wifi_disabling));
				status.setTextColor(getResources().getColor(R.color.offing));
				wifiStateButton.setEnabled(false);
				wifiDiscoveryInProgressBar.setVisibility(View.GONE);
				enableUI(false);
				updateUI();
				break;
			case WifiManager.WIFI_STATE_DISABLED:
				status.setText(getString(R.string.wifi_disabled));
				wifiInfoText.setText(getResources().getString(
						R.string.pleaseTurnOnWifi));
				wifiInfoText.setTextColor(getResources().getColor(R.color.info));
				status.setTextColor(getResources().getColor(R.color.off));
				// Keeps the toggle in step when Wi-Fi is switched off from outside this screen.
				wifiStateButton.setChecked(false);
				wifiStateButton.setEnabled(true);
				dc.passWifiOff();
				wifiDiscoveryInProgressBar.setVisibility(View.GONE);
				enableUI(false);
				error = false;
				updateUI();
				break;
			case WifiManager.WIFI_STATE_ENABLING:
				status.setText(getString(R.string.wifi_enabling));
				status.setTextColor(getResources().getColor(R.color.oning));
				wifiStateButton.setEnabled(false);
				wifiDiscoveryInProgressBar.setVisibility(View.GONE);
				enableUI(false);
				updateUI();
				break;
			case WifiManager.WIFI_STATE_ENABLED:

				status.setText(getString(R.string.wifi_enabled));
				status.setTextColor(getResources().getColor(R.color.on));
				wifiStateButton.setEnabled(true);
				enableUI(true);
				
				dc.passWifiOn();
				error = false;
				updateUI();
				break;
			// Unknown and unexpected states both record an error in dc and set error, so the next
			// menu preparation offers fail_menu.
			case WifiManager.WIFI_STATE_UNKNOWN:
				status.setText(getString(R.string.wifi_unknown));
				wifiStateButton.setEnabled(false);
				enableUI(false);
				dc.wifiErrorDetected();
				error = true;
				updateUI();
				break;
			default:
				status.setText(getString(R.string.wifi_unexpected));
				wifiStateButton.setEnabled(false);
				enableUI(false);
				dc.wifiErrorDetected();
				error = true;
				updateUI();
			}
		} else {
			status.setText(getResources().getString(R.string.wifi_notFound));
			status.setTextColor(getResources()
					.getColor(R.color.warning));
		}
	}

	private void setupWifi() {
		if (wifi != null) {
			sensorEnabled(true);
			dc.passWifiEnabled();
			// Syncs the toggle with the real Wi-Fi state before any broadcast arrives.
			wifiStateButton.setChecked(wifi.isWifiEnabled());
			// Each saved configuration is appended after a blank line. A null list means none
			// could be read.
			List<WifiConfiguration> configs = wifi.getConfiguredNetworks();
			StringBuilder configsText = new StringBuilder("");
			
			if (configs != null) {
				for (WifiConfiguration config : configs) {
					configsText.append("\n\n").append(config.toString());
				}
				wifiInfoText.setText(configsText.toString());
				wifiInfoText.setTextColor(getResources().getColor(R.color.ok));
			} else {
				wifiInfoText.setText("\n no configured tool_network");
				wifiInfoText.setTextColor(getResources().getColor(
						R.color.warning));
			}
			// Both of these calls write wifiInfoText again, so after this point the text on screen
			// comes from displayInfoWifi.
			setInStatusCurrentWifiState();
			displayInfoWifi();
		} else {
			status.setTextColor(getResources()
					.getColor(R.color.warning));
			status.setText(getResources().getString(
					R.string.wifi_notFound));
			sensorEnabled(false);
		}
	}
	
	@Override
	public void run() {
		// Runs on the worker thread. The chosen task's Result is handed over through the result
		// field, and sendEmptyMessage hands control back to the main thread.
		switch(threadType){
		case CLEAR_WIFI:
			result = clearConfiguredWiFiNetworks();
			break;
		case TEST_CONNECTION:
			result = NetUtils.testConnection();
			break;
		}
		handler.sendEmptyMessage(0);
	}

	/**
	 * Created during activity construction on the main thread, so it is bound to the main looper
	 * and handleMessage can update views.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// pd may already be null if abortCurrentTest dismissed it first.
				if(pd != null && pd.isShowing()){
					pd.dismiss();
					pd = null;
				}
				// A null result means neither task branch assigned one, so only a warning is
				// shown.
				if (result != null){
					if (result.isSuccess()) {
						Utils.setTextWithColor(getApplicationContext(), wifiInfoText, R.color.ok, result.getMessage());
					} else {
						Utils.setTextWithColor(getApplicationContext(), wifiInfoText, R.color.error, result.getMessage());
					}
					Utils.setTextWithColor(getApplicationContext(), status, R.color.info, "Test finished.");
				} else {
					Log.w(TAG, "Unexpected state.Program doesn't have result after perform connection ");
					Utils.setTextWithColor(getApplicationContext(), status, R.color.error, "Woops.No result due error \"Unexpected state\". Try again.");
				}
			} catch (IllegalArgumentException e) {
				Utils.setTextWithColor(getApplicationContext(), wifiInfoText, R.color.error, "Woops. Something went wrong.Try again.\nError message:"+ e.getMessage());
			} catch (Exception e) {
				Utils.setTextWithColor(getApplicationContext(), wifiInfoText,
						R.color.error,
						"Woops. Something went terrible wrong.Try again.\nError message:"
								+ e.getMessage());
			}
			updateUI();
			// Clearing netCheckThread here is what lets testConnection or runTask start the next
			// run; without it every later request reports a test already in progress. The thread
			// has finished, so the status keeps "Test finished." rather than the aborted text.
			netCheckThread = null;
		}
	};	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Clearing first keeps the superclass items from being mixed with this menu.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		if (wifi != null) {
			inflater.inflate(R.menu.wifimenu, menu);
		} else {
			inflater.inflate(R.menu.fail_menu, menu);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is shown, so the error flag decides which menu appears,
		// overriding the choice made in onCreateOptionsMenu.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		if (error) {
			inflater.inflate(R.menu.fail_menu, menu);
		} else {
			inflater.inflate(R.menu.wifimenu, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.wifi_status_item:
			handled = true;
			displayInfoWifi();			
			break;			
		case R.id.wifi_bestSignal_item:
			handled = true;
			ToastUtils.shortMsg(getApplicationContext(), displayBestSignal());
			break;
		case R.id.passItem:
			handled = true;
			addToSummary(SummaryType.SUCCESS, getResources().getString(R.string.wifi_pass), addExtras());
			break;
		case R.id.failItem:
			handled = true;
			addReasonToFail(getResources().getString(
					R.string.wifi_fails), addExtras());
			break;
		case R.id.noFound:
			handled = true;
			addToSummary(SummaryType.NOT_SUPPORTED, getResources().getString(
					R.string.wifi_notFound), "");
			break;
		case R.id.help_item:
			handled = true;
			Intent helpIntent = new Intent(this, Help.class);
			helpIntent.putExtra("TOPIC", HelpType.WIFI_DIAGNOSE);
			startActivity(helpIntent);
			break;
		case R.id.wifi_test_status_item:
			handled = true;
			// Replaces the shared result field with the DataContainer's verdict, which the handler
			// would also read.
			result = dc.isWifiTestPassed();
			wifiInfoText.setText(String.format("Status:\n%s", result.getMessage()));
			if(result.isSuccess()){
				wifiInfoText.setTextColor(getResources().getColor(R.color.ok));
			} else {
				wifiInfoText.setTextColor(getResources().getColor(R.color.error));
			}			
			break;			
		case R.id.wifi_testConnection_item: 
			handled = true;
			// threadType must be set before testConnection starts the worker, because run() reads
			// it.
			threadType = ThreadType.TEST_CONNECTION;
			testConnection();
			break;
		case R.id.wifiSettingsItem:
			handled = true;
			// If no activity handles the Wi-Fi settings intent, the user gets a toast instead of a
			// crash.
			try {
					startActivity(new Intent(
						android.provider.Settings.ACTION_WIFI_SETTINGS));
			} catch (ActivityNotFoundException e) {
				Log.w(TAG, "Activity Not Found:" + e.getMessage());
				ToastUtils.notFound(getApplicationContext(), "Wi-Fi");
			}
			break;
		default:
			//do nothing and return false			
		}
		return handled;
	}

	/**
	 * Appends the current test verdict to summary entries, for example "\n----\nWifi Test\n"
	 * followed by the message and a newline.
	 */
	private String addExtras(){
		return "\n----\nWifi Test\n" + dc.isWifiTestPassed().getMessage()
				+ "\n";
	}
	
	/**
	 * The status text is set before cleanup, so it shows even if dismissing the dialog throws.
	 */
	private void abortCurrentTest() {
		Log.i(TAG, getString(R.string.aborting_test));
		status.setText(String.format("%s %s", getString(R.string.aborting_test), getString(R.string.cancelling_dialog)));
		try {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
		} catch (Exception e) {
			String msg = "Woops! Exception happen.("+ DomUtils.getNullSafeString(e.getMessage()) + "),while performing "+ getString(R.string.cancelling_net_check_thread);
			Log.w(TAG, msg);
			Utils.setTextWithColor(getApplicationContext(), status, R.color.info, msg);
		}
		killNetCheckThread();
	}

	private void killNetCheckThread() {
		Log.i(TAG, getString(R.string.cancelling_net_check_thread));
		try {
			if (netCheckThread != null) {
				// Clearing the field right away lets a later request start a new worker without
				// waiting for this one to finish.
				netCheckThread.interrupt();
				netCheckThread = null;
				Utils.setTextWithColor(getApplicationContext(), status, R.color.info, getString(R.string.error_test_aborted));
			}
		} catch (Exception e) {
			String msg = "Woops! Exception happen.("+ DomUtils.getNullSafeString(e.getMessage()) + "),while performing "+ getString(R.string.cancelling_net_check_thread);
			Log.w(TAG, msg);
			Utils.setTextWithColor(getApplicationContext(), status, R.color.info, msg);
		}
	}	
	
	@Override
	public void addReasonToFail(String message, String extra) {
		Utils.addReasonToFail(this, this,
				NFCTest.class, message, extra);
	}

	@Override
	public void addToSummary(SummaryType summaryType,
			String message, String extra) {
		Utils.addToSummary(this,this,
				NFCTest.class, summaryType, message, extra);
	}

	@Override
	public void updateUI() {
		// Precedence is error first, then passed, then warning. A recorded error stays red even if
		// the test is also marked as passed.
		if (dc.isWifiErrorDetected()) {
			wifi_testProgress_value.setTextColor(getResources().getColor(R.color.error));						
		} else if (dc.isWifiTestPassed().isSuccess()) {
			wifi_testProgress_value.setTextColor(getResources().getColor(R.color.ok));			
		} else {
			wifi_testProgress_value.setTextColor(getResources().getColor(R.color.warning));
		}
		wifi_testProgress_value.setText(dc.getWifiProgress());
	}
	
	@Override
	public void setEnabled(boolean enabled) {
	}
	
	/**
	 * Runs on the worker thread for CLEAR_WIFI. It removes the current network and saves, then
	 * removes every remaining configured network. Failures inside the loop are only noted in the
	 * message. Example: current id 3, remaining ids 1 and 5, and removing 5 fails. The result is
	 * success, with lines for 3 and 1 removed and 5 not removed. With Wi-Fi off, it returns
	 * success with an empty message.
	 */
	private Result clearConfiguredWiFiNetworks(){
		wifiInfoText.setText(R.string.wifi_cleaning_configs);
		wifiInfoText.setTextColor(getResources().getColor(R.color.info));
		

		StringBuilder msg = new StringBuilder("");
		if (wifi.isWifiEnabled()) {

			WifiInfo curWifi = wifi.getConnectionInfo();
			if (curWifi == null) {
				return new Result(false,  getString(R.string.wifi_connection_not_active));
			}
			
			int curNetworkId = curWifi.getNetworkId();
			// When not connected, getNetworkId returns -1, so this removal fails and the method
			// returns failure before anything is removed.
			if (wifi.removeNetwork(curNetworkId)) {
				msg.append("tool_network ").append(curNetworkId).append(" removed from configured networks.");
			} else {
				return new Result(false, "Unable to remove the specified tool_network from the list of configured networks.");
			}

			if (!wifi.saveConfiguration()) {
				return new Result(false, "Saving configuration during remove connection failed.");
			}
			List<WifiConfiguration> netConfList = wifi.getConfiguredNetworks();
			if (netConfList != null) {
				Log.v(TAG, "remove configured tool_network ids");
				for (WifiConfiguration netConf : netConfList) {
					int id = netConf.networkId;
					if (wifi.removeNetwork(netConf.networkId)) {
						msg.append("tool_network ").append(id).append(" removed from configured networks.\n");						
					} else {
						msg.append("Network ").append(id).append(" WAS NOT removed from configured networks.\n");						
						Log.w(TAG, "Remove tool_network id:" + id + " from the list of configured networks FAILED!");
					}
				}
			}
		}
		return new Result(true, msg.toString());
	}
	
	/**
	 * A result replaces the current best only when compareSignalLevel reports the current best as
	 * weaker, so ties keep the earlier entry. For levels -70, -50, -50, the first -50 network is
	 * reported.
	 */
	private String displayBestSignal() {
		String s;
		ScanResult bestSignal = null;
		try {
			if (results != null && results.size() > 0) {
				for (ScanResult result : results) {
					if (bestSignal == null) {
						bestSignal = result;
					} else if (WifiManager.compareSignalLevel(bestSignal.level,
							result.level) < 0) {
						bestSignal = result;
					}
				}
				if (bestSignal != null) {
					s = bestSignal.SSID + " has strongest signal!";
				} else {
					s = "No any signal";
				}
			} else {
				// This covers both the case where no scan has finished yet and a scan that found
				// nothing.
				s = "No results available yet.Run scan first.";
			}
		} catch (Exception e) {
			s = "No results because: " + e.getMessage();
		}
		return s;
	}

	private void displayInfoWifi() {
		Log.d(TAG, "displaying WiFi");
		if (wifi != null) {
			// Shown when the connection info gives no supplicant state.
			String supplicantState = "Non available";
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null) {
				SupplicantState supState = info.getSupplicantState();
				if (supState != null) {
					supplicantState = supState.toString();
				}

				// The address appears twice: once as the raw integer from getIpAddress and once
				// formatted as text by NetUtils.
				wifiInfoText
						.setText(String
								.format("WiFi Status: \nBSSID: %s \nHidden SSID? %s\nIPAddress: %d\nMAC: %s\nIP: %s\nSpeed: %d Mbps.\nSignal (RSSI) %d\nSupplicantState: %s\nNetwork Id: %d",
										info.getBSSID(),
										String.valueOf(info.getHiddenSSID()),
										info.getIpAddress(),
										info.getMacAddress(),
										NetUtils
												.getWifiIpAddress(this),
										info.getLinkSpeed(),
										info.getRssi(),
										supplicantState, info
												.getNetworkId()));
				wifiInfoText.setTextColor(getResources().getColor(R.color.info));
			} else {
				wifiInfoText.setText(R.string.wifi_no_description_due_setup_in_progress);
			}
			// Refreshes the progress line, because this method is also reached from the status
			// menu item.
			updateUI();
		}
	}
	

}
