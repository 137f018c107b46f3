/*
 * Shows live battery data in a landscape table. While the screen is resumed, a single broadcast
 * receiver listens for battery-changed, battery low and okay, and power connected and
 * disconnected. Battery-changed extras fill in the level, voltage, temperature, technology, plug
 * state, presence, status and health. Low and okay overwrite the state view, and power events
 * rewrite the status line. Every broadcast, whatever its action, ends by re-reading the API 21
 * battery properties. Health values that signal a problem write advice into moreInfoText, and the
 * menu opens the system usage summary with battery advice, or the diagnose help topic.
 */
package dms.pastor.diagnostictools.activities.infos;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.utils.DomUtils;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;
import dms.pastor.diagnostictools.cdo.utils.UI;
import dms.pastor.diagnostictools.cdo.utils.UnitConversionUtils;

public class BatteryInfo extends Activity {

	// UI
	private TextView batteryStatusText;
	/**
	 * Written both from the status extra and by the low and okay broadcasts, so whichever
	 * broadcast was processed last decides what it shows.
	 */
	private TextView batteryStateValue;
	private TextView batteryLevelValue;
	private TextView batteryTempCValue;
	private TextView batteryTempFValue;
	private TextView batteryVoltageValue;
	private TextView batteryHealthValue;
	private TextView batteryPluggedValue;
	private TextView batteryTechnologyValue;
	private TextView hasBatteryValue;
	private TextView batteryPropertyCapacity;
	private TextView batteryPropertyChargeCounter;
	private TextView batteryPropertyCurrentAverage;
	private TextView batteryPropertyCurrentNow;
	private TextView batteryPropertyEnergyCounter;
	private TextView scaleValue;
	/**
	 * Advice area written by setHealthState and by the low-battery branch; no code here clears it,
	 * so old advice stays until it is replaced.
	 */
	private EditText moreInfoText;

	/**
	 * Read only in onCreate, for the performBeta flag that reveals the scale row.
	 */
	private SharedPreferences appSettings;

	// UI End

	private static final String TAG = "BATTERY TOOL";

