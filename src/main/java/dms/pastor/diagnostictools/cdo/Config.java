package dms.pastor.diagnostictools.cdo;

import android.content.Context;
import android.content.SharedPreferences;

import dms.pastor.diagnostictools.cdo.utils.Utils;

import java.util.Random;

/**
 * Configuration settings
 * 
 */
public final class Config {
	public final static String APP_NAME = "dms.pastor.diagnostictools";
	public final static String MY_EMAIL = "developer@diagnostics.example";

	public final static String FILE_TEST_TEXT = "memoryCardTest.txt";
	/**
	 * Built once when the class is loaded, so the value stays the same for the whole process. Its
	 * length is random and may be zero.
	 */
	public final static String TEXT_DATA = getRandomText();

	public final static String AUDIO_FILE = "audioRecordTest.3gp";
	/**
	 * Given in milliseconds, so 10000 is ten seconds.
	 */
	public final static int RECORDING_MAX_DURATION = 10000;// 10sec
	public final static int RECORDING_MIN_MEMORY = 40000;

	public final static String SUMMARY_FILE = "diagnostic_summary.txt";

	public final static String HARDWARE_INFO_FILE = "hardware_info.txt";

	public final static String NO_IP = "NO IP assigned";

	public final static String TAG_PREFIX = "DSDT";

	public final static long FLASHLIGHT_SETUP_TIMEOUT = 4;
	public final static long REMINDER_FOR_ADVICE = 4000;

	public final static int AD_RANDOM_PASS_NUMBER = 10;
	public final static int AD_RANDOM_MAX_NUMBER = 13;
	public final static String AD_INTERSTITIAL_UNIT = "YOUR_AD_UNIT_ID";

	/**
	 * Ranges for sensors for 3 dimensions where range[0] is for x,range[1] for
	 * y and range[2] for z
	 * 
	 * range[3] for x,range[4] for y and range[5] for z
	 * 
	 * Min for x is range[0]; Max for x is range[3] ; Min for y is range[1]; Max
	 * for y is range[4] ; Min for z is range[2]; Max for z is range[5] ; Values
	 * must be equal or greater than min for axis AND equal or less fo max for
	 * axis
	 */
	private final static float[] RANGE40 = { -12.0f, -6.0f, 0.0f, 4.0f, 9.0f,
			13.0f };
	/**
	 * These arrays follow the same layout as RANGE40: mins for x, y and z first, then maxes for x,
	 * y and z. So for RANGE90, x runs from -90 to 0.
	 */
	private final static float[] RANGE90 = { -90.0f, -60.0f, -30.0f, 0.0f,
			30.0f, 60.0f };
	private final static float[] RANGE180 = { -120.0f, -60.0f, 0.0f, 45, 90.0f,
			135.0f };

	public static String getWifiScannerFileName() {
		return "wifiScanner-" + Utils.getCurrentDateAs() + ".txt";
	}

	/**
	 * Builds a string of letters and digits, chosen at random from the 62 characters in
	 * validChars.
	 */
	private static String getRandomText() {
		final String validChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder("");
		// the bound is drawn anew on every iteration
		for (int i = 0; i < new Random().nextInt(1000); i++) {
			// Math.random() is below 1.0, so number is always in 0..61 and the one-character
			// substring stays inside validChars.
			int number = (int) (Math.random() * 62);
			sb.append(validChars.substring(number, number + 1));
		}

		return sb.toString();
	}

