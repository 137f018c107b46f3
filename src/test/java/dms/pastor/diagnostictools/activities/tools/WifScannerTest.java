/*
 * Drives the Wi-Fi scanner screen under Robolectric, opening it from the Tools menu the way a user
 * would. Each scan loads fake results into the shadowed WifiManager, clicks the discovery button
 * and reads the network names back from the spinner. The first test then saves the summary to
 * external storage and copies it to the clipboard, and expects the same text in both. The second
 * test checks how names are de-duplicated and that each scan replaces the previous list.
 */
package dms.pastor.diagnostictools.activities.tools;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.menu.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifScannerTest {

    /**
     * Fetched from the application in setUp, so that scan() can load fake results into its shadow
     * before each click.
     */
    private WifiManager wifi;

    @Before
    public void setUp() {
        wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // External storage is marked as mounted so the save menu item can write its file into the
        // external storage directory that the first test lists.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private WifScanner openFromTools() {
        Tools tools = Robolectric.buildActivity(Tools.class).setup().get();
        tools.findViewById(R.id.wifiScanner_radio).performClick();
        // The intent that Tools recorded as started is passed in, so the scanner is built exactly
        // as the radio button's click launched it.
        return Robolectric.buildActivity(WifScanner.class, shadowOf(tools).getNextStartedActivity()).setup().get();
    }

    // The networks "found" by the next scan; the scan's broadcast is handled before this returns.
    private List<String> scan(WifScanner scanner, ScanResult... found) {
        shadowOf(wifi).setScanResults(Arrays.asList(found));
        scanner.findViewById(R.id.doWiFiDiscoveryButton).performClick();
        // Idling the main looper handles the scan broadcast, so the spinner is already filled when
        // it is read below.
        shadowOf(Looper.getMainLooper()).idle();
        Spinner spinner = scanner.findViewById(R.id.wifiSpinner);
        List<String> listed = new ArrayList<String>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            listed.add((String) spinner.getAdapter().getItem(i));
        }
        return listed;
    }

    private ScanResult network(String ssid, String bssid) {
        return ShadowScanResult.newInstance(ssid, bssid, "[WPA2-PSK]", -50, 2412);
    }

    @Test
    public void scanListsNetworksThenSavesAndCopiesTheList() throws Exception {
        WifScanner scanner = openFromTools();
        assertEquals(Arrays.asList("Home", "Cafe"), scan(scanner, network("Home", "00:11"), network("Cafe", "00:22")));
        assertEquals(scanner.getString(R.string.wifi_discovery_finish),
                ((TextView) scanner.findViewById(R.id.wifiStatusText)).getText().toString());
        assertEquals(View.GONE, scanner.findViewById(R.id.wifiDiscoveryInProgressBar).getVisibility());

        shadowOf(scanner).clickMenuItem(R.id.save2file_item);
        // The saved file's name is not fixed, so the directory is filtered by prefix and suffix
        // and exactly one match is required.
        File[] saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith("wifiScanner-") && name.endsWith(".txt"));
        assertEquals(1, saved.length);
        String summary = new String(Files.readAllBytes(saved[0].toPath()), "UTF-8");
        assertTrue(summary.contains("SSID: Home\nBSSID: 00:11\n"));
        // Networks are numbered in the summary, so the second one appears as "Wifi: 2" before its
        // SSID.
        assertTrue(summary.contains("Wifi: 2\nSSID: Cafe\n"));
        assertEquals("Summary was saved to" + saved[0].getName(), ShadowToast.getTextOfLatestToast());

        shadowOf(scanner).clickMenuItem(R.id.copyAsText_item);
        ClipboardManager clipboard = (ClipboardManager) scanner.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold exactly the text that was written to the file.
        assertEquals(summary, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void sameNameIsListedOnceAndNewScanDropsOldNetworks() {
        WifScanner scanner = openFromTools();
        assertEquals(Arrays.asList("Home", "Cafe"),
                scan(scanner, network("Home", "00:11"), network("home", "00:12"), network("Cafe", "00:22")));
        // A second scan that finds only "Office" leaves nothing from the first scan, so the list
        // is rebuilt rather than added to.
        assertEquals(Arrays.asList("Office"), scan(scanner, network("Office", "00:33")));
    }
}
