package dms.pastor.diagnostictools.activities.tests.sensors;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.cdo.Config;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.enums.SummaryType;
import dms.pastor.diagnostictools.cdo.utils.HelpUtils;
import dms.pastor.diagnostictools.cdo.utils.SensorUtils;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

/**
 * Compass Sensor test class.
 */
public class CompassSensorTest
        extends AbstractSensorTest
        implements SensorEventListener {
    /**
     * TAG used for Loggin
     */
    private static final String TAG = "DSDT" + "COMPASS sensor TEST";
    /**
     * Next test.
     */
    private final Class nextTest = GravitySensorTest.class;
    /**
     * Application settings.
     */
    private SharedPreferences settings;
    /**
     * Settings for save data of test.
     */
    private SharedPreferences compassData;
    /**
     * Compass editor.
     */
    private SharedPreferences.Editor cdEditor;
    /**
     * Menu for options.
     */
    private Menu menu;
    /**
     * The extra info for the test.
     */
    private final StringBuilder extraInfo = new StringBuilder("");
    /**
     * The Sensor for orientation.
     */
    private Sensor orientationSensor;
    /**
     * The sensor manager.
     */
    private SensorManager sensorManager;
    /**
     * The text view for view the sensor name.
     */
    private TextView sensorName;
    /**
     * The text view for view the accuracy text.
     */
    private TextView orientationSensorAccuracyText;
    /**
     * The linear layout for orientation information.
     */
    private LinearLayout orientationInfoLinearLayout;

    /**
     * the value view for vendor.
     */
    private TextView vendorValueView;
    /**
     * The value view for maximun range.
     */
    private TextView maximumRangeValueView;
    /**
     * The value view for min delay.
     */
    private TextView minDelayValueView;
    /**
     * The text view for showing the power.
     */
    private TextView powerValueView;
    /**
     * The text view for show the resolution.
     * resolution visualized in a text view.
     */
    private TextView resolutionValueView;
    /**
     * The type of sensor showing in the text view.
     * This for is informative for user.
     */
    private TextView typeValueView;
    /**
     * Version of the sensor.
     *
     */
    private TextView versionValueView;

    /**
     * The orientation sensor value of X.
     */
    private TextView valueX;
    /**
     * The orientation sensor value of Y.
     */
    private TextView valueY;
    /**
     * The orientation sensor value of Z.
     */
    private TextView valueZ;
    /**
     * The minimal value on x field.
     */
    private TextView minValueX;
    /**
     * The minimal value on Y field.
     */
    private TextView minValueY;
    /**
     * The minimal value on Z field.
     */
    private TextView minValueZ;
    /**
     * The maximal value on X field.
     */
    private TextView maxValueX;
    /**
     * The maximal value on Y field.
     */
    private TextView maxValueY;
    /**
     * The maximal value on Z field.
     */
    private TextView maxValueZ;
    /**
     * Used to compare with the minimal X value.
     */
    private final float zero = 0f;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensor_orientation);
        // Locking to portrait means turning the device does not recreate the activity, so the live
        // readings and extremes are not reset by rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The private "testResults" file is shared with saveValues, and the six "compassMin*" and
        // "compassMax*" keys must match in both methods.
        compassData = this.getSharedPreferences("testResults",
                Context.MODE_PRIVATE);
        sensorName = (TextView) findViewById(R.id.orientationSensorName);

        orientationSensorAccuracyText
                = (TextView) findViewById(R.id.orientationSensorAccuracyText);
        orientationInfoLinearLayout = (LinearLayout) findViewById(
                R.id.orientationInfoLinearLayout);
        vendorValueView = (TextView) findViewById(R.id.vendorValueView);
        maximumRangeValueView
                = (TextView) findViewById(R.id.maximumRangeValueView);
        minDelayValueView = (TextView) findViewById(R.id.minDelayValueView);
        powerValueView = (TextView) findViewById(R.id.powerValueView);
        resolutionValueView
                = (TextView) findViewById(R.id.resolutionValueView);
        typeValueView = (TextView) findViewById(R.id.typeValueView);
        versionValueView = (TextView) findViewById(R.id.versionValueView);
        valueX = (TextView) findViewById(R.id.compassValueX);
        valueY = (TextView) findViewById(R.id.compassValueY);
        valueZ = (TextView) findViewById(R.id.compassValueZ);
        minValueX = (TextView) findViewById(R.id.compassMinValueX);
        minValueY = (TextView) findViewById(R.id.compassMinValueY);
        minValueZ = (TextView) findViewById(R.id.compassMinValueZ);
        maxValueX = (TextView) findViewById(R.id.compassMaxValueX);
        maxValueY = (TextView) findViewById(R.id.compassMaxValueY);
        maxValueZ = (TextView) findViewById(R.id.compassMaxValueZ);

        // The tutorial is shown unless the "showTutorial" preference has been set to false,
        // because it defaults to true.
        if (settings.getBoolean("showTutorial", true)) {
            HelpUtils.displayTutorial(
                    this,
                    getResources().getString(R.string.compass_tutorial));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        setupSensor();
        updateMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (orientationSensor != null) {
            // Extremes are written to "testResults" only when a sensor was found, and before the
            // listener is removed. Without a sensor, the views keep whatever was loaded, and
            // nothing is saved.
            saveValues();
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * Setup sensor, get sensor manager and the compass
     * and display information about the sensor for the user.
     */
    @Override
    public void setupSensor() {
        // The saved extremes are loaded into the min and max views before the listener is
        // registered, because onSensorChanged parses those texts as floats. Loading them here also
        // lets the extremes survive a pause and resume. With nothing saved, min starts at
        // Float.MAX_VALUE and max at -Float.MAX_VALUE.
        loadValues();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The deprecated orientation sensor type is requested, and it is null on devices that do
        // not provide it. Every later use of orientationSensor depends on this null check.
        orientationSensor
                = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        if (orientationSensor != null) {
            // SENSOR_DELAY_FASTEST delivers events as often as the device allows, and every event
            // updates all fifteen value views.
            sensorManager.registerListener(this, orientationSensor,
                    SensorManager.SENSOR_DELAY_FASTEST
            );
            sensorEnabled(true);
        } else {
            loadValues();
            sensorEnabled(false);
        }
    }

    /**
     * Shows or hides the sensor information
     * and tells the user whether the sensor was detected.
     *
     * @param enabled True if the sensor is enabled
     */
    @Override
    public void sensorEnabled(final boolean enabled) {
        if (enabled) {
            orientationInfoLinearLayout.setVisibility(LinearLayout.VISIBLE);
            Log.d(TAG, getResources().getString(
                    R.string.compass_found));
            Utils.setTextWithColor(
                    this,
                    sensorName,
                    R.color.ok,
                    orientationSensor.getName());

        } else {
            // INVISIBLE hides the details but keeps their space in the layout, so the screen does
            // not shift when no compass is found.
            orientationInfoLinearLayout.setVisibility(LinearLayout.INVISIBLE);
            Log.d(TAG, getResources().getString(
                    R.string.sensor_manager_isNull));
            Utils.setTextWithColor(
                    this,
                    sensorName,
                    R.color.error,
                    getResources().getString(
                            R.string.compass_noFound));
        }
    }

    /**
     * Set min and max values for X,Y,Z.
     */
    private void loadValues() {
        minValueX.setText(compassData.getString("compassMinX",
                String.valueOf(Float.MAX_VALUE)));
        maxValueX.setText(compassData.getString("compassMaxX",
                String.valueOf(-Float.MAX_VALUE)));
        minValueY.setText(compassData.getString("compassMinY",
                String.valueOf(Float.MAX_VALUE)));
        maxValueY.setText(compassData.getString("compassMaxY",
                String.valueOf(-Float.MAX_VALUE)));
        minValueZ.setText(compassData.getString("compassMinZ",
                String.valueOf(Float.MAX_VALUE)));
        maxValueZ.setText(compassData.getString("compassMaxZ",
                String.valueOf(-Float.MAX_VALUE)));
    }

    /**
     * Save maximum and minimum values.
     */
    private void saveValues() {
        cdEditor = compassData.edit();
        cdEditor.putString("compassMinX",
                String.valueOf(minValueX.getText()));
        cdEditor.putString("compassMaxX",
                String.valueOf(maxValueX.getText()));
        cdEditor.putString("compassMinY",
                String.valueOf(minValueY.getText()));
        cdEditor.putString("compassMaxY",
                String.valueOf(maxValueY.getText()));
        cdEditor.putString("compassMinZ",
                String.valueOf(minValueZ.getText()));
        cdEditor.putString("compassMaxZ",
                String.valueOf(maxValueZ.getText()));
        cdEditor.apply();
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor,
                                  final int accuracy) {
        orientationSensorAccuracyText.setTextColor(getResources().getColor(
                R.color.cornflower_blue));
        orientationSensorAccuracyText.setText(
                SensorUtils.getAccuracyAsString(accuracy, this)
        );
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        //Track the extreme values of X,Y,Z
        //and colour them according to their range
        try {
            // TYPE_ORIENTATION delivers three values. The first two are coloured against RANGE180
            // and the third against RANGE90, and the min and max for each axis use the same range
            // as its live value.
            SensorUtils.setColorForValue(valueX, event.values[0],
                    Config.getRANGE180());
            // The helper returns a TextView that replaces the field. The following line therefore
            // reads its text back and parses it, rather than reusing event.values[0].
            minValueX = Utils.checkMinimumValue(this,
                    minValueX, event.values[0]);
            // Float.parseFloat throws if the view holds text that is not a number, for example a
            // corrupted saved value. The catch block below handles that for the whole event, so
            // later axes and sensor details are skipped for this event.
            SensorUtils.setColorForValue(minValueX,
                    Float.parseFloat(minValueX.getText().toString()),
                    Config.getRANGE180());
            maxValueX = Utils.checkMaximumValue(this,
                    maxValueX, event.values[0]);
            SensorUtils.setColorForValue(maxValueX,
                    Float.parseFloat(maxValueX.getText().toString()),
                    Config.getRANGE180());

            SensorUtils.setColorForValue(valueY, event.values[1],
                    Config.getRANGE180());
            minValueY = Utils.checkMinimumValue(this,
                    minValueY, event.values[1]);
            SensorUtils.setColorForValue(minValueY,
                    Float.parseFloat(minValueY.getText().toString()),
                    Config.getRANGE180());
            maxValueY = Utils.checkMaximumValue(this,
                    maxValueY, event.values[1]);
            SensorUtils.setColorForValue(maxValueY,
                    Float.parseFloat(maxValueY.getText().toString()),
                    Config.getRANGE180());

            SensorUtils.setColorForValue(valueZ, event.values[2],
                    Config.getRANGE90());
            minValueZ = Utils.checkMinimumValue(this,
                    minValueZ, event.values[2]);
            SensorUtils.setColorForValue(minValueZ,
                    Float.parseFloat(minValueZ.getText().toString()),
                    Config.getRANGE90());
            maxValueZ = Utils.checkMaximumValue(this,
                    maxValueZ, event.values[2]);
            SensorUtils.setColorForValue(maxValueZ,
                    Float.parseFloat(maxValueZ.getText().toString()),
                    Config.getRANGE90());

            //Data of the compass sensor
            vendorValueView.setText(orientationSensor.getVendor());
            maximumRangeValueView.setText(
                    String.valueOf(orientationSensor.getMaximumRange()));
            powerValueView.setText(String.valueOf(orientationSensor.getPower()));
            resolutionValueView.setText(String.valueOf(
                    orientationSensor.getResolution()));
            typeValueView.setText(String.valueOf(orientationSensor.getType()));
            versionValueView.setText(String.valueOf(
                    orientationSensor.getVersion()));
            vendorValueView.setTextColor(getResources().getColor(
                    R.color.green_mantis));
            maximumRangeValueView.setTextColor(getResources().getColor(
                    R.color.green_mantis));
            powerValueView.setTextColor(getResources().getColor(
                    R.color.green_mantis));
            resolutionValueView.setTextColor(getResources().getColor(
                    R.color.green_mantis));
            typeValueView.setTextColor(getResources().getColor(
                    R.color.green_mantis));
            versionValueView.setTextColor(getResources().getColor(
                    R.color.green_mantis));
            minDelayValueView.setText(
                    String.valueOf(orientationSensor.getMinDelay()));
            minDelayValueView.setTextColor(getResources().getColor(
                    R.color.green_mantis));
            // This runs on every sensor event. When "autoPass" is on and the condition holds, the
            // success summary is added once and the listener is removed.
            Log.i(TAG, "compass test" + String.valueOf(isPassTest()));
        } catch (Exception e) {
            String msg = "Exception happen:" + e.getCause()
                    + "\nWhen: onSensorChanged()"
                    + "\nMessage:" + e.getMessage();
            Log.e(TAG, msg);
            // Each failing event appends another message, so extraInfo grows with every exception
            // until a summary is sent.
            extraInfo.append(msg).append("\n");
            // An exception is reported as a test failure only when "autoPass" is on. Otherwise it
            // is only logged and kept in extraInfo for a later summary.
            if (settings.getBoolean("autoPass", false)) {
                sensorManager.unregisterListener(this);
                addReasonToFail("Compass failed due Exception", msg);
            }
        }
    }

    @Override
    public void updateUI() {
        //not used
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Returning false for unknown items lets the framework handle them as usual.
        boolean value = true;
        switch (item.getItemId()) {
            case R.id.compass_calibration_item:
                try {
                    // The calibration item opens the display settings and then the compass advice
                    // help page. If no activity handles the intent, a "Brightness" not-found toast
                    // is shown instead.
                    Intent cai = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                    startActivityForResult(cai, 0);
                    Intent hta = new Intent(this, Help.class);
                    hta.putExtra("TOPIC", HelpType.COMPASS_ADVICE);
                    startActivity(hta);
                } catch (ActivityNotFoundException ex) {
                    ToastUtils.notFound(getApplicationContext(), "Brightness");
                }
                break;
            case R.id.passItem:
                addToSummary(SummaryType.SUCCESS,
                        getResources().getString(
                                R.string.compass_pass) + getResources().getString(
                                R.string.selectedByUser),
                        extraInfo.toString());
                break;
            case R.id.failItem:
                Log.d(TAG, "Result:" + SummaryType.FAIL);
                addReasonToFail("User select failed test."
                        , extraInfo.toString());
                break;
            case R.id.help_item:
                Intent ii = new Intent(this, Help.class);
                ii.putExtra("TOPIC", HelpType.SENSOR_COMPASS_DIAGNOSE);
                startActivity(ii);
                break;
            case R.id.noFound:
                addToNotFound();
                break;
            default:
                value = false;
        }
        return value;
    }

    /**
     * Return if the test is passed or not,
     * comparing the recorded minimum and maximum values.
     *
     * @return state of the test
     */
    private boolean isPassTest() {
        // Float.compare separates -0f from 0f, so a minimum X of -0.0 does not equal zero here.
        // All six conditions must hold together before the auto-pass summary is written: the
        // extremes reach the ends of the sensor's ranges, azimuth (X) 0 to 359, pitch (Y) -180 to
        // 180 and roll (Z) -90 to 90, which the start values of the views never do.
        if (Float.compare(
                Float.parseFloat(
                        minValueX.getText().toString()), zero) == 0
                && Float.compare(
                Float.parseFloat(
                        minValueY.getText().toString()), -180f) <= 0
                && Float.compare(
                Float.parseFloat(
                        minValueZ.getText().toString()), -90f) <= 0
                && Float.compare(Float.parseFloat(
                maxValueX.getText().toString()), 359f) >= 0
                && Float.compare(
                Float.parseFloat(
                        maxValueY.getText().toString()), 180f) >= 0
                && Float.compare(
                Float.parseFloat(
                        maxValueZ.getText().toString()), 90f) >= 0) {
            if (settings.getBoolean("autoPass", false)) {
                // Later events would record the pass again, so the listener stops here
                sensorManager.unregisterListener(this);
                addToSummary(SummaryType.SUCCESS,
                        "Test passed (Auto pass)", extraInfo.toString());
            }
            return true;
        }
        return false;
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu givenMenu) {
        super.onCreateOptionsMenu(givenMenu);
        menu = givenMenu;
        MenuInflater inflater = getMenuInflater();
        // Which menu appears depends on orientationSensor, which is set in onResume. When the menu
        // already exists, updateMenu inflates it again after setupSensor.
        if (orientationSensor != null)
            inflater.inflate(R.menu.compassmenu, givenMenu);
        else
            inflater.inflate(R.menu.fail_menu, givenMenu);
        return true;
    }

    @Override
    public void updateMenu() {
        // The menu is null until onCreateOptionsMenu has run. In that case the menu is not rebuilt
        // here, and only a warning is logged.
        if (menu != null) {
            menu.clear();
        }
        MenuInflater inflater = getMenuInflater();
        if (menu != null) {
            if (orientationSensor != null)
                inflater.inflate(R.menu.compassmenu, menu);
            else
                inflater.inflate(R.menu.fail_menu, menu);
        } else {
            Log.w(TAG, "Unable to change menu ");
        }
    }

    @Override
    public void changeMenuTo(final boolean enable) {
        // When enable is false, the menu gets the fail menu; before the menu exists nothing changes.
        if (menu != null) {
            menu.clear();
        }
        MenuInflater inflater = getMenuInflater();
        if (menu != null) {
            if (enable) {
                menu.clear();
                inflater.inflate(R.menu.compassmenu, menu);
            } else
                inflater.inflate(R.menu.fail_menu, menu);
        }
    }

    @Override
    public void addToSummary(final SummaryType result,
                             final String message,
                             final String extra) {
        // The min and max lines are appended to extraInfo before the summary is sent. Each call
        // appends them again, so repeated summaries accumulate duplicate blocks.
        addMinMaxToResult();
        Utils.addToSummary(this, this,
                nextTest, result, message, extraInfo.toString());
    }

    @Override
    public void addReasonToFail(final String message,
                                final String extra) {
        // The failure path goes straight to Utils and does not add the min and max block to
        // extraInfo.
        Utils.addReasonToFail(this,
                this, nextTest, message, extra);
    }

    @Override
    public void addToNotFound() {
        Log.d(TAG, "Result:" + SummaryType.NOT_SUPPORTED);
        // The not-found result bypasses addToSummary, so no min and max values are added to the
        // report.
        Utils.addToSummary(this, this, nextTest,
                SummaryType.NOT_SUPPORTED,
                getResources().getString(R.string.compass_noFound),
                extraInfo.toString());
    }

    /**
     * Add the data information of minimum and maximum value for ranges.
     * This information is extra information.
     * This data is saved in the report.
     */
    private void addMinMaxToResult() {
        // The values are copied as the views display them, including the default extremes when no
        // reading has changed them.
        extraInfo.append("\n----\n compass test\n"
                        + "minimums and maximums for values x,y,z:\n\n")
                .append("min value for x is):")
                .append(minValueX.getText().toString()).append("\n")
                .append("min value for y is):")
                .append(minValueY.getText().toString()).append("\n")
                .append("min value for z is):")
                .append(minValueZ.getText().toString()).append("\n")
                .append("max value for x is):")
                .append(maxValueX.getText().toString()).append("\n")
                .append("max value for y is):")
                .append(maxValueY.getText().toString()).append("\n")
                .append("max value for z is):")
                .append(maxValueZ.getText().toString()).append("\n");
    }

}
