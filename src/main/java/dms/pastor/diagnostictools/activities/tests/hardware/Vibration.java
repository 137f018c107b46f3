/*
 * Checks for a vibrator, lets the user switch continuous vibration on and off with a toggle, and
 * records pass, fail or not found in the summary together with FlashLightTest.class. setup derives
 * state through State.updateState and calls updateUI, which rebuilds the menu and shows or hides
 * the toggle. State OK gives the pass/fail menu, and any other state gives the fail-only menu.
 * onResume runs setup and then toggleVibration, so vibration restarts if the toggle is still
 * checked, and onPause cancels it.
 */
package dms.pastor.diagnostictools.activities.tests.hardware;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.activities.tests.TestActivity;
import dms.pastor.diagnostictools.activities.tests.camera.FlashLightTest;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.enums.State;
import dms.pastor.diagnostictools.cdo.enums.SummaryType;
import dms.pastor.diagnostictools.cdo.utils.HelpUtils;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

public class Vibration extends TestActivity implements View.OnClickListener {

	private static final String TAG = "VIBRATION TEST";
	private ToggleButton togglebutton;
	private TextView vibraStatusText;
	private MenuInflater inflater;
	private Vibrator vibrator;
	/**
	 * Used with repeat index 0, so the 0 ms wait and 2000 ms pulse loop until cancel, giving
	 * unbroken vibration.
	 */
	private final long[] pattern = { 0, 2000 }; // wait 0 seconds between each
												// vibration for 2 seconds.
	private SharedPreferences appSettings;
	/**
	 * Kept from onCreateOptionsMenu so setMenu and changeMenuTo can rebuild it later; null until
	 * the menu is first created.
	 */
	private Menu menu;
	/**
	 * Starts UNKNOWN and changes only through setup or the default branch of updateUI.
	 */
	private State state = State.UNKNOWN;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		Log.d(TAG, "Vibration test started");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_vibra);
		togglebutton = (ToggleButton) findViewById(R.id.vibrationToggleButton);
		togglebutton.setOnClickListener(this);
		vibraStatusText = (TextView) findViewById(R.id.vibraStatusText);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Runs after the views are found, because updateUI writes to the status text and toggle.
		setup();
		appSettings = PreferenceManager.getDefaultSharedPreferences(this);
		if (appSettings.getBoolean("showTutorial", true)) {
			HelpUtils.displayTutorial(this, getResources().getString(R.string.vibra_tutorial));
		}

	}

	private boolean hasVibrationFeature() {
		// Fetches the service again, so the field is refreshed on every setup call.
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null && vibrator.hasVibrator()) {
			return true;
		} else {
			return false;
		}
	}

	private void setup() {
		if (hasVibrationFeature()) {
			// vibration found!
			state = State.updateState(State.OK, state);
		} else {
			state = State.updateState(State.NOT_FOUND, state);
		}
		// Called even when state is unchanged, so menu and toggle always match the current state.
		updateUI();
	}

	@Override
	public final void onClick(final View v) {
		Log.d(TAG, "Vibration should be " + (togglebutton.isChecked() ? "ON" : "OFF"));
		toggleVibration();
	}

	private void toggleVibration() {
		if (vibrator != null) {
			// The toggle's checked state, already flipped by the click, picks whether to start or
			// stop.
			if (togglebutton.isChecked()) {
				// Repeat index 0 loops the pattern until cancel runs here in the else branch or in
				// onPause.
				vibrator.vibrate(pattern, 0);
				vibraStatusText.setTextColor(getResources().getColor(R.color.cornflower_blue));
				vibraStatusText.setText(getResources().getString(R.string.vibration_on));
			} else {
				vibrator.cancel();
				// The off text appears only while state is OK; otherwise the text set by updateUI
				// stays.
				if (state.equals(State.OK)) {
					vibraStatusText.setTextColor(getResources().getColor(R.color.cornflower_blue));
					vibraStatusText.setText(getResources().getString(R.string.vibration_off));
				}

			}
		} else {
			Log.d(TAG, getResources().getString(R.string.vibra_noFound) + "!");
			// Reached when getSystemService gave no vibrator.
			ToastUtils.shortMsg(this, "NOT DETECTED :(");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (vibrator != null) {
			// Stops the looping vibration when the activity leaves the foreground.
			vibrator.cancel();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		setup();
		// Reapplies the toggle: a checked toggle restarts the vibration cancelled in onPause, and
		// an unchecked one cancels again and rewrites the off text.
		toggleVibration();

	}

	/**
	 * With a non-null menu, mode true inflates the pass/fail menu and mode false the fail-only
	 * menu. Without a menu nothing is inflated.
	 */
	public void changeMenuTo(final boolean mode) {
		if (menu != null) {
			// Cleared before inflating so items are replaced rather than added.
			menu.clear();
		}
		inflater = getMenuInflater();
		if (mode) {
			if (menu != null) {
				menu.clear();
				inflater.inflate(R.menu.passfailmenu, menu);
			}
		} else if (menu != null) {
			inflater.inflate(R.menu.fail_menu, menu);
		}
	}

	private void setMenu() {
		if (menu != null) {
			menu.clear();
			inflater = getMenuInflater();
			// Same state rule as onCreateOptionsMenu, applied when updateUI runs after the menu
			// exists; before that only a warning is logged.
			if (state.equals(State.OK)) {
				inflater.inflate(R.menu.passfailmenu, menu);
			} else {
				inflater.inflate(R.menu.fail_menu, menu);
			}
		} else {
			Log.w(TAG, "Unable to set menu ");
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Stored for setMenu and changeMenuTo.
		this.menu = menu;
		inflater = getMenuInflater();
		if (state.equals(State.OK)) {
			inflater.inflate(R.menu.passfailmenu, menu);
		} else {
			inflater.inflate(R.menu.fail_menu, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean res = false;
		switch (item.getItemId()) {
			case R.id.help_item:
				final Intent ii = new Intent(this, Help.class);
				ii.putExtra("TOPIC", HelpType.VIBRATION_DIAGNOSE);
				startActivity(ii);
				res = true;
				break;
			case R.id.passItem:
				Log.d(TAG, "Result:" + SummaryType.SUCCESS);
				Utils.addToSummary(
				        this,
				        this,
				        FlashLightTest.class,
				        SummaryType.SUCCESS,
				        getResources().getString(R.string.vibra_pass) +
				                getResources().getString(R.string.selectedByUser), "");
				res = true;
				break;
			case R.id.failItem:
				Log.d(TAG, "Result:" + SummaryType.FAIL);
				// Fail sends an empty detail, since this class keeps no problem log.
				Utils.addReasonToFail(
				        this,
				        this,
				        FlashLightTest.class,
				        getResources().getString(R.string.vibra_fail) +
				                getResources().getString(R.string.selectedByUser), "");
				res = true;
				break;
			case R.id.noFound:
				addToNotFound();
				res = true;
				break;
			default:
				res = false;
		}
		return res;
	}

	@Override
	public void addToNotFound() {
		Log.d(TAG, "Result:" + SummaryType.NOT_SUPPORTED);
		Utils.addToSummary(this, this, FlashLightTest.class, SummaryType.NOT_SUPPORTED,
		        getResources().getString(R.string.vibra_noFound), "");
	}

	/* (non-Javadoc)
	 * @see dms.pastor.diagnostictools.activities.tests.TestActivity#updateUI()
	 */
	@Override
	public void updateUI() {
		// The menu is rebuilt first so its items match the state shown below.
		setMenu();
		switch (state) {
			case OK:
				// Only OK shows the toggle; every other state hides it.
				setEnabled(true);
				vibraStatusText.setTextColor(getResources().getColor(R.color.ok));
				vibraStatusText.setText(getResources().getString(R.string.vibra_found));
				break;
			case ERROR:
				setEnabled(false);
				vibraStatusText.setTextColor(getResources().getColor(R.color.error));
				vibraStatusText.setText(getResources().getString(R.string.error));
				break;
			case NOT_FOUND:
				vibraStatusText.setTextColor(getResources().getColor(R.color.error));
				vibraStatusText.setText(getResources().getString(R.string.vibra_noFound));
				setEnabled(false);
				break;
			case UNKNOWN:
				vibraStatusText.setTextColor(getResources().getColor(R.color.warning));
				vibraStatusText.setText(getResources().getString(R.string.unknown));
				setEnabled(false);
				break;
			default:
				// Wrong Status!
				state = State.UNKNOWN;
				setEnabled(false);
				break;

		}
	}

	@Override
	public void setEnabled(final boolean enabled) {
		if (enabled) {
			togglebutton.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the hidden toggle takes no layout space.
			togglebutton.setVisibility(View.GONE);
		}
	}

}