	/**
	 * Set listener for battery parameters change.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		// These fields belong to the receiver rather than being locals; each onReceive overwrites
		// them before reading them.
		String currentAction;
		String hasBattery;
		String batteryType;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Returns before any view is touched when the platform passes a null intent or
			// context.
			if (intent == null || context == null) {
				return;
			}
			currentAction = intent.getAction();
			if (currentAction == null) {
				return;
			}

			// Only battery-changed carries the extras read below; the other four actions skip this
			// block and fall through to the checks after it.
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				// The level is shown raw, not as a percentage, and has to be read against
				// EXTRA_SCALE. For example, 45 with a scale of 100 means 45%.
				batteryLevelValue.setText(String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)));

				// The int is cast to float only for display, so 4123 shows as "4123.0"; the value
				// is not converted to any other unit.
				batteryVoltageValue.setText(String.valueOf((float) intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)));

				// The extra is in tenths of a degree Celsius, so dividing by 10F turns 312 into
				// 31.2.
				batteryTempCValue.setText(String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10F));

				// Passes the same Celsius string to the conversion, so 31.2 becomes its Fahrenheit
				// value; the view id keeps its K, but the layout labels the row in Fahrenheit.
				batteryTempFValue.setText(UnitConversionUtils.convertC2F(String.valueOf(intent.getIntExtra(
						BatteryManager.EXTRA_TEMPERATURE, 0) / 10F)));

				batteryTechnologyValue.setText(intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));

				// Looks up the same property views again on every battery-changed broadcast;
				// onCreate already stored them.
				batteryPropertyCapacity = (TextView) findViewById(R.id.batteryPropertyCapacity);
				batteryPropertyChargeCounter = (TextView) findViewById(R.id.batteryPropertyChargeCounter);
				batteryPropertyCurrentAverage = (TextView) findViewById(R.id.batteryPropertyCurrentAverage);
				batteryPropertyCurrentNow = (TextView) findViewById(R.id.batteryPropertyCurrentNow);
				batteryPropertyEnergyCounter = (TextView) findViewById(R.id.batteryPropertyEnergyCounter);

				// An EXTRA_PLUGGED of 0 means running on battery; setPlugged chooses the mapping
				// that fits the API level.
				batteryPluggedValue.setText(setPlugged(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)));

				// the "present" extra is a boolean; keep null when it is missing
				hasBattery = intent.hasExtra(BatteryManager.EXTRA_PRESENT)
						? String.valueOf(intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false)) : null;

				// A missing presence extra passes null here; otherwise the view gets "true" or
				// "false".
				hasBatteryValue.setText(DomUtils.getUnknownWhenNullString(hasBattery));

				batteryType = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

				// Writes the same technology text a second time in this block.
				batteryTechnologyValue.setText(batteryType);

				// The default keeps a missing status extra on the "Unknown" branch of
				// getBatteryStatus.
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

				batteryStateValue.setText(getBatteryStatus(status));

				// A missing health extra falls back to the unknown constant, which setHealthState
				// shows as "Unknown" without touching moreInfoText.
				int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);

				batteryHealthValue.setText(setHealthState(health));

				// The maximum that the level value is measured against; its row is visible only
				// with the performBeta setting.
				scaleValue.setText(String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0)));
			}

			// These are independent ifs on one action string, so at most one of them matches per
			// broadcast.
			if (currentAction.equals(Intent.ACTION_BATTERY_OKAY)) {
				batteryStateValue.setTextColor(getResources().getColor(R.color.ok));
				batteryStateValue.setText(R.string.battery_ok);

			}
			if (currentAction.equals(Intent.ACTION_BATTERY_LOW)) {
				batteryStateValue.setTextColor(getResources().getColor(R.color.warning));
				batteryStateValue.setText(R.string.battery_empty);
				moreInfoText.setText(R.string.battery_connect_to_charger);
			}
			// if device plugged to AC or USB
			if (currentAction.equals(Intent.ACTION_POWER_CONNECTED)) {
				batteryStatusText.setTextColor(getResources().getColor(R.color.info));
				batteryStatusText.setText(R.string.battery_plugged_to_external_power);
			}
			if (currentAction.equals(Intent.ACTION_POWER_DISCONNECTED)) {
				batteryStatusText.setTextColor(getResources().getColor(R.color.info));
				batteryStatusText.setText(R.string.battery_unplugged_from_external_power);
			}
			// Runs after every broadcast, including low, okay and power events, so the property
			// rows refresh whenever anything arrives.
			setBatteryProperties();

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_battery);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		batteryStatusText = (TextView) findViewById(R.id.batteryStatusText);
		batteryStateValue = (TextView) findViewById(R.id.batteryStateValue);
		batteryLevelValue = (TextView) findViewById(R.id.batteryLevelValue);
		batteryTempCValue = (TextView) findViewById(R.id.batteryTempCValue);
		batteryTempFValue = (TextView) findViewById(R.id.batteryTempKValue);
		batteryVoltageValue = (TextView) findViewById(R.id.batteryVoltageValue);

		batteryHealthValue = (TextView) findViewById(R.id.batteryHealthValue);
		batteryPluggedValue = (TextView) findViewById(R.id.batteryPluggedValue);
		batteryTechnologyValue = (TextView) findViewById(R.id.batteryTechnologyValue);

		hasBatteryValue = (TextView) findViewById(R.id.hasBatteryValue);
		batteryPropertyCapacity = (TextView) findViewById(R.id.batteryPropertyCapacity);
		batteryPropertyChargeCounter = (TextView) findViewById(R.id.batteryPropertyChargeCounter);
		batteryPropertyCurrentAverage = (TextView) findViewById(R.id.batteryPropertyCurrentAverage);
		batteryPropertyCurrentNow = (TextView) findViewById(R.id.batteryPropertyCurrentNow);
		batteryPropertyEnergyCounter = (TextView) findViewById(R.id.batteryPropertyEnergyCounter);

		moreInfoText = (EditText) findViewById(R.id.moreInfoText);

		scaleValue = (TextView) findViewById(R.id.scaleValue);
		appSettings = PreferenceManager.getDefaultSharedPreferences(this);

		// hidden fields - only is set Beta
		if (appSettings.getBoolean("performBeta", false)) {
			// Only a true performBeta preference (default false) makes the scale row visible;
			// nothing here hides it again.
			TableRow row = (TableRow) findViewById(R.id.scale);
			row.setVisibility(View.VISIBLE);
		}

		batteryStatusText.setText(getResources().getString(R.string.ok));

		Log.d(TAG, " BatteryInfoTool started.");
	}

	@Override
	protected final void onPause() {
		// Pairs with onResume: the receiver is registered only between resume and pause, so views
		// are not updated while the screen is paused.
		super.onPause();
		if (mReceiver != null) {

			unregisterReceiver(mReceiver);
		}
	}

	@Override
	protected final void onResume() {
		super.onResume();
		if (mReceiver != null) {
			registerAllReceivers();
			// Battery-changed is a sticky broadcast, so registering delivers the current state at
			// once; this call fills the property rows as well.
			setBatteryProperties();
		}
	}

	/**
	 * Registers the same receiver five times, once per action. The single unregisterReceiver call
	 * in onPause removes all five registrations.
	 */
	private void registerAllReceivers() {
		IntentFilter batteryChanged = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(mReceiver, batteryChanged);

		IntentFilter batteryLow = new IntentFilter(Intent.ACTION_BATTERY_LOW);
		registerReceiver(mReceiver, batteryLow);

		IntentFilter batteryOkay = new IntentFilter(Intent.ACTION_BATTERY_OKAY);
		registerReceiver(mReceiver, batteryOkay);

		IntentFilter powerConnected = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
		registerReceiver(mReceiver, powerConnected);

		IntentFilter powerDisconnected = new IntentFilter(Intent.ACTION_POWER_DISCONNECTED);
		registerReceiver(mReceiver, powerDisconnected);

	}

