/*
 * Runs the ambient light step of the sensor test sequence. On each resume it looks up the default
 * light sensor, listens at the fastest rate until pause, and shows the sensor's properties. Each
 * light reading is shown in a color picked by its size and passed to a DataContainer, which keeps
 * the running minimum and maximum. On pass, those two values are read back from the container,
 * appended to extraInfo and sent to Utils with the next test class. Fail and not-found results
 * send extraInfo without them, and the menu offers pass and fail only when a sensor was found.
 */
package dms.pastor.diagnostictools.activities.tests.sensors;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import dms.pastor.diagnostictools.cdo.DataContainer;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.enums.SummaryType;
import dms.pastor.diagnostictools.cdo.utils.HelpUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

public class LightSensorTest extends AbstractSensorTest {
    private final static String TAG = "DSDTLIGHT SENSOR TEST";
    /**
     * Data holder set in onCreate. onSensorChanged feeds it every light reading and
     * addMinMaxToResult reads the light min and max back from it, so it must be set before either
     * runs.
     */
    private DataContainer dc;
    private Menu menu;
    private SensorManager sensorManager;

    private TextView statusText;
    private TextView sensorName;
    private TableLayout lightDataTable;

    /**
     * TextView for light value sensor
     */
    private TextView currentValueTextView;

    private Sensor lightSensor;
    private SharedPreferences settings;
    /**
     * Class passed to each of the three Utils result calls as the test that follows this one.
     */
    private final Class nextTest = LinearAccelerationTest.class;

