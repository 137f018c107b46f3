/*
 * Exercises the network type screen. After setup it stubs the connectivity shadow with a connected
 * Wi-Fi entry and no WiMAX entry. It then picks spinner items and reads the status, state and
 * connected labels, and finally pauses the activity to find the last choice stored in preferences.
 */
package dms.pastor.diagnostictools.activities.tools.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import dms.pastor.diagnostictools.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkInfoTest {

    private static String text(NetworkInfo activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void spinnerShowsEachNetworkTypeAndItsState() {
        ActivityController<NetworkInfo> controller = Robolectric.buildActivity(NetworkInfo.class).setup();
        NetworkInfo activity = controller.get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        // A null entry for WiMAX stands for a device without that network type, which the screen
        // reports as missing with an unknown state.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIMAX, null);
        Spinner spinner = (Spinner) activity.findViewById(R.id.network_type_info);
        assertEquals(6, spinner.getCount());

        // Index 1 is Wi-Fi and index 2 is WiMAX in this spinner; idling the main looper lets the
        // selection listener run before the labels are read.
        spinner.setSelection(1);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("Display info for WIFI", text(activity, R.id.info_network_info_status_text));
        assertEquals("CONNECTED", text(activity, R.id.info_state_text));
        assertEquals("YES", text(activity, R.id.info_connected_text));

        spinner.setSelection(2);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("You don't have WiMAX", text(activity, R.id.info_network_info_status_text));
        assertEquals(activity.getString(R.string.unknown), text(activity, R.id.info_state_text));

        controller.pause();
        // Pausing stores the selected spinner position, 2 here, under networkTypeInfo in the
        // testResults preferences.
        assertEquals(2, activity.getSharedPreferences("testResults", Context.MODE_PRIVATE).getInt("networkTypeInfo", 0));
    }
}
