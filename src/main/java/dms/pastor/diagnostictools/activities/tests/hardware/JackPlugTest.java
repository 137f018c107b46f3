/*
 * An activity that listens for headset plug broadcasts while it is in the foreground and records
 * plug and unplug steps in the shared DataContainer, whose jack progress text it shows. The
 * receiver is registered in onResume and unregistered in onPause, so only events that happen while
 * the screen is visible are counted. The menu lets the user pass or fail the test with
 * KeyboardTest as the next screen, or report the jack as absent with FlashLightTest next. Each of
 * these attaches the current progress as extra text.
 */
package dms.pastor.diagnostictools.activities.tests.hardware;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.activities.tests.camera.FlashLightTest;
import dms.pastor.diagnostictools.cdo.DataContainer;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.enums.SummaryType;
import dms.pastor.diagnostictools.cdo.utils.Utils;

public class JackPlugTest extends Activity {

    private static final String TAG = "JACK PLUG TEST";
    private TextView name_value;
    private TextView progress;
    private TextView status;
    /**
     * Created once in onCreate and registered and unregistered in pairs by onResume and onPause.
     */
    private HeadsetPlugReceiver myReceiver;
    /**
     * Holds the jack test progress that both the receiver and updateUI read and update.
     */
    private DataContainer dc;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.test_jack_plug);

        myReceiver = new JackPlugTest.HeadsetPlugReceiver();
        name_value = (TextView)findViewById(R.id.name_value);
        progress = (TextView)findViewById(R.id.progress_value);
        status = (TextView)findViewById(R.id.status_value);

        dc = DataContainer.getDataContainer(this);
    }

    @Override
    public void onPause() {
        // Undoes the registration made in onResume, so each resume/pause cycle registers the
        // receiver exactly once.
        unregisterReceiver(myReceiver);
        super.onPause();
    }

    @Override
    public void onResume(){
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // The plug action is sticky, so registering delivers the jack's current state right away;
        // the receiver skips counting that first delivery.
        registerReceiver(myReceiver, filter);
        // Shows the progress already stored before any broadcast arrives.
        updateUI();
        super.onResume();
    }

    private class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent intent) {

            String action = intent.getAction();

            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // The "state" extra is 1 when plugged and 0 when unplugged. If the extra is
                // missing, -1 is used and handled as an error. The sticky broadcast that comes on
                // registering only shows the jack as it already was; it passes no step.
                int state = intent.getIntExtra("state", -1);

                switch (state) {
                    case 1: // plugged
                        Utils.setTextWithColor(getApplicationContext(),status, R.color.cornflower_blue,"Something is plugged into jack");
                        if (!isInitialStickyBroadcast()) dc.passJackPlugged();
                        break;
                    case 0: // unplugged
	                    Utils.setTextWithColor(getApplicationContext(),status, R.color.cornflower_blue,"Something is unplugged from jack.");

                        if (!isInitialStickyBroadcast()) dc.passJackUnplugged();
                        break;
                    default:
                        Utils.setTextWithColor(getApplicationContext(),status, R.color.error,"Unknown state. Problem with jack? Try plug/unplug again.");

                        // A missing or unexpected state marks a jack error, even for the initial
                        // sticky broadcast.
                        dc.setJackError();
                        break;
                }
                // The name extra is optional; without it the label shows the unknown text in the
                // warning colour.
                String name = intent.getStringExtra("name");
                if (name != null) {
                    name_value.setText(name);
                    name_value.setTextColor(getResources().getColor(R.color.ok));
                } else {
                    name_value.setText(R.string.unknown);
                    name_value.setTextColor(getResources().getColor(R.color.warning));
                }
                // Refreshes the progress text after each handled broadcast, so a newly passed step
                // shows at once.
                updateUI();
            }
        }
    }

    private void updateUI() {
        progress.setText(dc.getJackProgress());
        // The progress text turns to the ok colour only once DataContainer reports the whole jack
        // test as passed.
        if (dc.isJackTestPassed().isSuccess())
            progress.setTextColor(getResources().getColor(R.color.ok));
        else
            progress.setTextColor(getResources().getColor(R.color.progress));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        setupMenu(menu);
        return true;
    }

    private void setupMenu(Menu menu){
        MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.passfailmenu,menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Starts false, and each handled case sets it to true, so unknown items go to the
        // framework.
        boolean itemProcessed = false;

        switch (item.getItemId()) {
	
	        case R.id.help_item:
	            Intent helpIntent = new Intent(this, Help.class);
	            helpIntent.putExtra("TOPIC", HelpType.JACK_DIAGNOSE);
	            startActivity(helpIntent);
	            itemProcessed = true;
	            break;

            case R.id.passItem:
                Log.d(TAG, "Result:"+ SummaryType.SUCCESS);
                // The result goes to the summary with KeyboardTest as the screen to open next.
                Utils.addToSummary(this, this, KeyboardTest.class,SummaryType.SUCCESS, getResources().getString(R.string.jack_pass) + getResources().getString(R.string.selectedByUser), addExtras());
                itemProcessed = true;
                break;

            case R.id.failItem:
                Log.d(TAG, "Result:"+ SummaryType.FAIL);
                Utils.addReasonToFail(this, this, KeyboardTest.class, getResources().getString(R.string.jack_fail) + getResources().getString(R.string.selectedByUser), addExtras());
                itemProcessed = true;
                break;

            case R.id.noFound:
                addToNotFound();
                Log.w(TAG, "plug not found? ");
                itemProcessed = true;
                break;
        }

        return itemProcessed;
    }

    private void addToNotFound(){
        Log.d(TAG, "Result:"+SummaryType.NOT_SUPPORTED);
        // Unlike pass and fail, a not-found result leads on to FlashLightTest.
        Utils.addToSummary(this, this, FlashLightTest.class, SummaryType.NOT_SUPPORTED, getResources().getString(R.string.jack_noFound), addExtras());
    }

    private String addExtras(){
        // The result is, for example, "----\nJack Plug Test\n" followed by the current progress
        // text and a newline.
        return "----\nJack Plug Test\n" + dc.getJackProgress() + "\n";
    }
}
