/*
 * Turns one typed command into an action when the run button is clicked. The text is matched,
 * ignoring letter case, against a fixed set of words in one if/else chain. Two commands write the
 * boolean "autoPass" into the default shared preferences and a third reads it back and shows it in
 * colour. Two more show a long warning toast and open a test activity, and any other text is
 * reported as invalid and logged.
 */
package dms.pastor.diagnostictools.activities.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.tests.connection.WifiDirect.WiFiDirectTest;
import dms.pastor.diagnostictools.activities.tests.hardware.USBTest;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;

/**
 * Activity that reads one typed command and acts on it: toggling or showing the "autoPass" setting
 * kept in the default preferences, or opening an experimental test screen.
 */
public class Commander extends Activity implements View.OnClickListener {
    private static final String TAG = "DSDTCommander";

    private EditText cmdEditText;
    private TextView cmdResultText;
    private Button runButton;
    /**
     * Fetched again inside each preference command, so no value carries over from one click to the
     * next.
     */
    private SharedPreferences settings;

    private SharedPreferences.Editor settingsEditor;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cmd);

        // Shown every time onCreate runs, which also includes when the activity is recreated.
        ToastUtils.shortMsg(this, "Please state the nature of the  emergency...");
        cmdEditText =(EditText) findViewById(R.id.cmdEditText);
        runButton   =(Button) findViewById(R.id.runButton);
        runButton.setOnClickListener(this);
        cmdResultText = (TextView) findViewById(R.id.cmdResultText);
    }

    @Override
    public void onClick(View v) {
        // Only runButton is given this listener in the shown code, so the default branch runs only
        // if another view is wired to it.
        switch (v.getId()) {
            case R.id.runButton:
                performCommand();
                break;
            default:
                cmdResultText.setText(R.string.beam_me_up);
                break;
        }
    }

    private void performCommand() {
        String cmd = cmdEditText.getText().toString();
        // Text still equal to this placeholder phrase, in any letter case, gets a warning that
        // asks for a real command instead of the invalid-command error.
        if (cmd.equalsIgnoreCase("Enter command here")) {
            cmdResultText.setText(R.string.enter_command);
            cmdResultText.setTextColor(getResources().getColor(R.color.warning));
        } else if (cmd.equalsIgnoreCase("help")) {
            ToastUtils.displayError(this, this, "HEEEEEEEEEEEEEEELP!");
        } else if (cmd.equalsIgnoreCase("autoPassON")) {
            settings = PreferenceManager.getDefaultSharedPreferences(this);
            settingsEditor = settings.edit();
            settingsEditor.putBoolean("autoPass", true);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so an autoPassStatus right afterwards already sees the new value.
            settingsEditor.apply();
        } else if (cmd.equalsIgnoreCase("autoPassOFF")) {
            settings = PreferenceManager.getDefaultSharedPreferences(this);
            settingsEditor = settings.edit();
            settingsEditor.putBoolean("autoPass", false);
            settingsEditor.apply();
        } else if (cmd.equalsIgnoreCase("autoPassStatus")) {
            settings = PreferenceManager.getDefaultSharedPreferences(this);
            // A missing key reads as false, so the status shows off until autoPassON has been run
            // once.
            if (settings.getBoolean("autoPass", false)) {
                cmdResultText.setText(R.string.auto_pass_on);
                cmdResultText.setTextColor(getResources().getColor(R.color.on));
            } else {
                cmdResultText.setText(R.string.auto_pass_off);
                cmdResultText.setTextColor(getResources().getColor(R.color.off));
            }
        } else if (cmd.equalsIgnoreCase("usbTest")) {
            // USBTest is launched only on API 14 or newer; older devices just get the
            // API-14-required toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Toast.makeText(this,
                        "WARNING!" +
                                "\n!DO NOT USE!" +
                                "\nThis is early alpha." +
                                "\nIt is work in progress." +
                                "\nIt will CRASH!" +
                                "\nDO NOT USE" +
                                "\n", Toast.LENGTH_LONG)
                        .show();
                Intent intent = new Intent(this, USBTest.class);
                this.startActivity(intent);
            } else {
                ToastUtils.shortMsg(this, getString(R.string.e_api14_required));
            }
        } else if (cmd.equalsIgnoreCase("wifidirect")) {
            // Unlike usbTest, this branch does no API-level check before starting the activity.
            Toast.makeText(this,
                    "WARNING!" +
                            "\n!DO NOT USE!" +
                            "\nThis is early alpha." +
                            "\nIt is work in progress." +
                            "\nIt will CRASH!" +
                            "\nDO NOT USE" +
                            "\n", Toast.LENGTH_LONG)
                    .show();
            Intent intent = new Intent(this, WiFiDirectTest.class);
            this.startActivity(intent);
        } else {
            cmdResultText.setText(R.string.invalid_command);
            cmdResultText.setTextColor(getResources().getColor(R.color.error));
            // The unmatched text is logged exactly as typed, at info level.
            Log.i(TAG, getString(R.string.not_implemented) + ": " + cmd);
        }
    }
}
