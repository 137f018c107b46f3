/*
 * Opens the device camera on a background task each time the screen resumes, then shows the
 * camera's flattened parameter string with one key=value pair per line, plus a status message.
 * onResume looks up the views and starts the task. onPreExecute shows a progress dialog,
 * doInBackground opens the camera and reads its parameters, and onPostExecute reads them again and
 * fills the screen. onPause cancels the task and releases the camera, so the camera is held only
 * while the screen is in front. On a device without camera hardware, the activity shows an error
 * and finishes.
 */
package dms.pastor.diagnostictools.activities.infos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.cdo.utils.CameraUtils;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;

/**
 * Displays all camera parameters.
 */
public class CameraInfo extends Activity {

	private static final String TAG = "Camera All Tab";

	private BackgroundAsyncTask initTask;

	/**
	 * Shared by the task and the UI thread: doInBackground writes these, and the UI-thread
	 * callbacks and clearCamera read them.
	 */
	private Camera.Parameters para;
	private Camera camera;
	TextView status;
	private TextView allValue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_all);
		if (!CameraUtils.checkCameraHardware(this)) {
			ToastUtils.displayError(getApplicationContext(), this, getString(R.string.e_camera_notFound));
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// A task still opening the camera releases it in onCancelled once it is open.
		initTask.cancel(false);
		clearCamera();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Views are looked up here rather than in onCreate; onPreExecute runs inside execute and
		// needs status to be set first.
		status = (TextView) findViewById(R.id.status);
		allValue = (TextView) findViewById(R.id.allValue);
		// A new task is made on every resume, because an AsyncTask instance can execute only once.
		initTask = new BackgroundAsyncTask();
		initTask.execute();
	}

	protected void setup() {
		updateUI();
	}

	protected void updateUI() {
		if (para != null) {

			String allParameters = para.flatten();

			// flatten joins the pairs with semicolons, so "a=1;b=2" becomes "a=1;\nb=2" and each
			// pair starts its own line.
			allValue.setText(allParameters.replaceAll(";", ";\n"));
		} else {
			allValue.setText(getString(R.string.noInformationAvailable));
		}
	}

	public class BackgroundAsyncTask extends AsyncTask<Void, Boolean, Void> {
		/**
		 * Starts as "OK." and is replaced by the text of an exception caught in doInBackground or
		 * by the RuntimeException branch of onPostExecute; onPostExecute shows it in status.
		 */
		String message = "OK.";
		private final ProgressDialog dialog = new ProgressDialog(CameraInfo.this);

		@Override
		protected Void doInBackground(Void... params) {
			Log.i(TAG, "Turning on camera.");
			try {
				// Any exception while opening the camera or reading its parameters is turned into
				// message instead of propagating, so onPostExecute still runs.
				camera = CameraUtils.getCameraInstance();
				para = camera.getParameters();
				Log.i(TAG, "Camera turned on.");
			} catch (RuntimeException re) {
				message = "EXCEPTION: RuntimeException occured: " + re.getCause() + "Message: " + re.getMessage() + "\n";
				Log.e(TAG, message);
			} catch (Exception e) {
				message = "EXCEPTION: " + e.getCause() + "Message: " + e.getMessage() + "\n";

				Log.e(TAG, message);

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				if (camera != null) {
					// Reads the parameters again on the UI thread before setup, which only
					// refreshes the text view.
					para = camera.getParameters();
					setup();
				}
			} catch (RuntimeException re) {
				message = "EXCEPTION: RuntimeException occured: " + re.getCause() + "Message: " + re.getMessage() + "\n";
				Log.e(TAG, message);
			} catch (Exception e) {
				// This local shadows the field, so this text goes only to the log and status keeps
				// the earlier message.
				String message = "EXCEPTION OCCURED! caused: " + e.getCause() + "Message: " + e.getMessage() + "\n";
				Log.e(TAG, message);
			}
			status.setText(message);

			// Runs even after setup did, so when no parameters were read the screen shows the
			// no-information text.
			updateUI();
		}

		@Override
		protected void onCancelled() {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Releases a camera that the task opened after the pause had already called
			// clearCamera.
			clearCamera();
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Turning on camera...");
			dialog.show();
			status.setText(getString(R.string.camera_turning_on));
		}

		@Override
		protected void onProgressUpdate(final Boolean... values) {
		}
	}

	/**
	 * Runs on every pause, and after a task cancelled by a pause, so the camera is released for
	 * other apps; the next resume opens it again.
	 */
	void clearCamera() {
		if (camera != null) {
			try {
				// The field is set to null only after both calls succeed, so a failure leaves it
				// set and the next call tries again.
				camera.stopPreview();
				camera.release();
				camera = null;
			} catch (Exception e) {
				Log.w(TAG, "unable to switch off camera!");
				ToastUtils.displayError(getApplicationContext(), this,
						"It was problem with switching off CAMERA" + e.getMessage());
			}
		}
	}
}
