package dms.pastor.diagnostictools.cdo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.cdo.enums.HelpType;

/**
 * Utils for the help menu
 */
public class HelpUtils {

	/**
	 * Each HelpType maps to one string resource. Types without a case, such as
	 * SENSOR_GRAVITY_DIAGNOSE, get noHelp.
	 */
	public static String findHelpForTopic(HelpType topic,Context c) {
		String helpMessage;

		switch (topic){
			case AUDIO_DIAGNOSE:
				helpMessage = c.getResources().getString(R.string.help_audio_diagnose);
				break;
			case BANDING:
				helpMessage = c.getResources().getString(R.string.help_banding);
				break;
			case BATTERY_ADVICE:
				helpMessage = c.getResources().getString(R.string.help_battery_advice);
				break;
			case BATTERY_DIAGNOSE:
				helpMessage = c.getResources().getString(R.string.help_battery);
				break;
			case BLACK_LEVEL:
				helpMessage = c.getResources().getString(R.string.help_black_level);
				break;
			case BETA:
				helpMessage = c.getResources().getString(R.string.help_beta);
				break;
			case BLUETOOTH_DIAGNOSE:
				helpMessage = c.getResources().getString(R.string.help_bt_diagnose);
				break;
			case BRIGHTNESS_ADVICE:
				helpMessage = c.getResources().getString(R.string.help_brightness_advice);
				break;
			case BRIGHTNESS_DIAGNOSE:
				helpMessage = c.getResources().getString(R.string.help_brightness);
				break;
			case COMPASS_ADVICE:
				helpMessage = c.getResources().getString(R.string.help_compass_advice);
				break;
			case CONTRAST:
				helpMessage = c.getResources().getString(R.string.help_contrast);
				break;
			case DALVIK_INFO_DIAGNOSE:
				helpMessage = c.getResources().getString(R.string.help_dalvik_vm_info);
				break;
			case DEADPIXEL_DIAGNOSE:
				helpMessage = c.getResources().getString(R.string.help_deadpixel);
				break;
			case CAMERA_FLASHLIGHT:
				helpMessage = c.getResources().getString(R.string.help_flashlight);
				break;
			case FIX_GHOSTING:
				helpMessage = c.getResources().getString(R.string.help_ghost_fix);
				break;
			case GPS_DIAGNOSE:
				helpMessage = c.getResources().getString(R.string.help_gps);
				break;
			case GPS_ADVICE:
				helpMessage = c.getResources().getString(R.string.help_gps_advice);
				break;
			case HARDWARE_INFO:
				helpMessage = c.getResources().getString(R.string.help_hardware_info);
				break;
			case INFO_CPU:
				helpMessage = c.getResources().getString(R.string.help_info_cpu);
				break;
			case INFOS_DIAGNOSE:
				helpMessage = c.getResources().getString(R.string.help_infos);
				break;
			case JACK_DIAGNOSE:
				helpMessage = c.getResources().getString(R.string.help_jack);
				break;
			case KEYBOARD_DIAGNOSE:
				helpMessage = c.getResources().getString(R.string.help_keyboard);
				break;
			case MEMORY_CARD_TEST:
				helpMessage = c.getResources().getString(R.string.help_memory_card_test);
				break;
			case MULTITOUCH_DIAGNOSE:
				helpMessage = c.getResources().getString(R.string.help_multitouch);
				break;
			case NETWORK_DIAGNOSE:
				helpMessage = c.getResources().getString(R.string.help_network);
				break;
			case NETWORK_INFO:
				helpMessage = c.getResources().getString(R.string.help_network_info);
				break;
			case NFC_DIAGNOSE:
				helpMessage = c.getResources().getString(R.string.help_nfc);
				break;
			case SECRETS:
				helpMessage = c.getResources().getString(R.string.help_secrets);
				break;
			case SENSOR_ACCELEROMETER_DIAGNOSE:
				helpMessage = c.getResources().getString(R.string.help_sensor_accelerometer);
				break;
			case SENSOR_COMPASS_DIAGNOSE:
				helpMessage = c.getResources().getString(R.string.help_sensor_compass);
				break;
			case SENSOR_GYROSCOPE_DIAGNOSE:
				helpMessage = c.getResources().getString(R.string.help_gyroscope);
				break;
			case SENSOR_HUMIDITY_DIAGNOSE:
				helpMessage = c.getResources().getString(R.string.help_humidity);
				break;
			case SENSOR_LIGHT_DIAGNOSE:
				helpMessage = c.getResources().getString(R.string.help_light);
				break;
			case SENSOR_PRESSURE_DIAGNOSE:
				helpMessage = c.getResources().getString(R.string.help_sensor_pressure);
				break;
			case SENSOR_PROXIMITY_DIAGNOSE:
				helpMessage = c.getResources().getString(R.string.help_sensor_proximity);
				break;
			case SENSOR_ROTATION_VECTOR_DIAGNOSE:
				helpMessage = c.getResources().getString(R.string.help_sensor_rotation_vector);
				break;
			case SENSOR_TEMP_DIAGNOSE:
				helpMessage = c.getResources().getString(R.string.help_temp);
				break;
			case TOOLS_DIAGNOSE:
				helpMessage = c.getResources().getString(R.string.help_tools);
				break;
			case TOUCH_ADVICE:
				helpMessage = c.getResources().getString(R.string.help_touch_advice);
				break;
			case TOUCH_DIAGNOSE:
				helpMessage = c.getResources().getString(R.string.help_touch);
				break;
			case VIBRATION_DIAGNOSE:
				helpMessage = c.getResources().getString(R.string.help_vibra);
				break;
			case VOLUME_DIAGNOSE:
				helpMessage = c.getResources().getString(R.string.help_volume);
				break;
			case WIFI_DIAGNOSE:
				helpMessage = c.getResources().getString(R.string.help_wifi);
				break;
			case WIFI_SCANNER:
				helpMessage = c.getResources().getString(R.string.help_wifi_scanner);
				break;
			case TUTORIAL_HELP:	//just for display
				helpMessage = c.getResources().getString(R.string.help_tutorial);
				break;
			default:
				helpMessage = c.getResources().getString(R.string.noHelp);
				break;
		}
		return helpMessage;
	}
	
