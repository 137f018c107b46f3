/*
 * Runs the gravity-sensor step of a diagnostic sequence. On resume it looks up the default
 * TYPE_GRAVITY sensor, registers this activity for its events at the fastest rate, and restores
 * the per-axis minimum and maximum texts saved in the "testResults" preferences. Each event
 * colours the current x, y and z readings, updates the min and max views, and fills a table of the
 * sensor's static properties. On pause the six min/max texts are written back and the listener is
 * removed, so extremes carry over between runs. A menu choice records a result through Utils and
 * names GyroscopeTest as the next test.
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
import dms.pastor.diagnostictools.cdo.utils.DomUtils;
import dms.pastor.diagnostictools.cdo.utils.HelpUtils;
import dms.pastor.diagnostictools.cdo.utils.SensorUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

/**
 * Gravity Sensor test.
 */
public class GravitySensorTest extends AbstractSensorTest {

    /**
     * Log Tag.
     */
    private static final String TAG = "DSDTGRAVITY";

    /**
     * Gravity Sensor.
     */
    private Sensor gravitySensor;

    /**
     * Sensor Name view.
     */
    private TextView sensorName;

    /**
     * x sensor view.
     */
    private TextView valueX;

    /**
     * y sensor view.
     */
    private TextView valueY;

    /**
     * z sensor view.
     */
    private TextView valueZ;

    /**
     * x sensor min value.
     */
    private TextView minValueX;

    /**
     * y sensor min value.
     */
    private TextView minValueY;

    /**
     * z sensor min value.
     */
    private TextView minValueZ;

    /**
     * x sensor max value.
     */
    private TextView maxValueX;

    /**
     * y sensor max value.
     */
    private TextView maxValueY;

    /**
     * z sensor max value.
     */
    private TextView maxValueZ;

    /**
     * Sensor Manager.
     */
    private SensorManager sensorManager;

    /**
     * Stored test results.
     */
    private SharedPreferences settings;

    /**
     * Next test.
     */
    private final Class nextTest = GyroscopeTest.class;

    /**
     * maximum value available in a float.
     */
    private final String maxValue = String.valueOf(Float.MAX_VALUE);

    /**
     * minimum value available in a float.
     */
    private final String minValue = String.valueOf(-Float.MAX_VALUE);

    /**
     * Accuracy message.
     */
    private TextView gravityAccuracyText;

    /**
     * App Settings.
     */
    private SharedPreferences appSettings;

    /**
     * Vendor name.
     */
    private TextView vendorValueView;

    /**
     * Vendor and more info table.
     */
    private LinearLayout gravityDataTable;

    /**
     * Maximum range value (TextView).
     */
    private TextView maximumRangeValueView;

    /**
     * Minimum delay value (TextView).
     */
    private TextView minDelayValueView;

    /**
     * Power value (TextView).
     */
    private TextView powerValueView;

    /**
     * Resolution value (TextView).
     */
    private TextView resolutionValueView;

    /**
     * Sensor type value (TextView).
     */
    private TextView typeValueView;

    /**
     * Version value (TextView).
     */
    private TextView versionValueView;

