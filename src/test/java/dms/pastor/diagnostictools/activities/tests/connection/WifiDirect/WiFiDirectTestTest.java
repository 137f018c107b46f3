/*
 * Drives the Wi-Fi Direct screen through one scripted session under Robolectric, using a shadow
 * whose peer discovery always reports success at once. The test clicks menu items and sends the
 * framework's P2P broadcasts, idling the main looper after each one so the screen's receiver has
 * run before the next assertion. The order of steps matters. Discovery is first tried while P2P is
 * off, to get the warning. The enabled-state broadcast then switches the screen on. Only after
 * that does a second discovery show the success toast and a peers broadcast fill the list.
 */
package dms.pastor.diagnostictools.activities.tests.connection.WifiDirect;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.util.ArrayList;
import java.util.Collections;

import dms.pastor.diagnostictools.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WiFiDirectTestTest.ShadowDiscoveringWifiP2pManager.class)
public class WiFiDirectTestTest {

    /**
     * Robolectric's channel cannot carry a discovery, so the framework's answer is given here.
     */
    @Implements(WifiP2pManager.class)
    public static class ShadowDiscoveringWifiP2pManager extends ShadowWifiP2pManager {
        /**
         * Replaces the platform call so that the listener's success callback runs synchronously on
         * the caller's thread; no failure path can occur with this shadow.
         */
        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
            listener.onSuccess();
        }
    }

    /**
     * Builds a peer in the AVAILABLE state, which the assertions later expect to be shown as the
     * word "Available".
     */
    private static WifiP2pDevice device(String name, String address) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = name;
        device.deviceAddress = address;
        device.status = WifiP2pDevice.AVAILABLE;
        return device;
    }

    /**
     * Sends the intent and then drains the main looper, where Robolectric queues broadcast
     * delivery; asserting before the idle would still see the old screen.
     */
    private static void broadcast(WiFiDirectTest activity, Intent intent) {
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheStateOpensTheSettingsAndListsThePeersFound() {
        // setup() takes the activity through create, start, resume and visible, so its receivers
        // are registered and its menu exists before any broadcast or click.
        WiFiDirectTest activity = Robolectric.buildActivity(WiFiDirectTest.class).setup().get();
        TextView status = activity.findViewById(R.id.status_text);
        // No state broadcast has arrived yet, so the status starts at the "off" string.
        assertEquals(activity.getString(R.string.off), status.getText().toString());
        // Discovery while P2P is off must only warn and must not reach the discovery call.
        shadowOf(activity).clickMenuItem(R.id.atn_direct_discover);
        assertEquals(activity.getString(R.string.p2p_off_warning), ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.atn_direct_enable);
        // The enable item does not switch P2P itself; it opens the system wireless settings, so
        // the test delivers the enabled-state broadcast by hand next.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        broadcast(activity, new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
        assertEquals(activity.getString(R.string.on), status.getText().toString());
        // The this-device broadcast carries the local device, whose name and status fill the two
        // header fields checked below.
        broadcast(activity, new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, device("My phone", "02:00:00:00:00:01")));
        assertEquals("My phone", ((TextView) activity.findViewById(R.id.my_name)).getText().toString());
        assertEquals("Available", ((TextView) activity.findViewById(R.id.my_status)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.atn_direct_discover);
        // Idles the looper so anything posted by the discovery click has run before the toast is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Discovery initiated", ShadowToast.getTextOfLatestToast());
        // One peer is reported; the expected row is the name, a line break, the address, a space
        // and the status word.
        broadcast(activity, new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST, new WifiP2pDeviceList(
                        new ArrayList<>(Collections.singletonList(device("Tablet", "02:00:00:00:00:02"))))));
        ListView peers = activity.findViewById(R.id.frag_list);
        assertEquals(1, peers.getAdapter().getCount());
        assertEquals("Tablet\n02:00:00:00:00:02 Available", peers.getAdapter().getItem(0));
    }
}
