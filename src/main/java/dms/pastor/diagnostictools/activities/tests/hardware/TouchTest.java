/*
 * Shows a full-screen area that draws three nested markers at each touch point, then records the
 * user's verdict in the test summary. onCreate checks the touchscreen feature first. With it, a
 * touch listener draws markers and collects problems into problemsMessage; without it, a
 * not-supported result is stored at once. The options menu and the long-press context menu share
 * one menu and one item handler, and each result is handed to Utils together with
 * MultiTouchTest.class. runTimer can post a menu hint toast every four seconds.
 */
package dms.pastor.diagnostictools.activities.tests.hardware;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.enums.SummaryType;
import dms.pastor.diagnostictools.cdo.utils.EEUtils;
import dms.pastor.diagnostictools.cdo.utils.HelpUtils;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;
import dms.pastor.diagnostictools.views.TouchedPlace;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is for testing touch screen.
 *
 */
public class TouchTest extends Activity {

	private final static String TAG = "TOUCHSCREEN TEST";
	/**
	 * Collects warning texts from the touch listener and is passed as the detail of a fail result,
	 * so it stays empty when every touch was handled.
	 */
	private final StringBuilder problemsMessage = new StringBuilder("");
	private SharedPreferences appSettings;
	private FrameLayout main;
	private PackageManager pm;
	private Timer myTimer;
	/**
	 * Posted to the UI thread by TimerMethod, because a Toast is shown here while the Timer calls
	 * back on its own background thread.
	 */
	private final Runnable TimerTicker = new Runnable() {
		@Override
		public void run() {
			final Toast toast = Toast.makeText(getApplicationContext(),
			        getString(R.string.long_press_for_menu), Toast.LENGTH_LONG);
			toast.show();
		}
	};
	/**
	 * Counts touches only while the "EE" preference is true, and is reset to zero in each
	 * onCreate.
	 */
	private int touches;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		Log.d(TAG, "Creating TouchTest test...");
		touches = 0;
		super.onCreate(savedInstanceState);
		// Set before setContentView so the drawing area takes the whole screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.touch_view);
		appSettings = PreferenceManager.getDefaultSharedPreferences(this);
		// Kept because onCreateOptionsMenu checks the same feature again to pick its menu.
		pm = super.getPackageManager();
		if (pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) {
			if (appSettings.getBoolean("showTutorial", true)) {
				HelpUtils.displayTutorial(this,
				        getResources().getString(R.string.touch_tutorial));
				ToastUtils.displayWhereIsMenu(this);
			}

			main = (FrameLayout) findViewById(R.id.touch_view);
			// Registering the frame for a context menu lets a long press open the same items as
			// the options menu.
			registerForContextMenu(main);

			main.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v, final MotionEvent me) {
					if (me != null) {

						if (appSettings.getBoolean("EE", false)) {
							touches++;
							EEUtils.touchCounter(getApplicationContext(), touches);
						}

						final float x = me.getX();
						final float y = me.getY();
						if (main != null) {
							// Three markers go at the same point, with the last argument 25, then
							// 15, then 5; later children of a FrameLayout draw on top, so each
							// smaller one stays visible over the larger.
							main.addView(new TouchedPlace(main.getContext(),
							        R.color.yellow, x, y, 25));
							main.addView(new TouchedPlace(main.getContext(),
							        R.color.orange, x, y, 15));
							main.addView(new TouchedPlace(main.getContext(), Color.RED, x,
							        y, 5));
						} else {
							Log.w(TAG, getString(R.string.error_framelayout_is_null));
							ToastUtils.shortMsg(getApplicationContext(), getResources()
							        .getString(R.string.error_touch_motion_event));
							problemsMessage.append(getString(R.string.error_framelayout_is_null));
						}
					} else {
						Log.w(TAG, getString(R.string.error_motion_event_is_null));
						problemsMessage.append(getString(R.string.error_motion_event_is_null));
					}
					// Returning false leaves the event unconsumed, so the view's own handling
					// still runs and a long press can still open the context menu.
					return false;
				}
			});
		} else {
			ToastUtils.shortMsg(this, getString(R.string.e_touch_screen_not_found));
			// Without a touch screen no listener is set, and the not-supported result goes to the
			// summary straight away.
			addToNotFound();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Cleared first so a repeated call, such as the one from onCreateContextMenu, never
		// duplicates items.
		menu.clear();
		final MenuInflater inflater = getMenuInflater();
		if (pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) {
			inflater.inflate(R.menu.touchmenu, menu);
		} else {
			// Without the touchscreen feature only the fail menu is offered.
			inflater.inflate(R.menu.fail_menu, menu);
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The long press on the drawing area offers the same items as the options menu.
		onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// Context items carry the same ids as the options menu, so one handler serves both.
		return onOptionsItemSelected(item);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean res = false;
		switch (item.getItemId()) {
			case R.id.help_item:
				final Intent ii = new Intent(this, Help.class);
				ii.putExtra("TOPIC", HelpType.TOUCH_DIAGNOSE);
				startActivity(ii);
				res = true;
				break;
			case R.id.touch_calibration_item:
				try {
					// Opens the input-method settings and then the touch advice help on top; if no
					// activity handles the settings action, the exception skips the help and a
					// not-found toast is shown instead.
					startActivityForResult(new Intent(
					        android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS), 0);
					final Intent hta = new Intent(this, Help.class);
					hta.putExtra("TOPIC", HelpType.TOUCH_ADVICE);
					startActivity(hta);
				} catch (final ActivityNotFoundException anfe) {
					ToastUtils.notFound(getApplicationContext(), "TOUCH");
				}
				res = true;
				break;
			case R.id.passItem:
				Log.d(TAG, "Result:" + SummaryType.SUCCESS);
				Utils.addToSummary(
				        this,
				        this,
				        MultiTouchTest.class,
				        SummaryType.SUCCESS,
				        getResources().getString(R.string.touch_diagnose_pass) +
				                getResources().getString(R.string.selectedByUser), "");
				res = true;
				break;
			case R.id.failItem:
				Log.d(TAG, "Result:" + SummaryType.FAIL);
				// Unlike pass, which sends an empty detail, fail carries problemsMessage so the
				// logged touch problems travel with the result.
				Utils.addReasonToFail(
				        this,
				        this,
				        MultiTouchTest.class,
				        getResources().getString(R.string.touch_diagnose_fail) +
				                getResources().getString(R.string.selectedByUser),
				        problemsMessage.toString());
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

	/**
	 * Shared by the no-touchscreen path in onCreate and the noFound menu item.
	 */
	private void addToNotFound() {
		Log.d(TAG, "Result:" + SummaryType.NOT_SUPPORTED);
		Utils.addToSummary(this, this, MultiTouchTest.class,
		        SummaryType.NOT_SUPPORTED,
		        getResources().getString(R.string.touchscreen_notFound), "");
	}

	/**
	 * Initialize and run a timer. It will show every 'x' milliseconds a message
	 * encouraging to use the menu.
	 */
	public void runTimer() {
		// A new Timer on each call; the first tick comes after 4000 ms, then every 4000 ms.
		myTimer = new Timer();
		myTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				TimerMethod();
			}
		}, 4000, 4000);
	}

	private void TimerMethod() {
		// The TimerTask runs off the UI thread, so the toast work is handed to runOnUiThread.
		runOnUiThread(TimerTicker);
	}
}
