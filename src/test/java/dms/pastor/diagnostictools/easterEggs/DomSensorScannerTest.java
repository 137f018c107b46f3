/*
 * Checks that DomSensorScanner, reached from the Tools screen, shows table rows only for the
 * sensors the SensorManager reports, and that sensor events update their value fields. Sensors are
 * registered on the shadow SensorManager first, then the Tools activity is built and its scanner
 * option clicked, and the intent it starts is used to build the scanner.
 */
package dms.pastor.diagnostictools.easterEggs;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.menu.Tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DomSensorScannerTest {

    /**
     * The application's SensorManager, shared by the helper and the test; sensors must be added to
     * it before the activities are built.
     */
    private final SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);

    private Sensor addSensor(int type, String name) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensor).setName(name);
        shadowOf(sm).addSensor(sensor);
        return sensor;
    }

    /**
     * Casts the view found by id to TextView and returns its current text as a String.
     */
    private String text(DomSensorScanner scanner, int id) {
        return ((TextView) scanner.findViewById(id)).getText().toString();
    }

    @Test
    public void scannerListsFoundSensorsWithLiveValues() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER, "Test accelerometer");
        Sensor light = addSensor(Sensor.TYPE_LIGHT, "Test light");
        // commit writes synchronously, so the flag is stored before Tools is set up.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("EE", true).commit();
        Tools tools = Robolectric.buildActivity(Tools.class).setup().get();
        tools.findViewById(R.id.scanner_radio).performClick();
        DomSensorScanner scanner = Robolectric.buildActivity(DomSensorScanner.class, shadowOf(tools).getNextStartedActivity()).setup().get();

        assertEquals(View.VISIBLE, scanner.findViewById(R.id.accTableRow).getVisibility());
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.lightTableRow).getVisibility());
        // Gyroscope, gravity, temperature and proximity sensors were never added, so their rows
        // must be GONE.
        for (int row : new int[]{R.id.gyroTableRow, R.id.gravityTableRow, R.id.tempTableRow, R.id.proximity_table_row}) {
            assertEquals(View.GONE, scanner.findViewById(row).getVisibility());
        }

        // The expected strings follow float-to-string formatting: -2f becomes "-2.0" and 120f
        // becomes "120.0".
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{1.5f, -2f, 9.8f}).build());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[]{120f}).build());
        assertEquals("1.5", text(scanner, R.id.accValueX));
        assertEquals("-2.0", text(scanner, R.id.accValueY));
        assertEquals("9.8", text(scanner, R.id.accValueZ));
        assertEquals("120.0", text(scanner, R.id.lightValue));
    }
}
