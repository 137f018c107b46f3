/*
 * Runs an interactive gyroscope check as an Android screen: it looks up the device's default
 * gyroscope, streams its x, y and z readings into the layout, and tracks per-axis minimum and
 * maximum values that persist in the "testResults" preferences across pauses. onResume calls
 * setupSensor, which registers this activity as listener and restores the saved extremes, and then
 * rebuilds the options menu; onPause saves the extremes and unregisters. The menu offers pass and
 * fail when a gyroscope exists and only fail otherwise, and the user's choice is recorded through
 * Utils with HumidityTest as the next test. An error while handling a reading marks the sensor
 * unavailable and, with autoPass on, records it as not supported.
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
import android.widget.TableLayout;
import android.widget.TextView;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.cdo.Config;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.enums.SummaryType;
import dms.pastor.diagnostictools.cdo.utils.HelpUtils;
import dms.pastor.diagnostictools.cdo.utils.SensorUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

public class GyroscopeTest extends AbstractSensorTest {

    private static final String TAG = "DSDT" + "GRAVITY Sensor Test";
    /**
     * Kept from onCreateOptionsMenu so updateMenu and changeMenuTo can clear and refill it later;
     * it stays null until the framework builds the menu.
     */
    private Menu menu;
    private SensorManager sensorManager;
    private Sensor gyroscopeSensor;
    private TableLayout gyroscopeValuesTable;
    private TextView sensorName, statusText;
    private TextView minDelayValueView;
    private TextView valueX, valueY, valueZ;
    private TextView minValueX, minValueY, minValueZ;
    private TextView maxValueX, maxValueY, maxValueZ;
    private TextView gyroscopeAccuracyText;
    private TextView vendorValueView;
    private TextView maximumRangeValueView;
    private TextView powerValueView;
    private TextView resolutionValueView;
    private TextView typeValueView;
    private TextView versionValueView;
    /**
     * settings holds the saved per-axis extremes in the private "testResults" file, while
     * appSettings is the default preferences file read for showTutorial and autoPass.
     */
    private SharedPreferences settings, appSettings;
    private SharedPreferences.Editor settingsEditor;
    /**
     * Passed to every Utils summary call as the test that follows this one.
     */
    private final Class nextTest = HumidityTest.class;
    /**
     * Receives the min/max block that addMinMaxToResult appends; nothing clears it, so each pass
     * adds another block and later summaries carry all earlier ones.
     */
    private final StringBuilder extraInfo = new StringBuilder("");
    /**
     * Starting text for a minimum with nothing stored: the largest float, so any real reading, say
     * 0.5, is smaller than it.
     */
    private final String maxValue = String.valueOf(Float.MAX_VALUE);
    /**
     * Starting text for a maximum with nothing stored: the most negative finite float, so any real
     * reading, say -0.5, is larger than it.
     */
    private final String minValue = String.valueOf(-Float.MAX_VALUE);

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensor_gyroscope);
        //allow only portrait orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Mode 0 in the next call is Context.MODE_PRIVATE, so only this app reads the stored
        // extremes.
        appSettings = PreferenceManager.getDefaultSharedPreferences(this);
        //this preferences is to track min and max values
        settings = getSharedPreferences("testResults", 0);
        //init sensor manager
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Every view is looked up once here, after setContentView; later methods use these fields
        // directly and so rely on onCreate having run first.
        gyroscopeValuesTable = (TableLayout) findViewById(R.id.gyroscopeTable);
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
        gyroscopeAccuracyText = (TextView) findViewById(R.id.gyroscopeAccuracyText);
        vendorValueView = (TextView) findViewById(R.id.vendorValueView);
        maximumRangeValueView = (TextView) findViewById(R.id.maximumRangeValueView);
        minDelayValueView = (TextView) findViewById(R.id.minDelayValueView);
        powerValueView = (TextView) findViewById(R.id.powerValueView);
        resolutionValueView = (TextView) findViewById(R.id.resolutionValueView);
        typeValueView = (TextView) findViewById(R.id.typeValueView);
        versionValueView = (TextView) findViewById(R.id.versionValueView);

        //display tutorial
        if (appSettings.getBoolean("showTutorial", true)) {
            // The tutorial appears unless showTutorial has been set to false, since a missing key
            // counts as true.
            HelpUtils.displayTutorial(this, getResources().getString(R.string.gyroscope_tutorial));
        }
    }

    /**
     * Sets up the sensor (registering the listener if it is available) and refreshes the menu
     */
    @Override
    protected final void onResume() {
        super.onResume();
        // setupSensor must run first so that gyroscopeSensor is known when updateMenu chooses
        // between the pass/fail menu and the fail-only menu.
        setupSensor();
        updateMenu();
    }

    @Override
    protected final void onPause() {
        super.onPause();
        // Without a gyroscope nothing was registered or shown, so both the save and the unregister
        // are skipped.
        if (gyroscopeSensor != null) {
            // The displayed texts are stored under the same keys setupSensor reads back, so the
            // extremes survive leaving and returning to the screen.
            settingsEditor = settings.edit();
            settingsEditor.putString("gyroscopeMinX", minValueX.getText().toString());
            settingsEditor.putString("gyroscopeMaxX", maxValueX.getText().toString());
            settingsEditor.putString("gyroscopeMinY", minValueY.getText().toString());
            settingsEditor.putString("gyroscopeMaxY", maxValueY.getText().toString());
            settingsEditor.putString("gyroscopeMinZ", minValueZ.getText().toString());
            settingsEditor.putString("gyroscopeMaxZ", maxValueZ.getText().toString());
            // commit writes synchronously and returns false on failure; that case is only logged
            // and the previous stored values remain.
            if(!settingsEditor.commit())
                Log.w(TAG, "Unable to save values (min and max).s");

            if (sensorManager != null) {
                //unregister listener
                sensorManager.unregisterListener(this);
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Stored so the menu can be rebuilt after setupSensor has changed gyroscopeSensor.
        this.menu = menu;
        final MenuInflater inflater = getMenuInflater();
        if (gyroscopeSensor != null)
            inflater.inflate(R.menu.passfailmenu, menu);
        else
            inflater.inflate(R.menu.fail_menu, menu);
        return true;
    }

    @Override
    public void updateMenu() {
        // Clears and refills the menu from the current gyroscopeSensor; if the menu has not been
        // created yet, as on a resume before the framework builds it, only a warning is logged.
        if (menu != null) {
            menu.clear();
        }
        final MenuInflater inflater = getMenuInflater();
        if (menu != null && inflater != null) {
            //check if gyroscope sensor is null
            if (gyroscopeSensor != null) {
                inflater.inflate(R.menu.passfailmenu, menu);
            } else {
                inflater.inflate(R.menu.fail_menu, menu);
            }
        } else {
            Log.w(TAG, "Unable to change menu ");
        }
    }

    @Override
    public void changeMenuTo(final boolean mode) {
        if (menu != null) {
            menu.clear();
        }
        final MenuInflater inflater = getMenuInflater();
        // Passing false gives the fail menu.
        //check if menu and inflater are available
        if (menu != null && inflater != null) {
            // true refills with the pass/fail menu and false with the fail-only menu; when menu is
            // null nothing is inflated at all.
            if (mode) {
                menu.clear();
                //menu for pass or fail
                inflater.inflate(R.menu.passfailmenu, menu);
            } else {
                //menu with fail option only
                inflater.inflate(R.menu.fail_menu, menu);
            }
        }

    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        //noinspection ResourceType
        switch (item.getItemId()) {
            case R.id.help_item:
                Intent intent = new Intent(this, Help.class);
                // The help screen reads this TOPIC extra to choose which topic to open.
                intent.putExtra("TOPIC", HelpType.SENSOR_GYROSCOPE_DIAGNOSE);
                startActivity(intent);
                return true;

            case R.id.passItem:
                // Pass goes through addToSummary, which first appends the current extremes to
                // extraInfo; the extraInfo argument given here is not read by that method.
                addToSummary(SummaryType.SUCCESS, getResources().getString(R.string.gyroscope_pass)
                        + getResources().getString(R.string.selectedByUser),extraInfo.toString());
                return true;

            case R.id.failItem:

                Log.d(TAG, "Result:" + SummaryType.FAIL.toString());

                // Fail goes through addReasonToFail, which appends no extremes, so extraInfo here
                // holds only blocks added by earlier passes.
                addReasonToFail("Gyroscope " + getResources().getString(R.string.gyroscope_fail)
                        + getResources().getString(R.string.selectedByUser),extraInfo.toString());
                return true;

            case R.id.noFound:
                addToNotFound();
                return true;
            default:
                // Returning false leaves items this screen does not handle to other handlers.
                return false;
        }
    }

    @Override
    public void addToSummary(SummaryType summaryType, String message, String extra) {
        Log.d(TAG, "Result:" + summaryType);
        // The extra parameter is not used; extraInfo is passed instead, after addMinMaxToResult
        // has appended the current six extremes.
        addMinMaxToResult();
        Utils.addToSummary(this, this, nextTest, summaryType, message, extraInfo.toString());
    }

    @Override
    public void addReasonToFail(String reason, String extra) {
        Utils.addReasonToFail(this, this, nextTest, reason, extra);
    }

    @Override
    public void addToNotFound() {
        // Records NOT_SUPPORTED with whatever extraInfo holds so far and moves on to nextTest.
        Log.d(TAG, "Result:" + SummaryType.NOT_SUPPORTED.toString());

        Utils.addToSummary(this, this, nextTest, SummaryType.NOT_SUPPORTED, "Gyroscope " +
        getResources().getString(R.string.sensor_notFound),extraInfo.toString());
    }

    /**
     * Left empty; the screen is refreshed from onSensorChanged and sensorEnabled instead.
     */
    @Override
    public void updateUI() {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        gyroscopeAccuracyText.setTextColor(getResources().getColor(R.color.cornflower_blue));
        // SensorUtils turns the framework accuracy constant into display text; the colour is set
        // on every change, not only the first.
        gyroscopeAccuracyText.setText(SensorUtils.getAccuracyAsString(accuracy, this));
    }

    @Override
    public final void onSensorChanged(final SensorEvent sensorEvent) {
        // Each axis follows the same steps: colour the current value, update the extremes, then
        // recolour the extremes by parsing their texts back to floats; if a text cannot be parsed,
        // NumberFormatException lands in the catch below like any other error.
        try {
            //change the color of the text view accordingly
            SensorUtils.setColorForValue(valueX, sensorEvent.values[0], Config.getRANGE40());
            // The result is reassigned to the field, so the view returned by checkMinimumValue
            // becomes the one that later reads, colouring and the save in onPause use.
            minValueX = Utils.checkMinimumValue(this, minValueX, sensorEvent.values[0]);
            // The returned value is not kept here, so maxValueX remains the view that the parse on
            // the next lines reads.
            Utils.checkMaximumValue(this, maxValueX, sensorEvent.values[0]);
            SensorUtils.setColorForValue(minValueX, Float.parseFloat(minValueX.getText().toString()), Config.getRANGE40());
            SensorUtils.setColorForValue(maxValueX, Float.parseFloat(maxValueX.getText().toString()), Config.getRANGE40());

            //change the color of the text view accordingly
            SensorUtils.setColorForValue(valueY, sensorEvent.values[1], Config.getRANGE40());
            minValueY = Utils.checkMinimumValue(this, minValueY, sensorEvent.values[1]);
            Utils.checkMaximumValue(this, maxValueY, sensorEvent.values[1]);
            SensorUtils.setColorForValue(minValueY, Float.parseFloat(minValueY.getText().toString()), Config.getRANGE40());
            SensorUtils.setColorForValue(maxValueY, Float.parseFloat(maxValueY.getText().toString()), Config.getRANGE40());

            //change the color of the text view accordingly
            SensorUtils.setColorForValue(valueZ, sensorEvent.values[2], Config.getRANGE40());
            minValueZ = Utils.checkMinimumValue(this, minValueZ, sensorEvent.values[2]);
            Utils.checkMaximumValue(this, maxValueZ, sensorEvent.values[2]);
            SensorUtils.setColorForValue(minValueZ, Float.parseFloat(minValueZ.getText().toString()), Config.getRANGE40());
            SensorUtils.setColorForValue(maxValueZ, Float.parseFloat(maxValueZ.getText().toString()), Config.getRANGE40());

            //if sensor is available
            if (gyroscopeSensor != null) {
                //display all the values
                vendorValueView.setText(gyroscopeSensor.getVendor());
                maximumRangeValueView.setText(String.valueOf(gyroscopeSensor.getMaximumRange()));
                powerValueView.setText(String.valueOf(gyroscopeSensor.getPower()));
                resolutionValueView.setText(String.valueOf(gyroscopeSensor.getResolution()));
                typeValueView.setText(String.valueOf(gyroscopeSensor.getType()));
                versionValueView.setText(String.valueOf(gyroscopeSensor.getVersion()));

                vendorValueView.setTextColor(getResources().getColor(R.color.green_mantis));
                maximumRangeValueView.setTextColor(getResources().getColor(R.color.green_mantis));
                powerValueView.setTextColor(getResources().getColor(R.color.green_mantis));
                resolutionValueView.setTextColor(getResources().getColor(R.color.green_mantis));
                typeValueView.setTextColor(getResources().getColor(R.color.green_mantis));
                versionValueView.setTextColor(getResources().getColor(R.color.green_mantis));
                //this call works with API 9 or newer
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    minDelayValueView.setText(String.valueOf(gyroscopeSensor.getMinDelay()));
                    minDelayValueView.setTextColor(getResources().getColor(R.color.green_mantis));
                } else {
                    minDelayValueView.setText(getResources().getString(R.string.notSupportedInYourAOSV));
                    minDelayValueView.setTextColor(getResources().getColor(R.color.error));
                }
            }
        } catch (Exception ex) {
            // Builds one text with the cause and message that goes to both the log and the status
            // view.
            String message = "Exception happen:" + ex.getCause() + "\nWhen: onSensorChanged()\nMessage:" + ex.getMessage();
            Log.e(TAG, message);
            // Hides the values table and shows the not-found texts before the status is
            // overwritten with the error message.
            sensorEnabled(false);
            statusText.setText(message);
            if (appSettings.getBoolean("autoPass", false)) {
                // Later events would fail and record again, so the listener stops here
                sensorManager.unregisterListener(this);
                addToNotFound();
            }
        }
    }

    @Override
    public void setupSensor() {
        // getDefaultSensor returns null on a device without a gyroscope, which selects the
        // unavailable branch below.
        gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        //make sure that the sensor has been found
        if (gyroscopeSensor != null) {
            //register sensor listener
            sensorManager.registerListener(this, gyroscopeSensor, SensorManager.SENSOR_DELAY_FASTEST);
            Log.d(TAG, getResources().getString(R.string.gyroscope_found));
            sensorEnabled(true);

            //recover values
            minValueX.setText(settings.getString("gyroscopeMinX", maxValue));
            maxValueX.setText(settings.getString("gyroscopeMaxX", minValue));
            minValueY.setText(settings.getString("gyroscopeMinY", maxValue));
            maxValueY.setText(settings.getString("gyroscopeMaxY", minValue));
            minValueZ.setText(settings.getString("gyroscopeMinZ", maxValue));
            maxValueZ.setText(settings.getString("gyroscopeMaxZ", minValue));
        } else {
            //mark sensor as unavailable
            sensorEnabled(false);
            Log.d(TAG, getResources().getString(R.string.sensor_notFound));
        }
    }

    @Override
    public void sensorEnabled(boolean sensorEnabled) {
        //depending if gyro is enabled or not, change text and text color of some text views
        if (sensorEnabled) {
            // Called with true only after gyroscopeSensor was found non-null, since its name is
            // read here.
            Utils.setTextWithColor(this, sensorName, R.color.ok, gyroscopeSensor.getName());
            Utils.setTextWithColor(this, statusText, R.color.ok,
                    getResources().getString(R.string.gyroscope_found));
            gyroscopeValuesTable.setVisibility(View.VISIBLE);
        } else {
            Utils.setTextWithColor(this, sensorName, R.color.error, getResources().getString(R.string.noAvailable));
            Utils.setTextWithColor(this, statusText, R.color.error,
                    getResources().getString(R.string.sensor_notFound));
            // INVISIBLE hides the table but keeps its space in the layout, so the other views do
            // not shift.
            gyroscopeValuesTable.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * This method is only to save in Summary maximum and minimum for x,y and z values
     */
    private void addMinMaxToResult() {
        // Reads the six extreme views as currently displayed and appends one block to extraInfo;
        // since extraInfo is never reset, every call adds another block.
        extraInfo.append("\n----\n gyroscope test\nminimums and maximums for values x,y,z:\n\n");
        extraInfo.append("min value for x is):").append(minValueX.getText().toString()).append("\n");
        extraInfo.append("min value for y is):").append(minValueY.getText().toString()).append("\n");
        extraInfo.append("min value for z is):").append(minValueZ.getText().toString()).append("\n");
        extraInfo.append("max value for x is):").append(maxValueX.getText().toString()).append("\n");
        extraInfo.append("max value for y is):").append(maxValueY.getText().toString()).append("\n");
        extraInfo.append("max value for z is):").append(maxValueZ.getText().toString()).append("\n");
    }
}
