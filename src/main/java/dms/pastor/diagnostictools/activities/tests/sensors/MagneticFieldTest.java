/*
 * Runs an interactive magnetic field sensor test screen. Each onResume looks up the default
 * magnetic field sensor, registers this activity as its listener at the fastest rate and restores
 * saved per-axis minimum and maximum readings into their views; onPause writes those readings back
 * to the "testResults" preferences and unregisters. Each sensor event shows the x, y and z values,
 * updates and colours the minimum and maximum views, and fills in the sensor's properties. The
 * options menu offers pass and fail when a sensor exists and only fail otherwise, and each choice
 * records a result through Utils with PressureTest as the next test.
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

public class MagneticFieldTest extends AbstractSensorTest {

	private static final String TAG = "DSDTMagnetic Field";
	private SensorManager sensorManager;
	private LinearLayout magneticFieldValuesLinearLayout;
	private Sensor magneticFieldSensor;
	private TextView sensorName;
	private TextView statusText;
	private TextView valueX;
	private TextView valueY;
	private TextView valueZ;
	private TextView minValueX;
	private TextView minValueY;
	private TextView minValueZ;
	private TextView maxValueX;
	private TextView maxValueY;
	private TextView maxValueZ;
	private TextView powerValueView;
	private TextView maximumRangeValueView;
	private TextView vendorValueView;
	private TextView typeValueView;
	private TextView resolutionValueView;
	private TextView versionValueView;
	private TextView minDelayValueView;
	private TextView magneticFieldAccuracyText;
	private SharedPreferences settings;
	private SharedPreferences.Editor settingsEditor;
	/**
	 * Passed as the next test to every Utils result call in this class.
	 */
	private final Class nextTest = PressureTest.class;
	/**
	 * Kept from onCreateOptionsMenu so updateMenu and changeMenuTo can rebuild the same menu
	 * later; null until the menu has been created.
	 */
	private Menu menu;
	private SharedPreferences appSettings;
	/**
	 * Appended to on each pass and never cleared, so repeated selections accumulate text.
	 */
	private final StringBuilder extraInfo = new StringBuilder();
	/**
	 * Used as restore defaults swapped on purpose: a minimum with nothing saved starts at the
	 * largest float ("3.4028235E38") and a maximum at its negative, so the first real reading is
	 * below the one and above the other.
	 */
	private final String maxValue = String.valueOf(Float.MAX_VALUE);
	private final String minValue = String.valueOf(-Float.MAX_VALUE);

	/** Called when the activity is first created. */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sensor_magnetic_field);
		this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// appSettings is read only for the "autoPass" flag, while settings holds the saved min/max
		// strings between visits.
		appSettings = PreferenceManager.getDefaultSharedPreferences(this);
		settings = getSharedPreferences("testResults",Context.MODE_PRIVATE);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		magneticFieldValuesLinearLayout = (LinearLayout) findViewById(R.id.magneticFieldValueLayout);
		sensorName = (TextView) findViewById(R.id.sensorName);
		statusText = (TextView) findViewById(R.id.statusTextView);
		valueX =  (TextView) findViewById(R.id.currentValueX);
		valueY =  (TextView) findViewById(R.id.currentValueY);
		valueZ =  (TextView) findViewById(R.id.currentValueZ);
		minValueX =  (TextView) findViewById(R.id.minValueX);
		minValueY =  (TextView) findViewById(R.id.minValueY);
		minValueZ =  (TextView) findViewById(R.id.minValueZ);
		maxValueX =  (TextView) findViewById(R.id.maxValueX);
		maxValueY =  (TextView) findViewById(R.id.maxValueY);
		maxValueZ =  (TextView) findViewById(R.id.maxValueZ);
		magneticFieldAccuracyText = (TextView) findViewById(R.id.magneticFieldAccuracyText);

		vendorValueView = (TextView)  findViewById(R.id.vendorValueView);
		maximumRangeValueView = (TextView)  findViewById(R.id.maximumRangeValueView);
		minDelayValueView = (TextView)  findViewById(R.id.minDelayValueView);
		powerValueView = (TextView)  findViewById(R.id.powerValueView);
		resolutionValueView = (TextView)  findViewById(R.id.resolutionValueView);
		typeValueView = (TextView)  findViewById(R.id.typeValueView);
		versionValueView = (TextView)  findViewById(R.id.versionValueView);
		
		HelpUtils.displayTutorial(this,getResources().getString(R.string.main_tutorial));
	}

	@Override
	protected final void onResume() {
		super.onResume(); 
		setupSensor();
		updateMenu();
	}

	@Override
	protected final void onPause() {
		super.onPause();
		// Saving and unregistering happen only when setupSensor found a sensor, because only then
		// were the min/max views filled and the listener registered.
		if (magneticFieldSensor != null) {
			settingsEditor = settings.edit();
			//trying to save min and max values
			settingsEditor.putString(("magneticFieldMinX"), minValueX.getText().toString());
			settingsEditor.putString(("magneticFieldMaxX"), maxValueX.getText().toString());
			settingsEditor.putString(("magneticFieldMinY"), minValueY.getText().toString());
			settingsEditor.putString(("magneticFieldMaxY"), maxValueY.getText().toString());
			settingsEditor.putString(("magneticFieldMinZ"), minValueZ.getText().toString());
			settingsEditor.putString(("magneticFieldMaxZ"), maxValueZ.getText().toString());

			// commit writes synchronously and returns false on failure; a failure is only logged,
			// so the next visit falls back to the defaults or older values.
			if (!settingsEditor.commit()) { 
				Log.w(TAG,"Unable to save values (min and max).s"); 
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
		MenuInflater inflater = getMenuInflater();
		// The menu depends on the lookup in setupSensor; updateMenu, called from onResume,
		// rebuilds it once that lookup has run.
		if (magneticFieldSensor != null) {
			inflater.inflate(R.menu.passfailmenu, menu);
		} else {
			inflater.inflate(R.menu.fail_menu, menu);
		} 
		return true;
	}
	
	@Override
	public void updateMenu() {
		// Clearing first keeps items from piling up when the menu is rebuilt on every resume.
		if (this.menu != null) {
			this.menu.clear();
		}
		MenuInflater inflater = getMenuInflater();
		if (this.menu != null) { 
			if (magneticFieldSensor != null) { 
				inflater.inflate(R.menu.passfailmenu, this.menu); 
			} else { 
				inflater.inflate(R.menu.fail_menu, this.menu); 
			} 
		} else { Log.w(TAG,"Unable to change menu "); } 
	}
	
	/**
	 * true shows the pass/fail menu and false the fail-only menu, regardless of whether a sensor
	 * was found.
	 */
	@Override
	public void changeMenuTo(boolean newResultForMenu) {
		if (this.menu != null) {
			this.menu.clear();
		}
		MenuInflater inflater = getMenuInflater();
		if (this.menu != null) {
			if ((newResultForMenu)) {
				this.menu.clear();
				inflater.inflate(R.menu.passfailmenu, this.menu); 
			} else { 
				inflater.inflate(R.menu.fail_menu, this.menu); 
			} 
		}  
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.help_item:
			Intent ii = new Intent(this, Help.class);
			ii.putExtra("TOPIC", HelpType.SENSOR_MAGNETIC_FIELD_DIAGNOSE);
			startActivity(ii);
			break;
		case R.id.passItem: 
			Log.d(TAG,"Result:"+SummaryType.SUCCESS);
			// The min/max text is appended before the summary is built so the success report
			// carries the readings seen so far.
			addMinMaxToResult();
			addToSummary(SummaryType.SUCCESS,getResources().getString(R.string.magnetic_field_pass)+getResources().getString(R.string.selectedByUser),extraInfo.toString());
			break;
		case  R.id.failItem:
			Log.d(TAG,"Result:"+SummaryType.FAIL);
			// Failing adds no new min/max text; only what earlier passes appended to extraInfo is
			// sent.
			addReasonToFail(getResources().getString(R.string.magnetic_field_fail)+getResources().getString(R.string.selectedByUser),extraInfo.toString());
			break;
		case  R.id.noFound:	
			addToNotFound();
			break;
		default:
			// Returning false for unknown ids leaves them to the framework's default handling.
			result = false;
			break;
		}
		return result;
	}

	/**
	 * The message and info are rebuilt from resources and extraInfo rather than taken from the
	 * arguments, so every caller records the same success text.
	 */
	@Override
	public void addToSummary(SummaryType result,String summaryMessage,String info) {
		Log.d(TAG,"Result:"+SummaryType.SUCCESS);
		Utils.addToSummary(this,this,nextTest,SummaryType.SUCCESS, getResources().getString(R.string.magnetic_field_pass)+getResources().getString(R.string.selectedByUser),extraInfo.toString());
	}

	@Override
	public void addReasonToFail(String summaryMessage,String info) {
		Log.d(TAG,"Result:"+SummaryType.FAIL);
		Utils.addReasonToFail(this,this,nextTest,getResources().getString(R.string.magnetic_field_fail)+getResources().getString(R.string.selectedByUser),extraInfo.toString());
	}

	@Override
	public void addToNotFound() {
		Log.d(TAG,"Result:"+SummaryType.NOT_SUPPORTED);
		// Reached both from the noFound menu item and from onSensorChanged when an error occurs
		// with autoPass on.
		Utils.addToSummary(this,this,nextTest,SummaryType.NOT_SUPPORTED,"Magnetic field "+getResources().getString(R.string.sensor_notFound),extraInfo.toString());
	}

	@Override
	public void updateUI() {

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Accuracy text comes from SensorUtils and is always drawn in cornflower blue, whatever
		// the level.
		magneticFieldAccuracyText.setTextColor(getResources().getColor(R.color.cornflower_blue));
		magneticFieldAccuracyText.setText(SensorUtils.getAccuracyAsString(accuracy,this));
	}

	@Override
	public final void onSensorChanged(final SensorEvent event) {
		// Any failure below, such as a NumberFormatException when a min/max view holds non-numeric
		// text or an index error if an event has fewer than three values, drops to the catch
		// block.
		try {
			// Each axis follows the same order: colour the current value, update the minimum,
			// update the maximum, then recolour both extremes from their displayed text, since the
			// views are the only place the extremes are stored.
			SensorUtils.setColorForValue(valueX, event.values[0],Config.getRANGE40());
			// The returned view replaces the field, so later reads and onPause use whatever view
			// Utils.checkMinimumValue hands back.
			minValueX =Utils.checkMinimumValue(this, minValueX, event.values[0]);
			Utils.checkMaximumValue(this, maxValueX, event.values[0]);
			SensorUtils.setColorForValue(minValueX, Float.parseFloat(minValueX.getText().toString()),Config.getRANGE40());
			SensorUtils.setColorForValue(maxValueX, Float.parseFloat(maxValueX.getText().toString()),Config.getRANGE40());

			SensorUtils.setColorForValue(valueY, event.values[1],Config.getRANGE40());
			minValueY =Utils.checkMinimumValue(this, minValueY, event.values[1]);
			Utils.checkMaximumValue(this, maxValueY, event.values[1]);
			SensorUtils.setColorForValue(minValueY, Float.parseFloat(minValueY.getText().toString()),Config.getRANGE40());
			SensorUtils.setColorForValue(maxValueY, Float.parseFloat(maxValueY.getText().toString()),Config.getRANGE40());

			SensorUtils.setColorForValue(valueZ, event.values[2],Config.getRANGE40());
			minValueZ =Utils.checkMinimumValue(this, minValueZ, event.values[2]);
			Utils.checkMaximumValue(this, maxValueZ, event.values[2]);
			SensorUtils.setColorForValue(minValueZ, Float.parseFloat(minValueZ.getText().toString()),Config.getRANGE40());
			SensorUtils.setColorForValue(maxValueZ, Float.parseFloat(maxValueZ.getText().toString()),Config.getRANGE40());

			// The sensor's static properties are rewritten and recoloured on every event, even
			// though they come from the same Sensor object each time.
			if (magneticFieldSensor != null) {
				vendorValueView.setText(magneticFieldSensor.getVendor());
				maximumRangeValueView.setText(String.valueOf(magneticFieldSensor.getMaximumRange()));
				powerValueView.setText(String.valueOf(magneticFieldSensor.getPower()));
				resolutionValueView.setText(String.valueOf(magneticFieldSensor.getResolution()));
				typeValueView.setText(String.valueOf(magneticFieldSensor.getType()));
				versionValueView.setText(String.valueOf(magneticFieldSensor.getVersion()));
				vendorValueView.setTextColor(getResources().getColor(R.color.green_mantis));
				maximumRangeValueView.setTextColor(getResources().getColor(R.color.green_mantis));
				powerValueView.setTextColor(getResources().getColor(R.color.green_mantis));
				resolutionValueView.setTextColor(getResources().getColor(R.color.green_mantis));
				typeValueView.setTextColor(getResources().getColor(R.color.green_mantis));
				versionValueView.setTextColor(getResources().getColor(R.color.green_mantis));
				// Sensor.getMinDelay only exists from API level 9 (Gingerbread), so older systems
				// show a not-supported message in the error colour instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
					minDelayValueView.setText(String.valueOf(magneticFieldSensor.getMinDelay()));
					minDelayValueView.setTextColor(getResources().getColor(R.color.green_mantis));
				}else {
					minDelayValueView.setText(getResources().getString(R.string.notSupportedInYourAOSV));
					minDelayValueView.setTextColor(getResources().getColor(R.color.error));
				}
			}

		} catch (Exception e) {
			String msg ="Exception happen:"+e.getCause()+"\nWhen: onSensorChanged()"+"\nMessage:"+e.getMessage();
			Log.e(TAG, msg);
			// sensorEnabled(false) hides the values and sets a not-found status, which the next
			// line immediately replaces with the exception text.
			sensorEnabled(false);
			statusText.setText(msg);
			// Without the "autoPass" preference (default false) the listener stays registered and
			// each later failing event logs and shows the error again.
			if (appSettings.getBoolean("autoPass", false)) {
				// Later events would fail and record again, so the listener stops here
				sensorManager.unregisterListener(this);
				addToNotFound();
			}
		}
	}

	@Override
	public void setupSensor() {
		// Runs on every resume, so the lookup, registration and restore repeat after each pause,
		// matching the unregister in onPause.
		magneticFieldSensor =sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		if (magneticFieldSensor !=null) {
			sensorManager.registerListener(this, magneticFieldSensor,SensorManager.SENSOR_DELAY_FASTEST);
			Log.d(TAG,getResources().getString(R.string.sensor_magnetic_field_found));
			sensorEnabled(true);
			// Keys match those written in onPause; on a first run, for example, minValueX shows
			// "3.4028235E38" until the first event lowers it.
			minValueX.setText(settings.getString("magneticFieldMinX",maxValue));
			maxValueX.setText(settings.getString("magneticFieldMaxX",minValue));
			minValueY.setText(settings.getString("magneticFieldMinY",maxValue));
			maxValueY.setText(settings.getString("magneticFieldMaxY",minValue));
			minValueZ.setText(settings.getString("magneticFieldMinZ",maxValue));
			maxValueZ.setText(settings.getString("magneticFieldMaxZ",minValue));
		} else {
			sensorEnabled(false);
			Log.d(TAG,getResources().getString(R.string.sensor_notFound));
		}
	}

	/**
	 * The true branch calls magneticFieldSensor.getName(), so it must only be used after a sensor
	 * was found; INVISIBLE hides the values but keeps their layout space.
	 */
	@Override
	public void sensorEnabled(boolean active) {
		if (active) {
			Utils.setTextWithColor(this,sensorName,R.color.ok,magneticFieldSensor.getName());
			Utils.setTextWithColor(this,statusText,R.color.ok,getResources().getString(R.string.sensor_magnetic_field_found));
			magneticFieldValuesLinearLayout.setVisibility(LinearLayout.VISIBLE);
		} else {
			Utils.setTextWithColor(this,sensorName,R.color.error,getResources().getString(R.string.noAvailable));
			Utils.setTextWithColor(this,statusText,R.color.error,getResources().getString(R.string.sensor_notFound));
			magneticFieldValuesLinearLayout.setVisibility(LinearLayout.INVISIBLE);
		}

	}

	/** Appends the recorded minimum and maximum values to the extra info of the result. */
	private void addMinMaxToResult() {
		// Produces one header block followed by six lines, for example "min value for x
		// is):-12.5", minimums first and then maximums, in x, y, z order.
		extraInfo.append("\n----\nmagnetic field test\nminimums and maximums for values x,y,z:\n\n");
		extraInfo.append("min value for x is):").append(minValueX.getText().toString()).append("\n");
		extraInfo.append("min value for y is):").append(minValueY.getText().toString()).append("\n");
		extraInfo.append("min value for z is):").append(minValueZ.getText().toString()).append("\n");
		extraInfo.append("max value for x is):").append(maxValueX.getText().toString()).append("\n");
		extraInfo.append("max value for y is):").append(maxValueY.getText().toString()).append("\n");
		extraInfo.append("max value for z is):").append(maxValueZ.getText().toString()).append("\n");
		extraInfo.append("\n");
	}

}
