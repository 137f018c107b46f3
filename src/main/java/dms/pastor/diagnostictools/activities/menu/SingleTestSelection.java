/*
 * Shows a menu of radio buttons, one per diagnostic test, and starts the matching test activity
 * when one is tapped. onCreate inflates the test_selection layout, looks up every button and the
 * beta group title, and registers this activity as the single click listener for all of them. It
 * then sets visibility from the boolean "performBeta" default preference and applies two fixed
 * overrides afterwards. onClick dispatches on the tapped view's id through one switch, building an
 * explicit Intent for the chosen test class. Only the Wi-Fi case touches shared state, resetting
 * it in DataContainer first, and only the USB case shows a Toast before launching. onResume flags
 * the tutorial through HelpUtils each time the menu comes to the foreground.
 */
package dms.pastor.diagnostictools.activities.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.tests.MemoryCardTest;
import dms.pastor.diagnostictools.activities.tests.camera.CameraTest;
import dms.pastor.diagnostictools.activities.tests.camera.FlashLightTest;
import dms.pastor.diagnostictools.activities.tests.connection.BluetoothTest;
import dms.pastor.diagnostictools.activities.tests.connection.NFCTest;
import dms.pastor.diagnostictools.activities.tests.connection.WifiDirect.WiFiDirectTest;
import dms.pastor.diagnostictools.activities.tests.connection.WifiTest;
import dms.pastor.diagnostictools.activities.tests.hardware.BrightnessTest;
import dms.pastor.diagnostictools.activities.tests.hardware.JackPlugTest;
import dms.pastor.diagnostictools.activities.tests.hardware.KeyboardTest;
import dms.pastor.diagnostictools.activities.tests.hardware.MultiTouchTest;
import dms.pastor.diagnostictools.activities.tests.hardware.TouchTest;
import dms.pastor.diagnostictools.activities.tests.hardware.USBTest;
import dms.pastor.diagnostictools.activities.tests.hardware.Vibration;
import dms.pastor.diagnostictools.activities.tests.location.GPSTest;
import dms.pastor.diagnostictools.activities.tests.media.AudioTest;
import dms.pastor.diagnostictools.activities.tests.media.VolumeTest;
import dms.pastor.diagnostictools.activities.tests.screen.BandingTest;
import dms.pastor.diagnostictools.activities.tests.screen.BlackLevelTest;
import dms.pastor.diagnostictools.activities.tests.screen.ContrastTest;
import dms.pastor.diagnostictools.activities.tests.screen.DeadPixelBlack;
import dms.pastor.diagnostictools.activities.tests.screen.DeadPixelBlue;
import dms.pastor.diagnostictools.activities.tests.screen.DeadPixelCyan;
import dms.pastor.diagnostictools.activities.tests.screen.DeadPixelGreen;
import dms.pastor.diagnostictools.activities.tests.screen.DeadPixelMagenta;
import dms.pastor.diagnostictools.activities.tests.screen.DeadPixelRed;
import dms.pastor.diagnostictools.activities.tests.screen.DeadPixelWhite;
import dms.pastor.diagnostictools.activities.tests.screen.DeadPixelYellow;
import dms.pastor.diagnostictools.activities.tests.sensors.AccelerometerSensorTest;
import dms.pastor.diagnostictools.activities.tests.sensors.CompassSensorTest;
import dms.pastor.diagnostictools.activities.tests.sensors.GravitySensorTest;
import dms.pastor.diagnostictools.activities.tests.sensors.GyroscopeTest;
import dms.pastor.diagnostictools.activities.tests.sensors.HumidityTest;
import dms.pastor.diagnostictools.activities.tests.sensors.LightSensorTest;
import dms.pastor.diagnostictools.activities.tests.sensors.LinearAccelerationTest;
import dms.pastor.diagnostictools.activities.tests.sensors.MagneticFieldTest;
import dms.pastor.diagnostictools.activities.tests.sensors.PressureTest;
import dms.pastor.diagnostictools.activities.tests.sensors.ProximitySensorTest;
import dms.pastor.diagnostictools.activities.tests.sensors.RotationVectorTest;
import dms.pastor.diagnostictools.activities.tests.sensors.TemperatureTest;
import dms.pastor.diagnostictools.cdo.DataContainer;
import dms.pastor.diagnostictools.cdo.utils.HelpUtils;

/**
 * 
 * This activity lists all single test possibilty in form of radiobutton grouped
 * by topics
 * 
 */