	/**
	 * Display an advice as a regular android long toast
	 * @param c (Context) - the context where to display the message
	 * @param s (String) - message to display
	 */
	public static void displayAdvice(Context c, String s){
		// Uses the long duration so help text stays on screen long enough to read.
		Toast toast = Toast.makeText(c, s, Toast.LENGTH_LONG);
		toast.show();
	}
	
	private static void displayTutorialToast(Context c, String s){
		Toast toast = Toast.makeText(c, s, Toast.LENGTH_LONG);
		toast.show();
	}
	
	
	
	/**
	 * Set the preferences to display the tutorial just the first time
	 * @param c (Context) - the preferences context
	 * @param access (boolean) - whether the tutorial should still be displayed
	 */	
	public static void setTutorialDisplayed(Context c,boolean access){
		// Stored in "testResults", which the advanced options reset clears, and that brings the
		// tutorial back.
		SharedPreferences testResults=c.getSharedPreferences("testResults", 0);
		SharedPreferences.Editor prefsEditor=testResults.edit();	
		prefsEditor.putBoolean("displayTutorial", access);
		prefsEditor.apply();
	}
	

	
	/**
	 * Check in the saved test results whether the tutorial should still be displayed
	 * @param c (Context) - the preferences context
	 * @return true if the tutorial has not been displayed yet
	 */
	private static boolean shouldDisplayTutorial(Context c){
		// check if the tutorial was displayed or not
		 SharedPreferences testResults=c.getSharedPreferences("testResults", 0);		
		// Defaults to true, so a fresh install or a cleared store shows the tutorial.
		return testResults.getBoolean("displayTutorial", true);
	}
	
	/**
	 * Display the tutorial once, if it is enabled in the options
	 * @param c (Context) - the menu context
	 * @param toast the message to display
	 */
	public static void displayTutorial(Context c,String toast){
		
		// showTutorial defaults to false, so nothing is shown until the user turns the option on.
		boolean canDisplay = PreferenceManager.getDefaultSharedPreferences(c).getBoolean("showTutorial", false);
		if(canDisplay){	//show tutorial in option is true
			// The toast shows only while the stored flag is still true.
			if(shouldDisplayTutorial(c)){
				HelpUtils.displayTutorialToast(c, toast);
			}
				// The flag is set to false on every call while the option is on, so each tutorial
				// message shows at most once until the results are cleared.
				HelpUtils.setTutorialDisplayed(c, false);	//if settings is ON, but Tutorial was already displayed - the tutorial would display without settings changing just one time 
		}
	}
		
}
