/*
 * Runs an accelerometer check: it shows live X, Y and Z readings with their lowest and highest
 * values so far, lists the sensor's hardware details, and lets the user mark the result as pass,
 * fail or not found. onCreate binds the views, then each onResume looks up the sensor, registers
 * for events, restores the saved min/max values and rebuilds the menu to match. Sensor callbacks
 * refresh the views on every event, and onPause writes the min/max texts back to the "testResults"
 * preferences so they carry over to the next resume. Menu choices hand a summary to Utils with
 * CompassSensorTest as the next test.
 */
package dms.pastor.diagnostictools.activities.tests.sensors;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.cdo.Config;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.enums.SummaryType;
import dms.pastor.diagnostictools.cdo.utils.HelpUtils;
import dms.pastor.diagnostictools.cdo.utils.SensorUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

/**
 * The view fields are bound once in onCreate. The callback and menu methods assume they are
 * already set.
 */
public class AccelerometerSensorTest extends AbstractSensorTest {

    //---[private consts and vars]--------------------------------------------------------------------------------------
    private final static String TAG = "DSDTAccelerometer";
    /**
     * Passed to each Utils summary call as the test that follows this one.
     */
    private final Class nextTest = CompassSensorTest.class;
    /**
     * Text of the largest float, used as the default minimum when nothing is stored, so the first
     * sensor reading is below it.
     */
    private final String maxValue = String.valueOf(Float.MAX_VALUE);
    /**
     * Text of the most negative float, used as the default maximum, so any first reading is above
     * it.
     */
    private final String minValue = String.valueOf(-Float.MAX_VALUE);
    private SharedPreferences appSettings;
    private SharedPreferences settings;
    /**
     * Reassigned on each pause that saves values.
     */
    private SharedPreferences.Editor settingsEditor;
    /**
     * Kept from onCreateOptionsMenu so updateMenu and changeMenuTo can clear and re-inflate the
     * same menu later. It stays null until then.
     */
    private Menu menu;
    private TextView statusText;
    private LinearLayout accelerometerValuesLinearLayout;
    private TextView sensorName;
    private TextView accelerometerAccuracyText;
    private TextView valueX;
    private TextView valueY;
    private TextView valueZ;
    private TextView minValueX;
    private TextView minValueY;
    private TextView minValueZ;
    private TextView maxValueX;
    private TextView maxValueY;
    private TextView maxValueZ;
    private TextView vendorValueView;
    private TextView maximumRangeValueView;
    private TextView minDelayValueView;
    private TextView powerValueView;
    private TextView resolutionValueView;
    private TextView typeValueView;
    private TextView versionValueView;
    private SensorManager sensorManager;
    private Sensor accelerometerSensor;
    /**
     * Gathers exception messages from onSensorChanged and, on pass, the min/max block. It is sent
     * as the extra text of whichever summary the user picks.
     */
    private final StringBuilder extraInfo = new StringBuilder("");

    /**
     * Only binds views and services here. Sensor lookup and listener registration wait for
     * onResume, so they happen again on every return to the screen.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //first set layout
        setContentView(R.layout.sensor_accelerometer);
        // lock the screen portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        appSettings = PreferenceManager.getDefaultSharedPreferences(this);
        // The tutorial shows unless the "showTutorial" preference has been set to false.
        if (appSettings.getBoolean("showTutorial", true)) {
            //Display a tutorial
            HelpUtils.displayTutorial(this, getResources().getString(R.string.accelerometer_tutorial));
        }
        // Mode 0 is MODE_PRIVATE. This store holds the saved min/max strings under the acc* keys
        // that setupSensor reads back.
        settings = getSharedPreferences("testResults", 0);

        //prepare accelerometer sensor
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        //fetch the references to the UI
        accelerometerValuesLinearLayout = (LinearLayout) findViewById(R.id.accelerometerValuesLinearLayout);
        accelerometerAccuracyText = (TextView) findViewById(R.id.accelerometerAccuracyText);
        sensorName = (TextView) findViewById(R.id.sensorName);
        statusText = (TextView) findViewById(R.id.statusTextView);
        valueX = (TextView) findViewById(R.id.currentValueX);
        valueY = (TextView) findViewById(R.id.currentValueY);
        valueZ = (TextView) findViewById(R.id.currentValueZ);
        minValueX = (TextView) findViewById(R.id.minValueX);
        minValueY = (TextView) findViewById(R.id.minValueY);
        minValueZ = (TextView) findViewById(R.id.minValueZ);
        maxValueX = (TextView) findViewById(R.id.maxValueX);
        maxValueY = (TextView) findViewById(R.id.maxValueY);
        maxValueZ = (TextView) findViewById(R.id.maxValueZ);

        //extra info
        vendorValueView = (TextView) findViewById(R.id.vendorValueView);
        maximumRangeValueView = (TextView) findViewById(R.id.maximumRangeValueView);
        minDelayValueView = (TextView) findViewById(R.id.minDelayValueView);
        powerValueView = (TextView) findViewById(R.id.powerValueView);
        resolutionValueView = (TextView) findViewById(R.id.resolutionValueView);
        typeValueView = (TextView) findViewById(R.id.typeValueView);
        versionValueView = (TextView) findViewById(R.id.versionValueView);
    }

    /**
     * setupSensor must run before updateMenu, because the menu choice depends on whether the
     * sensor lookup returned a sensor.
     */
    @Override
    protected final void onResume() {
        super.onResume();
        //setup the sensor
        setupSensor();
        //update menu
        updateMenu();
    }

