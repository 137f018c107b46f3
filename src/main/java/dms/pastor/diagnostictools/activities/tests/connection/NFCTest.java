/*
 * Tests NFC across the activity lifecycle. onCreate gets the adapter and registers this activity
 * for message push and push completion. onResume registers the state receiver, enables foreground
 * dispatch for text/plain NDEF messages and reads the current state. onPause undoes both. Every
 * state goes through setInStatusCurrentNFCState, which updates the status text, the toggle and
 * DataContainer. A completed push and a received message each record their own step. updateUI
 * colours the progress: error first, then passed, else warning. Menu results go through the
 * TestActivity overrides to Utils, with SensorTestIntro as the next screen.
 */
package dms.pastor.diagnostictools.activities.tests.connection;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.nio.charset.StandardCharsets;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.activities.intro.SensorTestIntro;
import dms.pastor.diagnostictools.activities.tests.TestActivity;
import dms.pastor.diagnostictools.cdo.DataContainer;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.enums.SummaryType;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;
import dms.pastor.diagnostictools.cdo.utils.UI;
import dms.pastor.diagnostictools.cdo.utils.Utils;

/**
 * Tests the device's NFC. An app cannot switch NFC itself, so the on/off button opens the NFC
 * settings, and each state the adapter reports moves the progress. A text message is offered to a
 * peer, and one that a peer or tag brings is read.
 */
