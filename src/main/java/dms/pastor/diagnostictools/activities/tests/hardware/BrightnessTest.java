/*
 * An activity that lets the user switch the system brightness mode between automatic and manual
 * with a toggle button. In manual mode, a seek bar sets this window's own brightness as a
 * percentage. The mode is read from system settings on each resume and after each toggle, and
 * updateUI shows or hides the seek bar and its label to match that mode. The options menu records
 * a pass or fail through Utils with KeyboardTest as the next test. It can also open help or the
 * system display settings, or reset the mode and this window's brightness.
 */
package dms.pastor.diagnostictools.activities.tests.hardware;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.enums.SummaryType;
import dms.pastor.diagnostictools.cdo.interfaces.TestInterface;
import dms.pastor.diagnostictools.cdo.utils.HelpUtils;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

/*
 *
 * Overview: The user can determine if the behavior is as expected in the Manual mode.
 *
 */
public class BrightnessTest extends Activity implements TestInterface, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private static final String TAG = "BRIGHTNESS";
    /**
     * Default shared preferences, read here only for the "showTutorial" flag.
     */
    private SharedPreferences settings;
    private ToggleButton brightnessMode;
    /**
     * Activity handed to Utils whenever a pass or fail result is recorded from this screen.
     */
    private final Class nextTest = KeyboardTest.class;
    private SeekBar backLightControl;
    private TextView status;
    /**
     * Label under the seek bar that shows the chosen percentage, or an error text in red when the
     * window attributes are unavailable.
     */
    private TextView backLightSetting;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.brightness);


        // The tutorial shows when the flag is true or has never been stored, since the default is
        // true.
        if (settings.getBoolean("showTutorial", true)) {
            HelpUtils.displayTutorial(this, getResources().getString(R.string.brightness_tutorial));
            HelpUtils.setTutorialDisplayed(this, true);
        }

        backLightControl = (SeekBar) findViewById(R.id.backLightControl);
        backLightSetting = (TextView)findViewById(R.id.backlight_setting);

        // From here on, onProgressChanged runs for every progress change on the seek bar.
        backLightControl.setOnSeekBarChangeListener(this);

        status = (TextView) findViewById(R.id.brightnessStatusTextView);
        brightnessMode = (ToggleButton) findViewById(R.id.brightnessToggleButton);
        brightnessMode.setOnClickListener(this);

    }

    @Override
    protected void  onResume(){
        super.onResume();

        // getBrightnessMode returns -1 when the setting is missing, and that case also falls into
        // the manual text here, because only AUTOMATIC is tested.
        if (getBrightnessMode() == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC){
            status.setText("Auto Brightness mode");
        } else {
            status.setText("Manual Brightness mode");
        }
        status.setTextColor(getResources().getColor(R.color.cornflower_blue));
        // The 50 is replaced at once: updateUI reapplies the seek bar's current progress, so after
        // a resume the window brightness follows the bar (progress 30 gives 0.3).
        setBrightnessLevel(50);
        updateUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On leaving, this window's brightness is set to 0.5 through setBrightnessLevel.
        setBrightnessLevel(50);
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Floating-point division turns the percentage into the 0..1 range the window expects; a
        // progress of 75 gives 0.75.
        float backLightValue = (float) progress / 100;

        // The label is first painted blue, then either repainted in the info colour once the
        // brightness is applied, or replaced by the red not-set message.
        backLightSetting.setText(progress+"%");
        backLightSetting.setTextColor(getResources().getColor(R.color.cornflower_blue));
        //Change brightness of backlight
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Without attributes, nothing is applied and only the label reports the failure.
        if (layoutParams != null) {
            layoutParams.screenBrightness = backLightValue;
            getWindow().setAttributes(layoutParams);
            backLightSetting.setText(progress+"%");
            backLightSetting.setTextColor(getResources().getColor(R.color.info));
        } else {
            backLightSetting.setText(getString(R.string.brightness_not_set));
            backLightSetting.setTextColor(getResources().getColor(R.color.red));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Runs when the user lifts the finger, so the status line shows only the final value, for
        // example progress 40 gives the brightness_set text, then 40 and a literal percent sign
        // from the escaped %%.
        status.setText(String.format("%s %d %%", getString(R.string.brightness_set), seekBar.getProgress()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.brightnessToggleButton:
                // The button's checked state has already flipped when the click arrives, so it
                // passes the state the user just chose.
                setAutoBrightness(brightnessMode.isChecked());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.brightnessmenu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true, and only unknown ids clear it, so the framework can handle items this
        // activity does not.
        boolean itemProcessed = true;

        switch (item.getItemId()) {
	
	        case R.id.help_item:
	            Intent helpIntent = new Intent(this, Help.class);
	            helpIntent.putExtra("TOPIC", HelpType.BRIGHTNESS_DIAGNOSE);
	            startActivity(helpIntent);
	            break;
            case R.id.passItem:

                addToSummary(SummaryType.SUCCESS, getResources().getString(R.string.brightness_pass) + getResources().getString(R.string.selectedByUser), "");
                break;

            case R.id.failItem:
                addReasonToFail(getResources().getString(R.string.brightness_fail) + getResources().getString(R.string.selectedByUser), "");
                break;
	
	        case R.id.go2settings:
		        try {
			        // Not every device has a handler for the display settings action; the catch
			        // logs the problem and shows a toast instead of crashing.
			        startActivity(new Intent(Settings.ACTION_DISPLAY_SETTINGS));
		        } catch (ActivityNotFoundException anfe) {
			        Log.w(TAG, "Activity Not Found:"+anfe.getMessage());
			        ToastUtils.notFound(getApplicationContext(),"Brightness");
		        }
		        break;

            case R.id.reset_item:
            	
                // - Reset toggle button to default
                setAutoBrightness(false);
                // Reset textview to default
                backLightSetting.setText(backLightControl.getProgress()+"%");
                backLightSetting.setTextColor(getResources().getColor(R.color.info));
                updateUI();
                // - Reset brightness level to default. It comes after updateUI, which reapplies
                // the seek bar progress.
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.screenBrightness = -2;
                getWindow().setAttributes(layoutParams);
                break;
            default:
                itemProcessed = false;
        }

        return itemProcessed;
    }

    /**
     * Writes the system brightness mode and reports the outcome in the status line. The ok colour
     * means putInt returned true, the error colour means it returned false, and the exception
     * colour means the write threw.
     */
    private void setAutoBrightness(boolean value) {
        if (value) {
            // Both branches catch exceptions from the write, such as a missing permission to
            // write system settings.
            try {
                boolean success = Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                if (success) {
                    status.setText(getString(R.string.brightness_set_auto));
                    status.setTextColor(getResources().getColor(R.color.ok));
                } else {
                    status.setText(getString(R.string.brightness_unable_set_auto));
                    status.setTextColor(getResources().getColor(R.color.error));
                }
            } catch (Exception e) {
                status.setText(String.format("%s %s", getString(R.string.unexpected_error), e.getMessage()));
                status.setTextColor(getResources().getColor(R.color.exception));
            }
        } else {
            try {
                boolean success = Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                if (success) {
                    status.setText(getString(R.string.brightness_set_manual));
                    status.setTextColor(getResources().getColor(R.color.ok));
                } else {
                    status.setText(getString(R.string.brightness_unable_set_manual));
                    status.setTextColor(getResources().getColor(R.color.error));
                }
            } catch (Exception e) {
                status.setText(String.format("%s %s", getString(R.string.unexpected_error), e.getMessage()));
                status.setTextColor(getResources().getColor(R.color.exception));
            }
        }
        // Runs after every outcome, so the toggle and seek bar are re-synced with whatever mode
        // the setting now holds, even when the write failed.
        updateUI();
    }

    @Override
    public void addToSummary(SummaryType summaryType, String message, String extra) {
        Log.d(TAG, getString(R.string.brightness_test) + SummaryType.SUCCESS);
        // The activity is passed both as context and as caller, together with the next test to
        // open.
        Utils.addToSummary(this, this, nextTest, summaryType, message, extra);
    }

    @Override
    public void addReasonToFail(String message, String extra) {
        Log.d(TAG, getString(R.string.brightness_test) + SummaryType.FAIL);
        Utils.addReasonToFail(this, this, nextTest, message, extra);
    }

    @Override
    public void addToNotFound(){};

    @Override
    public void updateUI(){
        // Reapplies the seek bar's progress to the window on each refresh, so the manual level
        // stays in effect across mode changes.
        setBrightnessLevel(backLightControl.getProgress());

        // The seek bar and its label are visible only in manual mode. A missing setting (-1),
        // automatic mode and any other value all hide them.
        switch(getBrightnessMode())
        {
            // No brightness setting
            case -1:
                brightnessMode.setChecked(false);
                backLightControl.setEnabled(false);// set enable false
                backLightControl.setVisibility(View.GONE);
                backLightSetting.setVisibility(View.GONE);
                break;

             //Manual brightness setting
            case Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL:
                brightnessMode.setChecked(false);
                backLightControl.setEnabled(true);//set enable true
                backLightControl.setVisibility(View.VISIBLE);
                backLightSetting.setVisibility(View.VISIBLE);
                backLightSetting.setTextColor(getResources().getColor(R.color.cornflower_blue));
                break;
            //Auto brightness setting
            case Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC:
                brightnessMode.setChecked(true);
                backLightControl.setEnabled(false);//set enable false
                backLightControl.setVisibility(View.GONE);
                backLightSetting.setVisibility(View.GONE);
                break;

            default:
                // Only this branch disables the toggle button itself.
                brightnessMode.setEnabled(false);
                backLightControl.setEnabled(false);//set enable false
                backLightControl.setVisibility(View.GONE);
                backLightSetting.setVisibility(View.GONE);
                break;
        }
    }

    private int getBrightnessMode(){
            // Stays -1 when SettingNotFoundException is thrown, and updateUI treats that as no
            // brightness setting.
            int currentBrightnessValue = -1;
            try {
                currentBrightnessValue = android.provider.Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            }catch(Settings.SettingNotFoundException e) {}

            Log.e("MODE:",String.valueOf(currentBrightnessValue));
            return currentBrightnessValue;
    }

    private void setBrightnessLevel(int brightnessLevel){
        //Change brightness of backlight (level is a percentage, window expects 0..1)
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        if (layoutParams != null) {
            // A percentage of 50 becomes 0.5; the float divisor keeps the fraction from being cut
            // to 0.
            layoutParams.screenBrightness = brightnessLevel / 100.0F;
            getWindow().setAttributes(layoutParams);
        }

    }
    }
