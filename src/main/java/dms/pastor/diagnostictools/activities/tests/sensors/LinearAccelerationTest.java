/*
 * Runs the device's linear-acceleration sensor check as one screen: onResume looks up the sensor,
 * registers this activity as its listener and restores saved per-axis minimum and maximum texts.
 * onSensorChanged then colours the live X, Y and Z readings, updates the min and max views and
 * refreshes the sensor details. onPause writes the six min/max texts back to the "testResults"
 * preferences and unregisters, so the extremes carry over between visits. The options menu offers
 * pass and fail when the sensor exists and fail_menu otherwise. The user's choice, or an exception
 * when autoPass is set, is recorded through Utils together with the text collected in extraInfo.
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
 * LinearAccelerationTest Sensor Test.
 *
 */
@SuppressWarnings("deprecation")
public class LinearAccelerationTest extends AbstractSensorTest {

    private static final String TAG = "DSDTGRAVITY Sensor Test";

    /**
     * Default preferences, read for the showTutorial flag (true when missing) and the autoPass
     * flag (false when missing).
     */
    private SharedPreferences appSettings;
    /**
     * Private "testResults" preferences holding the six linearAcceleration min/max strings;
     * written in onPause and read back in setupSensor.
     */
    private SharedPreferences settings;
    private SharedPreferences.Editor settingsEditor;
    /**
     * Passed to each Utils result call in this class.
     */
    private final Class nextTest = MagneticFieldTest.class;

    /**
     * Extra report text sent with every result. Only addMinMaxToResult adds to it and nothing here
     * clears it, so each pass selection appends another min/max block.
     */
    private final StringBuilder extraInfo = new StringBuilder("");

    private SensorManager sensorManager;

    // LinearAcceleration
    private Sensor linearAccelerationSensor;
    private LinearLayout linearAccelerationValuesLinearLayout;
    private TextView sensorName;
    private TextView statusText;
    private TextView valueX;
    private TextView valueY;
    private TextView valueZ;
    private TextView linearAccelerationAccuracyText;
    private TextView vendorValueView;
    private TextView powerValueView;
    private TextView resolutionValueView;
    private TextView typeValueView;

    /**
     * Their text doubles as the stored state: onSensorChanged parses it back for colouring and
     * onPause saves it.
     */
    private TextView maxValueX, maxValueY, maxValueZ;
    private TextView minValueX, minValueY, minValueZ;

    private TextView maximumRangeValueView;
    private TextView versionValueView;
    private TextView minDelayValueView;

    /**
     * Fallback text for the minimum views in setupSensor when nothing is saved; String.valueOf
     * gives "3.4028235E38", which Float.parseFloat in onSensorChanged reads back, and any real
     * reading such as 1.2 lies below it.
     */
    private final String maxValue = String.valueOf(Float.MAX_VALUE);
    /**
     * Maximum displays start from this value, the most negative float, so the first real reading
     * is always higher and replaces it.
     */
    private final String minValue = String.valueOf(-Float.MAX_VALUE);

    /**
     * Kept from onCreateOptionsMenu so updateMenu and changeMenuTo can rebuild it later; null
     * until the framework creates the menu.
     */
    private Menu menu;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must define every id looked up below; findViewById returns null for a missing
        // one, and the first use of that field then throws.
        setContentView(R.layout.sensor_linear_acceleration);
        //The orientation is fixed to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        appSettings = PreferenceManager.getDefaultSharedPreferences(this);

        settings = getSharedPreferences("testResults", MODE_PRIVATE);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        /*
         * Components of the screen
         */
        linearAccelerationValuesLinearLayout = (LinearLayout) findViewById(R
                .id.linearAccelerationValueLayout);
        sensorName = (TextView) findViewById(R.id.sensorName);
        statusText = (TextView) findViewById(R.id.linearAccelerationStatusTextView);
        valueX = (TextView) findViewById(R.id.currentValueX);
        valueY = (TextView) findViewById(R.id.currentValueY);
        valueZ = (TextView) findViewById(R.id.currentValueZ);
        minValueX = (TextView) findViewById(R.id.minValueX);
        minValueY = (TextView) findViewById(R.id.minValueY);
        minValueZ = (TextView) findViewById(R.id.minValueZ);

        maxValueX = (TextView) findViewById(R.id.maxValueX);
        maxValueY = (TextView) findViewById(R.id.maxValueY);
        maxValueZ = (TextView) findViewById(R.id.maxValueZ);
        linearAccelerationAccuracyText = (TextView) findViewById(R.id
                .linearAccelerationAccuracyText);
        vendorValueView = (TextView) findViewById(R.id.vendorValueView);
        maximumRangeValueView = (TextView) findViewById(R.id
                .maximumRangeValueView);
        minDelayValueView = (TextView) findViewById(R.id.minDelayValueView);
        powerValueView = (TextView) findViewById(R.id.powerValueView);
        resolutionValueView = (TextView) findViewById(R.id.resolutionValueView);
        typeValueView = (TextView) findViewById(R.id.typeValueView);
        versionValueView = (TextView) findViewById(R.id.versionValueView);

