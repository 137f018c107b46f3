/*
 * Fetches the ActivityManager when the screen is created and immediately logs the device
 * configuration it reports. Nothing is written to the screen, so the inflated layout is shown as
 * it is. The menu consumes only the settings item and passes any other item to the default
 * handling.
 */
package dms.pastor.diagnostictools.activities.infos;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import dms.pastor.diagnostictools.R;

public class ActivityManagerInfo extends Activity {

	private static final String TAG = "ActivityManager";

	private ActivityManager activityManager;
	private TextView status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_activity_manager);
		// display reads this field, so it must be assigned before display is called on the next
		// line.
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		display();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_manager_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Logs the device configuration (such as the OpenGL ES version) that activityManager reports.
	 */
	public void display() {
		ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

		// The three values are joined with no separator into one info-level log line.
		Log.i(TAG, "" + configurationInfo.describeContents() + configurationInfo.getGlEsVersion()
				+ configurationInfo.toString());
	}

}
