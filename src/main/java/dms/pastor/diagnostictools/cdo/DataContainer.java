package dms.pastor.diagnostictools.cdo;

import android.content.Context;
import android.util.Log;

/**
 * Data Container Singleton stores tests progress,results and min and max values
 * for the light sensor
 * 
 */
public class DataContainer {
	/**
	 * Class tag for Log Cat
	 */
	private final static String TAG = "Data Container";
	/**
	 * here is collection of errors to display to user for reflection later...
	 */
	private final StringBuilder errorCollectors = new StringBuilder("");
	/**
	 * numbers of tests related to each device feature
	 */
	private final int cameraTests = 3;
	/**
	 * Each count matches the number of flags that the related progress method counts toward "Test
	 * passed".
	 */
	private final int wifiTests = 5;
	private final int btTests = 6;

	private static DataContainer dc;

	/**
	 * here is counter of calling Ad in application usage
	 */
	private int adShowedCounter = 0;

	private boolean showedAdInSummary = false;

	/**
	 * jack test
	 */
	private boolean pluggedToJack = false;
	private boolean unpluggedFromJack = false;
	private boolean jackError = false;

	/**
	 * Camera Test
	 */
	private boolean isCameraAvailable = false;
	private boolean isCameraTurnedOn = false;
	private boolean isPictureDone = false;
	private boolean cameraErrorDetected = false;

	/**
	 * WIFI test
	 */
	private boolean wifiOn = false;
	private boolean wifiOff = false;
	private boolean wifiDetected = false;
	private boolean wifiDiscovery = false;
	private boolean isWifiDiscoveryHasResults = false;
	private boolean wifiErrorDetected = false;

	/**
	 * BT test
	 */
	private boolean btOn = false;
	private boolean btOff = false;
	private boolean btDetected = false;
	private boolean btDiscovery = false;
	private boolean isBTDiscoveryHasResults = false;
	private boolean hasBTKnownDevicesResults = false;
	private boolean btErrorDetected = false;

	/**
	 * Min Max Light data
	 */
	private float lightMin = Integer.MAX_VALUE;
	/**
	 * The light bounds start at the opposite extremes, so the first reading sets both min and max.
	 * Until a reading arrives, getLightMin() returns about 2.1E9 and getLightMax() about -2.1E9.
	 */
	private float lightMax = Integer.MIN_VALUE;

	/**
	 * NFC Test
	 */
	private boolean nfcOn = false;
	private boolean nfcOff = false;
	private boolean nfcMessageSent = false;
	private boolean nfcMessageReceived = false;
	private boolean nfcErrorDetected = false;

	/**
	 * Singleton Method, creates the data container on first call and returns
	 * the same instance afterwards
	 * 
	 * @param context
	 * @return the shared data container
	 */
	public synchronized static DataContainer getDataContainer(
			Context context) {
		// The context is never used. The instance lives for the whole process, and its state
		// carries over between activities until a reset method is called.
		if (dc == null) {
			dc = new DataContainer();
		}

		return dc;

	}

	private DataContainer() {

	}

	@Override
	public final Object clone() throws CloneNotSupportedException {
		// Blocks copies so that getDataContainer stays the only way to reach the instance.
		throw new CloneNotSupportedException();
	}

	public void adShowed() {
		adShowedCounter++;
	}

	/**
	 * True when the ad counter is 2 and then every
	 * Config.AD_RANDOM_PASS_NUMBER calls after that
	 */
	public boolean shouldShowAd() {
		// With the pass number at 10, this is true when the counter is 2, 12, 22 and so on. It is
		// read-only, so adShowed() must be called separately to move the counter on.
		return adShowedCounter % Config.AD_RANDOM_PASS_NUMBER == 2;
	}

	/**
	 * Jack Test
	 */