    private TextView vendorValueView;
    private TextView maximumRangeValueView;
    private TextView minDelayValueView;
    private TextView powerValueView;
    private TextView resolutionValueView;
    private TextView typeValueView;
    private TextView versionValueView;
    /**
     * Result text buffer; min/max blocks are appended to it. It is never cleared, so repeated pass
     * choices add repeated blocks.
     */
    private final StringBuilder extraInfo = new StringBuilder("");

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "light sensor test starts");
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.sensor_light);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // first we init fields
        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The container is fetched here, before onResume registers the listener, so
        // onSensorChanged never runs with dc unset.
        dc = DataContainer.getDataContainer(this);
        sensorName = (TextView) this.findViewById(R.id.lightSensorName);
        currentValueTextView = (TextView) findViewById(R.id.lightCurrentValueField);
        statusText = (TextView) findViewById(R.id.statusText);

        vendorValueView = (TextView) findViewById(R.id.vendorValueView);
        maximumRangeValueView = (TextView) findViewById(R.id.maximumRangeValueView);
        minDelayValueView = (TextView) findViewById(R.id.minDelayValueView);
        powerValueView = (TextView) findViewById(R.id.powerValueView);
        resolutionValueView = (TextView) findViewById(R.id.resolutionValueView);
        typeValueView = (TextView) findViewById(R.id.typeValueView);
        versionValueView = (TextView) findViewById(R.id.versionValueView);
        lightDataTable = (TableLayout) findViewById(R.id.lightDataTable);

        // The tutorial shows unless the "showTutorial" preference has been set to false; a missing
        // key counts as true.
        if (settings.getBoolean("showTutorial", true)) {
            HelpUtils.displayTutorial(this, this.getResources().getString(R.string.sensor_light_tutorial));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setup runs before the menu update because updateMenu chooses its menu from whether
        // lightSensor is null.
        setupSensor();
        updateMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in setupSensor, so readings stop while the activity is
        // paused.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void updateUI() {
    }

    @Override
    public void setupSensor() {
        Log.d(TAG, "setup starts for light Sensor");
        // getDefaultSensor returns null when the device has no light sensor. The field is looked
        // up again on every resume, and the menu and screen follow the latest result.
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (lightSensor != null) {
            sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_FASTEST);
            sensorEnabled(true);
        } else {
            sensorEnabled(false);
        }

    }

    /**
     * When found, fills the table from lightSensor, which must be non-null, and marks the values
     * green. When not found, hides the table, marks name and value as unavailable, and picks the
     * status text by whether the sensor manager exists.
     */
    @Override
    public void sensorEnabled(boolean found) {
        Log.d(TAG, "Sensor found?" + found);

        if (found) {
            lightDataTable.setVisibility(View.VISIBLE);
            vendorValueView.setText(this.lightSensor.getVendor());
            maximumRangeValueView.setText(String.valueOf(this.lightSensor.getMaximumRange()));
            // getMinDelay is only called from Gingerbread on; older releases get a not-supported
            // text in the error color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                minDelayValueView.setText(String.valueOf(this.lightSensor.getMinDelay()));
                minDelayValueView.setTextColor(getResources().getColor(R.color.green_mantis));
            } else {
                minDelayValueView.setText(getResources().getString(R.string.notSupportedInYourAOSV));
                minDelayValueView.setTextColor(getResources().getColor(R.color.error));
            }
            powerValueView.setText(String.valueOf(this.lightSensor.getPower()));
            resolutionValueView.setText(String.valueOf(this.lightSensor.getResolution()));
            typeValueView.setText(String.valueOf(this.lightSensor.getType()));
            versionValueView.setText(String.valueOf(this.lightSensor.getVersion()));
            //putting all text green
            vendorValueView.setTextColor(getResources().getColor(R.color.green_mantis));
            maximumRangeValueView.setTextColor(getResources().getColor(R.color.green_mantis));
            powerValueView.setTextColor(getResources().getColor(R.color.green_mantis));
            resolutionValueView.setTextColor(getResources().getColor(R.color.green_mantis));
            typeValueView.setTextColor(getResources().getColor(R.color.green_mantis));
            versionValueView.setTextColor(getResources().getColor(R.color.green_mantis));

            Utils.setTextWithColor(this, sensorName, R.color.ok, lightSensor.getName());
            Utils.setTextWithColor(this, this.statusText, R.color.ok, getResources().getString(R.string.sensor_light_enabled));
        } else {
            // INVISIBLE hides the table but keeps its space in the layout.
            lightDataTable.setVisibility(View.INVISIBLE);
            Utils.setTextWithColor(this, this.sensorName, R.color.error, getResources().getString(R.string.noAvailable));
            Utils.setTextWithColor(this, this.currentValueTextView, R.color.error, getResources().getString(R.string.noAvailable));

            if (sensorManager != null) {
                Utils.setTextWithColor(this, this.statusText, R.color.error, getResources().getString(R.string.sensor_notFound));
            } else {
                Utils.setTextWithColor(this, this.statusText, R.color.error, getResources().getString(R.string.sensor_manager_isNull));
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            // Only events from a light sensor are handled; any other event is ignored and the
            // status is left as it was.
            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                float value = event.values[0];
                this.currentValueTextView.setText(String.valueOf(event.values[0]));
                // The container keeps the running min and max, which addMinMaxToResult reads when
                // the user picks pass.
                dc.updateMinMaxForLight(value);
                setColorForCurrentValue(value);
                // Each valid reading sets the status back to OK, so an earlier invalid-data
                // message is replaced by the next good event.
                Utils.setTextWithColor(this, this.statusText, R.color.ok, getResources().getString(R.string.sensor_ok));
            }
        } catch (Exception ex) {
            // A failure only changes the status text and logs the cause. The listener stays
            // registered and the table stays visible, so later valid readings carry on.
            Utils.setTextWithColor(this, statusText, R.color.error, getResources().getString(R.string.error_invalidSensorData) + ex.getMessage() + ").");
            Log.e(TAG, "Exception happen:" + ex.getCause() + "\nWhen: onSensorChanged()\nMessage:" + ex.getMessage());
        }

    }

    /**
     * Picks the text color from the first upper bound the value is below. Bounds are exclusive, so
     * exactly 16 falls into the second band. Example: 300 is not below 16, 72, 128 or 256 but is
     * below 384, giving rgb(192,192,0), while 5100 or more gives pure red. Float.compare orders
     * NaN above every number, so NaN also reaches the red branch, and negative values take the
     * first band.
     */
    private void setColorForCurrentValue(float value) {
        if (0 > Float.compare(value, 16)) {
            this.currentValueTextView.setTextColor(Color.rgb(150, 0, 192));
        } else if (0 > Float.compare(value, 72)) {
            this.currentValueTextView.setTextColor(Color.rgb(75, 0, 255));
        } else if (0 > Float.compare(value, 128)) {
            this.currentValueTextView.setTextColor(Color.rgb(75, 128, 192));
        } else if (0 > Float.compare(value, 256)) {
            this.currentValueTextView.setTextColor(Color.rgb(154, 205, 50));
        } else if (0 > Float.compare(value, 384)) {
            // Readings from 256 up to just below 512 share one color across these two branches.
            this.currentValueTextView.setTextColor(Color.rgb(192, 192, 0));
        } else if (0 > Float.compare(value, 512)) {
            this.currentValueTextView.setTextColor(Color.rgb(192, 192, 0));
        } else if (0 > Float.compare(value, 1024)) {
            this.currentValueTextView.setTextColor(Color.rgb(255, 165, 0));
        } else if (0 > Float.compare(value, 2048)) {
            this.currentValueTextView.setTextColor(Color.rgb(192, 72, 0));
        } else if (0 > Float.compare(value, 5100)) {
            this.currentValueTextView.setTextColor(Color.rgb(224, 32, 0));
        } else {
            this.currentValueTextView.setTextColor(Color.rgb(255, 0, 0));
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
        if (lightSensor != null) {
            inflater.inflate(R.menu.passfailmenu, menu);
        } else {
            inflater.inflate(R.menu.fail_menu, menu);
        }

        return true;
    }

    @Override
    public void updateMenu() {

        // Clearing first keeps a second inflate from adding the items twice. While menu is null
        // nothing is inflated and only a warning is logged.
        if (menu != null) {
            menu.clear();
        }

        MenuInflater inflater = getMenuInflater();

        if (menu != null) {

            if (lightSensor != null) {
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
    public void changeMenuTo(final boolean isPass) {
        if (menu != null) {
            menu.clear();
        }

        MenuInflater inflater = getMenuInflater();

        if (menu != null) {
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
        final Intent intent;

        switch (item.getItemId()) {
            case R.id.help_item:
                intent = new Intent(this, Help.class);
                intent.putExtra("TOPIC", HelpType.SENSOR_LIGHT_DIAGNOSE);
                startActivity(intent);
                break;
            case R.id.passItem:
                addToSummary(SummaryType.SUCCESS, getResources().getString(R.string.light_sensor_pass)
                        + getResources().getString(R.string.selectedByUser), extraInfo.toString());
                break;
            case R.id.failItem:
                Log.d(TAG, "Result:" + SummaryType.FAIL);
                // The fail result carries extraInfo as it stands, without min/max lines unless an
                // earlier pass choice already appended them.
                addReasonToFail(getResources().getString(R.string.light_sensor_fail)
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

    @Override
    public void addToSummary(SummaryType summary, String detailMessage, String extras) {
        // This path always records SUCCESS with the light pass text; the summary and
        // detailMessage arguments are not used.
        Log.d(TAG, "Result:" + SummaryType.SUCCESS);
        // Min/max lines are appended to extraInfo, which is sent instead of the extras argument (read
        // before this append, it does not contain them).
        addMinMaxToResult();

        Utils.addToSummary(this,
                this,
                nextTest,
                SummaryType.SUCCESS,
                getResources().getString(R.string.light_sensor_pass)
                + getResources().getString(R.string.selectedByUser),
                extraInfo.toString());
    }

    /**
     * failTitle is not read; the message is rebuilt from string resources, and the extras argument
     * is forwarded unchanged.
     */
    @Override
    public void addReasonToFail(final String failTitle, String extras) {
        Log.d(TAG, "Result:" + SummaryType.FAIL);

        Utils.addReasonToFail(this, this, nextTest,
                getResources().getString(R.string.light_sensor_fail)
                + getResources().getString(R.string.selectedByUser), extras);
    }

    @Override
    public void addToNotFound() {
        Log.d(TAG, "Result:" + SummaryType.NOT_SUPPORTED);

        // The not-found result sends extraInfo without calling addMinMaxToResult.
        Utils.addToSummary(this, this, nextTest, SummaryType.NOT_SUPPORTED,
                getResources().getString(R.string.light_sensor_no_found), extraInfo.toString());
    }

	/*
     *----------------------------------------
	 *-------------------UTILS----------------
	 *----------------------------------------
	 */

    private void addMinMaxToResult() {
        // Appends a heading and the container's current light min and max, written as the
        // container returns them. Nothing checks whether any reading arrived first. Each call adds
        // another block to extraInfo.
        extraInfo.append("\n----\n").append("light sensor test").append("\n").append("minimum and maximums for values x,y,z:\n\n");
        extraInfo.append("min value for x is):").append(dc.getLightMin()).append("\n");
        extraInfo.append("max value for x is):").append(dc.getLightMax()).append("\n");
        extraInfo.append("\n");
    }
}
