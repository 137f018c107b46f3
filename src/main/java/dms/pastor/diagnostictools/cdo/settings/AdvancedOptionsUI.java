/*
 * Advanced settings screen with two buttons, both handled in onClick. The reset button wipes the
 * default preferences and the "testResults" store. The clear button lists the parent of the cache
 * directory and deletes each entry except "lib" through the recursive deleteDir. Each entry's
 * result is shown as a toast and logged.
 */
package dms.pastor.diagnostictools.cdo.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;

import java.io.File;

/**
 * User interface used for the advanced option menu
 */
public class AdvancedOptionsUI extends Activity implements View.OnClickListener {
	
	private static final String TAG="Advance Settings:";

	private Button setDefaultSettingsButton;
	private Button clearCacheButton;
	private SharedPreferences appSettings;
	private SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advancedsettings);

		appSettings = PreferenceManager.getDefaultSharedPreferences(this);
		// Same "testResults" store where HelpUtils keeps the displayTutorial flag, so clearing it
		// lets the tutorial show again.
		settings = this.getSharedPreferences("testResults", 0);

		clearCacheButton = (Button)findViewById(R.id.clearCacheButton);
		clearCacheButton.setOnClickListener(this);

		setDefaultSettingsButton = (Button)findViewById(R.id.setDefaultSettingsButton);
		setDefaultSettingsButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==setDefaultSettingsButton.getId()) {
			//set default settings : delete test results and saved preferences (display tutorial)
			SharedPreferences.Editor settingsEditor = appSettings.edit();
			// Removes every key of the default preferences; apply() writes asynchronously, so the
			// toast may appear before the disk write ends.
			settingsEditor.clear();
			settingsEditor.apply();

			//clear all test results
			settingsEditor=settings.edit();
			settingsEditor.clear();
			settingsEditor.apply();

			ToastUtils.shortMsg(this, this.getString(R.string.settings_reset));
		}
		if(v.getId()==this.clearCacheButton.getId()) {
			//clear cache
			clearApplicationData();
		}
	}

	/**
	 * Clear the application data (everything in the application directory except "lib")
	 */
	private void clearApplicationData() {
		File cache = getCacheDir();
		// Goes up from the cache directory to its parent, so the cache directory itself is one of
		// the entries deleted.
		File appDir = new File(cache.getParent());
		if(appDir.exists()){
			String[] children = appDir.list();
			for(String s : children){
				// Only an entry named exactly "lib" is kept; every other file or folder goes
				// through deleteDir.
				if(!s.equals("lib")){
					if(deleteDir(new File(appDir, s))){
						ToastUtils.shortMsg(this, "File: "+getCacheDir().getAbsolutePath()+"/" +s+ " deleted.");
						Log.d(TAG, "File: "+getCacheDir().getAbsolutePath()+"/" +s+ " deleted.");
					}
					else{
						ToastUtils.shortMsg(this, "Unable to delete: "+getCacheDir().getAbsolutePath()+"/" +s+ " .");
						Log.d(TAG, "Unable to delete: "+getCacheDir().getAbsolutePath()+"/" +s+ " .");
					}
				}
			}
		}
	}

	/**
	 * Delete a directory with its content
	 * @param dir - the file to delete
	 * @return if the delete was successful or not
	 */
	private static boolean deleteDir(File dir) {
		// Children are deleted depth-first before the directory itself, since File.delete fails on
		// a directory that is not empty.
		if (dir!= null && dir.isDirectory()) {
			String[] children = dir.list();
			for (String child : children) {
				boolean success = deleteDir(new File(dir, child));
				// The first failing child stops the walk and leaves its remaining siblings and
				// this directory in place, so a stuck file two levels down makes the whole top
				// entry report "Unable to delete".
				if (!success) {
					return false;
				}
			}
			return dir.delete();
		}
		if (dir != null && dir.isFile()) {
			return dir.delete();
		}
		// Reached for null or for a path that is neither a file nor a directory, such as one that
		// no longer exists.
		Log.w(TAG, "Unable to delete directory/folder (null/not a directory");
		return false;
	}
}