public class NFCTest extends TestActivity implements NfcAdapter.CreateNdefMessageCallback,
		NfcAdapter.OnNdefPushCompleteCallback {

	private static final String TAG = "NFC TEST";
	/**
	 * Null when the device has no NFC. Each use is guarded by a null check, and without an adapter
	 * onResume calls setEnabled(false) instead.
	 */
	private NfcAdapter nfcAdapter;
	private TextView status;
	private ToggleButton nfcOnOffButton;
	private TextView nfc_testProgress_value;
	private TextView nfcMessageValue;
	private DataContainer dc;

	/**
	 * Registered only while the activity is resumed.
	 */
	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (NfcAdapter.ACTION_ADAPTER_STATE_CHANGED.equals(intent.getAction())) {
				// If the extra is missing, it is read as STATE_OFF.
				setInStatusCurrentNFCState(intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE,
						NfcAdapter.STATE_OFF));
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_nfc);

		// Fixed to portrait, so turning the device does not recreate the activity.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		dc = DataContainer.getDataContainer(this);

		status = (TextView) findViewById(R.id.currentStatusTextView);
		nfcOnOffButton = (ToggleButton) findViewById(R.id.nfc_on_off_button);
		nfcOnOffButton.setOnClickListener(this);
		nfc_testProgress_value = (TextView) findViewById(R.id.wifi_testProgress_value);
		nfcMessageValue = (TextView) findViewById(R.id.nfc_send_message_value);

		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if (nfcAdapter != null) {
			// This activity both supplies the message to push and receives the completion call.
			nfcAdapter.setNdefPushMessageCallback(this, this);
			nfcAdapter.setOnNdefPushCompleteCallback(this, this);
		}
		ToastUtils.warnIfAirplaneModeOn(this, this, TAG);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The state is read again on every return, e.g. from the NFC settings.
		if (nfcAdapter != null) {
			registerReceiver(broadcastReceiver, new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED));
			// The PendingIntent reopens this activity with SINGLE_TOP, so the running instance
			// gets the message through onNewIntent instead of a new instance starting.
			// FLAG_MUTABLE lets the system add the tag extras. Only text/plain NDEF data matches
			// the filter.
			nfcAdapter.enableForegroundDispatch(this, PendingIntent.getActivity(this, 0, new Intent(this, getClass())
					.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE),
					new IntentFilter[] { IntentFilter.create(NfcAdapter.ACTION_NDEF_DISCOVERED, "text/plain") }, null);
			// isEnabled can only report on or off. The turning states arrive only by broadcast.
			setInStatusCurrentNFCState(nfcAdapter.isEnabled() ? NfcAdapter.STATE_ON : NfcAdapter.STATE_OFF);
		} else {
			setEnabled(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (nfcAdapter != null) {
			// Undone under the same null check as in onResume, so every registration is matched.
			unregisterReceiver(broadcastReceiver);
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	/**
	 * The short text message offered to a peer while NFC is on.
	 */
	@Override
	public NdefMessage createNdefMessage(NfcEvent event) {
		// A null language code lets createTextRecord use the default locale's language. The text
		// is the test title string.
		return new NdefMessage(NdefRecord.createTextRecord(null, getString(R.string.nfc_test_title)));
	}

	@Override
	public void onNdefPushComplete(NfcEvent event) {
		// The adapter calls back on a binder thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs on the UI thread, so DataContainer and the views are touched from the same
				// thread as every other step.
				dc.passNFCMessageSent();
				nfcMessageValue.setText("Sent: " + getString(R.string.nfc_test_title));
				updateUI();
			}
		});
	}

	/**
	 * A text message from a peer or tag, delivered by the foreground dispatch.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
			// Only the first record of the first message is read; any others are ignored.
			NdefRecord record = ((NdefMessage) intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)[0])
					.getRecords()[0];
			dc.passNFCMessageReceived();
			nfcMessageValue.setText("Received: " + readText(record));
			updateUI();
		}
	}

	/**
	 * A text/plain MIME record is the text itself; a text record starts with a status byte (bit 7:
	 * UTF-16, bits 0-5: length of the language code that follows).
	 */
	private static String readText(NdefRecord record) {
		byte[] payload = record.getPayload();
		if (record.getTnf() == NdefRecord.TNF_MIME_MEDIA) {
			return new String(payload, StandardCharsets.UTF_8);
		}
		// The status byte gives the offset. For example, 0x02 means a two-letter language code, so
		// start is 1 + 2 = 3, and bit 7 clear selects UTF-8. The payload 02 'e' 'n' 'H' 'i' thus
		// reads "Hi".
		int start = 1 + (payload[0] & 0x3F);
		return new String(payload, start, payload.length - start,
				(payload[0] & 0x80) == 0 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.nfc_on_off_button) {
			// The button only shows the state; the user switches NFC in the settings.
			nfcOnOffButton.setChecked(!nfcOnOffButton.isChecked());
			openNFCSettings();
		}
	}

	private void openNFCSettings() {
		try {
			// Request code 0. The new state is picked up by onResume when the user comes back.
			startActivityForResult(new Intent(Settings.ACTION_NFC_SETTINGS), 0);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "Activity Not Found:" + e.getMessage());
			// Used when no activity handles the NFC settings action on this device.
			ToastUtils.notFound(getApplicationContext(), "NFC settings");
		}
	}

	/**
	 * Seeing NFC on or off records that step in dc; an unexpected state is an error.
	 */
	private void setInStatusCurrentNFCState(int state) {
		switch (state) {
		case NfcAdapter.STATE_ON:
			Utils.setTextWithColor(this, status, R.color.on, getString(R.string.on));
			nfcOnOffButton.setChecked(true);
			dc.passNFCOn();
			break;
		case NfcAdapter.STATE_OFF:
			Utils.setTextWithColor(this, status, R.color.off, getString(R.string.off));
			nfcOnOffButton.setChecked(false);
			dc.passNFCOff();
			break;
		case NfcAdapter.STATE_TURNING_ON:
			Utils.setTextWithColor(this, status, R.color.oning, getString(R.string.turning_on));
			break;
		case NfcAdapter.STATE_TURNING_OFF:
			Utils.setTextWithColor(this, status, R.color.offing, getString(R.string.turning_off));
			break;
		default:
			Utils.setTextWithColor(this, status, R.color.error, getString(R.string.unknown) + "(" + state + ")");
			// Any other value is shown with its number and recorded in DataContainer as an NFC
			// error.
			dc.nfcErrorDetected("Unknown NFC state: " + state + "\n");
		}
		updateUI();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Cleared first so the inflated set replaces any earlier items.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		if (nfcAdapter != null) {
			inflater.inflate(R.menu.nfc_menu, menu);
		} else {
			inflater.inflate(R.menu.fail_menu, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.nfcSettingsItem:
			openNFCSettings();
			break;
		case R.id.passItem:
			// Goes through the override below, which records the result and names SensorTestIntro
			// as the next screen.
			addToSummary(SummaryType.SUCCESS, getString(R.string.nfc_pass), addExtras());
			break;
		case R.id.failItem:
			addReasonToFail(getString(R.string.nfc_fail), addExtras());
			break;
		case R.id.noFound:
			// Not found sends no extras, because nothing was tested.
			addToSummary(SummaryType.NOT_SUPPORTED, getString(R.string.nfc_not_found), "");
			break;
		case R.id.help_item:
			Intent helpIntent = new Intent(this, Help.class);
			helpIntent.putExtra("TOPIC", HelpType.NFC_DIAGNOSE);
			startActivity(helpIntent);
			break;
		default:
			handled = false;
		}
		return handled;
	}

	private String addExtras() {
		// The extras hold the NFC progress message followed by the error text DataContainer
		// returns from useErrorAndClear.
		return "\n----\nNFC Test\n" + dc.isNFCTestPassed().getMessage() + "\n" + dc.useErrorAndClear();
	}

	@Override
	public void addReasonToFail(String message, String extra) {
		// Replaces TestActivity's logging-only version, so the result is actually recorded.
		Utils.addReasonToFail(this, this, SensorTestIntro.class, message, extra);
	}

	@Override
	public void addToSummary(SummaryType summaryType, String message, String extra) {
		Utils.addToSummary(this, this, SensorTestIntro.class, summaryType, message, extra);
	}

	@Override
	public void updateUI() {
		// An error outranks a pass, so a test that passed after an unknown state still shows the
		// error colour.
		if (dc.isNFCErrorDetected()) {
			nfc_testProgress_value.setTextColor(getResources().getColor(R.color.error));
		} else if (dc.isNFCTestPassed().isSuccess()) {
			nfc_testProgress_value.setTextColor(getResources().getColor(R.color.ok));
		} else {
			nfc_testProgress_value.setTextColor(getResources().getColor(R.color.warning));
		}
		nfc_testProgress_value.setText(dc.isNFCTestPassed().getMessage());
	}

	/**
	 * Without an adapter nothing can be tested: the screen says so and the menu offers not found.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Only false changes anything; setEnabled(true) leaves the screen as it is.
		if (!enabled) {
			Utils.setTextWithColor(this, status, R.color.error, getString(R.string.nfc_not_found));
			nfcOnOffButton.setEnabled(false);
			UI.setNA(this, nfc_testProgress_value);
		}
	}
}
