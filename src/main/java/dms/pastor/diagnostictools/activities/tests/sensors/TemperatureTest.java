/*
 * Runs a diagnostic screen for the device's temperature sensor and lets the user record whether it
 * passed. Each time the screen resumes, setupSensor looks up the sensor, registers this activity
 * as its listener and fills the property table through sensorEnabled; updateMenu then offers
 * pass/fail items or a fail-only menu depending on whether a sensor was found. Every reading is
 * shown in Celsius and Fahrenheit and also widens the running minimum and maximum held in minValue
 * and maxValue. The pass, fail and not-found menu items hand a result, the accumulated extraInfo
 * text and GPSTest to the Utils summary helpers.
 */
package dms.pastor.diagnostictools.activities.tests.sensors;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.activities.tests.location.GPSTest;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.enums.SummaryType;
import dms.pastor.diagnostictools.cdo.utils.HelpUtils;
import dms.pastor.diagnostictools.cdo.utils.SensorUtils;
import dms.pastor.diagnostictools.cdo.utils.UnitConversionUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

public class TemperatureTest extends AbstractSensorTest {

    private static final String TAG = "DSDTTEMPERATURE";

    /**
     * Sensor Manager
     */
    private SensorManager sensorManager;

    private Sensor temperatureSensor;

    private TextView sensorName;

    /**
     * TextView to show the current temperature value (C)
     */
    private TextView currentValueC;

    /**
     * TextView to show the current temperature value (F)
     */
    private TextView currentValueF;

    private TextView temperatureStatusTextView;

    /**
     * Class handed to every Utils summary call below, as the test that follows this one.
     */
    private final Class nextTest = GPSTest.class;

    /**
     * {@link TextView} for accuracy value.
     */
    private TextView accuracyValueView;

    /**
     * {@link TextView} for vendor value.
     */
    private TextView vendorValueView;

    /**
     * {@link TextView} for Maximum Range value.
     */
    private TextView maximumRangeValueView;

    /**
     * {@link TextView} for minimum delay value.
     */
    private TextView minDelayValueView;

    /**
     * {@link TextView} for Power value.
     */
    private TextView powerValueView;

    /**
     * {@link TextView} for Resolution value.
     */
    private TextView resolutionValueView;

    /**
     * {@link TextView} for type value.
     */
    private TextView typeValueView;

    /**
     * {@link TextView} for Version value.
     */
    private TextView versionValueView;

    /**
     * Value for extra information.
     */
    private final StringBuilder extraInfo = new StringBuilder("");

    /**
     * {@link TextView} to show temperature (C) information in min/max values.
     */
    private TextView tempCMinMaxText;
    /**
     * {@link TextView} to show temperature (F) information in min/max values.
     */
    private TextView tempFMinMaxText;
    /**
     * {@link android.widget.TableLayout} to display the sensor data.
     */
    private TableLayout temperatureDataTable;
    /**
     * {@link Menu} to manage the menu.
     */
    private Menu menu;
    /**
     * Minimum temperature measured (C)
     */
    private float minValue = Float.MAX_VALUE;

    /**
     * Maximum temperature measured (C)
     */
    private float maxValue = -Float.MAX_VALUE;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Every view reference is bound here, before onResume runs setupSensor, because
        // sensorEnabled writes to these views and would fail on unbound fields.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sensor_temperature);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorName = (TextView) findViewById(R.id.temperatureSensorName);
        currentValueC = (TextView) findViewById(R.id.currentValueCField);
        currentValueF = (TextView) findViewById(R.id.currentValueFField);

        temperatureStatusTextView = (TextView) findViewById(R.id.statusTextView);
        //prepare view test
        accuracyValueView = (TextView) findViewById(R.id.accuracyValueView);
        vendorValueView = (TextView) findViewById(R.id.vendorValueView);
        maximumRangeValueView = (TextView) findViewById(R.id.maximumRangeValueView);
        minDelayValueView = (TextView) findViewById(R.id.minDelayValueView);
        powerValueView = (TextView) findViewById(R.id.powerValueView);
        resolutionValueView = (TextView) findViewById(R.id.resolutionValueView);
        typeValueView = (TextView) findViewById(R.id.typeValueView);
        versionValueView = (TextView) findViewById(R.id.versionValueView);