public class SingleTestSelection extends Activity implements
		View.OnClickListener {
	/**
	 * Screen, hardware, media, connection and storage buttons; each is assigned from the layout in
	 * onCreate and gets this activity as its click listener, so a tap reaches onClick, which reads
	 * only its id.
	 */
	private RadioButton deadPixelRedRadio;
	private RadioButton deadPixelBlueRadio;
	private RadioButton deadPixelGreenRadio;
	private RadioButton deadPixelCyanRadio;
	private RadioButton deadPixelMagentaRadio;
	private RadioButton deadPixelYellowRadio;
	private RadioButton deadPixelWhiteRadio;
	private RadioButton deadPixelBlackRadio;
	private RadioButton vibraRadio;
	private RadioButton touchRadio;
	private RadioButton multitouchRadio;
	private RadioButton audioTestRadio;
	private RadioButton volumeRadio;
	private RadioButton brightnessRadio;
	private RadioButton keyboardRadio;
	private RadioButton btRadio;
	private RadioButton wifiRadio;
	private RadioButton gpsRadio;
	private RadioButton usbRadio;
	private RadioButton wifidirectRadio;
	private RadioButton nfcRadio;
	private RadioButton cameraRadio;
	private RadioButton memoryCardRadio;
	private RadioButton flashlightRadio;
	private RadioButton bandingRadio;
	private RadioButton blackLevelRadio;
	private RadioButton contrastRadio;

	/**
	 * Sensor and jack buttons, wired the same way; orientationRadio is the one whose click starts
	 * CompassSensorTest rather than a class named after the field.
	 */
	private RadioButton accelerometerRadio;
	private RadioButton gravityRadio;
	private RadioButton gyroscopeRadio;
	private RadioButton humidityRadio;
	private RadioButton lightRadio;
	private RadioButton linearAccelerationRadio;
	private RadioButton magneticFieldRadio;
	private RadioButton orientationRadio;
	private RadioButton pressureRadio;
	private RadioButton proximityRadio;
	private RadioButton rotationVectorRadio;
	private RadioButton temperatureRadio;
	private RadioButton jackRadio;

	/**
	 * Heading above the beta options; its visibility is the one thing here that follows the
	 * preference alone, VISIBLE when "performBeta" is true and GONE otherwise.
	 */
	private TextView betaRadioGroupTitle;

	/**
	 * Default SharedPreferences for this context, read once in onCreate for "performBeta"; later
	 * changes to that key take effect only when the activity is created again.
	 */
	private SharedPreferences appSettings;

	/**
	 * Builds the menu: inflate, look up views, attach listeners, then set visibility, in that
	 * order, since each step needs the views the one before produced.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any findViewById call; without a content view every lookup below
		// returns null and the first setOnClickListener call throws NullPointerException.
		setContentView(R.layout.test_selection);

		// Opened before the lookups but used only by the visibility branch at the end of this
		// method.
		appSettings = PreferenceManager.getDefaultSharedPreferences(this);

		// Each cast assumes the id in test_selection is a RadioButton; an id missing from the
		// layout yields null, and the registration block below then fails with
		// NullPointerException.
		deadPixelRedRadio = (RadioButton) findViewById(R.id.dead_pixel_red_radio);
		deadPixelBlueRadio = (RadioButton) findViewById(R.id.deadPixelBlue_radio);
		deadPixelGreenRadio = (RadioButton) findViewById(R.id.dead_pixel_green_radio);
		deadPixelCyanRadio = (RadioButton) findViewById(R.id.deadPixelCyan_radio);
		deadPixelMagentaRadio = (RadioButton) findViewById(R.id.dead_pixel_magenta_radio);
		deadPixelYellowRadio = (RadioButton) findViewById(R.id.dead_pixel_yellow_radio);
		deadPixelWhiteRadio = (RadioButton) findViewById(R.id.dead_pixel_white_radio);
		deadPixelBlackRadio = (RadioButton) findViewById(R.id.dead_pixel_black_radio);
		vibraRadio = (RadioButton) findViewById(R.id.vibra_radio);
		touchRadio = (RadioButton) findViewById(R.id.touch_radio);

		multitouchRadio = (RadioButton) findViewById(R.id.multitouch_radio);
		audioTestRadio = (RadioButton) findViewById(R.id.audio_test_radio);
		volumeRadio = (RadioButton) findViewById(R.id.volume_radio);
		brightnessRadio = (RadioButton) findViewById(R.id.brightness_radio);
		keyboardRadio = (RadioButton) findViewById(R.id.keyboard_radio);
		btRadio = (RadioButton) findViewById(R.id.bt_radio);
		lightRadio = (RadioButton) findViewById(R.id.light_radio);
		proximityRadio = (RadioButton) findViewById(R.id.proximity_radio);
		accelerometerRadio = (RadioButton) findViewById(R.id.accelerometer_radio);
		orientationRadio = (RadioButton) findViewById(R.id.orientation_radio);
		cameraRadio = (RadioButton) findViewById(R.id.camera_radio);
		memoryCardRadio = (RadioButton) findViewById(R.id.memory_card_test_radio);
		// The only lookup that is not a RadioButton; it is never given a listener, only shown or
		// hidden.
		betaRadioGroupTitle = (TextView) findViewById(R.id.beta_radiogroup_title);
		flashlightRadio = (RadioButton) findViewById(R.id.flashlight_radio);
		humidityRadio = (RadioButton) findViewById(R.id.humidity_radio);
		pressureRadio = (RadioButton) findViewById(R.id.pressure_radio);
		temperatureRadio = (RadioButton) findViewById(R.id.temperature_radio);
		gyroscopeRadio = (RadioButton) findViewById(R.id.gyroscope_radio);
		gravityRadio = (RadioButton) findViewById(R.id.gravity_radio);
		linearAccelerationRadio = (RadioButton) findViewById(R.id.linear_acceleration_radio);
		rotationVectorRadio = (RadioButton) findViewById(R.id.rotation_vector_radio);
		magneticFieldRadio = (RadioButton) findViewById(R.id.magnetic_field_radio);
		bandingRadio = (RadioButton) findViewById(R.id.banding_radio);
		blackLevelRadio = (RadioButton) findViewById(R.id.black_level_radio);
		contrastRadio = (RadioButton) findViewById(R.id.contrast_radio);
		gpsRadio = (RadioButton) findViewById(R.id.gps_radio);
		wifiRadio = (RadioButton) findViewById(R.id.wifi_radio);
		usbRadio = (RadioButton) findViewById(R.id.usb_radio);
		wifidirectRadio = (RadioButton) findViewById(R.id.wifidirect_radio);
		nfcRadio = (RadioButton) findViewById(R.id.nfc_radio);
		jackRadio = (RadioButton) findViewById(R.id.jack_radio);

		// Registering the same listener on every button funnels all taps into one switch; a button
		// looked up but left out here would do nothing when tapped.
		deadPixelRedRadio.setOnClickListener(this);
		deadPixelBlueRadio.setOnClickListener(this);
		deadPixelGreenRadio.setOnClickListener(this);
		deadPixelCyanRadio.setOnClickListener(this);
		deadPixelMagentaRadio.setOnClickListener(this);
		deadPixelYellowRadio.setOnClickListener(this);
		deadPixelWhiteRadio.setOnClickListener(this);
		deadPixelBlackRadio.setOnClickListener(this);
		gyroscopeRadio.setOnClickListener(this);
		vibraRadio.setOnClickListener(this);
		touchRadio.setOnClickListener(this);
		multitouchRadio.setOnClickListener(this);
		audioTestRadio.setOnClickListener(this);
		volumeRadio.setOnClickListener(this);
		brightnessRadio.setOnClickListener(this);
		keyboardRadio.setOnClickListener(this);
		btRadio.setOnClickListener(this);
		lightRadio.setOnClickListener(this);
		proximityRadio.setOnClickListener(this);
		accelerometerRadio.setOnClickListener(this);
		orientationRadio.setOnClickListener(this);
		cameraRadio.setOnClickListener(this);
		memoryCardRadio.setOnClickListener(this);
		flashlightRadio.setOnClickListener(this);
		humidityRadio.setOnClickListener(this);
		pressureRadio.setOnClickListener(this);
		temperatureRadio.setOnClickListener(this);
		gravityRadio.setOnClickListener(this);
		rotationVectorRadio.setOnClickListener(this);
		linearAccelerationRadio.setOnClickListener(this);
		magneticFieldRadio.setOnClickListener(this);
		bandingRadio.setOnClickListener(this);
		blackLevelRadio.setOnClickListener(this);
		contrastRadio.setOnClickListener(this);
		gpsRadio.setOnClickListener(this);
		wifiRadio.setOnClickListener(this);
		usbRadio.setOnClickListener(this);
		wifidirectRadio.setOnClickListener(this);
		nfcRadio.setOnClickListener(this);
		jackRadio.setOnClickListener(this);

		// show experimental options only if explicitly enabled
		if (appSettings.getBoolean("performBeta", false)) {
			// With "performBeta" true the title and NFC button become visible; the USB and Wi-Fi
			// Direct settings made in this branch are replaced by the two calls after the if.
			betaRadioGroupTitle.setVisibility(View.VISIBLE);
			nfcRadio.setVisibility(View.VISIBLE);
			usbRadio.setVisibility(View.VISIBLE);
			wifidirectRadio.setVisibility(View.VISIBLE);
		} else {
			// With the key false or absent the title is hidden; NFC and USB are not touched here,
			// so NFC keeps whatever visibility the layout gives it.
			betaRadioGroupTitle.setVisibility(View.GONE);
			wifidirectRadio.setVisibility(View.GONE);
		}

		// WiFi Direct is always hidden, USB is always shown
		wifidirectRadio.setVisibility(View.GONE);
		// Because these two calls run after the branch, they decide the final state; for example
		// with "performBeta" true, Wi-Fi Direct is first set VISIBLE and then GONE.
		usbRadio.setVisibility(View.VISIBLE);

	}

	/**
	 * Marks the tutorial as displayed.
	 */
	@Override
	public final void onResume() {
		// Android requires the superclass onResume call; it runs first so the activity is fully
		// resumed before the help flag is written.
		super.onResume();
		// onResume runs again whenever a launched test finishes and this menu returns, so the flag
		// is written with true on every return, not just the first time.
		HelpUtils.setTutorialDisplayed(this, true);
	}

	/**
	 * Maps the clicked view's id to one test activity; the radio's checked state is never read,
	 * and an id with no case simply falls out of the switch with no action.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dead_pixel_red_radio: {
			// Each case builds an explicit Intent with this activity as context and starts it, so
			// the test sits above this menu on the back stack and Back returns here.
			Intent deadPixelRed = new Intent(this, DeadPixelRed.class);
			startActivity(deadPixelRed);
			break;
		}
		case R.id.dead_pixel_green_radio: {
			Intent deadPixelGreen = new Intent(this, DeadPixelGreen.class);
			startActivity(deadPixelGreen);
			break;
		}
		case R.id.deadPixelBlue_radio: {
			Intent deadPixelBlue = new Intent(this, DeadPixelBlue.class);
			startActivity(deadPixelBlue);
			break;
		}
		case R.id.dead_pixel_magenta_radio: {
			Intent deadPixelMagenta = new Intent(this, DeadPixelMagenta.class);
			startActivity(deadPixelMagenta);
			break;
		}
		case R.id.deadPixelCyan_radio: {
			Intent deadPixelCyan = new Intent(this, DeadPixelCyan.class);
			startActivity(deadPixelCyan);
			break;
		}
		case R.id.dead_pixel_yellow_radio: {
			Intent deadPixelYellow = new Intent(this, DeadPixelYellow.class);
			startActivity(deadPixelYellow);
			break;
		}
		case R.id.dead_pixel_white_radio: {
			Intent deadPixelWhite = new Intent(this, DeadPixelWhite.class);
			startActivity(deadPixelWhite);
			break;
		}
		case R.id.dead_pixel_black_radio: {
			Intent deadPixelBlack = new Intent(this, DeadPixelBlack.class);
			startActivity(deadPixelBlack);
			break;
		}
		// Screen quality tests: banding, black level and contrast, launched with no extras, like
		// every case except Wi-Fi and USB.
		case R.id.banding_radio: {
			Intent intent = new Intent(this, BandingTest.class);
			startActivity(intent);
			break;
		}
		case R.id.black_level_radio: {
			Intent intent = new Intent(this, BlackLevelTest.class);

			startActivity(intent);
			break;

		}
		case R.id.contrast_radio: {
			Intent intent = new Intent(this, ContrastTest.class);

			startActivity(intent);
			break;

		}
		// Hardware and media tests, each a plain launch of its activity class.
		case R.id.vibra_radio: {
			Intent intent = new Intent(this, Vibration.class);
			startActivity(intent);
			break;
		}
		case R.id.touch_radio: {
			Intent intent = new Intent(this, TouchTest.class);
			startActivity(intent);
			break;
		}
		case R.id.multitouch_radio: {
			Intent intent = new Intent(this, MultiTouchTest.class);
			startActivity(intent);
			break;
		}
		case R.id.audio_test_radio: {
			Intent intent = new Intent(this, AudioTest.class);
			startActivity(intent);
			break;
		}
		case R.id.volume_radio: {
			Intent intent = new Intent(this, VolumeTest.class);
			startActivity(intent);
			break;
		}
		case R.id.brightness_radio: {
			Intent intent = new Intent(this, BrightnessTest.class);
			startActivity(intent);
			break;
		}
		case R.id.keyboard_radio: {
			Intent intent = new Intent(this, KeyboardTest.class);
			startActivity(intent);
			break;
		}
		case R.id.memory_card_test_radio: {
			Intent intent = new Intent(this, MemoryCardTest.class);
			startActivity(intent);
			break;
		}
		case R.id.jack_radio: {
			Intent intent = new Intent(this, JackPlugTest.class);
			startActivity(intent);
			break;
		}
		case R.id.camera_radio: {
			Intent intent = new Intent(this, CameraTest.class);
			startActivity(intent);
			break;
		}
		case R.id.flashlight_radio: {
			Intent intent = new Intent(this, FlashLightTest.class);
			startActivity(intent);
			break;
		}
		// Connection tests; Bluetooth launches directly, while Wi-Fi first clears shared state.
		case R.id.bt_radio: {
			Intent intent = new Intent(this, BluetoothTest.class);
			startActivity(intent);
			break;
		}
		case R.id.wifi_radio: {
			// Calls resetWifiTest on the DataContainer obtained for this context before the Intent
			// is started, so the reset is done before WifiTest is created.
			DataContainer.getDataContainer(this).resetWifiTest();
			Intent intent = new Intent(this, WifiTest.class);
			startActivity(intent);
			break;
		}
		case R.id.wifidirect_radio: {
			// This case is reachable only if the button can be tapped, yet onCreate always ends by
			// setting it GONE.
			Intent intent = new Intent(this, WiFiDirectTest.class);
			startActivity(intent);
			break;
		}
		case R.id.nfc_radio: {
			// The NFC button's visibility depends on the preference and the layout, so this launch
			// happens only when that button is on screen.
			Intent intent = new Intent(this, NFCTest.class);
			startActivity(intent);
			break;
		}
		// Sensor tests; each case maps one button id straight to its sensor activity with no
		// preparation.
		case R.id.accelerometer_radio: {
			Intent intent = new Intent(this, AccelerometerSensorTest.class);
			startActivity(intent);
			break;
		}
		case R.id.gravity_radio: {
			Intent intent = new Intent(this, GravitySensorTest.class);
			startActivity(intent);
			break;
		}
		case R.id.gyroscope_radio: {
			Intent intent = new Intent(this, GyroscopeTest.class);
			startActivity(intent);
			break;
		}
		case R.id.humidity_radio: {
			Intent intent = new Intent(this, HumidityTest.class);
			startActivity(intent);
			break;
		}
		case R.id.light_radio: {
			Intent intent = new Intent(this, LightSensorTest.class);
			startActivity(intent);
			break;
		}
		case R.id.linear_acceleration_radio: {
			Intent intent = new Intent(this, LinearAccelerationTest.class);
			startActivity(intent);
			break;
		}
		case R.id.magnetic_field_radio: {
			Intent intent = new Intent(this, MagneticFieldTest.class);
			startActivity(intent);
			break;
		}
		case R.id.orientation_radio: {
			// The orientation button starts CompassSensorTest; the id and the class name differ,
			// so match them by this case when renaming either.
			Intent intent = new Intent(this, CompassSensorTest.class);
			startActivity(intent);
			break;
		}
		case R.id.pressure_radio: {
			Intent intent = new Intent(this, PressureTest.class);
			startActivity(intent);
			break;
		}
		case R.id.proximity_radio: {
			Intent intent = new Intent(this, ProximitySensorTest.class);
			startActivity(intent);
			break;
		}
		case R.id.rotation_vector_radio: {
			Intent intent = new Intent(this, RotationVectorTest.class);
			startActivity(intent);
			break;
		}
		case R.id.temperature_radio: {
			Intent intent = new Intent(this, TemperatureTest.class);
			startActivity(intent);
			break;
		}
		case R.id.gps_radio: {
			// Location test, launched like the sensor cases with no extras or shared state.
			Intent intent = new Intent(this, GPSTest.class);
			startActivity(intent);
			break;
		}
		case R.id.usb_radio: {
			// The Toast uses the application window rather than this activity's, so its
			// long-duration message can stay on screen after the USB activity below has started.
			Toast toast = Toast
					.makeText(
							this,
							"WARNING!"
									+ "\n"
									+ "!DO NOT USE!"
									+ "\n"
									+ "This is early alpha."
									+ "\n"
									+ "It is work in progress."
									+ "\n"
									+ "It will CRASH!"
									+ "\n"
									+ "DO NOT USE" + "\n", Toast.LENGTH_LONG);
			toast.show();

			// Started right after show(), without waiting for the Toast to finish, so the warning
			// and the test appear together.
			Intent intent = new Intent(this, USBTest.class);
			startActivity(intent);
			break;

		}
		}
	}
}