    @Override
    protected final void onPause() {
        super.onPause();
        // Saving and unregistering only happen when a sensor was found. Without a sensor, the
        // min/max views were never filled from storage and no listener was registered.
        if (accelerometerSensor != null) {
            //save min/max values into SharedPreferences
            settingsEditor = settings.edit();
            settingsEditor.putString("accMinX", minValueX.getText().toString());
            settingsEditor.putString("accMaxX", maxValueX.getText().toString());
            settingsEditor.putString("accMinY", minValueY.getText().toString());
            settingsEditor.putString("accMaxY", maxValueY.getText().toString());
            settingsEditor.putString("accMinZ", minValueZ.getText().toString());
            settingsEditor.putString("accMaxZ", maxValueZ.getText().toString());
            // commit writes synchronously and returns false on failure. A failed save is only
            // logged, and the on-screen values stay as they are.
            if (!settingsEditor.commit()) {
                Log.w(TAG, "Unable to save values (min and max).s");
            }
            //unregister from sensor events
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
        }
    }

    /**
     * Shows the accuracy level as text from SensorUtils, always in the same blue whatever the
     * level.
     */
    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
        accelerometerAccuracyText.setTextColor(getResources().getColor(R.color.cornflower_blue));
        accelerometerAccuracyText.setText(SensorUtils.getAccuracyAsString(accuracy, this));
    }

    /**
     * Called at the fastest sensor rate, so this runs very often. For each axis the order is:
     * colour the current value, update min and max, then recolour both from their displayed text.
     */
    @Override
    public final void onSensorChanged(final SensorEvent event) {
        try {
            // only the X, Y and Z values of the sensor are handled
            SensorUtils.setColorForValue(valueX, event.values[SensorManager.DATA_X], Config.getRANGE40());
            // checkMinimumValue returns a TextView and the field is replaced by it, so later reads of
            // minValueX use whatever view it returned.
            minValueX = Utils.checkMinimumValue(this, minValueX, event.values[SensorManager.DATA_X]);
            Utils.checkMaximumValue(this, maxValueX, event.values[SensorManager.DATA_X]);
            // The min and max are read back by parsing the view text. If that text is not a valid
            // float, such as an odd stored string, parseFloat throws and the catch block below
            // handles it.
            SensorUtils.setColorForValue(minValueX, Float.parseFloat(minValueX.getText().toString()), Config.getRANGE40());
            SensorUtils.setColorForValue(maxValueX, Float.parseFloat(maxValueX.getText().toString()), Config.getRANGE40());

            SensorUtils.setColorForValue(valueY, event.values[SensorManager.DATA_Y], Config.getRANGE40());
            minValueY = Utils.checkMinimumValue(this, minValueY, event.values[SensorManager.DATA_Y]);
            Utils.checkMaximumValue(this, maxValueY, event.values[SensorManager.DATA_Y]);
            SensorUtils.setColorForValue(minValueY, Float.parseFloat(minValueY.getText().toString()), Config.getRANGE40());
            SensorUtils.setColorForValue(maxValueY, Float.parseFloat(maxValueY.getText().toString()), Config.getRANGE40());

            SensorUtils.setColorForValue(valueZ, event.values[SensorManager.DATA_Z], Config.getRANGE40());
            minValueZ = Utils.checkMinimumValue(this, minValueZ, event.values[SensorManager.DATA_Z]);
            Utils.checkMaximumValue(this, maxValueZ, event.values[SensorManager.DATA_Z]);
            SensorUtils.setColorForValue(minValueZ, Float.parseFloat(minValueZ.getText().toString()), Config.getRANGE40());
            SensorUtils.setColorForValue(maxValueZ, Float.parseFloat(maxValueZ.getText().toString()), Config.getRANGE40());

            // The hardware details are rewritten and recoloured on every event, even though they
            // do not change for a given sensor.
            if (accelerometerSensor != null) {
                vendorValueView.setText(accelerometerSensor.getVendor());
                maximumRangeValueView.setText(String.valueOf(accelerometerSensor.getMaximumRange()));
                powerValueView.setText(String.valueOf(accelerometerSensor.getPower()));
                resolutionValueView.setText(String.valueOf(accelerometerSensor.getResolution()));
                typeValueView.setText(String.valueOf(accelerometerSensor.getType()));
                versionValueView.setText(String.valueOf(accelerometerSensor.getVersion()));

                vendorValueView.setTextColor(getResources().getColor(R.color.green_mantis));
                maximumRangeValueView.setTextColor(getResources().getColor(R.color.green_mantis));
                powerValueView.setTextColor(getResources().getColor(R.color.green_mantis));
                resolutionValueView.setTextColor(getResources().getColor(R.color.green_mantis));
                typeValueView.setTextColor(getResources().getColor(R.color.green_mantis));
                versionValueView.setTextColor(getResources().getColor(R.color.green_mantis));

                // Sensor.getMinDelay exists only from API level 9 (Gingerbread). Older systems
                // show a not-supported message in the error colour instead.
                if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.GINGERBREAD) {
                    minDelayValueView.setText(String.valueOf(accelerometerSensor.getMinDelay()));
                    minDelayValueView.setTextColor(getResources().getColor(R.color.green_mantis));
                } else {
                    minDelayValueView.setText(getResources().getString(R.string.notSupportedInYourAOSV));
                    minDelayValueView.setTextColor(getResources().getColor(R.color.error));
                }
            }
        } catch (Exception e) {
            // Any exception in the update, such as a failed parse, is logged and shown in the
            // status line. It is also appended to extraInfo, so it travels with the final summary.
            // The callback itself never throws.
            final String msg = "Exception happen:" + e.getCause() + "\nWhen: onSensorChanged()\nMessage:" + e.getMessage();
            Log.e(TAG, msg);
            Utils.setTextWithColor(this, statusText, R.color.error, msg);
            extraInfo.append(msg).append("\n");
        }
    }

    /**
     * OptionMenu
     */
    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        // The menu is stored for later rebuilds. The inflated menu offers pass/fail when a sensor
        // was found and only the fail menu otherwise.
        super.onCreateOptionsMenu(menu);
        this.menu = menu;
        MenuInflater inflater = getMenuInflater();
        if (accelerometerSensor != null) {
            //if sensor is found then take some action
            inflater.inflate(R.menu.passfailmenu, menu);
        } else {
            //if sensor is not found then warn the user.
            inflater.inflate(R.menu.fail_menu, menu);
        }
        return true;
    }

    /**
     * Clears and re-inflates the stored menu to match the current sensor lookup. If the menu has
     * not been created yet, it only logs a warning and changes nothing.
     */
    @Override
    public void updateMenu() {
        if (menu != null) {
            //remove all items
            menu.clear();
        }
        MenuInflater inflater = getMenuInflater();
        if (menu != null && inflater != null) {
            if (accelerometerSensor != null) {
            //if sensor is found then take some action
            inflater.inflate(R.menu.passfailmenu, menu);
        } else {
            //if sensor is not found then warn the user.
                inflater.inflate(R.menu.fail_menu, menu);
            }
        } else {
            Log.w(TAG, "Unable to change menu ");
        }
    }

    /**
     * true inflates the pass/fail menu and false the fail menu. This depends on the argument, not
     * on the sensor. With no stored menu it does nothing.
     */
    @Override
    public void changeMenuTo(final boolean mode) {
        if (menu != null) menu.clear();
        MenuInflater inflater = getMenuInflater();
        if (menu != null && inflater != null) {
            if (mode) {
                //remove all items
                menu.clear();
                inflater.inflate(R.menu.passfailmenu, menu);
            } else {
                inflater.inflate(R.menu.fail_menu, menu);
            }
        }
    }

    /**
     * Returns true for the four handled items, so the system stops processing them. Any other id
     * returns false.
     */
    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            //user selects Help
            case R.id.help_item:
                Intent ii = new Intent(this, Help.class);
                ii.putExtra("TOPIC", HelpType.SENSOR_ACCELEROMETER_DIAGNOSE);
                startActivity(ii);
                return true;
            //user selects pass
            case R.id.passItem:
                Log.d(TAG, "Result:" + SummaryType.SUCCESS);
                // The min/max block is appended before the summary is built, so a pass result
                // carries the final values. The fail path does not add them.
                addMinMaxToResult();
                addToSummary(SummaryType.SUCCESS, getResources().getString(R.string.accelerometer_pass) +
                        getResources().getString(R.string.selectedByUser),
                        extraInfo.toString());
                return true;
            //user selects fail
            case R.id.failItem:
                Log.d(TAG, "Result:" + SummaryType.FAIL);
                // A fail sends only the user-selected message plus any logged exceptions in
                // extraInfo.
                addReasonToFail(getResources().getString(R.string.accelerometer_fail)
                        + getResources().getString(R.string.selectedByUser), extraInfo.toString());
                return true;
            //user selects not applicable
            case R.id.noFound:
                // Reports NOT_SUPPORTED through the same Utils summary path used for a pass.
                addToNotFound();
                return true;
            default:
                return false;
        }
    }

    /**
     * Setup sensor
     */
    @Override
    public void setupSensor() {
        // Runs on every resume, so the sensor field is refreshed each time and may become null if
        // no accelerometer is reported.
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // With a sensor, events start flowing at the fastest rate. The saved min/max texts are
        // restored, falling back to the extreme float strings, so tracking continues from the last
        // pause.
        if (accelerometerSensor != null) {
            //***** there's a sensor available *****//
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_FASTEST);
            Log.d(TAG, getResources().getString(R.string.accelerometer_found));
            //change sensor label color to green
            sensorEnabled(true);
            //set initial values
            minValueX.setText(settings.getString("accMinX", maxValue));
            maxValueX.setText(settings.getString("accMaxX", minValue));
            minValueY.setText(settings.getString("accMinY", maxValue));
            maxValueY.setText(settings.getString("accMaxY", minValue));
            minValueZ.setText(settings.getString("accMinZ", maxValue));
            maxValueZ.setText(settings.getString("accMaxZ", minValue));
        } else {
            //***** display a message and change sensor label color to red ****//
            sensorEnabled(false);
            // With no sensor, no listener is registered and the min/max views keep their layout
            // text.
            final String msg = getResources().getString(R.string.accelerometer_noFound);
            statusText.setText(msg);
            Log.d(TAG, msg);
        }
    }

    /**
     * The true branch reads the sensor name, so it must be called only after a non-null lookup, as
     * setupSensor does. The value panel is made INVISIBLE rather than GONE, so it still takes up
     * its layout space.
     */
    @Override
    public void sensorEnabled(final boolean enabled) {
        if (enabled) {
            Utils.setTextWithColor(this, sensorName, R.color.ok, accelerometerSensor.getName());
            Utils.setTextWithColor(this, statusText, R.color.ok, getResources().getString(R.string.accelerometer_found));
            accelerometerValuesLinearLayout.setVisibility(View.VISIBLE);
        } else {
            Utils.setTextWithColor(this, sensorName, R.color.error, getResources().getString(R.string.noAvailable));
            Utils.setTextWithColor(this, statusText, R.color.error, getResources().getString(R.string.accelerometer_noFound));
            accelerometerValuesLinearLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Delegates to Utils, passing this activity twice along with CompassSensorTest as the next
     * test.
     */
    @Override
    public void addToSummary(final SummaryType summaryType, final String message, final String extra) {
        Utils.addToSummary(this, this, nextTest, summaryType, message, extra);
    }

    /**
     * Same delegation as addToSummary, but for a failure with its reason text.
     */
    @Override
    public void addReasonToFail(final String message, final String extra) {
        Utils.addReasonToFail(this, this, nextTest, message, extra);
    }

    /**
     * Uses the accelerometer_no_found string, which is a different resource from the
     * accelerometer_noFound string shown in the status line.
     */
    @Override
    public void addToNotFound() {
        //send a not supported result.
        Log.d(TAG, "Result:" + SummaryType.NOT_SUPPORTED);
        Utils.addToSummary(this, this, nextTest, SummaryType.NOT_SUPPORTED,
                getResources().getString(R.string.accelerometer_no_found),
                extraInfo.toString());
    }

    //---[private methods]----------------------------------------------------------------------------------------------
    private void addMinMaxToResult() {
        // Copies the six displayed min/max texts into extraInfo under a separator header. Each
        // pass selection appends another block rather than replacing the earlier one.
        extraInfo.append("----\n").append("accelerometer test:\n").
                append("minimums and maximums for values x,y,z \n\n");
        extraInfo.append("min value for x is):").append(minValueX.getText().toString()).append("\n");
        extraInfo.append("min value for y is):").append(minValueY.getText().toString()).append("\n");
        extraInfo.append("min value for z is):").append(minValueZ.getText().toString()).append("\n");
        extraInfo.append("max value for x is):").append(maxValueX.getText().toString()).append("\n");
        extraInfo.append("max value for y is):").append(maxValueY.getText().toString()).append("\n");
        extraInfo.append("max value for z is):").append(maxValueZ.getText().toString()).append("\n");
        extraInfo.append("\n");
    }

    @Override
    public void updateUI() {

    }
}
