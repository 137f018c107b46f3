/*
 * Runs the relative-humidity step of the sensor test sequence. On each resume it looks up the
 * default humidity sensor, listens at the fastest rate until pause, and shows the sensor's
 * properties and each new reading. Readings feed a running minimum and maximum kept in fields.
 * That range is written into the extras buffer only when the user picks pass. The menu offers pass
 * and fail when a sensor was found, otherwise only the fail menu, and each choice hands a result,
 * the extras text and the next test class to Utils.
 */
package dms.pastor.diagnostictools.activities.tests.sensors;

import android.content.Context;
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
import android.widget.TableLayout;
import android.widget.TextView;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.enums.SummaryType;
import dms.pastor.diagnostictools.cdo.utils.HelpUtils;
import dms.pastor.diagnostictools.cdo.utils.SensorUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

public class HumidityTest extends AbstractSensorTest {
    private final static String TAG = "DSDTHumidity Test";
    private TextView sensorName;
    private TextView currentValue;
    private TableLayout humidityDataTable;
    private TextView humidityStatusTextView;
    private SensorManager sensorManager;
    private Sensor humiditySensor;
    /**
     * Class passed to each of the three Utils result calls (pass, fail, not found) as the test
     * that follows this one.
     */
    private final Class nextTest = LightSensorTest.class;
    private TextView accuracyValueView;
    private TextView vendorValueView;
    private TextView maximumRangeValueView;
    private TextView minDelayValueView;
    private TextView powerValueView;
    private TextView resolutionValueView;
    private TextView typeValueView;
    private TextView versionValueView;
    private SharedPreferences appSettings;
    private TextView humidityMinMaxText;
    private Menu menu;
    /**
     * Collects text for the result: error messages from the sensor callbacks and, on pass, the
     * min/max block. It is never cleared, so every addition stays for the life of the activity.
     */
    private final StringBuilder extras = new StringBuilder("");
    /**
     * Sentinel start values: any first reading is below Float.MAX_VALUE and above
     * -Float.MAX_VALUE, so it becomes both min and max. addMinMaxToResult compares against these
     * same values to tell whether a reading ever arrived.
     */
    private float minValue = Float.MAX_VALUE;
    private float maxValue = -Float.MAX_VALUE;
    private String lastValue = "";


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.sensor_humidity);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // first we init fields
        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        appSettings = PreferenceManager.getDefaultSharedPreferences(this);
        sensorName = (TextView) findViewById(R.id.humiditySensorName);
        currentValue = (TextView) findViewById(R.id.currentValueHumidityField);
        humidityStatusTextView = (TextView) findViewById(R.id.statusTextView);
        accuracyValueView = (TextView) findViewById(R.id.accuracyValueView);
        vendorValueView = (TextView) findViewById(R.id.vendorValueView);
        maximumRangeValueView = (TextView) findViewById(R.id.maximumRangeValueView);
        minDelayValueView = (TextView) findViewById(R.id.minDelayValueView);
        powerValueView = (TextView) findViewById(R.id.powerValueView);
        resolutionValueView = (TextView) findViewById(R.id.resolutionValueView);
        typeValueView = (TextView) findViewById(R.id.typeValueView);
        versionValueView = (TextView) findViewById(R.id.versionValueView);
        humidityDataTable = (TableLayout) findViewById(R.id.humidityDataTable);
        humidityMinMaxText = (TextView) findViewById(R.id.humidityMinMaxText);

        // The tutorial shows unless the "showTutorial" preference has been set to false; a missing
        // key counts as true.
        if (appSettings.getBoolean("showTutorial", true)) {
            HelpUtils.displayTutorial(this, getResources().getString(R.string.humidity_tutorial));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering here pairs with the registration in setupSensor on resume, so no readings
        // arrive while the activity is paused.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sensor setup must run before the menu update, because updateMenu picks the menu from
        // whether humiditySensor was found.
        setupSensor();
        updateMenu();
    }

    @Override
    public void updateUI() {
    }

    @Override
    public void setupSensor() {
        Log.d(TAG, "setup starts for humidity Sensor");

        // The relative humidity sensor type only exists from Ice Cream Sandwich on. On older
        // releases the field is not assigned, stays null on a fresh activity, and the not-found
        // branch runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            humiditySensor = sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
        }

        if (humiditySensor != null) {
            // A found sensor is registered and the property table is filled. Otherwise the
            // not-found text is shown and no listener is registered.
            sensorManager.registerListener(this, humiditySensor, SensorManager.SENSOR_DELAY_FASTEST);
            sensorEnabled(true, getResources().getString(R.string.sensor_found));
        } else {
            sensorEnabled(false, getResources().getString(R.string.sensor_notFound));
        }
    }

    @Override
    public void sensorEnabled(boolean found) {
        //NOTE::  this method is not implemented because is used other
        // sensorEnabled(boolean, String) version, with additional parameters.
    }

    /**
     * Shows either the sensor's properties in green or the not-available state; error is used as
     * the status text only when found is false. The found branch reads humiditySensor, so it must
     * only be called after that field is set to a sensor.
     */
    private void sensorEnabled(boolean found, String error) {
        Log.d(TAG, "Sensor found?" + found);

        if (found) {
            humidityDataTable.setVisibility(View.VISIBLE);
            vendorValueView.setText(humiditySensor.getVendor());
            maximumRangeValueView.setText(String.valueOf(humiditySensor.getMaximumRange()));
            powerValueView.setText(String.valueOf(humiditySensor.getPower()));
            resolutionValueView.setText(String.valueOf(humiditySensor.getResolution()));
            typeValueView.setText(String.valueOf(humiditySensor.getType()));
            versionValueView.setText(String.valueOf(humiditySensor.getVersion()));
            //putting all text green
            vendorValueView.setTextColor(getResources().getColor(R.color.green_mantis));
            maximumRangeValueView.setTextColor(getResources().getColor(R.color.green_mantis));
            powerValueView.setTextColor(getResources().getColor(R.color.green_mantis));
            resolutionValueView.setTextColor(getResources().getColor(R.color.green_mantis));
            typeValueView.setTextColor(getResources().getColor(R.color.green_mantis));
            versionValueView.setTextColor(getResources().getColor(R.color.green_mantis));
            Utils.setTextWithColor(this, sensorName, R.color.ok, humiditySensor.getName());
            Utils.setTextWithColor(this, humidityStatusTextView, R.color.ok, getResources().getString(R.string.humidity_Found));
            currentValue.setTextColor(getResources().getColor(R.color.ok));
            // getMinDelay is only called from Gingerbread on; older releases get a not-supported
            // text in the error color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                minDelayValueView.setText(String.valueOf(humiditySensor.getMinDelay()));
                minDelayValueView.setTextColor(getResources().getColor(R.color.green_mantis));
            } else {
                minDelayValueView.setText(getResources().getString(R.string.notSupportedInYourAOSV));
                minDelayValueView.setTextColor(getResources().getColor(R.color.error));
            }
        } else {
            // INVISIBLE hides the table but keeps its space in the layout.
            humidityDataTable.setVisibility(View.INVISIBLE);
            Utils.setTextWithColor(this, sensorName, R.color.error, getResources().getString(R.string.noAvailable));
            Utils.setTextWithColor(this, currentValue, R.color.error, getResources().getString(R.string.noAvailable));
            Utils.setTextWithColor(this, humidityStatusTextView, R.color.error, error);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        try {
            // If converting the accuracy fails, the detailed message goes to the log and to
            // extras. Then sensorEnabled(false, ...) replaces the status text with the generic
            // accuracy error and hides the property table.
            Utils.setTextWithColor(this, accuracyValueView, R.color.cornflower_blue, SensorUtils.getAccuracyAsString(accuracy, this));
        } catch (Exception ex) {
            String error = getResources().getString(R.string.exception_accuracy_changed) + ex.getMessage() + " caused by" + ex.getCause();
            Log.e(TAG, error);
            Utils.setTextWithColor(this, humidityStatusTextView, R.color.red, error);
            extras.append(error);
            sensorEnabled(false, getResources().getString(R.string.error_sensor_accuracy));
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            // The reading is turned into text for display and parsed back in checkMinMax;
            // String.valueOf(float) parses back to the same float. Example: readings 40.5 then
            // 38.0 leave min 38.0 and max 40.5.
            lastValue = String.valueOf(event.values[0]);
            checkMinMax(lastValue);
            currentValue.setText(lastValue);
            humidityMinMaxText.setText(String.format("Min: %s Max: %s", this.minValue, this.maxValue));
        } catch (Exception ex) {
            String error = getResources().getString(R.string.exception_SensorChanged) + ex.getMessage() + " caused by" + ex.getCause();
            Log.e(TAG, error);
            Utils.setTextWithColor(this, humidityStatusTextView, R.color.red, error);
            extras.append(error);
            // The status first shows the detailed message, but this call overwrites it with the
            // generic on-change error. The detail remains only in the log and in extras.
            sensorEnabled(false, getResources().getString(R.string.error_sensor_onchange));
        }
    }

	/*
     *----------------------------------------
	 *-------------------MENU-----------------
	 *----------------------------------------
	 */

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.menu = menu;
        MenuInflater inflater = getMenuInflater();

        // With a sensor the menu has pass and fail items; without one, only the fail menu.
        if (humiditySensor != null) {
            inflater.inflate(R.menu.passfailmenu, menu);
        } else {
            inflater.inflate(R.menu.fail_menu, menu);
        }

        return true;
    }


    @Override
    public void updateMenu() {

        // Clearing first keeps a second inflate from adding the items twice. While menu is null,
        // because onCreateOptionsMenu has not stored it yet, nothing is inflated and only a
        // warning is logged.
        if (menu != null) {
            menu.clear();
        }

        MenuInflater inflater = getMenuInflater();

        if (menu != null && inflater != null) {
            if (humiditySensor != null) {
                inflater.inflate(R.menu.passfailmenu, menu);
            } else {
                inflater.inflate(R.menu.fail_menu, menu);
            }
        } else {
            Log.w(TAG, "Unable to change menu ");
        }


    }

    /**
     * Replaces the menu contents with the pass/fail menu when isPass is true, otherwise with the
     * fail menu; does nothing while menu is null.
     */
    @Override
    public void changeMenuTo(boolean isPass) {
        if (menu != null) {
            menu.clear();
        }

        MenuInflater inflater = getMenuInflater();

        if (menu != null && inflater != null) {
            if (isPass) {
                menu.clear();
                inflater.inflate(R.menu.passfailmenu, menu);
            } else {
                inflater.inflate(R.menu.fail_menu, menu);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true; any other id returns false, so the framework can pass
        // the selection on.
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.help_item:
                final Intent intent = new Intent(this, Help.class);
                intent.putExtra("TOPIC", HelpType.SENSOR_HUMIDITY_DIAGNOSE);
                startActivity(intent);
                break;
            case R.id.passItem:
                addToSummary(SummaryType.SUCCESS, getResources().getString(R.string.humidity_pass)
                        + getResources().getString(R.string.selectedByUser), extras.toString());
                break;
            case R.id.failItem:
                // Both arguments are null because addReasonToFail builds its own fail text and
                // reads the extras field itself.
                addReasonToFail(null, null);
                break;
            case R.id.noFound:
                addToNotFound();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void addToSummary(SummaryType summary, String detailMessage, String extras) {
        Log.d(TAG, "Result:" + summary);
        // Min/max lines go into the extras field before the summary copy is taken from it (the
        // extras argument was read before this append and does not contain them).
        addMinMaxToResult();

        Utils.addToSummary(this, this, nextTest, summary, detailMessage, this.extras.toString());
    }

    /**
     * failTitle and extra are not read; the message comes from string resources and the extras
     * field is sent as it is. It has no min/max block, since only addToSummary appends one.
     */
    @Override
    public void addReasonToFail(final String failTitle, String extra) {
        Log.d(TAG, "Result:" + SummaryType.FAIL);
        Utils.addReasonToFail(this, this, nextTest, getResources().getString(R.string.humidity_fail)
                + getResources().getString(R.string.selectedByUser), extras.toString());
    }

    @Override
    public void addToNotFound() {
        Log.d(TAG, "Result:" + SummaryType.NOT_SUPPORTED);
        // The not-found result also sends extras without the min/max lines.
        Utils.addToSummary(this, this, nextTest, SummaryType.NOT_SUPPORTED, getResources().getString(R.string.humidity_noFound), extras.toString());
    }

	/*
     *----------------------------------------
	 *-------------------UTILS----------------
	 *----------------------------------------
	 */

    private void checkMinMax(String value) {
        // Parses the text made from the latest reading and widens the running range. The two
        // checks are separate, so one reading can set both min and max, as the first one does.
        float tmpValue = Float.parseFloat(value);
        if (tmpValue < minValue) {
            minValue = tmpValue;
        }
        if (tmpValue > maxValue) {
            maxValue = tmpValue;
        }
    }

    /**
     * Appends a heading, then one line each for min and max with a percent sign. A line is left
     * out while its field still holds the sentinel, so with no readings only the heading goes in.
     * Each call appends another block.
     */
    private void addMinMaxToResult() {
        extras.append("\n----\n").append("humidity test").append("\n").append("minimums and maximums for humidity:\n");
        extras.append("\n");
        if (minValue != Float.MAX_VALUE) {
            extras.append("min :").append(String.valueOf(minValue)).append("%").append("\n");
        }
        if (maxValue != -Float.MAX_VALUE) {
            extras.append("max :").append(String.valueOf(maxValue)).append("%").append("\n");
        }
        extras.append("\n");
    }
}
