/*
 * Runs an interactive diagnostic for the device's rotation vector sensor: live readings of four
 * components, running minimum and maximum per component, and the sensor's metadata. onCreate binds
 * the views, and onResume looks up the sensor, registers this activity as its listener and
 * restores saved minimums and maximums. onSensorChanged then updates those views on every event,
 * and onPause writes the displayed extremes back and unregisters. The user ends the test from the
 * options menu with pass, fail or not found. Each choice goes to a Utils result call that carries
 * the same next-test class.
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

/**
 * A sensor test screen whose state is mostly the text in its views: the min and max views are both
 * displayed and read back as the numbers that are saved and reported.
 */
public class RotationVectorTest extends AbstractSensorTest {

    private static final String LOG_TAG = "DSDT Rotation Vector";
    /**
     * Passed unchanged to every Utils result call below, so pass, fail and not-found all name the
     * same following test.
     */
    private final Class nextTest = TemperatureTest.class;
    private SensorManager mSensorManager;
    private Sensor mRotationVectorSensor;
    /**
     * appSettings only supplies the autoPass flag; settings is the private "testResults" file
     * holding the eight rotationVector min/max keys.
     */
    private SharedPreferences appSettings;
    private SharedPreferences settings;
    private SharedPreferences.Editor settingsEditor;
    private TextView statusText;
    private TextView sensorName;
    private TextView rotationVectorAccuracyText;
    /**
     * These strings are the defaults when no saved extremes exist. The min views start at
     * "3.4028235E38", so a first reading such as 0.3 is smaller and replaces it; the max views
     * start at its negative.
     */
    private final String maxValue = String.valueOf(Float.MAX_VALUE);
    private final String minValue = String.valueOf(-Float.MAX_VALUE);
    private LinearLayout rotationVectorValuesLinearLayout;
    private TextView valueX;
    private TextView valueY;
    private TextView valueZ;
    private TextView valueS;
    private TextView minValueX;
    private TextView minValueY;
    private TextView minValueZ;
    private TextView minValueS;
    private TextView maxValueX;
    private TextView maxValueY;
    private TextView maxValueZ;
    private TextView maxValueS;
    private TextView vendorValueView;
    private TextView maximumRangeValueView;
    private TextView minDelayValueView;
    private TextView powerValueView;
    private TextView resolutionValueView;
    private TextView typeValueView;
    private TextView versionValueView;
    private Menu menu;