	/**
	 * Setup Data base needed for many actions for app and test
	 * 
	 * @param context
	 * @return true if the values were saved
	 */
	public static boolean setupDB(Context context) {

		SharedPreferences pref = context.getSharedPreferences("testResults",
				android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Clearing first drops every key from older runs, including ones not written again below.
		editor.clear();
		editor.putBoolean("displayTutorial", true);
		editor.putInt("maxTouches", 0);

		editor.putString("SUCCESS", "");
		editor.putString("FAIL", "");
		editor.putString("NOT_SUPPORTED", "");
		editor.putString("EXTRA_INFO", "");

		// Sensors values
		editor.putString("minX", String.valueOf(Float.MAX_VALUE));
		// -Float.MAX_VALUE is the most negative float (Float.MIN_VALUE is the smallest positive
		// one), so any reading, negative ones too, replaces a stored max seed.
		editor.putString("maxX", String.valueOf(-Float.MAX_VALUE));
		editor.putString("minY", String.valueOf(Float.MAX_VALUE));
		editor.putString("maxY", String.valueOf(-Float.MAX_VALUE));
		editor.putString("minZ", String.valueOf(Float.MAX_VALUE));
		editor.putString("maxZ", String.valueOf(-Float.MAX_VALUE));

		editor.putString("accMinX", String.valueOf(Float.MAX_VALUE));
		editor.putString("accMinY", String.valueOf(Float.MAX_VALUE));
		editor.putString("accMinZ", String.valueOf(Float.MAX_VALUE));
		editor.putString("accMaxX", String.valueOf(-Float.MAX_VALUE));
		editor.putString("accMaxY", String.valueOf(-Float.MAX_VALUE));
		editor.putString("accMaxZ", String.valueOf(-Float.MAX_VALUE));

		editor.putString("compassMinX", String.valueOf(Float.MAX_VALUE));
		editor.putString("compassMaxX", String.valueOf(-Float.MAX_VALUE));
		editor.putString("compassMinY", String.valueOf(Float.MAX_VALUE));
		editor.putString("compassMaxY", String.valueOf(-Float.MAX_VALUE));
		editor.putString("compassMinZ", String.valueOf(Float.MAX_VALUE));
		editor.putString("compassMaxZ", String.valueOf(-Float.MAX_VALUE));

		editor.putString("gyroscopeMinX", String.valueOf(Float.MAX_VALUE));
		editor.putString("gyroscopeMaxX", String.valueOf(-Float.MAX_VALUE));
		editor.putString("gyroscopeMinY", String.valueOf(Float.MAX_VALUE));
		editor.putString("gyroscopeMaxY", String.valueOf(-Float.MAX_VALUE));
		editor.putString("gyroscopeMinZ", String.valueOf(Float.MAX_VALUE));
		editor.putString("gyroscopeMaxZ", String.valueOf(-Float.MAX_VALUE));

		editor.putString("gravityMinX", String.valueOf(Float.MAX_VALUE));
		editor.putString("gravityMinY", String.valueOf(Float.MAX_VALUE));
		editor.putString("gravityMinZ", String.valueOf(Float.MAX_VALUE));

		editor.putString("gravityMaxX", String.valueOf(-Float.MAX_VALUE));
		editor.putString("gravityMaxY", String.valueOf(-Float.MAX_VALUE));
		editor.putString("gravityMaxZ", String.valueOf(-Float.MAX_VALUE));

		editor.putString("linearAccelerationMinX",
				String.valueOf(Float.MAX_VALUE));
		editor.putString("linearAccelerationMaxX",
				String.valueOf(-Float.MAX_VALUE));
		editor.putString("linearAccelerationMinY",
				String.valueOf(Float.MAX_VALUE));
		editor.putString("linearAccelerationMaxY",
				String.valueOf(-Float.MAX_VALUE));
		editor.putString("linearAccelerationMinZ",
				String.valueOf(Float.MAX_VALUE));
		editor.putString("linearAccelerationMaxZ",
				String.valueOf(-Float.MAX_VALUE));

		editor.putString("magneticFieldMinX", String.valueOf(Float.MAX_VALUE));
		editor.putString("magneticFieldMaxX", String.valueOf(-Float.MAX_VALUE));
		editor.putString("magneticFieldMinY", String.valueOf(Float.MAX_VALUE));
		editor.putString("magneticFieldMaxY", String.valueOf(-Float.MAX_VALUE));
		editor.putString("magneticFieldMinZ", String.valueOf(Float.MAX_VALUE));
		editor.putString("magneticFieldMaxZ", String.valueOf(-Float.MAX_VALUE));

		editor.putString("rotationVectorMinX", String.valueOf(Float.MAX_VALUE));
		editor.putString("rotationVectorMaxX", String.valueOf(-Float.MAX_VALUE));
		editor.putString("rotationVectorMinY", String.valueOf(Float.MAX_VALUE));
		editor.putString("rotationVectorMaxY", String.valueOf(-Float.MAX_VALUE));
		editor.putString("rotationVectorMinZ", String.valueOf(Float.MAX_VALUE));
		editor.putString("rotationVectorMaxZ", String.valueOf(-Float.MAX_VALUE));
		editor.putString("rotationVectorMinS", String.valueOf(Float.MAX_VALUE));
		editor.putString("rotationVectorMaxS", String.valueOf(-Float.MAX_VALUE));

		// commit() writes synchronously and returns false if the write failed. The caller's result
		// depends on that.
		return editor.commit();
	}

	/**
	 * These getters return the shared array itself. Any write to an element changes the ranges
	 * seen by every caller.
	 */
	public static float[] getRANGE40() {
		return RANGE40;
	}

	public static float[] getRANGE90() {
		return RANGE90;
	}

	public static float[] getRANGE180() {
		return RANGE180;
	}
}