	public Result isJackTestPassed() {
		Result result;
		if (jackError) {
			// Once set, jackError makes every later jack check report failure until
			// resetJackTest() clears it.
			result = new Result(false, "Jack test failed due error");
		} else {
			if (pluggedToJack && unpluggedFromJack) {
				result = new Result(true, "Jack plug test passed.");
			} else {

				StringBuilder failList = new StringBuilder("");

				if (!pluggedToJack) {
					// Both missing steps are listed together, so the user sees every part that did
					// not happen.
					failList.append("No detection of something was PLUGGED To Jack.\n");
				}
				if (!unpluggedFromJack) {
					failList.append("No detection of something was UNPLUGGED from Jack.\n");

				}

				result = new Result(false, failList.toString());
			}
		}
		return result;
	}

	public String getJackProgress() {
		String progress;
		if (jackError) {
			progress = "Error detected";
		} else {
			int counter = 0;
			if (pluggedToJack)
				counter++;
			if (unpluggedFromJack)
				counter++;
			if (counter == 2) {
				progress = "Test passed";
			} else {
				// For example, one of the two events seen gives "1/2 passed.".
				progress = String.valueOf(counter) + "/" + String.valueOf(2)
						+ " passed.";
			}
		}
		return progress;
	}

	private void resetJackTest() {
		pluggedToJack = false;
		unpluggedFromJack = false;
		jackError = false;
	}

	public void passJackUnplugged() {
		this.unpluggedFromJack = true;
	}

	public void passJackPlugged() {
		this.pluggedToJack = true;
	}

	public void setJackError() {
		this.jackError = true;
	}

	/**
	 * Camera Test
	 */

	/**
	 * Set up value for is Camera Available state
	 * 
	 * @param isCameraAvailable
	 *            the isCameraAvailable to set
	 */
	private void setCameraAvailable(boolean isCameraAvailable) {
		this.isCameraAvailable = isCameraAvailable;
	}

	/**
	 * Set up value for is Camera Turned On state
	 * 
	 * @param isCameraTurnedOn
	 *            the isCameraTurnedOn to set
	 */
	private void setCameraTurnedOn(boolean isCameraTurnedOn) {
		this.isCameraTurnedOn = isCameraTurnedOn;
	}

	/**
	 * Set up value for is Picture Done state
	 * 
	 * @param isPictureDone
	 *            the isPictureDone to set
	 */
	public void setPictureDone(boolean isPictureDone) {
		this.isPictureDone = isPictureDone;
	}

	/**
	 * Pass Camera ON condition to true
	 */
	public void passCameraOn() {
		setCameraTurnedOn(true);
	}

	/**
	 * Pass Camera available condition to true
	 */
	public void passCameraAvailable() {
		setCameraAvailable(true);
	}

	/**
	 * Pass picture done condition to true
	 */
	public void passPictureDone() {
		setPictureDone(true);
	}

	/**
	 * switch camera error detected state to true
	 */
	public void cameraErrorDetected() {
		cameraErrorDetected = true;
	}

	public boolean isCameraErrorMode() {
		return cameraErrorDetected;
	}

	public String getCameraProgress() {
		String progress;
		if (cameraErrorDetected) {
			progress = "Test failed";
		} else {
			int counter = 0;
			if (isCameraAvailable)
				counter++;
			if (isCameraTurnedOn)
				counter++;
			if (isPictureDone)
				counter++;
			if (counter == cameraTests) {
				progress = "Test passed";
			} else {
				progress = String.valueOf(counter) + "/" + String.valueOf(cameraTests)
						+ " passed.";
			}

		}
		return progress;
	}

	public Result isCameraTestPassed() {
		Result result;
		if (isCameraAvailable && isCameraTurnedOn && isPictureDone
				&& !cameraErrorDetected) {
			result = new Result(true, "CAMERA test passed");
		} else {

			StringBuilder failList = new StringBuilder("");
			if (cameraErrorDetected) {

				// An error state still gives a Result with true and only a warning text. Callers
				// cannot tell it apart from a pass by the flag alone.
				result = new Result(
						true,
						"Test detect serious problems with Camera."
								+ "It is likely false alarm,so just Try again,but if "
								+ "you still see this message all the time.It may indicate problem with Camera (caused by OS, software or hardware problems)");
			} else {
				// Each step lists PASS or its failure reason, so the message shows the full
				// breakdown.
				if (!isCameraAvailable)
					failList.append("Camera is not detected on your device\n");
				else
					failList.append("Camera is Available PASS.\n");
				if (!isCameraTurnedOn)
					failList.append("Unable to turn on camera.(Is it in use by other application?Problem?.\n");
				else
					failList.append("Camera is turned On PASS.\n");
				if (!isPictureDone)
					failList.append("Unable to do picture!\n");
				else
					failList.append("Picture taken PASS.\n");
				result = new Result(false, failList.toString());
			}
		}
		return result;
	}

