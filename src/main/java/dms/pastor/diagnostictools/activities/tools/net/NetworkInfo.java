/*
 * Shows the state of one chosen connection type, picked from a spinner, by asking the connectivity
 * service for its NetworkInfo and writing each property into its own text view. The spinner
 * position is the shared state: onPause saves it to the private testResults preferences, onResume
 * restores it and redraws, and a spinner selection or the refresh button redraws for the current
 * position. Each of these paths goes through getInfoAboutNetwork, which maps a position to a
 * connectivity type constant and a label, and displayNetworkInfo, which fills the views or resets
 * them all to the unknown string when the device reports no such network.
 */
package dms.pastor.diagnostictools.activities.tools.net;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.utils.DomUtils;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

public class NetworkInfo extends Activity implements AdapterView.OnItemSelectedListener,
        View.OnClickListener {
    /**
     * Passed as the tag to the airplane mode warning at the end of onCreate.
     */
    private static final String TAG = "Network TEST";

    private TextView failoverText;
    private TextView infoAvailableText;
    private TextView infoConnectedOrConnectingText;
    private TextView infoConnectedText;
    private TextView infoExtraInfoText;
    private TextView infoNetworkInfoStatusText;
    private TextView infoNetworkTypeNameText;
    private TextView infoNetworkTypeText;
    private TextView infoReasonText;
    private TextView infoRoamingText;
    private TextView infoStateText;
    private TextView infoSubtypeNameText;
    private TextView infoSubtypeText;
    private Spinner networkTypeInfo;
    private Button refreshNetworkInfoButton;
    /**
     * Built in onCreate from one of three string arrays chosen by API level.
     */
    private ArrayAdapter<CharSequence> adapter;
    /**
     * Only assigned and used inside onPause, where a fresh editor is taken each time.
     */
    private SharedPreferences.Editor settingsEditor;
    private SharedPreferences settings;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_network);
        // The same preferences file and key are read in onResume and written in onPause, so the
        // chosen type survives leaving and returning to the screen.
        settings = getSharedPreferences("testResults", MODE_PRIVATE);

        // textviews
        infoExtraInfoText = (TextView) findViewById(R.id.info_extra_info_text);
        infoReasonText = (TextView) findViewById(R.id.info_reason_text);
        infoStateText = (TextView) findViewById(R.id.info_state_text);
        infoSubtypeText = (TextView) findViewById(R.id.info_subtype_text);
        infoSubtypeNameText = (TextView) findViewById(R.id.info_subtype_name_text);
        infoNetworkTypeText = (TextView) findViewById(R.id.info_network_type_text);
        infoNetworkTypeNameText = (TextView) findViewById(R.id.info_network_type_name_text);
        infoAvailableText = (TextView) findViewById(R.id.info_available_text);
        infoConnectedText = (TextView) findViewById(R.id.info_connected_text);
        infoConnectedOrConnectingText = (TextView) findViewById(R.id.info_connected_or_connecting_text);
        failoverText = (TextView) findViewById(R.id.info_failover_text);
        infoRoamingText = (TextView) findViewById(R.id.info_roaming_text);
        infoNetworkInfoStatusText = (TextView) findViewById(R.id.info_network_info_status_text);

        // configure spinner
        networkTypeInfo = (Spinner) findViewById(R.id.network_type_info);
        // configure buttons
        refreshNetworkInfoButton = (Button) findViewById(R.id.refreshNetworkInfoButton);
        refreshNetworkInfoButton.setOnClickListener(this);

        // fill spinner with the network types known on this API level
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            adapter = ArrayAdapter.createFromResource(this, R.array.network_type_14_info_array,
                    android.R.layout.simple_spinner_item);
        }
        else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            adapter = ArrayAdapter.createFromResource(this, R.array.network_type_13_info_array,
                    android.R.layout.simple_spinner_item);
        }
        else {
            adapter = ArrayAdapter.createFromResource(this, R.array.network_type_info_array,
                    android.R.layout.simple_spinner_item);
        }
        // The collapsed spinner uses the simple item layout, and the opened list uses the platform
        // dropdown layout.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        networkTypeInfo.setAdapter(adapter);

        networkTypeInfo.setOnItemSelectedListener(this);

        ToastUtils.warnIfAirplaneModeOn(this, this, TAG);
    }

    @Override
    protected final void onResume() {
        super.onResume();

        // The null check covers a layout without that spinner id; otherwise the saved position is
        // restored, defaulting to 0 (MOBILE) on first run, and that type is drawn directly.
        if (networkTypeInfo != null) {
            networkTypeInfo.setSelection(settings.getInt("networkTypeInfo", 0));
            getInfoAboutNetwork(networkTypeInfo.getSelectedItemPosition());
        }
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    protected final void onPause() {
        super.onPause();
        // commit writes the position before onPause returns, so a later onResume reads the saved
        // value.
        settingsEditor = settings.edit();
        settingsEditor.putInt("networkTypeInfo", networkTypeInfo.getSelectedItemPosition());
        settingsEditor.commit();
    }

    /**
     * Looks up one connection type and fills all twelve detail views plus the status line;
     * networkType is a ConnectivityManager TYPE constant and name is only used in the status
     * message.
     */
    private void displayNetworkInfo(final int networkType, final String name) {
        final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final android.net.NetworkInfo networkInfo = connMgr.getNetworkInfo(networkType);
        // A null NetworkInfo means the device has no network of that type, which sends control to
        // the else branch.
        if (networkInfo != null) {
            Utils.setTextWithColor(this, infoNetworkInfoStatusText, R.color.info, "Display info for "
                    + name);

            // Nullable strings pass through the unknown-when-null helper; the boolean checks below
            // are printed as fixed words instead.
            infoExtraInfoText.setText(DomUtils.getUnknownWhenNullString(networkInfo.getExtraInfo()));
            infoReasonText.setText(DomUtils.getUnknownWhenNullString(networkInfo.getReason()));
            infoStateText.setText(DomUtils.getUnknownWhenNullString(networkInfo.getState()
                    .toString()));
            // Subtype and type are ints, so they are turned into strings before being shown.
            infoSubtypeText.setText(DomUtils.getUnknownWhenNullString(String.valueOf(networkInfo
                    .getSubtype())));
            infoSubtypeNameText.setText(DomUtils.getUnknownWhenNullString(networkInfo
                    .getSubtypeName()));
            infoNetworkTypeText.setText(DomUtils.getUnknownWhenNullString(String.valueOf(networkInfo
                    .getType())));
            infoNetworkTypeNameText.setText(DomUtils.getUnknownWhenNullString(networkInfo
                    .getTypeName()));
            infoAvailableText.setText(networkInfo.isAvailable() ? "AVAILABLE" : "NOT AVAILABLE");
            infoConnectedText.setText(networkInfo.isConnected() ? "YES" : "NO");
            infoConnectedOrConnectingText.setText(networkInfo.isConnectedOrConnecting() ? "YES"
                    : "NO");
            failoverText.setText(networkInfo.isFailover() ? "YES" : "NO");
            infoRoamingText.setText(networkInfo.isRoaming() ? "YES" : "NO");
        }
        else {
            // Every field is reset to the unknown string so values from a previously shown type do
            // not linger.
            Utils.setTextWithColor(this, infoNetworkInfoStatusText, R.color.error, "You don't have "
                    + name);

            infoExtraInfoText.setText(getString(R.string.unknown));
            infoReasonText.setText(getString(R.string.unknown));
            infoStateText.setText(getString(R.string.unknown));
            infoSubtypeText.setText(getString(R.string.unknown));
            infoSubtypeNameText.setText(getString(R.string.unknown));
            infoNetworkTypeText.setText(getString(R.string.unknown));
            infoNetworkTypeNameText.setText(getString(R.string.unknown));
            infoAvailableText.setText(getString(R.string.unknown));
            infoConnectedText.setText(getString(R.string.unknown));
            infoConnectedOrConnectingText.setText(getString(R.string.unknown));
            failoverText.setText(getString(R.string.unknown));
            infoRoamingText.setText(getString(R.string.unknown));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflates the help item that onOptionsItemSelected handles.
        super.onCreateOptionsMenu(menu);
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.helpmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the help item is reported as handled; any other id returns false.
        boolean handled = false;
        switch (item.getItemId()) {

            case R.id.help_item:
                final Intent ii = new Intent(this, Help.class);
                ii.putExtra("TOPIC", HelpType.NETWORK_INFO);
                startActivity(ii);
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    public void onItemSelected(final AdapterView<?> adapterView, final View view, final int i,
                               final long l) {
        // The spinner position i goes straight to the position mapping, so a user pick redraws
        // immediately.
        getInfoAboutNetwork(i);
    }

    // positions follow the order of entries in the spinner's array
    private void getInfoAboutNetwork(final int i) {
        // Example: position 1 shows WIFI via TYPE_WIFI; any position past 5 matches no case and
        // leaves the views as they were.
        switch (i) {
            case 0:
                displayNetworkInfo(ConnectivityManager.TYPE_MOBILE, "MOBILE");
                break;

            case 1:
                displayNetworkInfo(ConnectivityManager.TYPE_WIFI, "WIFI");
                break;

            case 2:
                displayNetworkInfo(ConnectivityManager.TYPE_WIMAX, "WiMAX");
                break;

            case 3:
                displayNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH, "BLUETOOTH");
                break;

            case 4:
                displayNetworkInfo(ConnectivityManager.TYPE_ETHERNET, "ETHERNET");
                break;

            case 5:
                displayNetworkInfo(ConnectivityManager.TYPE_DUMMY, "DUMMY");
                break;

            default:
                break;
        }
    }

    /**
     * Nothing to clear here; the last drawn type stays on screen.
     */
    @Override
    public void onNothingSelected(final AdapterView<?> adapterView) {

    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.refreshNetworkInfoButton:
                // Refresh queries the service again for the current spinner position, picking up
                // changes such as a network connecting since the last draw.
                getInfoAboutNetwork(networkTypeInfo.getSelectedItemPosition());
                break;
            default:
                break;
        }

    }
}
