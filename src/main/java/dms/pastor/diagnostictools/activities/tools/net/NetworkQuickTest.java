/*
 * Runs an on-demand connectivity test and shows live network details. onResume registers one
 * broadcast receiver for connectivity and airplane-mode changes and refreshes the online state and
 * network type views; onPause aborts any test and unregisters the receiver. The start button
 * launches a worker thread that runs the activity's own run method. run stores the outcome in the
 * shared result field and posts a message tagged with that thread. The UI-thread handler shows the
 * outcome only if that thread is still the current test. The traffic button prints byte counters
 * from TrafficStats.
 */
package dms.pastor.diagnostictools.activities.tools.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.cdo.Result;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.utils.DomUtils;
import dms.pastor.diagnostictools.cdo.utils.NetUtils;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;
import dms.pastor.diagnostictools.cdo.utils.UI;
import dms.pastor.diagnostictools.cdo.utils.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The activity serves as its own click listener and item-selected listener, and as the Runnable
 * body of the test thread, so run shares this instance's fields with the UI thread.
 */
public class NetworkQuickTest extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, Runnable {
    private static final String TAG = "NETWORK TEST";
    /**
     * Progress dialog shown while a test runs; both the handler and abortCurrentTest dismiss it
     * and set it to null so that it is closed only once.
     */
    private ProgressDialog pd;
    /**
     * A non-null value means a test is running; networkStart refuses to start another until the
     * handler or abortCurrentTest clears it.
     */
    private Thread netCheckThread;
    private SharedPreferences appSettings;

    private TextView networkStateText;
    private EditText networkTestResultText;
    private TextView networkConnectionTypeText;
    private TextView networkStatusText;
    private Button networkTestStartButton;
    private Button networkTrafficButton;
    /**
     * Written by the worker thread in run and read by the handler after the thread's message
     * arrives.
     */
    private Result result;


    // automatic function on receiving message
    private final Handler handler = new Handler() {
        // Runs on the main thread: a Handler built without a looper binds to the creating thread,
        // and this field is initialised while the activity is being constructed there, so touching
        // views here is allowed.
        @Override
        public void handleMessage(Message msg) {
            // A message from a test that was aborted meanwhile is stale; the current test's own
            // message comes later.
            if (msg.obj != netCheckThread) {
                return;
            }

            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();          // hide dialog
                    pd = null;
                }
                if (result != null) {
                    if (result.isSuccess()) {
                        Utils.setTextWithColor(getApplicationContext(), networkTestResultText, R.color.ok, result.getMessage());
                    } else {
                        Utils.setTextWithColor(getApplicationContext(), networkTestResultText, R.color.error, result.getMessage());
                    }
                    Utils.setTextWithColor(getApplicationContext(), networkStatusText, R.color.info, "Test finished.");
                } else {
                    Log.w(TAG, "Unexpected state.Program doesn't have result after perform connection ");
                    Utils.setTextWithColor(getApplicationContext(), networkStatusText, R.color.error, "Woops.No result due error \"Unexpected state\". Try again.");
                }
            } catch (IllegalArgumentException e) {
                Utils.setTextWithColor(getApplicationContext(), networkTestResultText, R.color.error, "Woops. Something went wrong.Try again.\nError message:" + e.getMessage());
            } catch (Exception e) {
                Utils.setTextWithColor(getApplicationContext(), networkTestResultText, R.color.error, "Woops. Something went terrible wrong.Try again.\nError message:" + e.getMessage());
            }