    /**
     * Menu.
     */
    private Menu menu;

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sensor_gravity);

        // Fix the app to portrait mode.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Two preference stores are kept apart: the default one holds app options such as
        // showTutorial, while the private "testResults" file holds only this test's saved
        // extremes.
        appSettings = PreferenceManager.getDefaultSharedPreferences(this);

        // Stored min and max values from previous runs
        settings = getSharedPreferences("testResults", Context.MODE_PRIVATE);

        // Get an instance of the SensorManager
        sensorManager = (SensorManager) getSystemService(
                Context.SENSOR_SERVICE);

        // Every view is bound here, before onResume runs, because setupSensor and sensorEnabled
        // write to these fields straight away and would hit null views otherwise.
        gravityDataTable = (LinearLayout) findViewById(
                R.id.pressureDataTable);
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
        gravityAccuracyText = (TextView) findViewById(
                R.id.gravityAccuracyText);

        vendorValueView = (TextView) findViewById(R.id.vendorValueView);
        maximumRangeValueView = (TextView) findViewById(
                R.id.maximumRangeValueView);
        minDelayValueView = (TextView) findViewById(R.id.minDelayValueView);
        powerValueView = (TextView) findViewById(R.id.powerValueView);
        resolutionValueView = (TextView) findViewById(
                R.id.resolutionValueView);
        typeValueView = (TextView) findViewById(R.id.typeValueView);
        versionValueView = (TextView) findViewById(R.id.versionValueView);

        // The tutorial shows when the showTutorial option is unset, since the default passed here
        // is true.
        if (appSettings.getBoolean("showTutorial", true)) {
            //Show Tutorial
            HelpUtils.displayTutorial(this, getResources().getString(
                    R.string.gravity_tutorial));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onResume() {
        super.onResume();

        // The sensor is looked up and registered on every resume rather than once in onCreate,
        // because onPause unregisters the listener each time the activity leaves the foreground.
        setupSensor();

        // On the first resume menu may still be null because onCreateOptionsMenu has not run yet;
        // updateMenu then only logs a warning, and onCreateOptionsMenu applies the same sensor
        // check itself.
        updateMenu();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onPause() {
        super.onPause();

        // gravitySensor is null both when no sensor exists and when registration failed, so in
        // either case the texts are not saved and earlier stored extremes are kept.
        if (gravitySensor != null) {
            // The saved strings are the visible view texts, so whatever setupSensor seeded or
            // onSensorChanged last wrote is what the next setupSensor reads back.
            SharedPreferences.Editor settingsEditor = settings.edit();
            // Store last min and max values
            settingsEditor.putString("gravityMinX",
                    minValueX.getText().toString());
            settingsEditor.putString("gravityMaxX",
                    maxValueX.getText().toString());
            settingsEditor.putString("gravityMinY",
                    minValueY.getText().toString());
            settingsEditor.putString("gravityMaxY",
                    maxValueY.getText().toString());
            settingsEditor.putString("gravityMinZ",
                    minValueZ.getText().toString());
            settingsEditor.putString("gravityMaxZ",
                    maxValueZ.getText().toString());

            // commit writes synchronously and returns false on failure; that only produces a
            // warning, and the activity carries on pausing.
            if (!settingsEditor.commit()) {
                Log.w(TAG, "Unable to save values (min and max).s");
            }
        }

        if (sensorManager != null) {
            // Unregistering stops onSensorChanged from updating views while the activity is not
            // visible; onResume registers again through setupSensor.
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onCreateOptionsMenu(
            final Menu givenMenu) {
        super.onCreateOptionsMenu(givenMenu);

        // The menu is kept in a field so updateMenu and changeMenuTo can clear and refill it
        // later.
        menu = givenMenu;
        MenuInflater inflater = getMenuInflater();

        // The choice depends on whether setupSensor left a registered sensor: passfailmenu when
        // one exists, fail_menu otherwise.
        if (gravitySensor != null) {
            inflater.inflate(R.menu.passfailmenu, menu);
        } else {
            inflater.inflate(R.menu.fail_menu, menu);
        }

        return true;
    }

    /**
     * Updates menu.
     */
    @Override
    public void updateMenu() {
        // Clearing first stops a second inflate from adding duplicate items to the items already
        // there.
        if (menu != null) {
            menu.clear();
        }

        MenuInflater inflater = getMenuInflater();

        // Both the stored menu and an inflater are required; without them nothing is inflated.
        if ((menu != null) && (inflater != null)) {
            if (gravitySensor != null) {
                inflater.inflate(R.menu.passfailmenu, menu);
            } else {
                inflater.inflate(R.menu.fail_menu, menu);
            }
        } else {

            Log.w(TAG, "Unable to change menu ");
        }
    }

    /**
     * Change menu.
     * @param isRunning true to show the pass/fail menu.
     */
    @Override
    public void changeMenuTo(final boolean isRunning) {
        if (menu != null) {
            menu.clear();
        }

        MenuInflater inflater = getMenuInflater();


        // When isRunning is false, the menu gets the fail menu.
        if ((menu != null) && (inflater != null)) {
            // isRunning picks the menu directly, unlike updateMenu, which checks gravitySensor.
            if (isRunning) {
                menu.clear();

                inflater.inflate(R.menu.passfailmenu, menu);
            } else {
                inflater.inflate(R.menu.fail_menu, menu);
            }
        }
    }
    /**
     * Menu to handle event when user select an option in the menu.
     * @param item item selected
     * @return true if a menu option was selected, false otherwise.
     */
    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        boolean haveOption;

        switch (item.getItemId()) {
        // Pass, fail and not-found each record a result through the methods below, which pass
        // nextTest to Utils, so the run moves on to GyroscopeTest.
        case R.id.passItem:
            //Pass user has clicked decide that the device has passed result
            addToSummary(SummaryType.SUCCESS, getResources().getString(R.string.gravity_pass) + getResources().getString(R.string.selectedByUser), extraInfo.toString());
            haveOption = true;
            break;
        case R.id.failItem:
            //Fail user has clicked decide that the device has not passed result
            addReasonToFail("Gravity " + getResources().getString(R.string.gravity_fail) + getResources().getString(R.string.selectedByUser), extraInfo.toString());
            haveOption = true;
            break;
        case R.id.noFound:
            //Not used user has clicked decide that the device has a not used result
            addToNotFound();
            haveOption = true;
            break;
        case R.id.help_item:
            // The help screen receives the SENSOR_GRAVITY_DIAGNOSE topic under the "TOPIC" extra.
            Intent intentMyIntent = new Intent(this, Help.class);
            intentMyIntent.putExtra("TOPIC", HelpType.SENSOR_GRAVITY_DIAGNOSE);
            startActivity(intentMyIntent);
            haveOption = true;

            break;
        default:
            // Returning false leaves items this switch does not know to other handlers.
            haveOption = false;
            break;
        }

        return haveOption;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAccuracyChanged(final Sensor sensor,
            final int accuracy) {
        // The accuracy line is recoloured on every accuracy change, and SensorUtils turns the
        // accuracy constant into display text.
        gravityAccuracyText.setTextColor(getResources().getColor(
                R.color.cornflower_blue));
        gravityAccuracyText.setText(SensorUtils.getAccuracyAsString(accuracy, this));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onSensorChanged(final SensorEvent event) {
        // we received a sensor event. it is a good practice to check
        // that we received the proper event
        if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
            // For a gravity event, values[0], values[1] and values[2] are the x, y and z
            // components, handled in that order by the three identical blocks below.
            try {
                SensorUtils.setColorForValue(valueX, event.values[0], Config.getRANGE40());
                // The field is replaced by the view that checkMinimumValue returns, so the
                // colouring lines just below read whichever view it hands back.
                minValueX = Utils.checkMinimumValue(this, minValueX, event.values[0]);
                Utils.checkMaximumValue(this, maxValueX, event.values[0]);
                // The min and max texts are parsed back to floats for colouring. A seeded default
                // such as "3.4028235E38" parses back to Float.MAX_VALUE, while text that is not a
                // number throws NumberFormatException, which the catch below reports through
                // error.
                SensorUtils.setColorForValue(minValueX,
                        Float.parseFloat(minValueX.getText().toString()), Config.getRANGE40());
                SensorUtils.setColorForValue(maxValueX,
                        Float.parseFloat(maxValueX.getText().toString()), Config.getRANGE40());

                SensorUtils.setColorForValue(valueY, event.values[1], Config.getRANGE40());
                minValueY = Utils.checkMinimumValue(this, minValueY, event.values[1]);
                Utils.checkMaximumValue(this, maxValueY, event.values[1]);
                SensorUtils.setColorForValue(minValueY,
                        Float.parseFloat(minValueY.getText().toString()), Config.getRANGE40());
                SensorUtils.setColorForValue(maxValueY,
                        Float.parseFloat(maxValueY.getText().toString()), Config.getRANGE40());

                SensorUtils.setColorForValue(valueZ, event.values[2], Config.getRANGE40());
                minValueZ = Utils.checkMinimumValue(this, minValueZ, event.values[2]);
                Utils.checkMaximumValue(this, maxValueZ, event.values[2]);
                SensorUtils.setColorForValue(minValueZ,
                        Float.parseFloat(minValueZ.getText().toString()), Config.getRANGE40());
                SensorUtils.setColorForValue(maxValueZ,
                        Float.parseFloat(maxValueZ.getText().toString()), Config.getRANGE40());

                // The sensor's properties are written on every event, although they do not change
                // while the sensor stays the same; each property view is shown in green_mantis.
                if (gravitySensor != null) {
                    vendorValueView.setText(gravitySensor.getVendor());
                    maximumRangeValueView.setText(
                            String.valueOf(gravitySensor.getMaximumRange()));
                    powerValueView.setText(
                            String.valueOf(gravitySensor.getPower()));
                    resolutionValueView.setText(
                            String.valueOf(gravitySensor.getResolution()));
                    typeValueView.setText(String.valueOf(
                            gravitySensor.getType()));
                    versionValueView.setText(String.valueOf(
                            gravitySensor.getVersion()));

                    vendorValueView.setTextColor(getResources().getColor(
                            R.color.green_mantis));
                    maximumRangeValueView.setTextColor(getResources().getColor(
                            R.color.green_mantis));
                    powerValueView.setTextColor(getResources().getColor(
                            R.color.green_mantis));
                    resolutionValueView.setTextColor(getResources().getColor(
                            R.color.green_mantis));
                    typeValueView.setTextColor(
                            getResources().getColor(R.color.green_mantis));
                    versionValueView.setTextColor(
                            getResources().getColor(R.color.green_mantis));

                    // getMinDelay exists only from API level 9 (GINGERBREAD), so older systems
                    // show the not-supported text in the error colour.
                    if (android.os.Build.VERSION.SDK_INT >= Build
                        .VERSION_CODES.GINGERBREAD) {
                        minDelayValueView.setText(String.valueOf(
                                gravitySensor.getMinDelay()));
                        minDelayValueView.setTextColor(getResources()
                                .getColor(R.color.green_mantis));
                    } else {
                        //Not supported
                        minDelayValueView.setText(getResources().getString(
                                R.string.notSupportedInYourAOSV));
                        minDelayValueView.setTextColor(getResources()
                                .getColor(R.color.error));
                    }
                }

            } catch (Exception e) {
                // Any exception from this block, such as a parse failure, goes to error, and the
                // next event tries the same steps again.
                String msg = "Exception happen:" + e.getCause()
                        + "\nWhen: onSensorChanged()\nMessage:" + e.getMessage();
                error(msg);
            }
        }
    }


    /**
     * Setup sensors.
     */
    @Override
    public void setupSensor() {
        // Register for gravity sensor events
        gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);

        // ok stays false if registerListener throws, so a failed registration takes the same path
        // as a false return.
        boolean ok = false;

        if (gravitySensor != null) {
            try {
                // SENSOR_DELAY_FASTEST asks for events as often as the hardware allows, so the min
                // and max views see as many readings as possible.
                ok = sensorManager.registerListener(this, gravitySensor,
                        SensorManager.SENSOR_DELAY_FASTEST);
            } catch (Exception e) {
                error(DomUtils.getUnknownWhenNullString(e.getMessage()));
            }

            // This message is logged whenever a sensor object exists, even if the registration
            // just tried has failed.
            Log.d(TAG, getResources()
                    .getString(R.string.gravity_found));

            if (ok) {
                // sensorEnabled(true) reads gravitySensor.getName(), which is safe only here,
                // where the sensor is non-null.
                sensorEnabled(true);

                // Each min view is seeded with Float.MAX_VALUE and each max view with
                // -Float.MAX_VALUE, so the first reading replaces both.
                minValueX.setText(settings.getString("gravityMinX", maxValue));
                // Because of the defaults, a first run shows a min of 3.4028235E38 and a max of
                // -3.4028235E38. Later runs show the texts stored by onPause.
                maxValueX.setText(settings.getString("gravityMaxX", minValue));
                minValueY.setText(settings.getString("gravityMinY", maxValue));
                maxValueY.setText(settings.getString("gravityMaxY", minValue));
                minValueZ.setText(settings.getString("gravityMinZ", maxValue));
                maxValueZ.setText(settings.getString("gravityMaxZ", minValue));
            } else {
                // Clearing the field makes onPause skip saving and makes the menu methods choose
                // fail_menu, just as when no sensor exists.
                gravitySensor = null;
                sensorEnabled(false);
                Log.i(TAG, getResources()
                        .getString(R.string.sensor_notFound));
            }
        } else {
            sensorEnabled(false);
            Log.d(TAG, getResources()
                    .getString(R.string.sensor_notFound));
        }
    }

    /**
     * Updates UI. Does nothing in this test.
     */
    @Override
    public void updateUI() {
    }


    /**
     * Set if sensor is enabled of not and updates ui
     * @param isSensorEnabled true if sensor is enabled, false otherwise.
     */
    @Override
    public void sensorEnabled(final boolean isSensorEnabled) {
        // A true argument needs a non-null gravitySensor, because getName is called on it.
        if (isSensorEnabled) {
            Utils.setTextWithColor(this, sensorName, R.color.ok,
                gravitySensor.getName());

            Utils.setTextWithColor(this, statusText, R.color.ok,
                    getResources().getString(
                            R.string.gravity_found));

            gravityDataTable.setVisibility(View.VISIBLE);
        } else {
            Utils.setTextWithColor(this, sensorName, R.color.error,
                getResources().getString(R.string.noAvailable));

            Utils.setTextWithColor(this, statusText, R.color.error,
                    getResources().getString(
                            R.string.sensor_notFound));

            // INVISIBLE hides the data table but keeps its space in the layout.
            gravityDataTable.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Add information to summary and continue test.
     * @param summaryType type of result
     * @param msg message type
     * @param additionalInfo additional info
     */
    @Override
    public void addToSummary(final SummaryType summaryType,
            final String msg, final String additionalInfo) {
        // SUCCESS is logged whatever summaryType holds.
        Log.d(TAG, "Result:" + SummaryType.SUCCESS);

        // The min/max block is appended to extraInfo before it is turned into a string below, so
        // the recorded result carries the extremes.
        addMinMaxToResult();

        // The parameters are not passed on: the summary always gets SUCCESS, the gravity-pass text
        // and the current extraInfo, with nextTest as the following activity.
        Utils.addToSummary(this, this, nextTest,
                SummaryType.SUCCESS, getResources().getString(R.string.gravity_pass) + getResources().getString(R.string.selectedByUser),
                extraInfo.toString());
    }

    /**
     * Add reason for fail to summary and continue test.
     * @param msg message type
     * @param additionalInfo additional info
     */
    @Override
    public void addReasonToFail(final String msg, final String additionalInfo) {
        // The fail text is built here again, so the msg and additionalInfo arguments do not reach
        // Utils; unlike the pass path, no min/max block is appended.
        Utils.addReasonToFail(this, this, nextTest,
                "Gravity " + getResources().getString(R.string.gravity_fail) + getResources().getString(R.string.selectedByUser), extraInfo.toString());
    }

    /**
     * Add to not found (not supported).
     */
    @Override
    public void addToNotFound() {
        // Not-found is recorded with NOT_SUPPORTED and the sensor_notFound text and also moves on
        // to nextTest.
        Log.d(TAG, "Result:" + SummaryType.NOT_SUPPORTED);

        Utils.addToSummary(this, this, nextTest,
                SummaryType.NOT_SUPPORTED, "Gravity " + getResources().getString(R.string.sensor_notFound),
                extraInfo.toString());
    }

    /**
     * Add min and max to result info.
     */
    private void addMinMaxToResult() {
        // Every call appends another block, so the block shows up in extraInfo once for each time
        // it runs. The values are the view texts, so they are still the seeded extremes if no
        // event arrived.
        extraInfo.append("\n----\ngravity test\nminimums and maximums for values x,y,z:\n\n");
        extraInfo.append("min value for x is):").append(
                minValueX.getText().toString()).append("\n");
        extraInfo.append("min value for y is):").append(
                minValueY.getText().toString()).append("\n");
        extraInfo.append("min value for z is):").append(
                minValueZ.getText().toString()).append("\n");
        extraInfo.append("max value for x is):").append(
                maxValueX.getText().toString()).append("\n");
        extraInfo.append("max value for y is):").append(
                maxValueY.getText().toString()).append("\n");
        extraInfo.append("max value for z is):").append(
                maxValueZ.getText().toString()).append("\n");
        // The blank line at the end separates this block from anything appended to extraInfo after
        // it.
        extraInfo.append("\n");
    }

}
