/*
 * Shows live readings from up to twelve device sensors in a full-screen landscape table. onCreate
 * binds the table rows and value text views and gets the sensor service. onResume then calls
 * setupSensor, which looks up each sensor type, registers this activity for the sensors present
 * and hides the rows of absent ones. onSensorChanged routes each event to the matching text views,
 * and onPause unregisters everything. setupSensor relies on onCreate having already filled
 * sensorManager and the row fields, so the lifecycle order is required.
 */
package dms.pastor.diagnostictools.easterEggs;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TableRow;
import android.widget.TextView;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.cdo.interfaces.SensorTestInterface;
import dms.pastor.diagnostictools.cdo.utils.HelpUtils;

/**
 * Acts as its own listener for all registered sensors. The interface methods sensorEnabled and
 * updateMenu are left empty, so only setupSensor does work.
 */
public class DomSensorScanner extends Activity implements
		SensorTestInterface, SensorEventListener {

	/**
	 * Obtained in onCreate; onPause null-checks it, but setupSensor dereferences it without a
	 * check.
	 */
	private SensorManager sensorManager;

	/**
	 * Each sensor field is null when the device has no default sensor of that type. The fields are
	 * re-fetched on every onResume, and onSensorChanged uses them to recognise the source of an
	 * event.
	 */
	private Sensor accelerometerSensor;
	private Sensor gravitySensor;
	private Sensor gyroscopeSensor;
	private Sensor humiditySensor;
	private Sensor lightSensor;
	private Sensor linearAccelerationSensor;
	private Sensor magneticFieldSensor;
	private Sensor orientationSensor;
	private Sensor pressureSensor;
	private Sensor proximitySensor;
	private Sensor rotationVectorSensor;
	private Sensor temperatureSensor;

	/**
	 * A row is hidden with View.GONE in setupSensor when its sensor is missing, and nothing in
	 * this class makes a row visible again.
	 */
	private TableRow accelerometerTableRow;
	private TableRow gravityTableRow;
	private TableRow gyroscopeTableRow;
	private TableRow humidityTableRow;
	private TableRow lightTableRow;
	private TableRow linearAccTableRow;
	private TableRow magneticFieldTableRow;
	private TableRow orientationTableRow;
	private TableRow pressureTableRow;
	private TableRow proximityTableRow;
	private TableRow rotationVectorTableRow;
	private TableRow temperatureTableRow;

	/**
	 * Each text view shows one component of the latest event as the float printed by
	 * String.valueOf. Three-axis sensors use X/Y/Z views; humidity, light, pressure, proximity and
	 * temperature use one view each.
	 */
	private TextView accValueX;
	private TextView accValueY;
	private TextView accValueZ;
	private TextView gravityValueX;
	private TextView gravityValueY;
	private TextView gravityValueZ;
	private TextView gyroValueX;
	private TextView gyroValueY;
	private TextView gyroValueZ;
	private TextView humidityValue;
	private TextView lightValue;
	private TextView linearValueX;
	private TextView linearValueY;
	private TextView linearValueZ;
	private TextView magneticFieldValueX;
	private TextView magneticFieldValueY;
	private TextView magneticFieldValueZ;
	private TextView orientationValueX;
	private TextView orientationValueY;
	private TextView orientationValueZ;
	private TextView pressureValue;
	private TextView proximityValue;
	private TextView rotationVectorValueX;
	private TextView rotationVectorValueY;
	private TextView rotationVectorValueZ;
	private TextView temperatureValueC;

	/**
	 * The single rate passed to every registerListener call, so all sensors report at the same
	 * UI-oriented pace.
	 */
	private static final int delay = SensorManager.SENSOR_DELAY_UI;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws, so
		// this line must stay above the layout call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.sensor_scanner);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Shows the main tutorial text through HelpUtils on every creation of the activity.
		HelpUtils.displayTutorial(this, this.getResources().getString(
				R.string.main_tutorial));

		// Must be set here, before onResume, because setupSensor calls getDefaultSensor on it
		// directly.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		// initiate table row
		accelerometerTableRow = (TableRow) findViewById(R.id.accTableRow);
		// If the layout lacks one of these ids, the field stays null and setupSensor would fail
		// when hiding that row.
		orientationTableRow = (TableRow) findViewById(R.id.orientation_table_row);
		gravityTableRow = (TableRow) findViewById(R.id.gravityTableRow);
		gyroscopeTableRow = (TableRow) findViewById(R.id.gyroTableRow);
		humidityTableRow = (TableRow) findViewById(R.id.humidity_table_row);
		lightTableRow = (TableRow) findViewById(R.id.lightTableRow);
		linearAccTableRow = (TableRow) findViewById(R.id.linaTableRow);
		magneticFieldTableRow = (TableRow) findViewById(R.id.magnetic_field_table_row);
		pressureTableRow = (TableRow) findViewById(R.id.presTableRow);
		proximityTableRow = (TableRow) findViewById(R.id.proximity_table_row);
		rotationVectorTableRow = (TableRow) findViewById(R.id.rotaTableRow);
		temperatureTableRow = (TableRow) findViewById(R.id.tempTableRow);

		// initiate text view
		accValueX = (TextView) findViewById(R.id.accValueX);
		accValueY = (TextView) findViewById(R.id.accValueY);
		accValueZ = (TextView) findViewById(R.id.accValueZ);
		gravityValueX = (TextView) findViewById(R.id.gravityValueX);
		gravityValueY = (TextView) findViewById(R.id.gravityValueY);
		gravityValueZ = (TextView) findViewById(R.id.gravityValueZ);
		gyroValueX = (TextView) findViewById(R.id.gyroValueX);
		gyroValueY = (TextView) findViewById(R.id.gyroValueY);
		gyroValueZ = (TextView) findViewById(R.id.gyroValueZ);
		humidityValue = (TextView) findViewById(R.id.humidityValue);
		lightValue = (TextView) findViewById(R.id.lightValue);
		linearValueX = (TextView) findViewById(R.id.linear_value_x);
		linearValueY = (TextView) findViewById(R.id.linear_value_y);
		linearValueZ = (TextView) findViewById(R.id.linear_value_z);
		magneticFieldValueX = (TextView) findViewById(R.id.magnetic_field_value_x);
		magneticFieldValueY = (TextView) findViewById(R.id.magnetic_field_value_y);
		magneticFieldValueZ = (TextView) findViewById(R.id.magnetic_field_value_z);
		orientationValueX = (TextView) findViewById(R.id.orientation_value_x);
		orientationValueY = (TextView) findViewById(R.id.orientation_value_y);
		orientationValueZ = (TextView) findViewById(R.id.orientation_value_z);
		pressureValue = (TextView) findViewById(R.id.presValue);
		proximityValue = (TextView) findViewById(R.id.proximity_value);
		rotationVectorValueX = (TextView) findViewById(R.id.rotaValueX);
		rotationVectorValueY = (TextView) findViewById(R.id.rotaValueY);
		rotationVectorValueZ = (TextView) findViewById(R.id.rotaValueZ);
		temperatureValueC = (TextView) findViewById(R.id.tempValueC);
	}

	@Override
	protected final void onResume() {
		super.onResume();
		setupSensor();
	}

	/**
	 * Required by SensorTestInterface but does nothing; enabling and disabling is handled by
	 * onResume and onPause instead.
	 */
	public void sensorEnabled(boolean enabled) {

	}

	@Override
	protected final void onPause() {
		super.onPause();
		if (sensorManager != null) {
			// Calling unregisterListener with only the listener removes it from every sensor at
			// once, which stops updates while paused. onResume registers the sensors again.
			sensorManager.unregisterListener(this);
		}
	}

	/**
	 * Identifies the source by comparing sensor names case-insensitively instead of comparing
	 * types. The blocks are independent ifs, so two looked-up sensors with the same name would
	 * both take the event. For example, an accelerometer event with values {0.1, 9.8, 0.3} sets
	 * accValueY to "9.8".
	 */
	public void onSensorChanged(SensorEvent event) {
		if ((accelerometerSensor != null)
				&& event.sensor.getName().equalsIgnoreCase(
						accelerometerSensor.getName())) {
			accValueX.setText(String.valueOf(event.values[0]));
			accValueY.setText(String.valueOf(event.values[1]));
			accValueZ.setText(String.valueOf(event.values[2]));
		}

		// The null guards matter because absent sensors stay null, and calling getName on them
		// would throw.
		if ((orientationSensor != null)
				&& event.sensor.getName().equalsIgnoreCase(
						orientationSensor.getName())) {
			orientationValueX.setText(String.valueOf(event.values[0]));
			orientationValueY.setText(String.valueOf(event.values[1]));
			orientationValueZ.setText(String.valueOf(event.values[2]));
		}

		if ((gravitySensor != null)
				&& event.sensor.getName().equalsIgnoreCase(
						gravitySensor.getName())) {
			gravityValueX.setText(String.valueOf(event.values[0]));
			gravityValueY.setText(String.valueOf(event.values[1]));
			gravityValueZ.setText(String.valueOf(event.values[2]));
		}

		if ((gyroscopeSensor != null)
				&& event.sensor.getName().equalsIgnoreCase(
						gyroscopeSensor.getName())) {
			gyroValueX.setText(String.valueOf(event.values[0]));
			gyroValueY.setText(String.valueOf(event.values[1]));
			gyroValueZ.setText(String.valueOf(event.values[2]));
		}

		// Single-value sensors read only values[0], and the remaining array entries are ignored.
		if ((humiditySensor != null)
				&& event.sensor.getName().equalsIgnoreCase(
						humiditySensor.getName())) {
			humidityValue.setText(String.valueOf(event.values[0]));
		}

		if ((lightSensor != null)
				&& event.sensor.getName().equalsIgnoreCase(lightSensor.getName())) {
			lightValue.setText(String.valueOf(event.values[0]));
		}

		if ((linearAccelerationSensor != null)
				&& event.sensor.getName().equalsIgnoreCase(
						linearAccelerationSensor.getName())) {
			linearValueX.setText(String.valueOf(event.values[0]));
			linearValueY.setText(String.valueOf(event.values[1]));
			linearValueZ.setText(String.valueOf(event.values[2]));
		}

		if ((magneticFieldSensor != null)
				&& event.sensor.getName().equalsIgnoreCase(
						magneticFieldSensor.getName())) {
			magneticFieldValueX.setText(String.valueOf(event.values[0]));
			magneticFieldValueY.setText(String.valueOf(event.values[1]));
			magneticFieldValueZ.setText(String.valueOf(event.values[2]));
		}

		if ((pressureSensor != null)
				&& event.sensor.getName().equalsIgnoreCase(
						pressureSensor.getName())) {
			pressureValue.setText(String.valueOf(event.values[0]));
		}

		if ((proximitySensor != null)
				&& event.sensor.getName().equalsIgnoreCase(
						proximitySensor.getName())) {
			proximityValue.setText(String.valueOf(event.values[0]));
		}

		if ((rotationVectorSensor != null)
				&& event.sensor.getName().equalsIgnoreCase(
						rotationVectorSensor.getName())) {
			rotationVectorValueX.setText(String.valueOf(event.values[0]));
			rotationVectorValueY.setText(String.valueOf(event.values[1]));
			rotationVectorValueZ.setText(String.valueOf(event.values[2]));
		}

		if ((temperatureSensor != null)
				&& event.sensor.getName().equalsIgnoreCase(
						temperatureSensor.getName())) {
			temperatureValueC.setText(String.valueOf(event.values[0]));
		}
	}

	/**
	 * Accuracy changes are ignored, so displayed values carry no accuracy indication.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Runs on every onResume, so the lookups and registrations repeat after each pause. Each
	 * present sensor is registered at the shared delay, and each absent sensor's row is removed
	 * from the layout.
	 */
	@Override
	public void setupSensor() {
		// initiate the sensor
		accelerometerSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Orientation is looked up by its own type constant, separate from the rotation vector
		// sensor.
		orientationSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
		gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		linearAccelerationSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
		rotationVectorSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		magneticFieldSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		humiditySensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
		pressureSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_PRESSURE);
		temperatureSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);

		// Registration and hiding are mutually exclusive per sensor. A present sensor gets live
		// updates, while an absent one has its whole row collapsed instead of showing empty
		// values.
		if (accelerometerSensor != null) {
			this.sensorManager.registerListener(this, accelerometerSensor,
					DomSensorScanner.delay);
		} else {
			accelerometerTableRow.setVisibility(View.GONE);
		}

		if (orientationSensor != null) {
			this.sensorManager.registerListener(this, orientationSensor,
					DomSensorScanner.delay);
		} else {
			orientationTableRow.setVisibility(View.GONE);
		}

		if (gravitySensor != null) {
			this.sensorManager.registerListener(this, gravitySensor,
					DomSensorScanner.delay);
		} else {
			gravityTableRow.setVisibility(View.GONE);
		}

		if (gyroscopeSensor != null) {
			this.sensorManager.registerListener(this, gyroscopeSensor,
					DomSensorScanner.delay);
		} else {
			gyroscopeTableRow.setVisibility(View.GONE);
		}

		if (humiditySensor != null) {
			this.sensorManager.registerListener(this, humiditySensor,
					DomSensorScanner.delay);
		} else {
			humidityTableRow.setVisibility(View.GONE);
		}

		if (lightSensor != null) {
			this.sensorManager.registerListener(this, lightSensor,
					DomSensorScanner.delay);
		} else {
			lightTableRow.setVisibility(View.GONE);
		}

		if (linearAccelerationSensor != null) {
			this.sensorManager.registerListener(this, linearAccelerationSensor,
					DomSensorScanner.delay);
		} else {
			linearAccTableRow.setVisibility(View.GONE);
		}

		if (magneticFieldSensor != null) {
			this.sensorManager.registerListener(this, magneticFieldSensor,
					DomSensorScanner.delay);
		} else {
			magneticFieldTableRow.setVisibility(View.GONE);
		}

		if (pressureSensor != null) {
			this.sensorManager.registerListener(this, pressureSensor,
					DomSensorScanner.delay);
		} else {
			pressureTableRow.setVisibility(View.GONE);
		}

		if (proximitySensor != null) {
			this.sensorManager.registerListener(this, proximitySensor,
					DomSensorScanner.delay);
		} else {
			proximityTableRow.setVisibility(View.GONE);
		}

		if (rotationVectorSensor != null) {
			this.sensorManager.registerListener(this, rotationVectorSensor,
					DomSensorScanner.delay);
		} else {
			rotationVectorTableRow.setVisibility(View.GONE);
		}

		if (temperatureSensor != null) {
			this.sensorManager.registerListener(this, temperatureSensor,
					DomSensorScanner.delay);
		} else {
			temperatureTableRow.setVisibility(View.GONE);
		}
	}

	/**
	 * Interface method with no body, so this activity contributes no menu changes.
	 */
	@Override
	public void updateMenu() {
	}
}
