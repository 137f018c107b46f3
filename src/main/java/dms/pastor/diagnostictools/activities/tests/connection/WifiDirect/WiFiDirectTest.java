/*
 * Shows whether Wi-Fi Direct is on, this device's name and status, and the peers found by a
 * discovery. One receiver is registered only between onResume and onPause and handles three
 * broadcasts. A state broadcast sets the on/off label and clears the peers when P2P is off. A
 * peers broadcast rebuilds the list from scratch, and a this-device broadcast updates the name and
 * status rows. The discover menu item only starts a scan; the peers it finds come back later
 * through the peers broadcast.
 */
package dms.pastor.diagnostictools.activities.tests.connection.WifiDirect;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

/**
 * Shows whether Wi-Fi Direct is enabled, this device and the peers that a discovery finds.
 */
public class WiFiDirectTest extends Activity {

	private static final String TAG = "WIFI DIRECT TEST";
	private WifiP2pManager manager;
	private WifiP2pManager.Channel channel;
	/**
	 * Starts false and is changed only by setIsWifiP2pEnabled; while it is false, the discover
	 * item refuses to scan.
	 */
	private boolean isWifiP2pEnabled = false;
	private TextView statusText;
	private TextView myName;
	private TextView myStatus;
	/**
	 * Backs the peers ListView with one two-line row per device, and is emptied whenever P2P turns
	 * off.
	 */
	private ArrayAdapter<String> peersList;
	/**
	 * Filled once in onCreate with the three P2P actions, then reused by every registration in
	 * onResume.
	 */
	private final IntentFilter intentFilter = new IntentFilter();

	/**
	 * One receiver serves the P2P state, peers and this-device actions.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
				// If the extra is missing, -1 is read, which never equals ENABLED, so the label
				// shows off.
				setIsWifiP2pEnabled(intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1)
						== WifiP2pManager.WIFI_P2P_STATE_ENABLED);
			} else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
				WifiP2pDeviceList peers = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
				// The whole list is rebuilt on each broadcast, so peers that have gone drop out; a
				// null device list leaves it empty.
				peersList.clear();
				if (peers != null) {
					for (WifiP2pDevice device : peers.getDeviceList()) {
						// A device with status AVAILABLE shows its name on the first line and its
						// address followed by Available on the second.
						peersList.add(device.deviceName + "\n" + device.deviceAddress + " "
								+ getDeviceStatus(device.status));
					}
				}
			} else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
				WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
				// A broadcast without a device keeps the previous name and status.
				if (device != null) {
					myName.setText(device.deviceName);
					myStatus.setText(getDeviceStatus(device.status));
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_direct_main);

		statusText = (TextView) findViewById(R.id.status_text);
		myName = (TextView) findViewById(R.id.my_name);
		myStatus = (TextView) findViewById(R.id.my_status);
		ListView peersView = (ListView) findViewById(R.id.frag_list);
		peersView.setEmptyView(findViewById(android.R.id.empty));
		peersList = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		peersView.setAdapter(peersList);

		intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

		manager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
		if (manager != null) {
			// The manager is null where the system has no Wi-Fi P2P service; channel then stays
			// null, and discovery is blocked by the manager check.
			channel = manager.initialize(this, getMainLooper(), null);
		}
		// Shows off until the first state broadcast; this needs peersList created above, because
		// the off branch clears it.
		setIsWifiP2pEnabled(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Broadcasts are only received while the activity is in the foreground; each registration
		// here is paired with the unregister in onPause.
		registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	private void setIsWifiP2pEnabled(boolean enabled) {
		isWifiP2pEnabled = enabled;
		if (enabled) {
			Utils.setTextWithColor(this, statusText, R.color.on, getString(R.string.on));
		} else {
			Utils.setTextWithColor(this, statusText, R.color.off, getString(R.string.off));
			// With P2P off no peer can be reached, so stale rows are removed.
			peersList.clear();
		}
	}

	/**
	 * Maps the WifiP2pDevice status constants to labels; any other value gives Unknown.
	 */
	private static String getDeviceStatus(int deviceStatus) {
		switch (deviceStatus) {
		case WifiP2pDevice.AVAILABLE:
			return "Available";
		case WifiP2pDevice.INVITED:
			return "Invited";
		case WifiP2pDevice.CONNECTED:
			return "Connected";
		case WifiP2pDevice.FAILED:
			return "Failed";
		case WifiP2pDevice.UNAVAILABLE:
			return "Unavailable";
		default:
			return "Unknown";
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.wifidirect_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.atn_direct_enable:
			// Wi-Fi Direct is switched with Wi-Fi, in the wireless settings.
			try {
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			} catch (ActivityNotFoundException e) {
				Log.w(TAG, "Activity Not Found:" + e.getMessage());
				ToastUtils.notFound(getApplicationContext(), "Wireless settings");
			}
			return true;
		case R.id.atn_direct_discover:
			// Blocks the scan when P2P is off or there is no manager; a toast explains it instead.
			if (!isWifiP2pEnabled || manager == null) {
				ToastUtils.shortMsg(this, getString(R.string.p2p_off_warning));
				return true;
			}
			// onSuccess only means the request was accepted; found peers arrive through
			// WIFI_P2P_PEERS_CHANGED_ACTION.
			manager.discoverPeers(channel, new WifiP2pManager.ActionListener() {
				@Override
				public void onSuccess() {
					ToastUtils.shortMsg(WiFiDirectTest.this, "Discovery initiated");
				}

				@Override
				public void onFailure(int reasonCode) {
					// The raw reason code is shown without mapping.
					ToastUtils.shortMsg(WiFiDirectTest.this, "Discovery failed: " + reasonCode);
				}
			});
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
