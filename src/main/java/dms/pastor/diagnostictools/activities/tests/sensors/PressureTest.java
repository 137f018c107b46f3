package dms.pastor.diagnostictools.activities.tests.sensors;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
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

/**
 * Pressure (barometer) step of the sensor test chain: shows the sensor, its readings in hPa and
 * the min/max seen; pass, fail and not-found all hand over to the proximity sensor test.
 */
public class PressureTest extends AbstractSensorTest {
    private final static String TAG = "DSDTPressure Test";
    private TextView sensorName;
    private TextView currentValue;
    private TableLayout pressureDataTable;
    private SensorManager sensorManager;
    private Sensor pressureSensor;
    private final Class nextTest = ProximitySensorTest.class;
    private TextView accuracyValueView;
    private TextView vendorValueView;
    private TextView maximumRangeValueView;
    private TextView minDelayValueView;
    private TextView powerValueView;
    private TextView resolutionValueView;
    private TextView typeValueView;
    private TextView versionValueView;
    private TextView pressureMinMaxText;
    private Menu menu;
    // start values mean "no reading yet" in addMinMaxToResult
    private float minValue = Float.MAX_VALUE;
    private float maxValue = -Float.MAX_VALUE;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sensor_pressure);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        SharedPreferences appSettings = PreferenceManager.getDefaultSharedPreferences(this);
        sensorName = (TextView) findViewById(R.id.pressureSensorName);
        currentValue = (TextView) findViewById(R.id.currentValuePressureField);
        statusText = (TextView) findViewById(R.id.statusTextView);
        accuracyValueView = (TextView) findViewById(R.id.accuracyValueView);
        vendorValueView = (TextView) findViewById(R.id.vendorValueView);
        maximumRangeValueView = (TextView) findViewById(R.id.maximumRangeValueView);
        minDelayValueView = (TextView) findViewById(R.id.minDelayValueView);
        powerValueView = (TextView) findViewById(R.id.powerValueView);
        resolutionValueView = (TextView) findViewById(R.id.resolutionValueView);
        typeValueView = (TextView) findViewById(R.id.typeValueView);
        versionValueView = (TextView) findViewById(R.id.versionValueView);
        pressureDataTable = (TableLayout) findViewById(R.id.pressureDataTable);
        pressureMinMaxText = (TextView) findViewById(R.id.pressureMinMaxText);

        // There is no pressure tutorial, so the general one is shown.
        if (appSettings.getBoolean("showTutorial", true)) {
            HelpUtils.displayTutorial(this, getResources().getString(R.string.main_tutorial));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupSensor();
        updateMenu();
    }

    @Override
    public void updateUI() {
    }

    @Override
    public void setupSensor() {
        Log.d(TAG, "setup starts for pressure Sensor");
        pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        if (pressureSensor != null) {
            sensorManager.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_FASTEST);
            sensorEnabled(true);
        } else {
            sensorEnabled(false);
        }
    }

    @Override
    public void sensorEnabled(boolean found) {
        Log.d(TAG, "Sensor found?" + found);
        if (found) {
            pressureDataTable.setVisibility(View.VISIBLE);
            vendorValueView.setText(pressureSensor.getVendor());
            maximumRangeValueView.setText(String.valueOf(pressureSensor.getMaximumRange()));
            powerValueView.setText(String.valueOf(pressureSensor.getPower()));
            resolutionValueView.setText(String.valueOf(pressureSensor.getResolution()));
            typeValueView.setText(String.valueOf(pressureSensor.getType()));
            versionValueView.setText(String.valueOf(pressureSensor.getVersion()));
            minDelayValueView.setText(String.valueOf(pressureSensor.getMinDelay()));
            Utils.setTextWithColor(this, sensorName, R.color.ok, pressureSensor.getName());
            Utils.setTextWithColor(this, statusText, R.color.ok, getResources().getString(R.string.pressure_Found));
            currentValue.setTextColor(getResources().getColor(R.color.ok));
        } else {
            pressureDataTable.setVisibility(View.INVISIBLE);
            Utils.setTextWithColor(this, sensorName, R.color.error, getResources().getString(R.string.noAvailable));
            Utils.setTextWithColor(this, currentValue, R.color.error, getResources().getString(R.string.noAvailable));
            Utils.setTextWithColor(this, statusText, R.color.error, getResources().getString(R.string.pressure_noFound));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Utils.setTextWithColor(this, accuracyValueView, R.color.cornflower_blue, SensorUtils.getAccuracyAsString(accuracy, this));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the atmospheric pressure in hPa
        try {
            checkMinMax(event.values[0]);
            currentValue.setText(String.valueOf(event.values[0]));
            pressureMinMaxText.setText(String.format("Min: %s Max: %s", minValue, maxValue));
        } catch (Exception ex) {
            error(getResources().getString(R.string.exception_SensorChanged) + ex.getMessage() + " caused by" + ex.getCause());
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
        updateMenu();
        return true;
    }

    @Override
    public void updateMenu() {
        if (menu != null) {
            menu.clear();
            if (pressureSensor != null) {
                getMenuInflater().inflate(R.menu.passfailmenu, menu);
            } else {
                getMenuInflater().inflate(R.menu.fail_menu, menu);
            }
        } else {
            Log.w(TAG, "Unable to change menu ");
        }
    }

    @Override
    public void changeMenuTo(boolean isPass) {
        if (menu != null) {
            menu.clear();
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(isPass ? R.menu.passfailmenu : R.menu.fail_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.help_item:
                final Intent intent = new Intent(this, Help.class);
                intent.putExtra("TOPIC", HelpType.SENSOR_PRESSURE_DIAGNOSE);
                startActivity(intent);
                break;
            case R.id.passItem:
                addToSummary(SummaryType.SUCCESS, getResources().getString(R.string.pressure_pass)
                        + getResources().getString(R.string.selectedByUser), null);
                break;
            case R.id.failItem:
                addReasonToFail(getResources().getString(R.string.pressure_fail)
                        + getResources().getString(R.string.selectedByUser), extraInfo.toString());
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

    // the min/max block goes into extraInfo before the summary takes it
    @Override
    public void addToSummary(SummaryType summary, String detailMessage, String extras) {
        Log.d(TAG, "Result:" + summary);
        addMinMaxToResult();
        Utils.addToSummary(this, this, nextTest, summary, detailMessage, extraInfo.toString());
    }

    @Override
    public void addReasonToFail(final String failTitle, String extra) {
        Log.d(TAG, "Result:" + SummaryType.FAIL);
        Utils.addReasonToFail(this, this, nextTest, failTitle, extra);
    }

    @Override
    public void addToNotFound() {
        Log.d(TAG, "Result:" + SummaryType.NOT_SUPPORTED);
        Utils.addToSummary(this, this, nextTest, SummaryType.NOT_SUPPORTED, getResources().getString(R.string.pressure_noFound), extraInfo.toString());
    }

	/*
     *----------------------------------------
	 *-------------------UTILS----------------
	 *----------------------------------------
	 */

    private void checkMinMax(float value) {
        if (value < minValue) {
            minValue = value;
        }
        if (value > maxValue) {
            maxValue = value;
        }
    }

    private void addMinMaxToResult() {
        extraInfo.append("\n----\n").append("pressure test").append("\n").append("minimums and maximums for pressure:\n");
        extraInfo.append("\n");
        if (minValue != Float.MAX_VALUE) {
            extraInfo.append("min :").append(String.valueOf(minValue)).append("hPa").append("\n");
        }
        if (maxValue != -Float.MAX_VALUE) {
            extraInfo.append("max :").append(String.valueOf(maxValue)).append("hPa").append("\n");
        }
        extraInfo.append("\n");
    }
}
