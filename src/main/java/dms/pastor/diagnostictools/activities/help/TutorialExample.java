/*
 * Shows a sample test screen whose options menu records the test outcome. Help opens Help with the
 * tutorial topic. Pass logs success, shows a short done message and closes the screen. Fail logs
 * failure and hands over to the ToastUtils input dialog while leaving the screen open. Not-found
 * logs the outcome and adds a NOT_SUPPORTED entry to the summary. onCreate only loads the layout,
 * so all behaviour lives in the menu handler.
 */
package dms.pastor.diagnostictools.activities.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.tests.connection.WifiTest;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.enums.SummaryType;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

/**
 * Example how to build new test.
 *
 */
public class TutorialExample extends Activity {

	private static final String TAG = "Tutorial example";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorialexample);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// The pass and fail items that onOptionsItemSelected handles come from this passfailmenu
		// resource.
		inflater.inflate(R.menu.passfailmenu, menu);
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Each of the four handled ids returns true, so the menu event counts as consumed; any
		// other id returns false.
		switch (item.getItemId()) {

		case R.id.help_item:
			// pass topic
			Intent ii = new Intent(this, Help.class);
			ii.putExtra("TOPIC", HelpType.TUTORIAL_HELP);
			startActivity(ii);
			return true;

		case R.id.passItem:
			Log.d(TAG, getString(R.string.result) + SummaryType.SUCCESS);
			ToastUtils.shortMsg(this, getString(R.string.done));
			finish();
			return true;

		case R.id.failItem:
			Log.d(TAG, getString(R.string.result) + SummaryType.FAIL);
			// Unlike pass, fail does not call finish, so the screen stays open behind the dialog;
			// this activity is passed as both context arguments.
			ToastUtils.displayInputDialogWithToast(this, this);
			return true;

		case R.id.noFound:
			addToNotFound();
			return true;

		default:
			return false;
		}
	}

	/**
	 * Save state - test not found.
	 */
	private void addToNotFound() {
		// The result is logged first and then written to the summary, with an empty last argument.
		Log.d(TAG, getString(R.string.result) + SummaryType.NOT_SUPPORTED);
		// The entry names this example; WifiTest.class is only the screen a full diagnose opens next.
		Utils.addToSummary(this, this, WifiTest.class, SummaryType.NOT_SUPPORTED,
				getResources().getString(R.string.tutorial_example_title) + " not found.", "");
	}

}
