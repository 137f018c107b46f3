package dms.pastor.diagnostictools.activities.tests.sensors;

import android.hardware.Sensor;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.cdo.enums.HelpType;

/**
 * Pressure (barometer) step of the sensor test chain: shows the sensor, its readings in hPa and
 * the min/max seen; pass, fail and not-found all hand over to the proximity sensor test.
 */
public class PressureTest extends AbstractSingleValueSensorTest {

    public PressureTest() {
        // This passes a real min/max text id, so live min/max are shown on screen. Readings are
        // values[0] in hPa.
        super("pressure", Sensor.TYPE_PRESSURE, "hPa", ProximitySensorTest.class, HelpType.SENSOR_PRESSURE_DIAGNOSE,
                R.layout.sensor_pressure, R.id.pressureSensorName, R.id.currentValuePressureField, R.id.pressureDataTable, R.id.pressureMinMaxText,
                // There is no pressure tutorial, so the general one is shown.
                R.string.main_tutorial,
                R.string.pressure_Found, R.string.pressure_noFound, R.string.pressure_pass, R.string.pressure_fail);
    }
}
