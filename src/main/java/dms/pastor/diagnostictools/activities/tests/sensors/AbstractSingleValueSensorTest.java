/*
 * Each subclass passes its sensor type, unit, next test and resource ids to the one constructor,
 * and this class does the rest. onCreate looks up the views. onResume registers a listener on the
 * default sensor of that type and rebuilds the menu, and onPause unregisters it. Every reading
 * updates the running min/max and the shown value. The menu offers pass/fail when a sensor was
 * found and the fail menu otherwise. Pass, fail and not-found each send their result with nextTest
 * to Utils. Only pass first appends the min/max block to extraInfo.
 */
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
 * Base of the sensor tests that read one value (values[0]): shows the sensor, its current reading
 * and keeps the min/max seen for the summary; pass, fail and not-found all hand over to the next test.
 */
abstract class AbstractSingleValueSensorTest extends AbstractSensorTest {
    private final String tag;
    // lower case name used in the log and the min/max block, e.g. "pressure"
    private final String name;
    private final int sensorType;
    private final String unit;
    private final Class<?> nextTest;
    private final HelpType helpType;
    private final int layoutId;
    private final int sensorNameId;
    private final int currentValueId;
    private final int dataTableId;
    // 0 when the layout shows no min/max text
    private final int minMaxTextId;
    private final int tutorialId;
    private final int foundId;
    private final int noFoundId;
    private final int passId;
    private final int failId;
    private TextView sensorName;
    private TextView currentValue;
    private TableLayout dataTable;
    private SensorManager sensorManager;
    private Sensor sensor;
    private TextView accuracyValueView;
    private TextView vendorValueView;
    private TextView maximumRangeValueView;
    private TextView minDelayValueView;
    private TextView powerValueView;
    private TextView resolutionValueView;
    private TextView typeValueView;
    private TextView versionValueView;
    private TextView minMaxText;
    private Menu menu;
    // start values mean "no reading yet" in addMinMaxToResult
    private float minValue = Float.MAX_VALUE;
    private float maxValue = -Float.MAX_VALUE;

