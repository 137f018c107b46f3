/*
 * Robolectric tests for the sensor-check activities. They register fake sensors with the shadow
 * SensorManager and push events straight to the listeners each screen registers. Then they read
 * the screen's text views and the "testResults" preferences that pass, fail, not-found and
 * auto-pass write to. Each screen's pass or fail is also expected to start one fixed next screen.
 * The autoPass setting comes from running Commander, and the Diagnose start values come from the
 * main activity's diagnose button, so those calls must happen before the screens are built.
 */
package dms.pastor.diagnostictools.activities.tests.sensors;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;

import dms.pastor.diagnostictools.DsDiagnosticToolsActivity;
import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.tests.location.GPSTest;
import dms.pastor.diagnostictools.activities.tools.Commander;
import dms.pastor.diagnostictools.cdo.enums.HelpType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SensorTestsTest {
    /**
     * This is the application's shadowed SensorManager. A sensor added through it here is what the
     * activities find when they look up their sensor.
     */
    private SensorManager sensorManager;
    private SharedPreferences results;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Every screen stores its results here: SUCCESS, FAIL, NOT_SUPPORTED, EXTRA_INFO, and
        // per-axis keys such as accMinX.
        results = context.getSharedPreferences("testResults", Context.MODE_PRIVATE);
        results.edit().putBoolean("SingleDiagnose", false).commit();
    }

    /**
     * Every fake sensor reports a maximum range of 20, which is why the accelerometer's range
     * field reads "20.0".
     */
    private Sensor addSensor(int type, String name) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensor).setName(name);
        shadowOf(sensor).setMaximumRange(20f);
        shadowOf(sensorManager).addSensor(sensor);
        return sensor;
    }

    /**
     * Each event carries timestamp 1 and reaches only the listeners registered for this sensor.
     * The number of values is exactly what is passed in, so a screen that reads three values can
     * be given fewer.
     */
    private void send(Sensor sensor, float... values) {
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1L).build(), sensor);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a second call gives null unless
     * another activity has started. The tests rely on this to prove a screen moved on only once.
     */
    private Class<?> next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : shadowOf(intent).getIntentClass();
    }

    @Test
    public void accelerometerShowsValuesMinMaxAccuracyAndStoresPassWithMinMax() {
        Sensor sensor = addSensor(Sensor.TYPE_ACCELEROMETER, "Test accelerometer");
        AccelerometerSensorTest activity = Robolectric.buildActivity(AccelerometerSensorTest.class).setup().get();
        assertEquals("Test accelerometer", text(activity, R.id.sensorName));
        assertEquals(activity.getString(R.string.accelerometer_found), text(activity, R.id.statusTextView));

        // Tracing the X axis: readings 1 and -5 give current -5.0, min -5.0 and max 1.0. The Y
        // readings -2 and 4 give min -2.0 and max 4.0, and Z shows the last reading, 0.5.
        send(sensor, 1f, -2f, 3f);
        send(sensor, -5f, 4f, 0.5f);
        activity.onAccuracyChanged(sensor, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);

        assertEquals("-5.0", text(activity, R.id.currentValueX));
        assertEquals("0.5", text(activity, R.id.currentValueZ));
        assertEquals("-5.0", text(activity, R.id.minValueX));
        assertEquals("1.0", text(activity, R.id.maxValueX));
        assertEquals("-2.0", text(activity, R.id.minValueY));
        assertEquals("4.0", text(activity, R.id.maxValueY));
        assertEquals("20.0", text(activity, R.id.maximumRangeValueView));
        assertEquals("High", text(activity, R.id.accelerometerAccuracyText));

        shadowOf(activity).clickMenuItem(R.id.passItem);
        assertEquals("Accelerometer test passed" + activity.getString(R.string.selectedByUser), results.getString("SUCCESS", ""));
        // EXTRA_INFO holds the min/max block as lines, each in the form "min value for x is):"
        // followed by the value.
        assertTrue(results.getString("EXTRA_INFO", "").contains("min value for x is):-5.0\nmin value for y is):-2.0"));
        assertEquals(CompassSensorTest.class, next(activity));
    }

    @Test
    public void pressureShowsReadingAndMinMaxAndStoresFailWithReason() {
        Sensor sensor = addSensor(Sensor.TYPE_PRESSURE, "Test barometer");
        PressureTest activity = Robolectric.buildActivity(PressureTest.class).setup().get();
        assertEquals("Test barometer", text(activity, R.id.pressureSensorName));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pressureDataTable).getVisibility());

        // The readings 1013.25 then 1009.5 leave the current value at 1009.5, with min 1009.5 and
        // max 1013.25 shown together in one text.
        send(sensor, 1013.25f);
        send(sensor, 1009.5f);
        assertEquals("1009.5", text(activity, R.id.currentValuePressureField));
        assertEquals("Min: 1009.5 Max: 1013.25", text(activity, R.id.pressureMinMaxText));

        shadowOf(activity).clickMenuItem(R.id.failItem);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText("value never changes");
        // The positive button saves the typed reason, and idling the looper lets the fail entry be
        // written and the next screen start.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The fail entry is the fixed failed text plus the selected-by-user text, followed by the
        // reason framed between the details header and the closing line.
        assertEquals("Pressure sensor test failed" + activity.getString(R.string.selectedByUser) + "\n#=Details about fail=#\nvalue never changes\n@====================@\n\n",
                results.getString("FAIL", ""));
        assertEquals(ProximitySensorTest.class, next(activity));
    }

    @Test
    public void proximityWithoutSensorOffersNotFoundAndStoresNotSupported() {
        // No proximity sensor was added in this test, so the screen finds none.
        ProximitySensorTest activity = Robolectric.buildActivity(ProximitySensorTest.class).setup().get();
        assertEquals(activity.getString(R.string.proximity_noFound), text(activity, R.id.statusTextView));
        assertEquals(activity.getString(R.string.noAvailable), text(activity, R.id.proximitySensorName));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.proximityDataTable).getVisibility());
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Without a sensor the menu has no pass item and offers noFound instead.
        assertNull(menu.findItem(R.id.passItem));
        assertNotNull(menu.findItem(R.id.noFound));

        shadowOf(activity).clickMenuItem(R.id.noFound);
        // Not-found writes its own line under NOT_SUPPORTED and still moves on to
        // RotationVectorTest.
        assertEquals("Proximity sensor not found.\n", results.getString("NOT_SUPPORTED", ""));
        assertEquals(RotationVectorTest.class, next(activity));
    }

    // Each pass keeps its own text and min/max block, and
    // the screens lead to their own help and menu.
    @Test
    public void autoPassSetByCommanderRecordsOneResultAndGoesOn() {
        Commander commander = Robolectric.buildActivity(Commander.class).setup().get();
        ((EditText) commander.findViewById(R.id.cmdEditText)).setText("autoPassON");
        // The autoPassON command sets the default-preferences flag autoPass that the sensor
        // screens read.
        commander.findViewById(R.id.runButton).performClick();
        Sensor sensor = addSensor(Sensor.TYPE_GYROSCOPE, "Test gyroscope");
        GyroscopeTest activity = Robolectric.buildActivity(GyroscopeTest.class).setup().get();
        send(sensor, 1f); // one value where three are read: the event fails
        // A failing event is recorded under NOT_SUPPORTED and moves on to HumidityTest without any
        // menu click.
        assertFalse(results.getString("NOT_SUPPORTED", "").isEmpty());
        assertEquals(HumidityTest.class, next(activity));
        // The failed screen stops listening: a later event records nothing more
        send(sensor, 1f);
        assertNull(next(activity));

        Sensor rotation = addSensor(Sensor.TYPE_ROTATION_VECTOR, "Test rotation vector");
        RotationVectorTest rotationTest = Robolectric.buildActivity(RotationVectorTest.class).setup().get();
        // The rotation vector screen gets one value twice. Only one move to TemperatureTest is
        // recorded, so the second event starts nothing.
        send(rotation, 1f);
        send(rotation, 1f);
        assertEquals(TemperatureTest.class, next(rotationTest));
        assertNull(next(rotationTest));

        // The compass passes by itself once turned through its whole range, and only once
        Sensor compass = addSensor(Sensor.TYPE_ORIENTATION, "Test compass");
        CompassSensorTest compassTest = Robolectric.buildActivity(CompassSensorTest.class).setup().get();
        // The first two events cover 0 to 359, -180 to 180 and -90 to 90 across the three axes.
        // After three events exactly one start is recorded, with the fixed auto-pass text and the
        // Y minimum of -180.0 in EXTRA_INFO.
        send(compass, 0f, -180f, -90f);
        send(compass, 359f, 180f, 90f);
        send(compass, 90f, 10f, 5f);
        assertEquals(GravitySensorTest.class, next(compassTest));
        assertNull(next(compassTest));
        assertEquals("Test passed (Auto pass)", results.getString("SUCCESS", ""));
        assertTrue(results.getString("EXTRA_INFO", "").contains("min value for y is):-180.0"));
    }

    @Test
    public void maximumOfAnAxisWithOnlyNegativeReadingsIsItsHighestReading() {
        // Each row holds the screen class, the sensor type, and the view that shows that screen's
        // Y maximum.
        Object[][] cases = {
                {AccelerometerSensorTest.class, Sensor.TYPE_ACCELEROMETER, R.id.maxValueY},
                {GravitySensorTest.class, Sensor.TYPE_GRAVITY, R.id.maxValueY},
                {MagneticFieldTest.class, Sensor.TYPE_MAGNETIC_FIELD, R.id.maxValueY},
                {RotationVectorTest.class, Sensor.TYPE_ROTATION_VECTOR, R.id.maxValueY},
                {CompassSensorTest.class, Sensor.TYPE_ORIENTATION, R.id.compassMaxValueY},
        };
        for (Object[] c : cases) {
            // The type slot is overwritten with the registered Sensor, so later loops read the
            // Sensor object from the same slot.
            c[1] = addSensor((Integer) c[1], "sensor");
        }
        // First with each screen's own start values, then with those Diagnose stores
        for (int run = 0; run < 2; run++) {
            if (run == 1) {
                // Clicking diagnose on the main activity runs Diagnose, which stores the start
                // values used in the second run.
                Robolectric.buildActivity(DsDiagnosticToolsActivity.class).setup().get().findViewById(R.id.diagnose_button).performClick();
            }
            for (Object[] c : cases) {
                @SuppressWarnings("unchecked")
                Activity activity = Robolectric.buildActivity((Class<Activity>) c[0]).setup().get();
                // The only Y reading is -2, so a maximum started at any higher value, such as 0,
                // would not show "-2.0". The fourth value goes beyond the three axes.
                send((Sensor) c[1], 3f, -2f, -1f, 0.5f);
                assertEquals(run + " " + c[0], "-2.0", text(activity, (Integer) c[2]));
            }
        }
    }

    // changeMenuTo has no caller yet: before the menu exists it does nothing, false gives the fail menu
    @Test
    public void changeMenuToBeforeTheMenuOrToFailLeavesTheFailMenu() {
        for (Class<? extends AbstractSensorTest> type : Arrays.asList(RotationVectorTest.class, TemperatureTest.class)) {
            // create() alone does not build the options menu, so the first changeMenuTo call finds
            // no menu.
            AbstractSensorTest activity = Robolectric.buildActivity(type).create().get();
            activity.changeMenuTo(true);
            Menu menu = new RoboMenu(activity);
            activity.onCreateOptionsMenu(menu);
            activity.changeMenuTo(false);
            assertNotNull(type + "", menu.findItem(R.id.failItem));
            assertNull(menu.findItem(R.id.passItem));
        }
    }

    @Test
    public void eachSensorStoresItsOwnPassAndMinMaxBlock() {
        // Each row gives the screen, its sensor type, the start of its SUCCESS text, a phrase its
        // EXTRA_INFO must contain, and the screen it must start next.
        Object[][] cases = {
                {TemperatureTest.class, Sensor.TYPE_AMBIENT_TEMPERATURE, "Temperature Passed", "temperature test", GPSTest.class},
                {GravitySensorTest.class, Sensor.TYPE_GRAVITY, "Gravity test passed", "gravity test", GyroscopeTest.class},
                {HumidityTest.class, Sensor.TYPE_RELATIVE_HUMIDITY, "Humidity test passed", "humidity test", LightSensorTest.class},
                {GyroscopeTest.class, Sensor.TYPE_GYROSCOPE, "Gyroscope test passed", "gyroscope test", HumidityTest.class},
                {LightSensorTest.class, Sensor.TYPE_LIGHT, "Light sensor test passed", "light sensor test", LinearAccelerationTest.class},
                {LinearAccelerationTest.class, Sensor.TYPE_LINEAR_ACCELERATION, "Linear acceleration test passed", "linear acceleration test", MagneticFieldTest.class},
        };
        for (Object[] c : cases) {
            // Clearing lets each case's SUCCESS and EXTRA_INFO be checked on their own.
            // SingleDiagnose has to be put back because clear removes it too.
            results.edit().clear().putBoolean("SingleDiagnose", false).commit();
            Sensor sensor = addSensor((Integer) c[1], "sensor");
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) c[0]).setup().get();
            send(sensor, 2f, 3f, 4f);
            shadowOf(activity).clickMenuItem(R.id.passItem);
            String extra = results.getString("EXTRA_INFO", "");
            assertTrue(c[0] + ": " + results.getString("SUCCESS", ""), results.getString("SUCCESS", "").startsWith((String) c[2]));
            assertTrue(c[0] + ": " + extra, extra.contains((String) c[3]));
            // A pass must not write the compass or proximity min/max blocks, only its own.
            assertFalse(c[0] + ": " + extra, extra.contains("compass") || extra.contains("proximity"));
            assertEquals(c[4], next(activity));
        }

        Activity gyroscope = Robolectric.buildActivity(GyroscopeTest.class).setup().get();
        shadowOf(gyroscope).clickMenuItem(R.id.help_item);
        assertEquals(HelpType.SENSOR_GYROSCOPE_DIAGNOSE, shadowOf(gyroscope).getNextStartedActivity().getSerializableExtra("TOPIC"));

        // The compass screen adds a calibration item to its menu.
        addSensor(Sensor.TYPE_ORIENTATION, "compass");
        Activity compass = Robolectric.buildActivity(CompassSensorTest.class).setup().get();
        Menu menu = new RoboMenu(compass);
        compass.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.compass_calibration_item));
    }

    @Test
    public void minMaxIsKeptAcrossPauseAndResume() {
        Sensor sensor = addSensor(Sensor.TYPE_ACCELEROMETER, "acc");
        // The readings give X min -3 and max 2, and Z min 9.5 and max 9.8.
        ActivityController<AccelerometerSensorTest> controller = Robolectric.buildActivity(AccelerometerSensorTest.class).setup();
        send(sensor, -3f, 0f, 9.5f);
        send(sensor, 2f, 0f, 9.8f);
        // Pausing writes the min/max values to preferences under keys such as accMinX and accMaxZ.
        controller.pause();
        assertEquals("-3.0", results.getString("accMinX", ""));
        assertEquals("9.8", results.getString("accMaxZ", ""));

        controller.resume();
        // The new reading 9.6 lies inside the stored Z range, so the fields still showing 9.5 and
        // 9.8 proves the values were restored rather than reset.
        send(sensor, 0f, 0f, 9.6f);
        AccelerometerSensorTest activity = controller.get();
        assertEquals("-3.0", text(activity, R.id.minValueX));
        assertEquals("2.0", text(activity, R.id.maxValueX));
        assertEquals("9.5", text(activity, R.id.minValueZ));
        assertEquals("9.8", text(activity, R.id.maxValueZ));
    }
}
