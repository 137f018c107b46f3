/*
 * Presents the tools screen as a set of radio buttons, each of which opens a tool activity or a
 * dialog through one onClick switch on the view id. Two flags in the default preferences control
 * what appears: "EE" shows the scanner option and its title, and "performBeta" shows the
 * change-Google-account option, whose click listener is attached only in that case. The options
 * menu and a context menu on the scroll view both inflate the help menu and share menuSelection,
 * which opens the Help screen for the tools topic.
 */
package dms.pastor.diagnostictools.activities.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.activities.tools.AppInstaller;
import dms.pastor.diagnostictools.activities.tools.WifScanner;
import dms.pastor.diagnostictools.activities.tools.ghostFix.GhostFixIntro;
import dms.pastor.diagnostictools.activities.tools.net.NetworkQuickTest;
import dms.pastor.diagnostictools.cdo.Result;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.enums.ResultType;
import dms.pastor.diagnostictools.cdo.utils.DomUtils;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;
import dms.pastor.diagnostictools.easterEggs.DomSensorScanner;

public class Tools extends Activity implements View.OnClickListener {

    private RadioButton fixGhostRadio;
    private RadioButton wifiScannerRadio;
    private RadioButton changeGoogleAccountRadio;
    private RadioButton rootRadio;
    private RadioButton scannerRadio;
    private RadioButton functionalTestRadio;
    private RadioButton networkTestRadio;
    private RadioButton gcRadio;
    private RadioButton apkUnAndInstallRadio;
    /**
     * Default shared preferences, read only in onCreate to decide which optional entries are
     * shown.
     */
    private SharedPreferences appSettings;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools);

        this.appSettings = PreferenceManager.getDefaultSharedPreferences(this);

        ScrollView ll = findViewById(R.id.toolsWindow);

        // A long press anywhere on the scrolling window opens the same help menu as the options
        // menu.
        registerForContextMenu(ll);

        this.fixGhostRadio = findViewById(R.id.fixGhost_radio);
        this.networkTestRadio = findViewById(R.id.network_test_radio);
        this.gcRadio = findViewById(R.id.gc_radio);
        this.rootRadio = findViewById(R.id.root_radio);
        this.scannerRadio = findViewById(R.id.scanner_radio);
        this.wifiScannerRadio = findViewById(R.id.wifiScanner_radio);
        this.changeGoogleAccountRadio = findViewById(R.id.changeGoogleAccount_radio);
        this.wifiScannerRadio = findViewById(R.id.wifiScanner_radio);
        this.functionalTestRadio = findViewById(R.id.functionalTest_radio);

        TextView eeToolsTitle = findViewById(R.id.eeToolsTitle);

        this.apkUnAndInstallRadio = findViewById(R.id.apkUnAndInstall_radio);

        this.fixGhostRadio.setOnClickListener(this);
        this.networkTestRadio.setOnClickListener(this);
        this.gcRadio.setOnClickListener(this);
        this.rootRadio.setOnClickListener(this);
        this.apkUnAndInstallRadio.setOnClickListener(this);
        this.scannerRadio.setOnClickListener(this);
        this.wifiScannerRadio.setOnClickListener(this);
        this.functionalTestRadio.setOnClickListener(this);


        // When "EE" is absent or false, both the scanner option and its section title are removed
        // from the layout (GONE), not merely hidden.
        if (this.appSettings.getBoolean("EE", false)) {

            eeToolsTitle.setVisibility(View.VISIBLE);
            this.scannerRadio.setVisibility(View.VISIBLE);

        } else {
            this.scannerRadio.setVisibility(View.GONE);
            eeToolsTitle.setVisibility(View.GONE);
        }

        // When the flag is off, the entry is hidden and no listener is set, so its onClick case
        // cannot fire.
        if (this.appSettings.getBoolean("performBeta", false)) {
            this.changeGoogleAccountRadio.setVisibility(View.VISIBLE);
            this.changeGoogleAccountRadio.setOnClickListener(this);
        } else {
            this.changeGoogleAccountRadio.setVisibility(View.GONE);
        }

    }

    /**
     * Chooses the action by the clicked view's id; an id with no case does nothing. Launched
     * activities open on top of this one, so back returns here.
     */
    @Override
    public void onClick(View v) {

        Intent intent;
        switch (v.getId()) {

            case R.id.network_test_radio:
                intent = new Intent(this, NetworkQuickTest.class);
                startActivity(intent);
                break;

            case R.id.fixGhost_radio:
                intent = new Intent(this, GhostFixIntro.class);
                startActivity(intent);
                break;

            // Asks for confirmation first. The positive button calls System.gc(), which only
            // requests a collection from the runtime, and cancel just shows a toast.
            case R.id.gc_radio:

                AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
                myAlertDialog.setTitle(getResources().getString(R.string.gc_title));
                myAlertDialog.setMessage(getResources().getString(R.string.gc_question));

                myAlertDialog.setPositiveButton("RUN IT!",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                                System.gc();

                            }
                        });

                myAlertDialog.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                                ToastUtils.shortMsg(getApplicationContext(), "Scared?");

                            }
                        });
                myAlertDialog.show();
                break;
            case R.id.root_radio:

                this.checkIsDeviceRooted();

                break;

            // The warning toast is shown before AppInstaller starts, so it appears over the new
            // screen.
            case R.id.apkUnAndInstall_radio:

                Intent apk = new Intent(this, AppInstaller.class);
                ToastUtils.shortMsg(this, getResources().getString(R.string.apkInstall_warning));
                startActivity(apk);

                break;

            // Reachable only when "performBeta" was true during onCreate, because the listener is
            // attached only then.
            case R.id.changeGoogleAccount_radio:
                this.changeGoogleAccount();

                break;

            case R.id.wifiScanner_radio:

                intent = new Intent(this, WifScanner.class);
                startActivity(intent);

                break;

            // Only shows information. Pressing OK adds a toast that repeats the dial code and
            // starts nothing.
            case R.id.functionalTest_radio:

                AlertDialog.Builder functionalTestDialog = new AlertDialog.Builder(this);
                functionalTestDialog.setTitle(getResources().getString(R.string.functionalTest_title));
                functionalTestDialog.setMessage(getResources().getString(R.string.functionalTest_about));


                functionalTestDialog.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                ToastUtils.shortMsg(getApplicationContext(), "Remember: It is *#*#3424#*#*");
                            }
                        });

                functionalTestDialog.show();
                break;
            case R.id.scanner_radio:

                intent = new Intent(this, DomSensorScanner.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Confirms before running Utils.changeGoogleAccount. On success its message is shown as a long
     * toast, and on failure it goes through ToastUtils.displayError. Cancel only shows a toast.
     */
    private void changeGoogleAccount() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
        myAlertDialog.setTitle(this.getResources().getString(R.string.changeAccount_title));
        myAlertDialog.setMessage(this.getResources().getString(R.string.changeGoogleAccount_question));

        myAlertDialog.setPositiveButton(getResources().getString(R.string.run),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        Result r = Utils.changeGoogleAccount();
                        if (r.isSuccess()) {

                            Toast.makeText(getApplicationContext(), r.getMessage(),

                                    Toast.LENGTH_LONG).show();
                        } else {
                            ToastUtils.displayError(getApplicationContext(), Tools.this, r.getMessage());
                        }


                    }
                });

        myAlertDialog.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        ToastUtils.shortMsg(getApplicationContext(), getString(R.string.scared));

                    }
                });
        myAlertDialog.show();
    }

    /**
     * Converts the root-check result to a string resource: TRUE, FALSE and ERROR each have their
     * own message, and any other value falls back to "unknown". The message is then shown in a
     * dialog whose single button runs finalization and requests garbage collection.
     */
    private void checkIsDeviceRooted() {

        String msg;

        ResultType rootResult = Utils.CheckRoot();

        switch (rootResult) {
            case TRUE:
                msg = getString(R.string.device_rooted);
                break;
            case FALSE:
                msg = getString(R.string.device_not_rooted);
                break;
            case ERROR:
                msg = getString(R.string.device_problem);
                break;
            default:
                msg = getString(R.string.unknown);
                break;
        }


        AlertDialog.Builder rootDialog = new AlertDialog.Builder(this);
        rootDialog.setTitle(getResources().getString(R.string.root_radio));

        rootDialog.setMessage(DomUtils.getNullSafeString(msg));
        rootDialog.setNeutralButton(getString(R.string.acknowledged),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        System.runFinalization();
                        System.gc();
                    }
                });
        rootDialog.show();
    }

    /**
     * Returning true shows the help menu; it has a single item, which menuSelection handles.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater blowUp = getMenuInflater();

        blowUp.inflate(R.menu.helpmenu, menu);

        return true;
    }

    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater blowUp = getMenuInflater();

        blowUp.inflate(R.menu.helpmenu, menu);
    }

    /**
     * Context-menu and options-menu choices share one handler, so both behave the same.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {


        return menuSelection(item);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return menuSelection(item);

    }

    /**
     * Only help_item is handled: it opens Help with the TOOLS_DIAGNOSE topic. Any other id returns
     * false, leaving the item unconsumed.
     */
    private boolean menuSelection(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {

            case R.id.help_item:
                Intent ii = new Intent(this, Help.class);
                ii.putExtra("TOPIC", HelpType.TOOLS_DIAGNOSE);
                startActivity(ii);

                handled = true;
                break;

        }

        return handled;
    }
}