    AbstractSingleValueSensorTest(String name, int sensorType, String unit, Class<?> nextTest, HelpType helpType,
                                  int layoutId, int sensorNameId, int currentValueId, int dataTableId, int minMaxTextId,
                                  int tutorialId, int foundId, int noFoundId, int passId, int failId) {
        // Turns "pressure" into "DSDTPressure Test", with no space after DSDT; name must be
        // non-empty or charAt(0) throws.
        this.tag = "DSDT" + Character.toUpperCase(name.charAt(0)) + name.substring(1) + " Test";
        this.name = name;
        this.sensorType = sensorType;
        this.unit = unit;
        this.nextTest = nextTest;
        this.helpType = helpType;
        this.layoutId = layoutId;
        this.sensorNameId = sensorNameId;
        this.currentValueId = currentValueId;
        this.dataTableId = dataTableId;
        this.minMaxTextId = minMaxTextId;
        this.tutorialId = tutorialId;
        this.foundId = foundId;
        this.noFoundId = noFoundId;
        this.passId = passId;
        this.failId = failId;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must hold statusTextView and the fixed R.id value views looked up below as
        // well as the ids this test was given; a missing one leaves its field null and fails later
        // when it is used.
        setContentView(layoutId);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        SharedPreferences appSettings = PreferenceManager.getDefaultSharedPreferences(this);
        sensorName = (TextView) findViewById(sensorNameId);
        currentValue = (TextView) findViewById(currentValueId);
        statusText = (TextView) findViewById(R.id.statusTextView);
        accuracyValueView = (TextView) findViewById(R.id.accuracyValueView);
        vendorValueView = (TextView) findViewById(R.id.vendorValueView);
        maximumRangeValueView = (TextView) findViewById(R.id.maximumRangeValueView);
        minDelayValueView = (TextView) findViewById(R.id.minDelayValueView);
        powerValueView = (TextView) findViewById(R.id.powerValueView);
        resolutionValueView = (TextView) findViewById(R.id.resolutionValueView);
        typeValueView = (TextView) findViewById(R.id.typeValueView);
        versionValueView = (TextView) findViewById(R.id.versionValueView);
        dataTable = (TableLayout) findViewById(dataTableId);
        // With id 0, as ProximitySensorTest passes, minMaxText stays null and onSensorChanged
        // skips the min/max text.
        if (minMaxTextId != 0) {
            minMaxText = (TextView) findViewById(minMaxTextId);
        }

        // Shown on every onCreate while the preference is true; an unset preference counts as
        // true.
        if (appSettings.getBoolean("showTutorial", true)) {
            HelpUtils.displayTutorial(this, getResources().getString(tutorialId));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // sensorManager is only set in onCreate, so this guards a pause before it was assigned.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setupSensor must run first: updateMenu picks the pass/fail or fail menu from the sensor
        // it sets.
        setupSensor();
        updateMenu();
    }

    @Override
    public void updateUI() {
    }

    @Override
    public void setupSensor() {
        Log.d(tag, "setup starts for " + name + " Sensor");
        // Null when the device has no sensor of this type; the not-found branch then shows "no
        // available" and hides the table.
        sensor = sensorManager.getDefaultSensor(sensorType);
        if (sensor != null) {
            // Registered again on every resume, matching the unregister in onPause, so no readings
            // arrive while paused.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
            sensorEnabled(true);
        } else {
            sensorEnabled(false);
        }
    }

    @Override
    public void sensorEnabled(boolean found) {
        Log.d(tag, "Sensor found?" + found);
        // This branch reads the sensor field, so it may only be called with true after a non-null
        // sensor was stored.
        if (found) {
            dataTable.setVisibility(View.VISIBLE);
            vendorValueView.setText(sensor.getVendor());
            maximumRangeValueView.setText(String.valueOf(sensor.getMaximumRange()));
            powerValueView.setText(String.valueOf(sensor.getPower()));
            resolutionValueView.setText(String.valueOf(sensor.getResolution()));
            typeValueView.setText(String.valueOf(sensor.getType()));
            versionValueView.setText(String.valueOf(sensor.getVersion()));
            minDelayValueView.setText(String.valueOf(sensor.getMinDelay()));
            Utils.setTextWithColor(this, sensorName, R.color.ok, sensor.getName());
            Utils.setTextWithColor(this, statusText, R.color.ok, getResources().getString(foundId));
            currentValue.setTextColor(getResources().getColor(R.color.ok));
        } else {
            // INVISIBLE hides the table but keeps its space in the layout.
            dataTable.setVisibility(View.INVISIBLE);
            Utils.setTextWithColor(this, sensorName, R.color.error, getResources().getString(R.string.noAvailable));
            Utils.setTextWithColor(this, currentValue, R.color.error, getResources().getString(R.string.noAvailable));
            Utils.setTextWithColor(this, statusText, R.color.error, getResources().getString(noFoundId));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Utils.setTextWithColor(this, accuracyValueView, R.color.cornflower_blue, SensorUtils.getAccuracyAsString(accuracy, this));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the reading in the test's unit
        try {
            // The min/max is updated before the value is shown, so the min/max text always
            // includes the current reading.
            checkMinMax(event.values[0]);
            currentValue.setText(String.valueOf(event.values[0]));
            if (minMaxText != null) {
                // After readings 1013.2 then 1012.8 this shows "Min: 1012.8 Max: 1013.2".
                minMaxText.setText(String.format("Min: %s Max: %s", minValue, maxValue));
            }
        } catch (Exception ex) {
            // Any failure, such as an event with an empty values array, is shown on the status
            // text and kept in extraInfo for the summary.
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
        // Final, so subclasses can't replace it. The menu is stored so that updateMenu and
        // changeMenuTo can rebuild it later.
        super.onCreateOptionsMenu(menu);
        this.menu = menu;
        updateMenu();
        return true;
    }

    @Override
    public void updateMenu() {
        if (menu != null) {
            // Cleared before inflating; without it every resume would add a second copy of the
            // items.
            menu.clear();
            if (sensor != null) {
                getMenuInflater().inflate(R.menu.passfailmenu, menu);
            } else {
                getMenuInflater().inflate(R.menu.fail_menu, menu);
            }
        } else {
            // Happens when onResume runs before the options menu exists; onCreateOptionsMenu calls
            // updateMenu once the menu is there.
            Log.w(tag, "Unable to change menu ");
        }
    }

    @Override
    public void changeMenuTo(boolean isPass) {
        if (menu != null) {
            menu.clear();
            MenuInflater inflater = getMenuInflater();
            // true gives the pass/fail menu, false the menu that only offers fail.
            inflater.inflate(isPass ? R.menu.passfailmenu : R.menu.fail_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown item ids return false, meaning not handled here.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.help_item:
                final Intent intent = new Intent(this, Help.class);
                intent.putExtra("TOPIC", helpType);
                startActivity(intent);
                break;
            case R.id.passItem:
                // The extras argument is null because addToSummary sends extraInfo instead.
                addToSummary(SummaryType.SUCCESS, getResources().getString(passId)
                        + getResources().getString(R.string.selectedByUser), null);
                break;
            case R.id.failItem:
                // The fail result carries extraInfo as it stands, with any errors but without the
                // min/max block.
                addReasonToFail(getResources().getString(failId)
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
        Log.d(tag, "Result:" + summary);
        // Appends to extraInfo, so the block becomes part of the summary extras sent on the next
        // line.
        addMinMaxToResult();
        Utils.addToSummary(this, this, nextTest, summary, detailMessage, extraInfo.toString());
    }

    @Override
    public void addReasonToFail(final String failTitle, String extra) {
        Log.d(tag, "Result:" + SummaryType.FAIL);
        Utils.addReasonToFail(this, this, nextTest, failTitle, extra);
    }

    @Override
    public void addToNotFound() {
        Log.d(tag, "Result:" + SummaryType.NOT_SUPPORTED);
        // Records NOT_SUPPORTED with the not-found message, whether or not a sensor was
        // registered.
        Utils.addToSummary(this, this, nextTest, SummaryType.NOT_SUPPORTED, getResources().getString(noFoundId), extraInfo.toString());
    }

	/*
     *----------------------------------------
	 *-------------------UTILS----------------
	 *----------------------------------------
	 */

    private void checkMinMax(float value) {
        // The start values are the float extremes, so the first reading sets both min and max.
        // -Float.MAX_VALUE is used because Float.MIN_VALUE is the smallest positive float, not the
        // most negative.
        if (value < minValue) {
            minValue = value;
        }
        if (value > maxValue) {
            maxValue = value;
        }
    }

    private void addMinMaxToResult() {
        // For pressure readings 1012.8 to 1013.2 this adds "----", "pressure test", "minimums and
        // maximums for pressure:", a blank line, "min :1012.8hPa" and "max :1013.2hPa". A bound
        // still at its start value (no reading yet) gets no line.
        extraInfo.append("\n----\n").append(name + " test").append("\n").append("minimums and maximums for " + name + ":\n");
        extraInfo.append("\n");
        if (minValue != Float.MAX_VALUE) {
            extraInfo.append("min :").append(String.valueOf(minValue)).append(unit).append("\n");
        }
        if (maxValue != -Float.MAX_VALUE) {
            extraInfo.append("max :").append(String.valueOf(maxValue)).append(unit).append("\n");
        }
        extraInfo.append("\n");
    }
}
