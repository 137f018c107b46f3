package dms.pastor.diagnostictools.cdo.interfaces;

/**
 * Implemented in all sensors tests
 */
public interface SensorTestInterface {

    /**
     * Sensor tests call sensorEnabled with whether the sensor exists, so the menu can be updated
     * to match.
     */
    void setupSensor();
    void sensorEnabled(boolean available);
    void updateMenu();

}