	private void resetCameraTest() {
		isCameraAvailable = false;
		isCameraTurnedOn = false;
		isPictureDone = false;
		cameraErrorDetected = false;
	}

	public boolean isCameraErrorDetected() {
		return cameraErrorDetected;
	}

	public void setCameraErrorDetected(boolean cameraErrorDetected) {
		this.cameraErrorDetected = cameraErrorDetected;
	}

	/**
	 * WIFI Test
	 * 
	 */
	public Result isWifiTestPassed() {
		Result result;
		if (wifiOn && wifiOff && wifiDiscovery && wifiDetected
				&& isWifiDiscoveryHasResults && !wifiErrorDetected) {
			result = new Result(true, "Wifi test passed");
		} else {

			StringBuilder failList = new StringBuilder("");

			if (wifiErrorDetected) {

				// As with the camera, a detected error gives a true Result that carries a warning
				// text, not a failing one.
				result = new Result(
						true,
						"Test detect serious problems with WiFi."
								+ "It is likely false alarm,so just Try again,but if "
								+ "you still see this message all the time.It may indicate problem with WiFi (caused by OS, software or hardware problems)");
			} else {
				if (!wifiOn)
					failList.append("WiFi On test wasn't performed or failed.\n");
				else
					failList.append("WiFi On PASS.\n");
				if (!wifiOff)
					failList.append("WiFi Off test wasn't performed or failed.\n");
				else
					failList.append("WiFi Off PASS.\n");
				if (!wifiDetected)
					failList.append("WiFi Detected test wasn't performed or failed.\n");
				else
					failList.append("WiFi Detected PASS.\n");
				if (!wifiDiscovery)
					failList.append("WiFi Discovery test wasn't performed or failed.\n");
				else
					failList.append("WiFi Discovery PASS.\n");
				// This check adds no PASS line, so a full listing shows only four PASS entries.
				if (!isWifiDiscoveryHasResults)
					failList.append("No results WiFi .It means wifi discovery was not performed.You are in place,where is no wifi or test failed.\n");
				result = new Result(false, failList.toString());
			}
		}
		return result;
	}

	public void passWifiDiscoveryHasResults() {
		isWifiDiscoveryHasResults = true;
	}

	public void passWifiEnabled() {
		// Despite the method name, this sets wifiDetected, the flag checked under "WiFi Detected".
		wifiDetected = true;
	}

	public void passWifiOn() {
		wifiOn = true;
	}

	public void passWifiOff() {
		wifiOff = true;
	}

	public void wifiErrorDetected() {
		wifiErrorDetected = true;
	}

	public boolean isWifiErrorDetected() {
		return wifiErrorDetected;
	}

	public void passWifiDiscovery() {
		wifiDiscovery = true;
	}

	public String getWifiProgress() {
		String progress;
		if (wifiErrorDetected) {
			progress = "Test failed";
		} else {
			int counter = 0;
			if (wifiOn)
				counter++;
			if (wifiOff)
				counter++;
			if (wifiDetected)
				counter++;
			if (wifiDiscovery)
				counter++;
			if (isWifiDiscoveryHasResults)
				counter++;
			if (counter == wifiTests) {
				progress = "Test passed";
			} else {
				progress = String.valueOf(counter) + "/" + String.valueOf(wifiTests)
						+ " passed.";
			}
		}
		return progress;

	}

	public void resetWifiTest() {

		wifiOn = false;
		wifiOff = false;
		wifiDetected = false;
		wifiDiscovery = false;
		isWifiDiscoveryHasResults = false;
		wifiErrorDetected = false;
	}

