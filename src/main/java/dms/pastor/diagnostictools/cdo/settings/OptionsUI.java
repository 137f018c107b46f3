/*
 * Preference screen built from R.xml.settings, with an options menu. Its only handled item opens
 * AdvancedOptionsUI and closes this screen; any other item returns false so the framework handles
 * it.
 */
package dms.pastor.diagnostictools.cdo.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import dms.pastor.diagnostictools.R;

/**
 * Menu for user options
 */
public class OptionsUI extends PreferenceActivity{
    
	private static final String TAG = "PREFERENCES";
	
	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        Log.i(TAG, "Settings onCreate.");
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.advancedsettings_menu, menu);
        return true;
    }

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
		    case R.id.AdvancedSettingsItem:
		        Intent i = new Intent(OptionsUI.this, AdvancedOptionsUI.class);
		        startActivity(i);
		        // Closing this screen means Back from the advanced screen does not return here.
		        finish();
		        return true;
		    default:
		        return false;
	    }
	}

}