    /**
     * Only ever appended to and never reset. Each pass selection adds another min/max block, and
     * fail and not-found send whatever has built up so far.
     */
    private final StringBuilder extraInfo = new StringBuilder("");

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensor_rotation_vector);
        // Portrait is forced, so rotating the device to exercise the sensor does not recreate the
        // activity and reset the views.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        appSettings = PreferenceManager.getDefaultSharedPreferences(this);
        settings = getSharedPreferences("testResults", MODE_PRIVATE);

        // Get an instance of the SensorManager
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        //link to all TextView's and other views
        rotationVectorValuesLinearLayout = (TableLayout) findViewById(R.id.rotationVectorTable);

        sensorName = (TextView) findViewById(R.id.sensorName);
        statusText = (TextView) findViewById(R.id.statusTextView);

        valueX = (TextView) findViewById(R.id.currentValueX);
        valueY = (TextView) findViewById(R.id.currentValueY);
        valueZ = (TextView) findViewById(R.id.currentValueZ);
        valueS = (TextView) findViewById(R.id.currentValueS);
        minValueX = (TextView) findViewById(R.id.minValueX);
        minValueY = (TextView) findViewById(R.id.minValueY);
        minValueZ = (TextView) findViewById(R.id.minValueZ);
        minValueS = (TextView) findViewById(R.id.minValueS);

        maxValueX = (TextView) findViewById(R.id.maxValueX);
        maxValueY = (TextView) findViewById(R.id.maxValueY);
        maxValueZ = (TextView) findViewById(R.id.maxValueZ);
        maxValueS = (TextView) findViewById(R.id.maxValueS);

        rotationVectorAccuracyText = (TextView) findViewById(R.id.rotationVectorAccuracyText);

        vendorValueView = (TextView) findViewById(R.id.vendorValueView);
        maximumRangeValueView = (TextView) findViewById(R.id.maximumRangeValueView);
        minDelayValueView = (TextView) findViewById(R.id.minDelayValueView);
        powerValueView = (TextView) findViewById(R.id.powerValueView);
        resolutionValueView = (TextView) findViewById(R.id.resolutionValueView);
        typeValueView = (TextView) findViewById(R.id.typeValueView);
        versionValueView = (TextView) findViewById(R.id.versionValueView);

        // Shows the shared main tutorial text once the views exist.
        HelpUtils.displayTutorial(this, getResources().getString(R.string.main_tutorial));
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // setupSensor must run before updateMenu, because updateMenu picks the menu from whether
        // mRotationVectorSensor was found.
        setupSensor();
        updateMenu();
    }

    @Override
    protected final void onPause() {

        // Saving and unregistering both happen only when a sensor was found. Without one no
        // listener was registered, so there is nothing to remove.
        super.onPause();
        //min and max values are saved only when there is a sensor
        if (mRotationVectorSensor != null) {
            // The raw view text is stored as-is. A component shown as unavailable stores that
            // message instead of a number, and setupSensor restores it on the next resume.
            settingsEditor = settings.edit();

            settingsEditor.putString("rotationVectorMinX", minValueX.getText().toString());
            settingsEditor.putString("rotationVectorMaxX", maxValueX.getText().toString());
            settingsEditor.putString("rotationVectorMinY", minValueY.getText().toString());
            settingsEditor.putString("rotationVectorMaxY", maxValueY.getText().toString());
            settingsEditor.putString("rotationVectorMinZ", minValueZ.getText().toString());
            settingsEditor.putString("rotationVectorMaxZ", maxValueZ.getText().toString());
            settingsEditor.putString("rotationVectorMinS", minValueS.getText().toString());
            settingsEditor.putString("rotationVectorMaxS", maxValueS.getText().toString());


            // commit writes synchronously and reports failure. A failed save is only logged, and
            // the listener is still unregistered below.
            if (!settingsEditor.commit()) {
                Log.w(LOG_TAG, "Unable to save values (min and max).s");
            }
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(this);
            }
        }
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Kept so that updateMenu and changeMenuTo can rebuild the menu later. Until this runs the
        // field is null and those methods cannot change anything.
        this.menu = menu;
        MenuInflater inflater = getMenuInflater();

        // A found sensor gets the pass/fail menu. Without a sensor only the fail menu is offered,
        // so the user cannot mark a missing sensor as passed.
        if (mRotationVectorSensor != null) {
            inflater.inflate(R.menu.passfailmenu, menu);
        } else {
            inflater.inflate(R.menu.fail_menu, menu);
        }
        return true;
    }

    @Override
    public void updateMenu() {
        //first remove all previous menus, if there is no sensor do not ask
        if (menu != null) {
            // Clearing first stops a second inflate from adding duplicate items to the menu.
            menu.clear();
        }
        MenuInflater menuInfl = getMenuInflater();
        if (menu != null) {
            if (mRotationVectorSensor != null) {
                menuInfl.inflate(R.menu.passfailmenu, menu);
            } else {
                menuInfl.inflate(R.menu.fail_menu, menu);
            }
        } else {
            // Reached on the first onResume, which runs before the framework calls
            // onCreateOptionsMenu. That method then applies the same sensor rule itself.
            Log.w(LOG_TAG, "Unable to change menu ");
        }
    }

    @Override
    public void changeMenuTo(boolean passFailMenu) {
        //first remove all previous menus, if there is no sensor do not ask
        if (menu != null) {
            menu.clear();
        }

        MenuInflater menuInfl = getMenuInflater();
        if (menu != null) {
            // Unlike updateMenu, the caller's flag decides here whether pass is offered,
            // regardless of whether a sensor is present.
            if (passFailMenu) {
                menu.clear();
                menuInfl.inflate(R.menu.passfailmenu, menu);
            } else {
                menuInfl.inflate(R.menu.fail_menu, menu);
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        // Help opens with the rotation vector topic. Pass, fail and not-found each record a result
        // through Utils. Any other item returns false, leaving it to default handling.
        switch (item.getItemId()) {
            case R.id.help_item:
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("TOPIC", HelpType.SENSOR_ROTATION_VECTOR_DIAGNOSE);
                startActivity(intent);
                break;
            case R.id.passItem:
                Log.d(LOG_TAG, "Result:" + SummaryType.SUCCESS);
                // This must run before addToSummary so the extremes are already in extraInfo when
                // it is read; the fail path does not add them.
                addMinMaxToResult();
                addToSummary(SummaryType.SUCCESS,
                        getResources().getString(R.string.rotation_vector_pass) + getResources().getString(R.string.selectedByUser),
                        extraInfo.toString());
                break;
            case R.id.failItem:
                Log.d(LOG_TAG, "Result:" + SummaryType.FAIL);
                addReasonToFail(getResources().getString(R.string.rotation_vector_fail) + getResources().getString(R.string.selectedByUser),
                        extraInfo.toString());
                break;
            case R.id.noFound:
                addToNotFound();
                break;
            default:
                result = false;
        }
        return result;
    }

    @Override
    public void addToSummary(SummaryType summaryType, String messageForUser, String messageForSummary) {
        // The result call for this screen: it forwards the activity, the next test and both
        // messages unchanged.
        Utils.addToSummary(this, this, nextTest, summaryType, messageForUser, messageForSummary);
    }

    @Override
    public void addReasonToFail(String messageForUser, String messageForSummary) {
        Utils.addReasonToFail(this, this, nextTest, messageForUser, messageForSummary);
    }

    @Override
    public void addToNotFound() {
        // Reported as NOT_SUPPORTED both from the menu and from the exception path in
        // onSensorChanged when autoPass is set.
        Log.d(LOG_TAG, "Result:" + SummaryType.NOT_SUPPORTED);
        Utils.addToSummary(this, this, nextTest, SummaryType.NOT_SUPPORTED,
                getResources().getString(R.string.sensor_rotation_vector_noFound),
                extraInfo.toString());

    }

    /**
     * Left empty because onSensorChanged and onAccuracyChanged write to the views directly.
     */
    @Override
    public void updateUI() {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // The accuracy view has its own fixed colour, whatever level the sensor reports.
        rotationVectorAccuracyText.setTextColor(getResources().getColor(R.color.cornflower_blue));
        rotationVectorAccuracyText.setText(SensorUtils.getAccuracyAsString(accuracy, this));
    }

    //This method will update the UI on new sensor events
    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Components 0 to 2 are required: a shorter values array, or a min/max text that is not a
        // number, lands in the outer catch and disables the display.
        try {
            //rotation vector sensor for X value
            SensorUtils.setColorForValue(valueX, event.values[0], Config.getRANGE40());
            // checkMinimumValue returns the view, and the field is reassigned with it. Its text is
            // parsed back below, so it must always hold a number, or parseFloat throws into the
            // outer catch.
            minValueX = Utils.checkMinimumValue(this, minValueX, event.values[0]);
            Utils.checkMaximumValue(this, maxValueX, event.values[0]);
            // The extremes are coloured against the same range as the live value, so all three
            // views of one axis share one colour scale.
            SensorUtils.setColorForValue(minValueX, Float.parseFloat(minValueX.getText().toString()), Config.getRANGE40());
            SensorUtils.setColorForValue(maxValueX, Float.parseFloat(maxValueX.getText().toString()), Config.getRANGE40());
            // rotation vector sensor for Y value
            SensorUtils.setColorForValue(valueY, event.values[1], Config.getRANGE40());
            minValueY = Utils.checkMinimumValue(this, minValueY, event.values[1]);
            Utils.checkMaximumValue(this, maxValueY, event.values[1]);
            SensorUtils.setColorForValue(minValueY, Float.parseFloat(minValueY.getText().toString()), Config.getRANGE40());
            SensorUtils.setColorForValue(maxValueY, Float.parseFloat(maxValueY.getText().toString()), Config.getRANGE40());
            // rotation vector sensor for Z value
            SensorUtils.setColorForValue(valueZ, event.values[2], Config.getRANGE40());
            minValueZ = Utils.checkMinimumValue(this, minValueZ, event.values[2]);
            Utils.checkMaximumValue(this, maxValueZ, event.values[2]);
            SensorUtils.setColorForValue(minValueZ, Float.parseFloat(minValueZ.getText().toString()), Config.getRANGE40());
            SensorUtils.setColorForValue(maxValueZ, Float.parseFloat(maxValueZ.getText().toString()), Config.getRANGE40());
            // rotation vector sensor for S value
            try {
                // device can not support this fourth parameter, then show a message about it
                valueS.setText(String.valueOf(event.values[3]));
                minValueS = Utils.checkMinimumValue(this, minValueS, event.values[3]);
                Utils.checkMaximumValue(this, maxValueS, event.values[3]);
                maxValueS = Utils.checkMaximumValue(this, maxValueS, event.values[3]);

            } catch (Exception exceptionAboutSValue) {

                // The same message and error colour go to all three S views, so a missing fourth
                // component reads alike in the live, min and max columns.
                String noAv = getResources().getString(R.string.noAvailable);
                int red = getResources().getColor(R.color.error);
                valueS.setText(noAv);
                valueS.setTextColor(red);
                minValueS.setText(noAv);
                minValueS.setTextColor(red);
                maxValueS.setText(noAv);
                maxValueS.setTextColor(red);
            }

            // Sensor metadata is rewritten on every event, not once. While the listener is
            // registered the sensor is non-null, so this block runs on each update.
            if (mRotationVectorSensor != null) {
                vendorValueView.setText(mRotationVectorSensor.getVendor());
                maximumRangeValueView.setText(String.valueOf(mRotationVectorSensor.getMaximumRange()));
                powerValueView.setText(String.valueOf(mRotationVectorSensor.getPower()));
                resolutionValueView.setText(String.valueOf(mRotationVectorSensor.getResolution()));
                typeValueView.setText(String.valueOf(mRotationVectorSensor.getType()));
                versionValueView.setText(String.valueOf(mRotationVectorSensor.getVersion()));

                vendorValueView.setTextColor(getResources().getColor(R.color.green_mantis));
                maximumRangeValueView.setTextColor(getResources().getColor(R.color.green_mantis));
                powerValueView.setTextColor(getResources().getColor(R.color.green_mantis));
                resolutionValueView.setTextColor(getResources().getColor(R.color.green_mantis));
                typeValueView.setTextColor(getResources().getColor(R.color.green_mantis));
                versionValueView.setTextColor(getResources().getColor(R.color.green_mantis));
                // getMinDelay only exists from API level 9, so older platforms get an explanatory
                // message in the error colour instead of a value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    minDelayValueView.setText(String.valueOf(mRotationVectorSensor.getMinDelay()));
                    minDelayValueView.setTextColor(getResources().getColor(R.color.green_mantis));
                } else {
                    minDelayValueView.setText(getResources().getString(R.string.notSupportedInYourAOSV));
                    minDelayValueView.setTextColor(getResources().getColor(R.color.error));
                }
            }

        } catch (Exception expAllRotationVectorTest) {
            //if error in this test, block it and remove option to catch rotation vector sensor
            String message = "Exception happen:"
                    + expAllRotationVectorTest.getCause()
                    + "\nWhen: onSensorChanged()"
                    + "\nMessage:" + expAllRotationVectorTest.getMessage();
            // sensorEnabled(false) hides the table and sets a not-found status; the next line then
            // replaces that status with the exception text, so the order matters.
            Log.e(LOG_TAG, message);
            sensorEnabled(false);
            statusText.setText(message);

            // autoPass defaults to false. In that case the listener stays registered, and each
            // later event that fails goes through this catch again.
            if (appSettings.getBoolean("autoPass", false)) {
                // Later events would fail and record again, so the listener stops here
                mSensorManager.unregisterListener(this);
                addToNotFound();
            }
        }

    }

    @Override
    public void setupSensor() {
        // getDefaultSensor returns null on devices without a rotation vector sensor, and that null
        // decides the menu, saving in onPause and the display state.
        mRotationVectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (mRotationVectorSensor != null) {
            // SENSOR_DELAY_FASTEST asks for the highest event rate, so onSensorChanged, with its
            // text, parsing and colour updates, runs very often.
            mSensorManager.registerListener(this, mRotationVectorSensor, SensorManager.SENSOR_DELAY_FASTEST);
            Log.d(LOG_TAG, getResources().getString(R.string.sensor_rotation_vector_found));
            // This must follow the assignment above, because the available branch reads the
            // sensor's name.
            sensorEnabled(true);
            //take restored values (min and max), if not possible make init with some wrong values
            minValueX.setText(settings.getString("rotationVectorMinX", maxValue));
            // Max starts at -Float.MAX_VALUE, the most negative float, so any reading replaces it.
            maxValueX.setText(settings.getString("rotationVectorMaxX", minValue));
            // Each min/max view falls back to its default on its own, so a partly saved file still
            // leaves every view holding a parseable number.
            minValueY.setText(settings.getString("rotationVectorMinY", maxValue));
            maxValueY.setText(settings.getString("rotationVectorMaxY", minValue));
            minValueZ.setText(settings.getString("rotationVectorMinZ", maxValue));
            maxValueZ.setText(settings.getString("rotationVectorMaxZ", minValue));
            minValueS.setText(settings.getString("rotationVectorMinS", maxValue));
            maxValueS.setText(settings.getString("rotationVectorMaxS", minValue));

        } else {
            sensorEnabled(false);
            Log.d(LOG_TAG, getResources().getString(R.string.sensor_notFound));
        }
    }

    @Override
    public void sensorEnabled(boolean available) {
        if (available) {
            // Only called with true after a non-null sensor is set, so getName does not run on
            // null.
            Utils.setTextWithColor(this, sensorName, R.color.ok, mRotationVectorSensor.getName());
            Utils.setTextWithColor(this, statusText, R.color.ok, getResources().getString(R.string.sensor_rotation_vector_found));
            rotationVectorValuesLinearLayout.setVisibility(View.VISIBLE);
        } else {
            Utils.setTextWithColor(this, sensorName, R.color.error, getResources().getString(R.string.noAvailable));
            Utils.setTextWithColor(this, statusText, R.color.error, getResources().getString(R.string.sensor_notFound));
            // INVISIBLE keeps the table's space in the layout, so the status views stay in the
            // same place.
            rotationVectorValuesLinearLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the text added to a passing result: a header, then the displayed minimums and
     * maximums of X, Y and Z. The S component is not included.
     */
    private void addMinMaxToResult() {

        extraInfo.append("\n----\nRotation Vector test\nminimums and maximums for values x,y,z:\n\n");
        extraInfo.append("minX :").append(minValueX.getText()).append("\n");
        extraInfo.append("minY :").append(minValueY.getText()).append("\n");
        extraInfo.append("minZ :").append(minValueZ.getText()).append("\n");
        extraInfo.append("maxX :").append(maxValueX.getText()).append("\n");
        extraInfo.append("maxY :").append(maxValueY.getText()).append("\n");
        extraInfo.append("maxZ :").append(maxValueZ.getText()).append("\n");
        extraInfo.append("\n");
    }
}