	/**
	 * Clears every test's progress flags, but not the light min/max, the collected errors or the ad
	 * counters.
	 */
	public void resetTestProgress() {
		resetBtTest();
		resetJackTest();
		resetWifiTest();
		resetCameraTest();
		resetNFCTest();
	}

	/**
	 * Bluetooth test
	 */
	public Result isBtTestPassed() {
		Result result;
		if (btOn && btOff && btDiscovery && btDetected
				&& isBTDiscoveryHasResults && hasBTKnownDevicesResults
				&& !btErrorDetected) {
			result = new Result(true, "bt test passed");
		} else {

			StringBuilder failList = new StringBuilder("");

			if (btErrorDetected) {

				// A detected error is reported with a true Result and a warning text, not as a
				// failure.
				result = new Result(
						true,
						"Test detect serious problems with bt."
								+ "It is likely false alarm,so just Try again,but if "
								+ "you still see this message all the time.It may indicate problem with bt (caused by OS, software or hardware problems)");
			} else {
				if (!btOn)
					failList.append("bt On test wasn't performed or failed.\n");
				else
					failList.append("bt On PASS.\n");
				if (!btOff)
					failList.append("bt Off test wasn't performed or failed.\n");
				else
					failList.append("bt Off PASS.\n");
				if (!btDetected)
					failList.append("bt Detected test wasn't performed or failed.\n");
				else
					failList.append("bt Detected PASS.\n");
				if (!btDiscovery)
					failList.append("bt Discovery test wasn't performed or failed.\n");
				else
					failList.append("bt Discovery PASS.\n");
				if (!isBTDiscoveryHasResults)
					failList.append("No results bt .It means bt discovery was not performed.You are in place,where is no bt or test failed.");
				if (!hasBTKnownDevicesResults)
					failList.append("No results for known devices. It means you didn't pair with any devices yet.Try pair with any device and .");
				result = new Result(false, failList.toString());
			}

		}
		return result;
	}

	public void btErrorDetected() {
		this.btErrorDetected = true;
	}

	public boolean isBtErrorDetected() {
		return btErrorDetected;
	}

	private void resetBtTest() {

		btOn = false;
		btOff = false;
		btDetected = false;
		btDiscovery = false;
		isBTDiscoveryHasResults = false;
		hasBTKnownDevicesResults = false;
		btErrorDetected = false;
	}

	public void passBtDiscoveryHasResults() {
		isBTDiscoveryHasResults = true;
	}

	public void passBtEnabled() {
		// Sets btDetected, the flag reported as "bt Detected".
		btDetected = true;
	}

	public void passBtOn() {
		btOn = true;
	}

	public void passBtOff() {
		btOff = true;
	}

	public void passBTDiscovery() {
		btDiscovery = true;
	}

	public void passBTKnownDevices() {
		hasBTKnownDevicesResults = true;
	}

	public String getBtProgress() {
		String progress;
		if (btErrorDetected) {
			progress = "Test failed";
		} else {
			int counter = 0;
			if (btOn)
				counter++;
			if (btOff)
				counter++;
			if (btDetected)
				counter++;
			if (btDiscovery)
				counter++;
			if (isBTDiscoveryHasResults)
				counter++;
			if (hasBTKnownDevicesResults)
				counter++;
			if (counter == btTests) {
				progress = "Test passed";
			} else {
				progress = String.valueOf(counter) + "/" + String.valueOf(btTests)
						+ " passed.";
			}
		}
		return progress;
	}

	/**
	 * Light Sensor
	 */

	/**
	 * Update min and max values for light
	 * 
	 * @param value
	 *            current light sensor reading
	 */
	public void updateMinMaxForLight(float value) {
		// Float.compare orders NaN above every other value. So a NaN reading never lowers the min,
		// but it does replace the max, and after that no number can beat it.
		if (Float.compare(value, lightMin) < 0) {
			lightMin = value;
		}
		if (Float.compare(value, lightMax) > 0) {
			lightMax = value;
		}
	}

	public float getLightMin() {
		return lightMin;
	}

	public float getLightMax() {
		return lightMax;
	}

	/**
	 * Adding new error to list displayed to user
	 * 
	 * @param newError
	 *            error text to append
	 */
	public void addError(String newError) {
		errorCollectors.append(newError);
	}

