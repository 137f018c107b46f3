package dms.pastor.diagnostictools.activities.tests.hardware;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.activities.tests.MemoryCardTest;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.enums.SummaryType;
import dms.pastor.diagnostictools.cdo.utils.HelpUtils;
import dms.pastor.diagnostictools.cdo.utils.KeyPressedUtils;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

public class KeyboardTest extends Activity{

    private static final String TAG="KEYBOARD Test";
	private SharedPreferences appSettings;
    private EditText previousKeys;
    private TextView lastKey;
    private boolean wasAlreadyPressed = false;

    /**                                
     * Whenever a keyboard key is released, a callback onKeyUp is sent to this activity
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.keyboard);

	    appSettings = PreferenceManager.getDefaultSharedPreferences(this);

	    if (appSettings.getBoolean("showTutorial", true)) {
		    HelpUtils.displayTutorial(this,
				    getResources().getString(R.string.keyboard_test_tutorial));
	    }

        lastKey = (TextView) (findViewById(R.id.LastKeyPressedEditText));
        // Both fields are only for showing keys, so they are disabled to keep the user from typing
        // into them.
        lastKey.setEnabled(false);
        previousKeys = (EditText) findViewById(R.id.PreviousKeyPressedEditText);
        previousKeys.setEnabled(false);
    }
    
    
    /**
     * A key was released: show it and append it to the list of previous keys.
     */
    @Override
    public final boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {


        // Every released key is shown, Back included, before the Back handling below.
        lastKey.setText(KeyPressedUtils.getKeyCodeValueAsString(keyCode));

        // Keys are added to the end of the field, split by " :; ". Each key makes the text longer,
        // and it is never cleared here.
        previousKeys.setText(String.format("%s :; %s",previousKeys.getText(), KeyPressedUtils.getKeyCodeValueAsString(keyCode)));

        //Let user go back only when the back button is pressed twice.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The flag 'wasAlreadyPressed' holds the state of the keypress
            if (wasAlreadyPressed) {
                //If pressed twice finish activity and call upon parent.
                //By default it will go back to previous activity.
                finish();
                // finish() has already been called. onBackPressed then runs the usual Back
                // handling as well.
                super.onBackPressed();
            } else {
                ToastUtils.shortMsg(this,"If you press one more time,program will back to previous menu");
                wasAlreadyPressed = true;
            }
        }
        // The key-up event is passed on to the superclass's onKeyDown, not onKeyUp.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Always inflate the same menu for keyboard.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.passfailmenu, menu);
        menu.removeItem(R.id.noFound);
        return true;
    }

    /**
     * React on PASS or FAIL from the Diagnoses menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Set to false only in the default case, so help, pass and fail all count as handled.
        boolean itemProcessed = true;
        
        switch (item.getItemId()) {
	
	        case R.id.help_item:
	        		Intent helpIntent = new Intent(this, Help.class);
	        		helpIntent.putExtra("TOPIC", HelpType.KEYBOARD_DIAGNOSE);
	        		startActivity(helpIntent);
	        		break;

            case R.id.passItem:
                Log.d(TAG,"Result:"+ SummaryType.SUCCESS);
	            // Pass and fail both move on to MemoryCardTest. No extra details are added.
	            Utils.addToSummary(this, this, MemoryCardTest.class,SummaryType.SUCCESS,  getResources().getString(R.string.keyboard_test_pass)  + getResources().getString(R.string.selectedByUser), "");
                break;
	            
            case R.id.failItem:
                Log.d(TAG,"Result:"+ SummaryType.FAIL);
	            Utils.addReasonToFail(this, this, MemoryCardTest.class, getResources().getString(R.string.keyboard_test_fail)  + getResources().getString(R.string.selectedByUser), "");
                break;
	            
           default:
                itemProcessed = false;
        }
        
        return itemProcessed;
    }
}
