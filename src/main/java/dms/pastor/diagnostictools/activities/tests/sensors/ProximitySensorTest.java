package dms.pastor.diagnostictools.activities.tests.sensors;

import android.hardware.Sensor;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.cdo.enums.HelpType;

/**
 * Proximity step of the sensor test chain: shows the sensor and its distance readings in cm (many
 * sensors only tell near from far: 0 or their maximum range); pass, fail and not-found all hand
 * over to the rotation vector test.
 */
public class ProximitySensorTest extends AbstractSingleValueSensorTest {

    public ProximitySensorTest() {
        // minMaxTextId is 0, so nothing on screen shows min/max. A pass still adds the min/max
        // block to the summary.
        super("proximity", Sensor.TYPE_PROXIMITY, "cm", RotationVectorTest.class, HelpType.SENSOR_PROXIMITY_DIAGNOSE,
                R.layout.sensor_proximity, R.id.proximitySensorName, R.id.currentValueField, R.id.proximityDataTable, 0,
                R.string.proximity_tutorial,
                R.string.proximity_Found, R.string.proximity_noFound, R.string.proximity_test_pass, R.string.proximity_test_fail);
    }
}