	/**
	 * Returns collected errors; the errorCollectors collection is cleaned up
	 * after every call
	 * 
	 * @return collected errors
	 */
	public String useErrorAndClear() {
		// Reading and clearing happen together, so each error appears in one result only. A second
		// call returns an empty string.
		String tmp = errorCollectors.toString();
		errorCollectors.delete(0, errorCollectors.length());
		return tmp;
	}

	/**
	 * NFC
	 */
	/**
	 * Reset NFC Test
	 */
	private void resetNFCTest() {
		Log.d(TAG, "Resetting NFC");
		this.nfcOn = false;
		this.nfcOff = false;
		this.nfcMessageSent = false;
		this.nfcMessageReceived = false;
		this.nfcErrorDetected = false;
	}

	/**
	 * Mark error detection for NFC
	 */
	private void nfcErrorDetected() {
		this.nfcErrorDetected = true;
	}

	/**
	 * Add Error detection to list with details and set error test status for
	 * NFC
	 * 
	 * @param errorMsg
	 *            error details
	 */
	public void nfcErrorDetected(String errorMsg) {
		// Flags the test first, so isNFCTestPassed reports the error path from then on, and
		// appends the message for useErrorAndClear.
		nfcErrorDetected();
		addError(errorMsg);
	}

	/**
	 * returning nfcErrorDetected variable. true if error was detected during
	 * test
	 * 
	 * @return true if an NFC error was detected
	 */
	public boolean isNFCErrorDetected() {
		return nfcErrorDetected;
	}

	/**
	 * Mark event of NFC on
	 */
	public void passNFCOn() {
		this.nfcOn = true;
	}

	/**
	 * mark event of nfc off
	 */
	public void passNFCOff() {
		this.nfcOff = true;
	}

	/**
	 * mark event of nfc message sent
	 */
	public void passNFCMessageSent() {
		this.nfcMessageSent = true;
	}

	/**
	 * mark event of nfc message received
	 */
	public void passNFCMessageReceived() {
		this.nfcMessageReceived = true;
	}

	/**
	 * returning test result object in case of passing ot failing
	 * 
	 * @return NFC test result
	 */
	public Result isNFCTestPassed() {
		Result result;
		if (nfcOn && nfcOff && nfcMessageSent && nfcMessageReceived
				&& !nfcErrorDetected) {
			result = new Result(true, "NFC test passed");
		} else {

			StringBuilder failList = new StringBuilder("");

			if (nfcErrorDetected) {

				// As with the other tests, an error path returns a true Result that carries a
				// warning text.
				result = new Result(
						true,
						"Test detect serious problems with NFC."
								+ "It is likely false alarm,so just Try again,but if "
								+ "you still see this message all the time.It may indicate problem with nfc (caused by OS, software or hardware problems)");
			} else {
				if (!nfcOn)
					failList.append("nfc On test wasn't performed or failed.\n");
				else
					failList.append("nfc On PASS.\n");
				if (!nfcOff)
					failList.append("nfc Off test wasn't performed or failed.\n");
				else
					failList.append("nfc Off PASS.\n");
				if (!nfcMessageSent)
					failList.append("nfc Message Sent test wasn't performed or failed.\n");
				else
					failList.append("nfc Message Sent PASS.\n");
				if (!nfcMessageReceived)
					failList.append("nfc Message Received test wasn't performed or failed.\n");
				else
					failList.append("nfc Message Received PASS.\n");
				result = new Result(false, failList.toString());
			}

		}

		return result;
	}

	public boolean isNfcErrorDetected() {
		return nfcErrorDetected;
	}

	/**
	 * Showing ad only once per run when showedAdInSummary is false
	 * 
	 * Mark it as true after first mark;
	 * 
	 * @return true only on the first call
	 */
	public boolean showAd() {
		// The flag is not part of resetTestProgress, so the ad shows once per process.
		boolean shouldShow = true;
		if (showedAdInSummary) {
			shouldShow = false;
		} else {
			showedAdInSummary = true;
		}
		return shouldShow;
	}

}
