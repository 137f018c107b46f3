/*
 * An activity, locked to landscape, that records the user's pass or fail verdict on multi-touch
 * through the menu, with AudioTest as the next test. A touch screen feature check decides two
 * things: at creation, whether to show the tutorial or record the test as not supported at once,
 * and at menu creation, whether the full pass/fail menu or only the fail menu is inflated. Summary
 * extras combine a "maxTouches" count read from the "testResults" preferences with the expected
 * maximum returned by Utils.
 */
package dms.pastor.diagnostictools.activities.tests.hardware;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.activities.tests.media.AudioTest;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.enums.SummaryType;
import dms.pastor.diagnostictools.cdo.utils.HelpUtils;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

/**
 * Multi-touch test. The user can bring up the menu and choose to PASS
 * or FAIL the test; if the device has no touch screen the test is
 * reported as not supported.
 */
public class MultiTouchTest extends Activity {

    // ****************************** Constant Fields **************************************
    private static final String TAG = "MULTITOUCH TEST";

    // ****************************** Fields *********************************
    private SharedPreferences settings;
	/**
	 * Default preferences, read only for the tutorial flag; the separate settings field holds the
	 * test results.
	 */
	private SharedPreferences appSettings;
	/**
	 * Kept so that onCreateOptionsMenu can repeat the touch screen check.
	 */
	private PackageManager pm;
	//=======================================================================
	//                             ON CREATE
	//=======================================================================
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multitouch);
        // Requests landscape orientation for this screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Private "testResults" preferences, where addExtraInfo reads the maxTouches count.
        settings = getSharedPreferences("testResults", MODE_PRIVATE);
	
	    appSettings = PreferenceManager.getDefaultSharedPreferences(this);
        pm = super.getPackageManager(); 

        // Report the test as not supported if the device has no touch screen.
        if (pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) {

	        // The tutorial and the hint about where the menu is show only when the flag is true or
	        // was never stored.
	        if (appSettings.getBoolean("showTutorial",true)) {
		        HelpUtils.displayTutorial(this, getResources().getString(R.string.multitouch_tutorial));
		        ToastUtils.displayWhereIsMenu(this);
	        }
        } else {
            // Without a touch screen the result is recorded straight from onCreate, with AudioTest
            // as the next test.
            ToastUtils.shortMsg(this, getString(R.string.e_no_multi_touch));
            addToNotFound();
        }
    }

    /*
     * Create the menu to pass or fail the test from within an activity.
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        
        // A device without a touch screen gets only the fail menu, so it cannot be passed by hand.
        if (pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) {
            inflater.inflate(R.menu.passfailmenu, menu);
        } else {
            inflater.inflate(R.menu.fail_menu, menu);
        }
        // The noFound item is removed whichever menu was inflated.
        menu.removeItem(R.id.noFound);
        return true;
    }
    
    /*
     * Implement the menu choices.
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true, and only unknown items clear it, handing them back to the framework.
        boolean itemProcessed = true;
        
        switch (item.getItemId()) {
	
	        case R.id.help_item:
	            Intent helpIntent = new Intent(this,Help.class);
		        helpIntent.putExtra("TOPIC", HelpType.MULTITOUCH_DIAGNOSE);
		        startActivity(helpIntent);
		        break;
		        
            case R.id.passItem:
                Log.d(TAG,"Result:"+ SummaryType.SUCCESS);
		        // The pass message combines the pass text with the selected-by-user text, and the
		        // touch counts go in as extras.
		        Utils.addToSummary(this, this, AudioTest.class,SummaryType.SUCCESS, getResources().getString(R.string.multi_touch_diagnose_pass) + getResources().getString(R.string.selectedByUser), addExtraInfo());
                break;		    

            case R.id.failItem:
                Log.d(TAG,"Result:"+ SummaryType.FAIL);
		        Utils.addReasonToFail(this, this, AudioTest.class, getResources().getString(R.string.multi_touch_diagnose_fail) + getResources().getString(R.string.selectedByUser), addExtraInfo());
                break;

           default:
                itemProcessed = false;
        }
        return itemProcessed;
    }
    
    /**
     * @return extra summary details about the detected and expected number of touches
     */
    private String addExtraInfo() {
        // For a stored count of 5, this builds "----\nMULTITOUCH\n--------\n[device detected 5
        // touches.]\n" followed by the expected maximum line.
        StringBuilder sb = new StringBuilder();
        sb.append("----\n");
        sb.append("MULTITOUCH");
        sb.append("\n");
        sb.append("--------");
        sb.append("\n");
        sb.append("[device detected ");
        // Reads 0 when no count has been stored under "maxTouches".
        sb.append(settings.getInt("maxTouches",0));
        sb.append(" touches.]");
        sb.append("\n");
        sb.append("It should have: ").append(Utils.getShouldHaveMax(this)).append("\n");
        return sb.toString();
    }

    /*
     * No touch screen was detected, therefore the test could not be executed.
     */
    private void addToNotFound(){
        Log.d(TAG, "Result:"+SummaryType.NOT_SUPPORTED);
        // The extra text is a fixed string here, not addExtraInfo.
        Utils.addToSummary(this,this, AudioTest.class,SummaryType.NOT_SUPPORTED, getResources().getString(R.string.touchscreen_notFound) + getResources().getString(R.string.selectedByUser), "Program didn't detect ");
    }

}
