/*
 * Exercises the Wi-Fi test screen under Robolectric. The tests cover switching Wi-Fi on, scanning,
 * picking the strongest network, a live download from a local HTTP server, and the pass and
 * not-found menu paths. Each test first clears the static DataContainer field, so nothing kept by
 * an earlier test leaks in. Results are read back from the "testResults" shared preferences, and
 * both the pass path and the not-found path are expected to start NFCTest. Broadcasts are followed
 * by idling the main looper so the screen's receivers run before the assertions.
 */
package dms.pastor.diagnostictools.activities.tests.connection;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.cdo.DataContainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiTestTest {

    @Before
    public void freshDataContainer() {
        // Sets the static field named dc on DataContainer to null by reflection before every test,
        // dropping any instance kept in the same process.
        ReflectionHelpers.setStaticField(DataContainer.class, "dc", null);
    }

    private static String text(WifiTest activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds a scan result with only SSID and level set; level is in dBm, so -40 is a stronger
     * signal than -70.
     */
    private static ScanResult network(String ssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.level = level;
        return result;
    }

    @Test
    public void switchingOnAndScanningCompleteTheProgressAndPassGoesToNFCTest() {
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        // Wi-Fi starts off, so the screen shows the disabled text and the progress counts 2 of 5
        // steps, as asserted next.
        wifi.setWifiEnabled(false);
        WifiTest activity = Robolectric.buildActivity(WifiTest.class).setup().get();
        assertEquals(activity.getString(R.string.wifi_disabled), text(activity, R.id.wifiStatusText));
        assertEquals("2/5 passed.", text(activity, R.id.wifi_testProgress_value));

        // The click alone is not checked; the state-change broadcast that follows is what moves
        // the status text to enabled.
        activity.findViewById(R.id.wifiStateButton).performClick();
        activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.wifi_enabled), text(activity, R.id.wifiStatusText));

        activity.findViewById(R.id.doWiFiDiscoveryButton).performClick();
        // Results are set after the scan click and before the results broadcast. The duplicate
        // SSID "Home" (-70 and -80) must collapse to one spinner entry while first-seen order is
        // kept, giving Home then Cafe, a count of 2.
        shadowOf(wifi).setScanResults(Arrays.asList(network("Home", -70), network("Cafe", -40), network("Home", -80)));
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Spinner networks = activity.findViewById(R.id.wifiSpinner);
        assertEquals(2, networks.getAdapter().getCount());
        assertEquals("Home", networks.getAdapter().getItem(0));
        assertEquals("Cafe", networks.getAdapter().getItem(1));
        // A completed scan after switching on brings the progress to "Test passed".
        assertEquals("Test passed", text(activity, R.id.wifi_testProgress_value));

        // Cafe at -40 dBm beats both Home readings of -70 and -80, so its name is in the toast.
        shadowOf(activity).clickMenuItem(R.id.wifi_bestSignal_item);
        assertEquals("Cafe has strongest signal!", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.passItem);
        // Pass stores the wifi_pass string under SUCCESS and puts a block containing "Wifi
        // Test\nWifi test passed" into EXTRA_INFO.
        assertEquals(activity.getString(R.string.wifi_pass), activity.getSharedPreferences("testResults", 0).getString("SUCCESS", ""));
        assertTrue(activity.getSharedPreferences("testResults", 0).getString("EXTRA_INFO", "").contains("Wifi Test\nWifi test passed"));
        assertEquals(NFCTest.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void connectionTestAfterWifiConnectsShowsThePageDownloadedFromTheHomepage() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets status 200 and a fixed UTF-8 body whose length is sent in the headers
        // before it is written.
        server.createContext("/", exchange -> {
            byte[] body = "diagnostic page".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The server's URL goes into the homepage system property, which the expected text below
        // repeats; finally clears it so other tests don't see it.
        System.setProperty("homepage", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            WifiTest activity = Robolectric.buildActivity(WifiTest.class).setup().get();
            ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
            // A connected Wi-Fi NetworkInfo is registered both for TYPE_WIFI and as the active
            // network before the connection test starts.
            NetworkInfo connectedWifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connectedWifi);
            shadowOf(cm).setActiveNetworkInfo(connectedWifi);

            shadowOf(activity).clickMenuItem(R.id.wifi_testConnection_item);
            // The download completes asynchronously, so the test polls. Every 50 ms it idles the
            // looper to deliver posted UI updates, and it stops once the info text no longer
            // starts with "Starting test" or after 15 seconds.
            long end = System.currentTimeMillis() + 15000;
            while (text(activity, R.id.wifiInfoText).startsWith("Starting test") && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // If the loop ran out of time, the text still begins with "Starting test" and this
            // comparison fails.
            assertEquals("Data downloaded from " + System.getProperty("homepage") + ":\ndiagnostic page", text(activity, R.id.wifiInfoText));
        } finally {
            // Runs whether or not the assertions pass, so the property and the server never
            // outlive the test.
            System.clearProperty("homepage");
            server.stop(0);
        }
    }

    @Test
    public void notFoundRecordsWifiAsNotSupportedAndGoesToNFCTest() {
        WifiTest activity = Robolectric.buildActivity(WifiTest.class).setup().get();
        // Not-found stores wifi_notFound plus a newline under NOT_SUPPORTED and moves on to
        // NFCTest.
        shadowOf(activity).clickMenuItem(R.id.noFound);
        assertEquals(activity.getString(R.string.wifi_notFound) + "\n", activity.getSharedPreferences("testResults", 0).getString("NOT_SUPPORTED", ""));
        assertEquals(NFCTest.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
