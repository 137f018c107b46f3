/*
 * Shows the phone's USB debugging setting and, on a tap of the text view, lists every USB device
 * the UsbManager reports while requesting permission for each. Two receivers follow the lifecycle.
 * broadcastReceiver is registered in each onResume and removed in onPause, and updates the status
 * line on attach and detach events. mUsbReceiver is registered on taps and logs refused
 * permissions. The debug-mode text is read again on every resume, so a setting changed elsewhere
 * shows after returning.
 */
package dms.pastor.diagnostictools.activities.tests.hardware;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import dms.pastor.diagnostictools.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class USBTest extends Activity implements View.OnClickListener {

	/**
	 * Action of the PendingIntent handed to requestPermission; mUsbReceiver listens for it.
	 */
	private static final String ACTION_USB_PERMISSION = "dms.pastor.diagnostictools.activities.tests.hardware.ACTION_USB_PERMISSION";

	private UsbManager manager;
	private UsbDevice device;
	private UsbAccessory accessory;
	private TextView usbTextView;
	private TextView status;
	private TextView debugMode;
	private IntentFilter filter;
	private PendingIntent mPermissionIntent;
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				// Inside the anonymous class this is the receiver object, not the activity, so the
				// lock is on the receiver.
				synchronized (this) {
					final UsbDevice device = (UsbDevice) intent
					        .getParcelableExtra(UsbManager.EXTRA_DEVICE);

					// A missing extra defaults to false, so an absent flag is logged as denied.
					if (!intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						Log.d("ERROR", "permission denied for device " + device);
					}
				}
			}
		}
	};

	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			// Actions are compared ignoring case; each branch sets the status text, and only
			// accessory attach also stores the accessory parcel.
			if (action.equalsIgnoreCase(UsbManager.ACTION_USB_ACCESSORY_ATTACHED)) {
				status.setText(R.string.usb_accessory_attached);
				accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
			} else if (action.equalsIgnoreCase(UsbManager.ACTION_USB_ACCESSORY_DETACHED)) {
				status.setText(R.string.usb_accessory_detached);
			} else if (action.equalsIgnoreCase(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
				status.setText(R.string.usb_device_attached);
			} else if (action.equalsIgnoreCase(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
				status.setText(R.string.usb_device_detached);
			}

			// Every received action is shown as a toast, including ACTION_USB_PERMISSION, which is
			// also in this receiver's filters.
			Toast.makeText(getApplicationContext(), intent.getAction(), Toast.LENGTH_SHORT)
			        .show();
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.test_usb);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		manager = (UsbManager) getSystemService(Context.USB_SERVICE);
		status = (TextView) findViewById(R.id.usbStatusText);
		debugMode = (TextView) findViewById(R.id.usbDebugModeText);
		usbTextView = (TextView) findViewById(R.id.usbTest);
		// Taps on the device list text run checkInfo through onClick.
		usbTextView.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (broadcastReceiver != null) {
			// Paired with unregisterReceiver in onPause, so the receiver is active only while the
			// activity is resumed.
			registerAllReceivers();
		}
		checkDebugMode();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
	}

	@Override
	public void onDestroy() {
		// mPermissionIntent is set on the first tap, when mUsbReceiver is registered; one call
		// removes every registration of it.
		if (mPermissionIntent != null) {
			unregisterReceiver(mUsbReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Registers the same receiver with five single-action filters; one unregisterReceiver call
	 * removes them all, and the filter field ends holding the last one.
	 */
	private void registerAllReceivers() {

		filter = new IntentFilter(ACTION_USB_PERMISSION);
		this.registerReceiver(broadcastReceiver, filter);

		filter = new IntentFilter(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
		this.registerReceiver(broadcastReceiver, filter);

		filter = new IntentFilter(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
		this.registerReceiver(broadcastReceiver, filter);

		filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		this.registerReceiver(broadcastReceiver, filter);

		filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
		this.registerReceiver(broadcastReceiver, filter);

	}

	public void renderDataForAllDevices() {
		final HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
		final Collection<UsbDevice> values = deviceList.values();

		for (final UsbDevice device : values) {
			final int deviceId = device.getDeviceId();

			final int content = device.describeContents();

			final int deviceClass = device.getDeviceClass();

			final String deviceName = device.getDeviceName();

			final int deviceProtocol = device.getDeviceProtocol();

			final int deviceSubclass = device.getDeviceSubclass();

			final int productId = device.getProductId();

			final int vendorId = device.getVendorId();
		}
	}

	@SuppressWarnings("deprecation")
	private void checkDebugMode() {
		int enabled;
		// From API 17 the ADB flag is read by its Settings.Global name, older releases use the
		// Settings.Secure name; a missing setting defaults to 0 and shows as off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			enabled = Settings.Secure.getInt(getContentResolver(),
			        Settings.Global.ADB_ENABLED, 0);
		} else {
			enabled = Settings.Secure.getInt(getContentResolver(),
			        Settings.Secure.ADB_ENABLED, 0);
		}

		if (enabled == 1) {
			debugMode.setText(getString(R.string.on));
		} else if (enabled == 0) {
			debugMode.setText(getString(R.string.off));
		} else {
			// Any value other than 0 or 1 shows as unknown.
			debugMode.setText(getString(R.string.unknown));
		}
	}

	private void checkInfo() {

		// Each tap registers mUsbReceiver again; onDestroy unregisters it.
		manager = (UsbManager) getSystemService(Context.USB_SERVICE);

		// The PendingIntent broadcasts ACTION_USB_PERMISSION back when the user answers a
		// permission request.
		mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(
		        ACTION_USB_PERMISSION), 0);
		final IntentFilter filter = new IntentFilter(
		        ACTION_USB_PERMISSION);
		registerReceiver(mUsbReceiver, filter);

		final HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
		final Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		String devicesInfo = "";
		while (deviceIterator.hasNext()) {
			// The device field ends holding the last listed device.
			device = deviceIterator.next();
			// One permission request per listed device, each answered through mPermissionIntent.
			manager.requestPermission(device, mPermissionIntent);
			// Each device adds a block opening with a newline: ID, name, class and subclass on one
			// line, then vendor and product IDs.
			devicesInfo += "\n" + "DeviceID: " + device.getDeviceId() + "\n" + "DeviceName: " +
			        device.getDeviceName() + "\n" + "DeviceClass: " +
			        device.getDeviceClass() + " - " + "DeviceSubClass: " +
			        device.getDeviceSubclass() + "\n" + "VendorID: " +
			        device.getVendorId() + "\n" + "ProductID: " + device.getProductId() +
			        "\n";
		}
		// With no devices the text is set to empty, clearing earlier output.
		usbTextView.setText(devicesInfo);
	}

	@Override
	public void onClick(final View v) {
		// Every tap rebuilds the list and repeats the permission requests.
		checkInfo();
	}
}