            // The worker has already sent its message, so the interrupt only sets a flag; clearing
            // the field is what lets networkStart launch the next test.
            if (netCheckThread != null) {
                netCheckThread.interrupt(); // it is done
                netCheckThread = null;
            }
        }
    };

    /**
     * One receiver serves both actions; setup registers it twice with separate filters, and the
     * single unregisterReceiver call in onPause removes both registrations.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
                airplaneMode(Utils.isAirplaneModeOn(context));
            }
            // A connectivity change makes a running test meaningless, so the test is aborted and
            // this status line then replaces the abort message.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                abortCurrentTest();
                Utils.setTextWithColor(context, networkStatusText, R.color.notification, "Network type changed..");
            }
            // Every broadcast ends with a refresh, so the start button follows the new online
            // state.
            updateGUI();
        }
    };
    /**
     * Counts start-button presses only while the boolean setting "EE" is true; only the press that
     * brings it to exactly 37 shows the fixed message instead of testing, and later presses run
     * the test again because the counter keeps rising past 37.
     */
    private int error37 = 0;

    // setting up activity
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_network);

        appSettings = PreferenceManager.getDefaultSharedPreferences(this);
        networkStatusText = (TextView) findViewById(R.id.networkStatusText);
        networkStatusText.setText(R.string.preparing);


        networkConnectionTypeText = (TextView) findViewById(R.id.networkConnectionTypeText);
        networkStateText = (TextView) findViewById(R.id.networkStateText);

        networkTestResultText = (EditText) findViewById(R.id.networkTestResultText);
        networkTestResultText.setText(getResources().getString(R.string.network_quick_test_description));

        networkTestStartButton = (Button) findViewById(R.id.networkTestStartButton);
        networkTestStartButton.setOnClickListener(this);

        networkTrafficButton = (Button) findViewById(R.id.networkTrafficButton);
        networkTrafficButton.setOnClickListener(this);
    }

    // refresh network state views
    private void updateGUI() {

        networkStateText.setText(DomUtils.getUnknownWhenNullString(NetUtils.isOnline(this) ? "YES" : "NO"));
        networkConnectionTypeText.setText(DomUtils.getUnknownWhenNullString(NetUtils.getNetworkType(this)));

        // The button is enabled only while online; networkStart checks again because the state can
        // change between this refresh and the click.
        networkTestStartButton.setEnabled(NetUtils.isOnline(this));
    }

    /**
     * prepare application
     */
    private void setup() {
        Log.d(TAG, "Setting up tool_network");

        // Registering here and unregistering in onPause limits broadcasts to the time the activity
        // is in the foreground; each onResume registers again.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(receiver, filter);

        IntentFilter airplaneFilter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        registerReceiver(receiver, airplaneFilter);

    }

    // change state application
    @Override
    public void onPause() {
        super.onPause();
        // Aborting first closes the dialog and detaches the running test, so an outcome that
        // arrives while paused is dropped by the handler's identity check.
        abortCurrentTest();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // currently registered; that case is only logged.
            if (this.receiver != null) {
                unregisterReceiver(this.receiver);
            }
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "Woops! Receiver was already unregistered");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setup();
        updateGUI();
    }

    // clicking on button

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.networkTestStartButton:
                // Without the setting the counter never moves, and every press goes straight to
                // networkStart.
                if (appSettings.getBoolean("EE", false)) {
                    error37++;
                    if (error37 == 37) {
                        abortCurrentTest();
                        Utils.setTextWithColor(this, networkStatusText, R.color.error, "Error 37");
                        Utils.setTextWithColor(this, networkTestResultText, R.color.error,
                                "The Servers are busy at this time.\nPlease try again later. \n(Error 37)”\n" +
                                        "Problem will be solved Soon™\n" +
                                        "It is just tribute  to Blizzard for making awesome games.");
                        ToastUtils.shortMsg(this, "ERROR 37");
                    } else {
                        networkStart();
                    }
                } else {
                    networkStart();
                }
                break;
            case R.id.networkTrafficButton:
                showStats();
                break;
            default:
                networkStatusText.setText(R.string.click);
        }
    }

    private void showStats() {
        networkStatusText.setText(getString(R.string.network_show_statistics));
        // TrafficStats returns UNSUPPORTED (-1) for counters the device cannot report; the mobile
        // branch tests only the received counter and prints the sent counter with it.
        long mobileRxBytes = TrafficStats.getMobileRxBytes();
        long mobileTxBytes = TrafficStats.getMobileTxBytes();
        long totalRxBytes = TrafficStats.getTotalRxBytes();
        long totalTxBytes = TrafficStats.getTotalTxBytes();
        StringBuilder stats = new StringBuilder("");
        stats.append("Mobile Stats:\n");

        if (mobileRxBytes != TrafficStats.UNSUPPORTED) {
            stats.append("\tReceived: ").append(mobileRxBytes).append(" byte(s).\n");
            stats.append("\tSent: ").append(mobileTxBytes).append(" byte(s).\n");
        } else {
            stats.append("\nNo mobile tool_network on this device.\n");
        }

        if (totalRxBytes != TrafficStats.UNSUPPORTED) {
            stats.append("\nNon-mobile Stats:\n");
            // Non-mobile traffic is derived as total minus mobile, for example 5000 total and 1200
            // mobile received gives 3800; unsupported (-1) mobile counters count as 0.
            stats.append("\tReceived: ").append(totalRxBytes - Math.max(mobileRxBytes, 0)).append(" byte(s).\n");
            stats.append("\tSent: ").append(totalTxBytes - Math.max(mobileTxBytes, 0)).append(" byte(s).\n");
        } else {
            stats.append("\nNo any tool_network connection found.\n");
        }

        // The all-networks section is appended in every case and prints the raw totals; Both is
        // received plus sent, e.g. 5000 + 2000 gives 7000.
        stats.append("\nAll Networks Stats:\n");

        stats.append("\tReceived: ").append(totalRxBytes).append(" byte(s).\n");
        stats.append("\tSent: ").append(totalTxBytes).append(" byte(s).\n");

        stats.append("\tBoth: ").append(totalRxBytes + totalTxBytes).append(" byte(s).\n");

        Utils.setTextWithColor(this, networkTestResultText, R.color.info, stats.toString());


    }

    /**
     * Repair network by switching mobile data off and on again
     */
    private void networkRepair() {
        networkTestResultText.setText("Repair in progress...\n");
        networkTestResultText.setText(String.format("%s %s", networkTestResultText.getText(), getString(R.string.switch_off_internet)));
        setMobileDataEnabled(this, false);
        networkTestResultText.setText(String.format("%s doing black magic...\n", networkTestResultText.getText()));
        networkTestResultText.setText(String.format("%s Switching on mobile internet...\n", networkTestResultText.getText()));
        setMobileDataEnabled(this, true);
        networkTestResultText.setText(String.format("%s Checking is mobile tool_network is available...\n", networkTestResultText.getText()));
        if (NetUtils.checkMobileInternetAccess(this)) {
            networkTestResultText.setText(String.format("%s mobile internet is available...", networkTestResultText.getText()));
        } else {
            Utils.setTextWithColor(this, networkTestResultText, R.color.error, getString(R.string.error_unable_to_repair));
        }
    }

    /**
     * start test
     */
    private void networkStart() {
        Utils.setTextWithColor(this, networkStatusText, R.color.info, "Starting test ....");
        if (NetUtils.isOnline(this)) {
            // Only one test runs at a time; a second press while the thread exists just reports
            // that a test is in progress.
            if (netCheckThread == null) {
                // The dialog is indeterminate and not cancelable, so it closes only through the
                // handler or abortCurrentTest.
                pd = ProgressDialog.show(this, "Attempt to download data from:", "my parody of homepage...\n\t(http://homepage.example)\nNo worries,data does not contain a porn or virus",
                        true, false);
                // The thread is stored before it starts so that its message, which carries the
                // thread itself, matches netCheckThread in the handler.
                netCheckThread = new Thread(this);
                netCheckThread.start();
            } else {
                Utils.setTextWithColor(this, networkTestResultText, R.color.error, getString(R.string.error_test_in_progress));
            }
        } else {
            Utils.setTextWithColor(this, networkStatusText, R.color.info, getString(R.string.error_test_failed));
            networkTestResultText.setText("Woops! No tool_network.\nTry Again.\n");
        }//online
    }


    // thread method for network checking
    @Override
    public void run() {
        // Runs on the worker thread; the result is handed over through the field and read by the
        // handler once the message naming this thread arrives.
        result = NetUtils.testConnection();
        // The message's what value is 0 and handleMessage never reads it; only the identity of obj
        // decides whether the outcome is shown.
        handler.sendMessage(handler.obtainMessage(0, Thread.currentThread()));
    }


    // menu help
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.helpmenu, menu);
        return true;
    }

    // help menu listener

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false for unknown items lets the framework or other handlers process them.
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.help_item:
                Intent helpIntent = new Intent(NetworkQuickTest.this, Help.class);
                // The help screen chooses its topic from the TOPIC extra; here that is the network
                // diagnosis topic.
                helpIntent.putExtra("TOPIC", HelpType.NETWORK_DIAGNOSE);
                startActivity(helpIntent);
                break;

            default:
                result = false;
                break;
        }

        return result;
    }

    /**
     * Set the data enabling or disabling.
     *
     * @param context the application context
     * @param enabled A boolean value
     *                (true enables data connection, false disables)
     */
    private void setMobileDataEnabled(Context context, boolean enabled) {
        // Reads the private mService field of the ConnectivityManager instance and invokes its
        // setMobileDataEnabled(boolean) method reflectively; every reflection failure is reported
        // in the status text instead of being thrown to the caller.
        ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Class.forName on the runtime class name resolves the concrete class, whose declared
            // fields include mService.
            Class<?> conmanClass = Class.forName(conman.getClass().getName());
            try {
                Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
                iConnectivityManagerField.setAccessible(true);
                Object iConnectivityManager = iConnectivityManagerField.get(conman);

                // The method is looked up on the concrete class of the object held in mService,
                // since getDeclaredMethod sees only methods declared by that exact class.
                Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
                Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                setMobileDataEnabledMethod.setAccessible(true);

                // invoke boxes enabled into a Boolean, which matches the primitive boolean
                // parameter requested through Boolean.TYPE.
                setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
            } catch (NoSuchFieldException e) {
                UI.setErrorMessage(this, networkStatusText, "Unable to on/off tool_network [NoSuchFieldException]");
            } catch (NoSuchMethodException e) {
                networkStatusText.setText(String.format(" [NoSuchMethodException] %s", getString(R.string.unable_to_on_off_network)));
            } catch (IllegalAccessException e) {
                networkStatusText.setText(String.format(" [IllegalAccessException] %s", getString(R.string.unable_to_on_off_network)));
            } catch (InvocationTargetException e) {
                networkStatusText.setText(String.format(" [InvocationTargetException] %s", getString(R.string.unable_to_on_off_network)));
            }

        } catch (ExceptionInInitializerError e) {
            // ExceptionInInitializerError is a subclass of LinkageError, so it has to be caught
            // before the broader LinkageError clause below.
            Log.w(TAG, e.getMessage());
            networkStatusText.setText(String.format(" [class initialization failed] %s %s", getString(R.string.unable_to_on_off_network), getString(R.string.error_problem_persists_contact_me)));
        } catch (LinkageError e) {
            networkStatusText.setText(String.format(" [loading and linking class files failed] %s %s", getString(R.string.unable_to_on_off_network), getString(R.string.error_problem_persists_contact_me)));
        } catch (ClassNotFoundException e) {
            networkStatusText.setText(String.format(" [class not found] %s %s", getString(R.string.unable_to_on_off_network), getString(R.string.error_problem_persists_contact_me)));
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any selection change only refreshes the online state and type views.
        updateGUI();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        updateGUI();
    }

    /**
     * Show airplane mode state and abort the running test when it is switched on
     *
     * @param state true when airplane mode is on
     */
    private void airplaneMode(boolean state) {
        // Called from the receiver with the current airplane-mode flag; switching it on ends any
        // running test, because no connection is left to test.
        if (state) {
            Utils.setTextWithColor(this, networkStatusText, R.color.warning, getString(R.string.airplaneOn));
            abortCurrentTest();
        } else {
            Utils.setTextWithColor(this, networkStatusText, R.color.ok, getString(R.string.airplaneOff));
        }
    }

    private void abortCurrentTest() {
        // The aborting text is set in every case; when no test was running, it stays until a
        // caller writes the status next, as the receiver does after a connectivity change.
        networkStatusText.setText(R.string.test_aborting);
        try {
            // The dialog is dismissed separately from stopping the thread, so a failure while
            // closing it still lets the thread be detached below.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
                pd = null;
            }
        } catch (Exception e) {
            Utils.setTextWithColor(getApplicationContext(), networkStatusText, R.color.info, "Woops! Exception happen.(" + DomUtils.getNullSafeString(e.getMessage()) + ")");
        }

        try {
            if (netCheckThread != null) {
                // interrupt only sets the thread's flag; if the test still finishes, the handler
                // ignores its message, since it no longer comes from netCheckThread.
                netCheckThread.interrupt();
                netCheckThread = null;
                // The aborted message is shown only when a test was actually running; otherwise
                // the aborting text set above remains.
                Utils.setTextWithColor(getApplicationContext(), networkStatusText, R.color.info, getString(R.string.error_test_aborted));
            }
        } catch (Exception e) {
            Utils.setTextWithColor(getApplicationContext(), networkStatusText, R.color.info, "Woops!Exception happen.(" + DomUtils.getNullSafeString(e.getMessage()) + ")");
        }
    }
}