	/**
	 * Get health status for battery.
	 *
	 * @param health health constant from {@link BatteryManager}.
	 * @return battery name for selected property.
	 */
	private String setHealthState(int health) {

		// Returns a label for the health code. Cold, dead, overheat, over-voltage and unspecified
		// failure also write advice into moreInfoText, while good and unknown leave it untouched.
		// Any value not listed here gives "Unknown".
		switch (health) {
		case BatteryManager.BATTERY_HEALTH_COLD:
			moreInfoText.setText(R.string.battery_cold);
			return "Freeezing";
		case BatteryManager.BATTERY_HEALTH_DEAD:
			moreInfoText.setText(R.string.battery_dead);
			return "Dead";
		case BatteryManager.BATTERY_HEALTH_GOOD:
			return "Awesome";
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			moreInfoText.setText(R.string.battery_health_overheat);
			return "Too Hot!";
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			moreInfoText.setText(R.string.battery_over_voltage);
			return "Over Voltage!";
		case BatteryManager.BATTERY_HEALTH_UNKNOWN:
			return "Unknown";
		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
			moreInfoText.setText(R.string.battery_unknown_failure);
			return "Unspecified Failure";
		default:
			return "Unknown";
		}
	}

	/**
	 * Turns a status code into a label; codes outside the four listed give
	 * "Unknown".
	 */
	private String getBatteryStatus(int status) {
		if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
			return "Charging";
		} else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
			return "Dis-charging";
		} else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
			return "Not charging";
		} else if (status == BatteryManager.BATTERY_STATUS_FULL) {
			return "Full";
		} else {
			return "Unknown";
		}
	}

	/**
	 * Battery properties are available from API 21.
	 */
	private void setBatteryProperties() {
		// On API 21 and above, every row gets its value from getProperty; below that, each row is
		// set through UI.setNA instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			batteryPropertyCapacity.setText(getProperty(batteryPropertyCapacity, BatteryManager.BATTERY_PROPERTY_CAPACITY));

			batteryPropertyChargeCounter.setText(getProperty(batteryPropertyChargeCounter, BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER));

			batteryPropertyCurrentAverage.setText(getProperty(batteryPropertyCurrentAverage,
					BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE));

			batteryPropertyCurrentNow.setText(getProperty(batteryPropertyCurrentNow,
					BatteryManager.BATTERY_PROPERTY_CURRENT_NOW));

			batteryPropertyEnergyCounter.setText(getProperty(batteryPropertyEnergyCounter,
					BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER));
		} else {
			UI.setNA(this, batteryPropertyCapacity);
			UI.setNA(this, batteryPropertyChargeCounter);
			UI.setNA(this, batteryPropertyCurrentAverage);
			UI.setNA(this, batteryPropertyCurrentNow);
			UI.setNA(this, batteryPropertyEnergyCounter);
		}
	}

	/**
	 * Reads a battery property; available from API 21.
	 *
	 * @param propertyId
	 * @return property as <b>String</b>.
	 */
	private String getProperty(TextView uiTextView, int propertyId) {
		String value;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Creates a BatteryManager directly for each property read; its getIntProperty
			// supplies the raw int.
			BatteryManager batteryManager = new BatteryManager();
			int propertyValue = batteryManager.getIntProperty(propertyId);
			// Integer.MIN_VALUE is returned if property is not supported by
			// this platform
			if (propertyValue == Integer.MIN_VALUE) {
				uiTextView.setTextColor(getResources().getColor(R.color.warning));
				value = "NOT SUPPORTED ON YOUR DEVICE";
			} else {
				// The colour marks the outcome: ok for a value, warning for an unsupported
				// property, muted below API 21.
				uiTextView.setTextColor(getResources().getColor(R.color.ok));

				// The raw int is shown with no unit or scaling.
				value = String.valueOf(propertyValue);
			}
		} else {
			uiTextView.setTextColor(getResources().getColor(R.color.muted));
			value = getString(R.string.no_available_in_this_os);
		}
		return value;
	}

	/**
	 * method for plugged mode.
	 *
	 * @param plugState
	 * @return string representation of plugged state.
	 */
	private String setPlugged(int plugState) {
		// From API 17 the wireless constant is matched by name; older builds compare against the
		// literal 4 and label it with a question mark.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return setPluggedForMinApi17(plugState);
		} else {
			return setPluggedForMinApi3(plugState);
		}
	}

	private String setPluggedForMinApi17(int plugState) {
		switch (plugState) {
		case 0:
			return "On battery";
		case BatteryManager.BATTERY_PLUGGED_AC:
			return "AC";
		case BatteryManager.BATTERY_PLUGGED_USB:
			return "USB";
		case BatteryManager.BATTERY_PLUGGED_WIRELESS:
			return "WIRELESS";
		default:
			// Any other value is shown with its number, so 3 becomes "Unknown (value:3)".
			return "Unknown (value:" + plugState + ")";
		}
	}

	private String setPluggedForMinApi3(int plugState) {
		switch (plugState) {
		case 0:
			return "On battery";
		case BatteryManager.BATTERY_PLUGGED_AC:
			return "AC";
		case BatteryManager.BATTERY_PLUGGED_USB:
			return "USB";
		case 4:
			return "Wireless?";
		default:
			return "Unknown (value:" + plugState + ")";
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.batterymenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.battery_usage_item:
			try {
				Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
				// The usage screen starts first and the help screen on top of it, so the advice
				// shows first. If no activity handles the usage action, the exception also skips
				// the help, and a not-found toast appears instead.
				startActivityForResult(intent, 0);

				// also show battery advice
				Intent hta = new Intent(BatteryInfo.this, Help.class);
				hta.putExtra("TOPIC", HelpType.BATTERY_ADVICE);
				startActivity(hta);
			} catch (ActivityNotFoundException e) {
				ToastUtils.notFound(getApplicationContext(), "BATTERY ");
			}

			return true;
		case R.id.help_item:
			// pass topic
			Intent ii = new Intent(BatteryInfo.this, Help.class);
			ii.putExtra("TOPIC", HelpType.BATTERY_DIAGNOSE);
			startActivity(ii);
			return true;

		default:
			// Unhandled ids return false without reaching the superclass handler.
			return false;
		}
	}

}