        temperatureDataTable = (TableLayout) findViewById(R.id.temperatureDataTable);

        tempCMinMaxText = (TextView) findViewById(R.id.tempCMinMaxText);
        tempFMinMaxText = (TextView) findViewById(R.id.tempKMinMaxText);

        // The tutorial is shown only when an ambient temperature sensor exists, even though
        // setupSensor falls back to the older sensor type on early API levels.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE) != null) {
            HelpUtils.displayTutorial(this, getResources().getString(R.string.main_tutorial));
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering stops readings while the screen is paused; onResume registers the listener
        // again through setupSensor.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // setupSensor must run first, since updateMenu picks its menu from the temperatureSensor
        // field that setupSensor assigns.
        setupSensor();

        updateMenu();
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
        try {
            Utils.setTextWithColor(this, accuracyValueView, R.color.cornflower_blue, SensorUtils.getAccuracyAsString(accuracy, this));
        } catch (Exception e) {
            // The failure text goes to the log, the status view and extraInfo, so it also travels
            // with whatever result the user records later.
            String problem = getResources().getString(R.string.exception_accuracy_changed)
                    + e.getMessage() + " caused by" + e.getCause();
            Log.e(TAG, problem);
            Utils.setTextWithColor(this, temperatureStatusTextView, R.color.error, problem);
            extraInfo.append(problem);
            sensorEnabled(false);
        }


    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        try {
            // Only the first value of the event is read; it is treated as degrees Celsius, and the
            // Fahrenheit figures below come from converting it.
            String lastValue = String.valueOf(event.values[0]);
            // The reading is turned into a String and parsed back inside checkMinMax; if parsing
            // fails the min and max stay as they were.
            checkMinMax(lastValue);
            currentValueC.setText(String.valueOf(event.values[0]));
            // %f prints six decimals, so a minimum of 21.5 appears as "Min: 21.500000".
            tempCMinMaxText.setText(String.format("Min: %f %s Max: %f %s ", minValue,
                    getResources().getString(R.string.celsius), maxValue, getResources().getString(R.string.celsius)));
            currentValueF.setText(UnitConversionUtils.convertC2F(lastValue));
            tempFMinMaxText.setText(String.format("Min: %s %s Max: %s %s ",
                    UnitConversionUtils.convertC2F(String.valueOf(minValue)),
                    getResources().getString(R.string.fahrenheit),
                    UnitConversionUtils.convertC2F(String.valueOf(maxValue)),
                    getResources().getString(R.string.fahrenheit)));
        } catch (Exception e) {

            // Any exception while updating the views hides the data table and marks the values
            // unavailable through sensorEnabled(false).
            String problem = getResources().getString(R.string.exception_SensorChanged)
                    + e.getMessage() + " caused by" + e.getCause();

            Log.e(TAG, problem);
            extraInfo.append(problem);
            sensorEnabled(false);
            Utils.setTextWithColor(this, temperatureStatusTextView, R.color.error, getResources().getString(R.string.error_sensor_onchange));
        }


    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The menu is kept so updateMenu and changeMenuTo can rebuild it later.
        this.menu = menu;
        MenuInflater inflater = getMenuInflater();
        // The same choice is made in updateMenu: pass/fail items when a sensor was found,
        // otherwise only the fail menu.
        if (temperatureSensor != null) {
            inflater.inflate(R.menu.passfailmenu, menu);
        } else {
            inflater.inflate(R.menu.fail_menu, menu);
        }
        return true;
    }

    @Override
    public void updateMenu() {
        // If onCreateOptionsMenu has not run yet, menu is null, so only the warning below is
        // logged; onCreateOptionsMenu makes the same choice when it runs.
        if (this.menu != null) {
            this.menu.clear();
        }
        MenuInflater inflater = getMenuInflater();

        if (menu != null) {
            if (temperatureSensor != null) {
                inflater.inflate(R.menu.passfailmenu, menu);
            } else {
                inflater.inflate(R.menu.fail_menu, menu);
            }
        } else {
            Log.w(TAG, "Unable to change menu ");
        }
    }

    @Override
    public void changeMenuTo(boolean mode) {
        // true selects the pass/fail menu and false the fail-only menu; the menu is cleared first
        // so items are not added twice.
        if (this.menu != null) {
            this.menu.clear();
        }
        MenuInflater inflater = getMenuInflater();
        if (menu != null) {
            if (mode) {
                menu.clear();
                inflater.inflate(R.menu.passfailmenu, menu);
            } else {
                inflater.inflate(R.menu.fail_menu, menu);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handledOK = true;
        switch (item.getItemId()) {
            case R.id.help_item:
                Intent ii = new Intent(this, Help.class);
                ii.putExtra("TOPIC", HelpType.SENSOR_TEMP_DIAGNOSE);
                startActivity(ii);
                break;

            case R.id.passItem:
                // Passing goes through addToSummary, which also appends the min/max block to
                // extraInfo before recording.
                addToSummary(SummaryType.SUCCESS, "Temperature " + getResources().getString(R.string.passed) + getResources().getString(R.string.selectedByUser), extraInfo.toString());
                break;
            case R.id.failItem:
                addReasonToFail(getResources().getString(R.string.temp_fail) + getResources().getString(R.string.selectedByUser), extraInfo.toString());
                break;
            case R.id.noFound:
                addToNotFound();
                break;
            default:
                // Returning false for any other item leaves it to default handling.
                handledOK = false;
                break;

        }
        return handledOK;
    }

    @Override
    public void updateUI() {
        //empty for now.
    }

    @Override
    public void setupSensor() {
        Log.d(TAG, "setup starts for temperature Sensor");
        if (sensorManager != null) {
            // API 14 and later use the ambient temperature type; earlier releases use the older
            // generic temperature type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                temperatureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
            } else {
                temperatureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_TEMPERATURE);
            }

            if (temperatureSensor != null) {
                // SENSOR_DELAY_FASTEST asks for events as often as the hardware allows, so
                // onSensorChanged may be called very frequently.
                sensorManager.registerListener(this, temperatureSensor, SensorManager.SENSOR_DELAY_FASTEST);
                // sensorEnabled(true) reads properties from temperatureSensor, so it is reached
                // only after the null check above; it also sets the status text, which the next
                // line then replaces.
                sensorEnabled(true);
                Utils.setTextWithColor(this, this.temperatureStatusTextView, R.color.ok, "Temperature " + this.getResources().getString(R.string.sensor_found));
            } else {
                sensorEnabled(false);
                Utils.setTextWithColor(this, this.temperatureStatusTextView, R.color.error, "Temperature " + this.getResources().getString(R.string.sensor_notFound));
            }
        } else {
            sensorEnabled(false);
            Utils.setTextWithColor(this, this.temperatureStatusTextView, R.color.error, "Temperature " + this.getResources().getString(R.string.sensor_notFound));
        }
    }

    @Override
    public void sensorEnabled(final boolean enabled) {

        Log.d(TAG, "Sensor found?" + enabled);
        // The true branch assumes temperatureSensor is not null; every path calling it with true
        // passes through the check in setupSensor.
        if (enabled) {

            temperatureDataTable.setVisibility(View.VISIBLE);
            vendorValueView.setText(temperatureSensor.getVendor());
            maximumRangeValueView.setText(String.valueOf(temperatureSensor.getMaximumRange()));
            powerValueView.setText(String.valueOf(temperatureSensor.getPower()));
            resolutionValueView.setText(String.valueOf(temperatureSensor.getResolution()));
            typeValueView.setText(String.valueOf(temperatureSensor.getType()));
            versionValueView.setText(String.valueOf(temperatureSensor.getVersion()));
            vendorValueView.setTextColor(this.getResources().getColor(R.color.green_mantis));
            maximumRangeValueView.setTextColor(this.getResources().getColor(R.color.green_mantis));
            powerValueView.setTextColor(this.getResources().getColor(R.color.green_mantis));
            resolutionValueView.setTextColor(this.getResources().getColor(R.color.green_mantis));
            typeValueView.setTextColor(this.getResources().getColor(R.color.green_mantis));
            versionValueView.setTextColor(this.getResources().getColor(R.color.green_mantis));

            Utils.setTextWithColor(this, sensorName, R.color.ok, temperatureSensor.getName());
            Utils.setTextWithColor(this, this.temperatureStatusTextView, R.color.ok, this.getResources().getString(R.string.temperature_Found));
            currentValueC.setTextColor(this.getResources().getColor(R.color.ok));
            currentValueF.setTextColor(this.getResources().getColor(R.color.ok));
            // getMinDelay exists only from API 9, so older releases show a "not supported" message
            // in error colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                minDelayValueView.setText(String.valueOf(temperatureSensor.getMinDelay()));
                minDelayValueView.setTextColor(this.getResources().getColor(R.color.green_mantis));
            } else {
                minDelayValueView.setText(getResources().getString(R.string.notSupportedInYourAOSV));
                minDelayValueView.setTextColor(this.getResources().getColor(R.color.error));
            }

        } else {
            String error = this.getResources().getString(R.string.noAvailable);
            // INVISIBLE keeps the table's space in the layout while hiding its contents.
            temperatureDataTable.setVisibility(View.INVISIBLE);
            Utils.setTextWithColor(this, this.sensorName, R.color.error, error);
            Utils.setTextWithColor(this, this.currentValueC, R.color.error, error);
            Utils.setTextWithColor(this, this.currentValueF, R.color.error, error);

        }
    }

    // records the test as passed, with min/max values in the extra info, and moves on to the next test
    @Override
    public void addToSummary(final SummaryType summaryType, final String message, final String extra) {
        Log.d(TAG, "Result:" + SummaryType.SUCCESS);
        // Whatever arguments it receives, this method records SUCCESS with a fixed "Temperature
        // passed" message and extraInfo; the min/max block is appended first so it is part of that
        // text, and each call appends the block again.
        this.addMinMaxToResult();
        Utils.addToSummary(this, this, nextTest, SummaryType.SUCCESS, "Temperature " + getResources().getString(R.string.passed) + getResources().getString(R.string.selectedByUser), extraInfo.toString());
    }

    // records the test as failed with the given message and moves on to the next test
    @Override
    public void addReasonToFail(final String message, final String extra) {
        Log.d(TAG, "Result:" + SummaryType.FAIL);
        // Unlike addToSummary, the caller's message and extra text are passed through unchanged.
        Utils.addReasonToFail(this, this, nextTest, message, extra);
    }

    @Override
    public void addToNotFound() {
        Log.d(TAG, "Result:" + SummaryType.NOT_SUPPORTED);
        // Records the result as NOT_SUPPORTED, with whatever error text extraInfo holds.
        Utils.addToSummary(this, this, nextTest, SummaryType.NOT_SUPPORTED, getResources().getString(R.string.temperature_noFound), extraInfo.toString());
    }

    /**
     * checkMinMax method used to update the min and max values from a String parameter
     *
     * @return true if the value was parsed, false otherwise.
     */
    private boolean checkMinMax(final String value) {
        // A value that cannot be parsed leaves the min and max untouched; e.g. after 21.5 and then
        // 22.0, min stays 21.5 and max becomes 22.0.
        boolean parseOk = true;
        float currentValue;
        try {
            currentValue = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            parseOk = false;
            return parseOk;
        }

        // Both checks run on every reading, so the first reading sets both bounds at once.
        if (currentValue < minValue) {
            minValue = currentValue;
        }

        if (currentValue > maxValue) {
            maxValue = currentValue;
        }
        return parseOk;
    }

    /**
     * addMinMaxToResult method used to append the measured min and max values to the extra info
     */
    private void addMinMaxToResult() {
        extraInfo.append("\n----\n");
        extraInfo.append("temperature test").append("\n");
        extraInfo.append("minimums and maximums for temperature:").append("\n");
        extraInfo.append("\n");

        // The starting values mean no reading arrived, so those lines are left out; a test passed
        // without readings adds only the headers.
        if (minValue != Float.MAX_VALUE) {
            extraInfo.append("min temp(C):").append(String.valueOf(minValue)).append("\n");
        }
        if (maxValue != -Float.MAX_VALUE) {
            extraInfo.append("max temp(C):").append(String.valueOf(maxValue)).append("\n");
        }
        extraInfo.append("\n");
    }


}
