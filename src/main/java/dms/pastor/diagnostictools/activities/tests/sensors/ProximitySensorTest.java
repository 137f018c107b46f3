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
 * Proximity step of the sensor test chain: shows the sensor and its distance readings in cm (many
 * sensors only tell near from far: 0 or their maximum range); pass, fail and not-found all hand
 * over to the rotation vector test.
 */
public class ProximitySensorTest extends AbstractSensorTest {
    private final static String TAG = "DSDTProximity Test";
    private TextView sensorName;
    private TextView currentValue;
    private TableLayout proximityDataTable;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private final Class nextTest = RotationVectorTest.class;
    private TextView accuracyValueView;
    private TextView vendorValueView;
    private TextView maximumRangeValueView;
    private TextView minDelayValueView;
    private TextView powerValueView;
    private TextView resolutionValueView;
    private TextView typeValueView;
    private TextView versionValueView;
    private Menu menu;
    // start values mean "no reading yet" in addMinMaxToResult
    private float minValue = Float.MAX_VALUE;
    private float maxValue = -Float.MAX_VALUE;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sensor_proximity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        SharedPreferences appSettings = PreferenceManager.getDefaultSharedPreferences(this);
        sensorName = (TextView) findViewById(R.id.proximitySensorName);
        currentValue = (TextView) findViewById(R.id.currentValueField);
        statusText = (TextView) findViewById(R.id.statusTextView);
        accuracyValueView = (TextView) findViewById(R.id.accuracyValueView);
        vendorValueView = (TextView) findViewById(R.id.vendorValueView);
        maximumRangeValueView = (TextView) findViewById(R.id.maximumRangeValueView);
        minDelayValueView = (TextView) findViewById(R.id.minDelayValueView);
        powerValueView = (TextView) findViewById(R.id.powerValueView);
        resolutionValueView = (TextView) findViewById(R.id.resolutionValueView);
        typeValueView = (TextView) findViewById(R.id.typeValueView);
        versionValueView = (TextView) findViewById(R.id.versionValueView);
        proximityDataTable = (TableLayout) findViewById(R.id.proximityDataTable);

        if (appSettings.getBoolean("showTutorial", true)) {
            HelpUtils.displayTutorial(this, getResources().getString(R.string.proximity_tutorial));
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
        Log.d(TAG, "setup starts for proximity Sensor");
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (proximitySensor != null) {
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_FASTEST);
            sensorEnabled(true);
        } else {
            sensorEnabled(false);
        }
    }

    @Override
    public void sensorEnabled(boolean found) {
        Log.d(TAG, "Sensor found?" + found);
        if (found) {
            proximityDataTable.setVisibility(View.VISIBLE);
            vendorValueView.setText(proximitySensor.getVendor());
            maximumRangeValueView.setText(String.valueOf(proximitySensor.getMaximumRange()));
            powerValueView.setText(String.valueOf(proximitySensor.getPower()));
            resolutionValueView.setText(String.valueOf(proximitySensor.getResolution()));
            typeValueView.setText(String.valueOf(proximitySensor.getType()));
            versionValueView.setText(String.valueOf(proximitySensor.getVersion()));
            minDelayValueView.setText(String.valueOf(proximitySensor.getMinDelay()));
            Utils.setTextWithColor(this, sensorName, R.color.ok, proximitySensor.getName());
            Utils.setTextWithColor(this, statusText, R.color.ok, getResources().getString(R.string.proximity_Found));
            currentValue.setTextColor(getResources().getColor(R.color.ok));
        } else {
            proximityDataTable.setVisibility(View.INVISIBLE);
            Utils.setTextWithColor(this, sensorName, R.color.error, getResources().getString(R.string.noAvailable));
            Utils.setTextWithColor(this, currentValue, R.color.error, getResources().getString(R.string.noAvailable));
            Utils.setTextWithColor(this, statusText, R.color.error, getResources().getString(R.string.proximity_noFound));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Utils.setTextWithColor(this, accuracyValueView, R.color.cornflower_blue, SensorUtils.getAccuracyAsString(accuracy, this));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the distance in cm
        try {
            checkMinMax(event.values[0]);
            currentValue.setText(String.valueOf(event.values[0]));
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
            if (proximitySensor != null) {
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
                intent.putExtra("TOPIC", HelpType.SENSOR_PROXIMITY_DIAGNOSE);
                startActivity(intent);
                break;
            case R.id.passItem:
                addToSummary(SummaryType.SUCCESS, getResources().getString(R.string.proximity_test_pass)
                        + getResources().getString(R.string.selectedByUser), null);
                break;
            case R.id.failItem:
                addReasonToFail(getResources().getString(R.string.proximity_test_fail)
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
        Utils.addToSummary(this, this, nextTest, SummaryType.NOT_SUPPORTED, getResources().getString(R.string.proximity_noFound), extraInfo.toString());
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
        extraInfo.append("\n----\n").append("proximity test").append("\n").append("minimums and maximums for proximity:\n");
        extraInfo.append("\n");
        if (minValue != Float.MAX_VALUE) {
            extraInfo.append("min :").append(String.valueOf(minValue)).append("cm").append("\n");
        }
        if (maxValue != -Float.MAX_VALUE) {
            extraInfo.append("max :").append(String.valueOf(maxValue)).append("cm").append("\n");
        }
        extraInfo.append("\n");
    }
}