        // The tutorial shows unless the user has turned showTutorial off, since a missing key
        // counts as true.
        if (appSettings.getBoolean("showTutorial", true)) {
            /*Display Tutorial*/
            HelpUtils.displayTutorial(this, getResources()
                    .getString(R.string.sensor_linear_acceleration_tutorial));

        }

    }

    @Override
    protected final void onResume() {
        super.onResume();
        // The sensor is set up before the menu is rebuilt, because updateMenu picks the menu from
        // whether linearAccelerationSensor is null.
        setupSensor();
        updateMenu();
    }

    @Override
    protected final void onPause() {
        super.onPause();

        // Nothing is saved or unregistered when the sensor is absent, since setupSensor then never
        // registered a listener.
        if (linearAccelerationSensor != null) {
            // A fresh editor is made on each pause; the saved texts are whatever the views show,
            // including the float-extreme defaults if no reading arrived.
            settingsEditor = settings.edit();
            settingsEditor.putString("linearAccelerationMinX", minValueX.getText().toString());
            settingsEditor.putString("linearAccelerationMaxX", maxValueX.getText().toString());

            settingsEditor.putString("linearAccelerationMinY", minValueY.getText().toString());
            settingsEditor.putString("linearAccelerationMaxY", maxValueY.getText().toString());

            settingsEditor.putString("linearAccelerationMinZ", minValueZ.getText().toString());
            settingsEditor.putString("linearAccelerationMaxZ", maxValueZ.getText().toString());

            // commit writes synchronously and returns false on failure, which is only logged; the
            // listener is still unregistered afterwards.
            if (!settingsEditor.commit()) {
                Log.w(TAG, "Unable to save values (min and max).s");
            }

            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }

        }
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.menu = menu;
        // Inflate the menu XML resource.
        final MenuInflater inflater = getMenuInflater();

        // Pass and fail items are offered only with a sensor present; otherwise the fail_menu
        // resource is used.
        if (this.linearAccelerationSensor != null) {
            inflater.inflate(R.menu.passfailmenu, menu);
        } else {
            inflater.inflate(R.menu.fail_menu, menu);
        }
        return true;
    }

    @Override
    public void updateMenu() {
        // inflate adds items to whatever the menu already holds, so it is cleared first to avoid
        // duplicated entries.
        if (this.menu != null) {
            this.menu.clear();
        }
        final MenuInflater inflater = getMenuInflater();
        // On the first onResume the menu may not exist yet, so this path just logs;
        // onCreateOptionsMenu then makes the same choice itself.
        if ((this.menu != null) && (inflater != null)) {
            if (this.linearAccelerationSensor != null) {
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
        if (this.menu != null) {
            this.menu.clear();
        }
        final MenuInflater inflater = getMenuInflater();
        if ((this.menu != null) && (inflater != null)) {
            // true selects the pass/fail menu and false the fail-only menu, whatever the sensor
            // state.
            if (mode) {
                this.menu.clear();
                inflater.inflate(R.menu.passfailmenu, menu);
            } else {
                inflater.inflate(R.menu.fail_menu, menu);
            }
        }

    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        // Returns true for handled items and false otherwise, so unknown items reach the
        // framework's default handling.
        boolean result = true;
        final Intent toHelp;
        switch (item.getItemId()) {

            case R.id.help_item:
                toHelp = new Intent(this, Help.class);
                toHelp.putExtra("TOPIC", HelpType.SENSOR_GRAVITY_DIAGNOSE);
                startActivity(toHelp);
                break;
            /* User select Pass */
            case R.id.passItem:

                // The pass message joins two string resources; addToSummary then appends the
                // min/max block before reporting.
                addToSummary(SummaryType.SUCCESS,
                        getResources().getString(R.string.linear_acceleration_pass) + getResources().getString(R.string.selectedByUser), extraInfo.toString());
                break;

            case R.id.failItem:
                addReasonToFail(getResources().getString(R.string.linear_acceleration_fail) + getResources().getString(R.string.selectedByUser), extraInfo.toString());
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
    public void addToSummary(final SummaryType summaryType, final String message, final String extra) {
        Log.d(TAG, "Result:" + SummaryType.SUCCESS);
        // Must run before the Utils call, since extraInfo is read there and only then contains the
        // current min/max texts.
        addMinMaxToResult();
        Utils.addToSummary(this, this,
                nextTest, summaryType, message, extraInfo.toString());
    }

    @Override
    public void addReasonToFail(final String message, final String extra) {
        Log.d(TAG, "Result:" + SummaryType.FAIL);
        // No min/max block is appended here, so extraInfo carries only what earlier pass
        // selections added.
        Utils.addReasonToFail(this, this,
                nextTest, getResources().getString(R.string.linear_acceleration_fail) + getResources().getString(R.string.selectedByUser), extraInfo.toString());
    }

    @Override
    public void addToNotFound() {
        Log.d(TAG, "Result:" + SummaryType.NOT_SUPPORTED);
        // Recorded as NOT_SUPPORTED with the not-found text; reached from the noFound menu item or
        // from the autoPass branch in onSensorChanged.
        Utils.addToSummary(this, this, nextTest, SummaryType.NOT_SUPPORTED,
                getResources().getString(R.string.sensor_linear_acceleration_noFound), extraInfo.toString());
    }

    @Override
    public void updateUI() {
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
        // Every accuracy change recolours the label and replaces its text with SensorUtils'
        // description of the accuracy level.
        linearAccelerationAccuracyText.setTextColor(getResources().getColor(
                R.color.cornflower_blue));

        linearAccelerationAccuracyText.setText(SensorUtils.getAccuracyAsString(
                accuracy, this));

    }

    @Override
    public final void onSensorChanged(final SensorEvent event) {
        // Gets the value of LinearAcceleration
        try {
            // Each axis follows the same steps: colour the live value, update the min and max
            // views, then recolour both from their displayed text, with the same range passed for
            // every axis.
            if (this.linearAccelerationSensor != null) {
                /*Value X*/
                SensorUtils.setColorForValue(valueX, event.values[0], Config.getRANGE40());

                // checkMinimumValue hands back the view to keep, so the field is reassigned.
                // checkMaximumValue below updates its view in place instead.
                minValueX = Utils.checkMinimumValue(this, minValueX, event.values[0]);

                Utils.checkMaximumValue(this, maxValueX, event.values[0]);

                // The colour is taken from the text shown rather than the event value, so text
                // that does not parse as a float throws NumberFormatException and lands in the
                // catch block below.
                SensorUtils.setColorForValue(minValueX, Float.parseFloat(minValueX.getText().toString()), Config.getRANGE40());

                SensorUtils.setColorForValue(maxValueX, Float.parseFloat(maxValueX.getText().toString()), Config.getRANGE40());

                /*Value Y*/
                SensorUtils.setColorForValue(valueY, event.values[1], Config.getRANGE40());

                minValueY = Utils.checkMinimumValue(this, minValueY, event.values[1]);

                Utils.checkMaximumValue(this, maxValueY, event.values[1]);

                SensorUtils.setColorForValue(minValueY, Float.parseFloat(minValueY.getText().toString()), Config.getRANGE40());

                SensorUtils.setColorForValue(maxValueY, Float.parseFloat(maxValueY.getText().toString()), Config.getRANGE40());

                /*Value Z*/
                SensorUtils.setColorForValue(valueZ, event.values[2], Config.getRANGE40());

                minValueZ = Utils.checkMinimumValue(this, minValueZ, event.values[2]);

                Utils.checkMaximumValue(this, maxValueZ, event.values[2]);

                SensorUtils.setColorForValue(minValueZ, Float.parseFloat(minValueZ.getText().toString()), Config.getRANGE40());

                SensorUtils.setColorForValue(maxValueZ, Float.parseFloat(maxValueZ.getText().toString()), Config.getRANGE40());

                // These values come from the Sensor object, not the event, yet are rewritten and
                // recoloured on every event at the fastest delivery rate set in setupSensor.
                vendorValueView.setText(this.linearAccelerationSensor.getVendor());
                maximumRangeValueView.setText(String.valueOf(this.linearAccelerationSensor.getMaximumRange()));
                powerValueView.setText(String.valueOf(this.linearAccelerationSensor.getPower()));
                resolutionValueView.setText(String.valueOf(this.linearAccelerationSensor.getResolution()));
                typeValueView.setText(String.valueOf(this.linearAccelerationSensor.getType()));
                versionValueView.setText(String.valueOf(this.linearAccelerationSensor.getVersion()));

                vendorValueView.setTextColor(getResources().getColor(R.color.green_mantis));
                maximumRangeValueView.setTextColor(getResources().getColor(R.color.green_mantis));
                powerValueView.setTextColor(getResources().getColor(R.color.green_mantis));
                resolutionValueView.setTextColor(getResources().getColor(R.color.green_mantis));
                typeValueView.setTextColor(getResources().getColor(R.color.green_mantis));
                versionValueView.setTextColor(getResources().getColor(R.color.green_mantis));

                // getMinDelay exists only from API 9 (Gingerbread), so older systems show the
                // not-supported text in the error colour.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    minDelayValueView.setText(String.valueOf(this.linearAccelerationSensor.getMinDelay()));
                    minDelayValueView.setTextColor(getResources().getColor(R.color.green_mantis));
                } else {
                    minDelayValueView.setText(getResources().getString(R.string.notSupportedInYourAOSV));
                    minDelayValueView.setTextColor(getResources().getColor(R.color.error));
                }
            }
        } catch (Exception e) {
            // When getCause returns null the concatenation shows the word "null" in its place.
            String msg = "Exception happen:" + e.getCause() + "\nWhen: onSensorChanged()\nMessage:" + e.getMessage();
            Log.e(TAG, msg);
            // Order matters: sensorEnabled(false) writes the not-found text into statusText, and
            // the next line replaces it with the exception message while the values layout is
            // hidden.
            sensorEnabled(false);
            statusText.setText(msg);
            if (appSettings.getBoolean("autoPass", false)) {
                // Later events would fail and record again, so the listener stops here
                sensorManager.unregisterListener(this);
                addToNotFound();
            }
        }

    }

    /**
     * getDefaultSensor returns null when the device lacks this sensor type, and that null drives
     * every sensor check in this class.
     */
    @Override
    public void setupSensor() {
        // Sensors
        this.linearAccelerationSensor = this.sensorManager
                .getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

        // Recovers the sensor information
        if (this.linearAccelerationSensor != null) {
            // SENSOR_DELAY_FASTEST delivers events as fast as the hardware allows, so
            // onSensorChanged runs very often.
            this.sensorManager.registerListener(this,
                    this.linearAccelerationSensor,
                    SensorManager.SENSOR_DELAY_FASTEST);

            Log.d(TAG,
                    getResources().getString(
                            R.string.sensor_linear_acceleration_found));
            // sensorEnabled(true) reads linearAccelerationSensor.getName(), so it must only run
            // after the null check.
            sensorEnabled(true);

            // Saved extremes from the last onPause are restored; on first run the min views get
            // maxValue and the max views minValue, the opposite float extremes.
            minValueX.setText(settings.getString("linearAccelerationMinX",
                    maxValue));
            maxValueX.setText(settings.getString("linearAccelerationMaxX",
                    minValue));

            minValueY.setText(settings.getString("linearAccelerationMinY",
                    maxValue));
            maxValueY.setText(settings.getString("linearAccelerationMaxY",
                    minValue));

            minValueZ.setText(settings.getString("linearAccelerationMinZ",
                    maxValue));
            maxValueZ.setText(settings.getString("linearAccelerationMaxZ",
                    minValue));

        } else {
            Log.d(TAG,
                    getResources().getString(
                            R.string.sensor_linear_acceleration_noFound));
            // Nothing is registered, so onSensorChanged receives no events and onPause skips
            // saving.
            sensorEnabled(false);

            Log.d(TAG, getResources().getString(R.string.sensor_notFound));
        }

    }

    @Override
    public void sensorEnabled(boolean enabled) {
        // INVISIBLE hides the values layout but keeps its space, so the rest of the screen does
        // not shift.
        if (enabled) {

            Utils.setTextWithColor(this, sensorName, R.color.ok, linearAccelerationSensor.getName());
            Utils.setTextWithColor(this, statusText, R.color.ok,
                    getResources().getString(R.string.sensor_linear_acceleration_found));
            linearAccelerationValuesLinearLayout.setVisibility(View.VISIBLE);

        } else {
            Utils.setTextWithColor(this, sensorName, R.color.error,
                    getResources().getString(R.string.noAvailable));
            Utils.setTextWithColor(this, statusText, R.color.error,
                    getResources().getString(R.string.sensor_notFound));
            linearAccelerationValuesLinearLayout.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * Formats the six current min/max texts into extraInfo, X, Y and Z minimums first, then
     * maximums, with a header before and a blank line after.
     */
    private void addMinMaxToResult() {

        extraInfo.append("\n----\n" + "linear acceleration test\n" + "minimums and maximums for values x,y,z:\n\n");

        extraInfo.append("min value for x is):").append(minValueX.getText().toString()).append("\n");
        extraInfo.append("min value for y is):").append(minValueY.getText().toString()).append("\n");
        extraInfo.append("min value for z is):").append(minValueZ.getText().toString()).append("\n");
        extraInfo.append("max value for x is):").append(maxValueX.getText().toString()).append("\n");
        extraInfo.append("max value for y is):").append(maxValueY.getText().toString()).append("\n");
        extraInfo.append("max value for z is):").append(maxValueZ.getText().toString()).append("\n");

        extraInfo.append("\n");
    }

}
