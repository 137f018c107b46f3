/*
 * Follows external storage while the screen is in the foreground: onResume registers the media
 * receiver and calls updateUI, and onPause unregisters it. updateUI shows the card state, lists
 * the app's external files directories in the spinner, enables the start button only when there is
 * a directory, and rebuilds the menu. The start button writes a text, reads it back and compares
 * the two, showing the result in colour. The pass, fail and not-found items record through Utils
 * and name CameraInfoIntro as the next screen, with extras taken from the result text.
 */
package dms.pastor.diagnostictools.activities.tests;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.activities.intro.CameraInfoIntro;
import dms.pastor.diagnostictools.cdo.Config;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.enums.SummaryType;
import dms.pastor.diagnostictools.cdo.utils.FileUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Memory card test. Writes Config.TEXT_DATA to Config.FILE_TEST_TEXT on the chosen external
 * directory, reads it back and shows whether both texts match. The card state and its changes
 * are shown while the screen is in the foreground.
 */
public class MemoryCardTest extends Activity implements View.OnClickListener {

    private static final String TAG = "DSDT MEMORY CARD TEST";

    private TextView memoryCardStatusText;
    private TextView memoryCardStateText;
    private TextView memoryCardTestResultText;
    private Spinner extDirsSpinner;
    private Button memoryCardTestStartButton;
    /**
     * Saved by onCreateOptionsMenu so that setMenu can rebuild the menu each time updateUI runs.
     * It is null until the menu is first created.
     */
    private Menu menu;

    /**
     * Active only between onResume and onPause. Each broadcast passes its action to
     * FileUtils.checkState for the state text, then refreshes the rest of the screen.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FileUtils.checkState(memoryCardStateText, intent.getAction());
            updateUI();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_memory_card);
        memoryCardStatusText = (TextView) findViewById(R.id.memoryCardStatusText);
        memoryCardStateText = (TextView) findViewById(R.id.memoryCardStateText);
        memoryCardTestResultText = (TextView) findViewById(R.id.memoryCardTestResultText);
        extDirsSpinner = (Spinner) findViewById(R.id.extDirsSpinner);
        memoryCardTestStartButton = (Button) findViewById(R.id.memoryCardTestStartButton);
        memoryCardTestStartButton.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerReceiver in onResume. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay matched.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mReceiver, FileUtils.getIntentMediaFilter());
        // Runs after registering, so the screen shows the state at the moment of return and not
        // only changes that arrive later.
        updateUI();
    }

    /**
     * The test can run only on a writable card; the directories are listed again after each
     * change of the card state.
     */
    private void updateUI() {
        memoryCardStatusText.setText(FileUtils.getMemoryCardState());
        boolean available = FileUtils.isExternalMemoryAvailable();
        List<String> dirs = new ArrayList<String>();
        if (available) {
            // One entry per storage volume, with null for a volume that is not available now. That
            // is why nulls are skipped. The null argument asks for each volume's top files
            // directory of the app.
            for (File dir : getExternalFilesDirs(null)) {
                if (dir != null) {
                    dirs.add(dir.getAbsolutePath());
                }
            }
        }
        extDirsSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dirs));
        // With an empty list the spinner has no selection. Disabling the button here keeps the
        // test from starting without a chosen directory.
        memoryCardTestStartButton.setEnabled(available && !dirs.isEmpty());
        setMenu();
    }

    @Override
    public void onClick(View v) {
        // The spinner holds the absolute path strings added in updateUI, so the cast matches what
        // was put in.
        runTest(new File((String) extDirsSpinner.getSelectedItem(), Config.FILE_TEST_TEXT));
    }

    private void runTest(File file) {
        FileWriter writer = null;
        try {
            // FileWriter truncates an existing test file, so each run starts from an empty file.
            writer = new FileWriter(file);
            writer.write(Config.TEXT_DATA);
        } catch (IOException e) {
            showResult(false, getString(R.string.error_unableToSave) + " " + e.getMessage());
            return;
        } finally {
            // The finally block closes, and so flushes, the writer before the file is read back.
            // On a write failure it still runs before the return.
            Utils.close(writer, TAG);
        }
        String readText;
        try {
            // Only FileNotFoundException is handled here. It means the file that was just written
            // cannot be opened.
            readText = Utils.readStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            showResult(false, getString(R.string.error_savedToSDCardButNoAccess));
            return;
        }
        // The full texts are compared, so a file cut short or changed in any one character counts
        // as a mismatch.
        if (Config.TEXT_DATA.equals(readText)) {
            showResult(true, "Saved and read text match (" + readText.length() + " characters) in " + file.getPath());
        } else {
            showResult(false, "Read text does not match saved text in " + file.getPath());
        }
    }

    private void showResult(boolean success, String message) {
        Log.d(TAG, message);
        // success chooses the ok colour, otherwise the error colour. The message is logged as
        // well.
        Utils.setTextWithColor(this, memoryCardTestResultText, success ? R.color.ok : R.color.error, message);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.menu = menu;
        setMenu();
        return true;
    }

    /**
     * Without a card only the fail menu (fail, not found, help) is offered.
     */
    private void setMenu() {
        // menu stays null until onCreateOptionsMenu runs, but updateUI also calls this method from
        // onResume and from the receiver.
        if (menu != null) {
            // Clearing first keeps items from piling up when the menu is rebuilt after a state
            // change.
            menu.clear();
            MenuInflater inflater = getMenuInflater();
            if (FileUtils.isExternalMemoryAvailable()) {
                inflater.inflate(R.menu.passfailmenu, menu);
            } else {
                inflater.inflate(R.menu.fail_menu, menu);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemProcessed = true;
        switch (item.getItemId()) {
            case R.id.help_item:
                Intent helpIntent = new Intent(this, Help.class);
                helpIntent.putExtra("TOPIC", HelpType.MEMORY_CARD_TEST);
                startActivity(helpIntent);
                break;
            case R.id.passItem:
                Log.d(TAG, "Result:" + SummaryType.SUCCESS);
                // The message reads "<title>: <passed>" followed by the selectedByUser text. The
                // extras carry the last shown test result.
                Utils.addToSummary(this, this, CameraInfoIntro.class, SummaryType.SUCCESS, getResult(R.string.passed) + getString(R.string.selectedByUser), addExtras());
                break;
            case R.id.failItem:
                Log.d(TAG, "Result:" + SummaryType.FAIL);
                Utils.addReasonToFail(this, this, CameraInfoIntro.class, getResult(R.string.failed) + getString(R.string.selectedByUser), addExtras());
                break;
            case R.id.noFound:
                Log.d(TAG, "Result:" + SummaryType.NOT_SUPPORTED);
                // For not supported, the message carries the current card state instead of a user
                // choice.
                Utils.addToSummary(this, this, CameraInfoIntro.class, SummaryType.NOT_SUPPORTED, getString(R.string.memory_card_test_title) + ": " + FileUtils.getMemoryCardState(), addExtras());
                break;
            default:
                itemProcessed = false;
        }
        // false lets items not handled here go on to default handling.
        return itemProcessed;
    }

    private String getResult(int resultId) {
        return getString(R.string.memory_card_test_title) + ": " + getString(resultId);
    }

    private String addExtras() {
        // Holds whatever the last run showed, or the view's initial text if no test was run.
        return "----\nMemory Card Test\n" + memoryCardTestResultText.getText() + "\n";
    }
}
