/*
 * Walks the Bluetooth, Wi-Fi and NFC checks of the shared DataContainer step by step. It asserts
 * the "n/total passed." progress text and the per-step messages of a partial result. It also
 * checks that an error turns the result into a failure whatever steps passed, and that
 * resetTestProgress sets each check back to zero.
 */
package dms.pastor.diagnostictools.cdo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataContainerTest {

    private DataContainer dc;

    @Before
    public void freshDataContainer() {
        // The singleton is dropped by reflection before each test, so getDataContainer creates a
        // new one with no progress.
        ReflectionHelpers.setStaticField(DataContainer.class, "dc", null);
        dc = DataContainer.getDataContainer(RuntimeEnvironment.getApplication());
    }

    @Test
    public void bluetoothPassesOnlyAfterAllSixStepsAndResetStartsItAgain() {
        dc.passBtEnabled();
        dc.passBtOn();
        dc.passBtOff();
        assertEquals("3/6 passed.", dc.getBtProgress());
        Result partial = dc.isBtTestPassed();
        assertFalse(partial.isSuccess());
        // The message lists the steps in its own order (On, Off, Detected, then the first step not
        // yet passed), whatever order the pass calls came in.
        assertTrue(partial.getMessage().startsWith("bt On PASS.\nbt Off PASS.\nbt Detected PASS.\nbt Discovery test wasn't performed"));

        dc.passBTDiscovery();
        dc.passBtDiscoveryHasResults();
        dc.passBTKnownDevices();
        assertEquals("Test passed", dc.getBtProgress());
        assertEquals("bt test passed", dc.isBtTestPassed().getMessage());

        // An error after all six steps have passed still changes the progress to "Test failed".
        dc.btErrorDetected();
        assertEquals("Test failed", dc.getBtProgress());
        assertTrue(dc.isBtTestPassed().getMessage().startsWith("Test detect serious problems with bt."));

        dc.resetTestProgress();
        // Reset clears the error flag as well as the step counts.
        assertFalse(dc.isBtErrorDetected());
        assertEquals("0/6 passed.", dc.getBtProgress());
    }

    @Test
    public void wifiPassesOnlyAfterAllFiveStepsAndAnErrorOverridesThem() {
        dc.passWifiEnabled();
        dc.passWifiOn();
        dc.passWifiOff();
        dc.passWifiDiscovery();
        assertEquals("4/5 passed.", dc.getWifiProgress());
        Result partial = dc.isWifiTestPassed();
        assertFalse(partial.isSuccess());
        // Four of the five steps have passed, and the missing discovery results step is reported
        // right after the discovery pass.
        assertTrue(partial.getMessage().contains("WiFi Discovery PASS.\nNo results WiFi"));

        dc.passWifiDiscoveryHasResults();
        assertEquals("Test passed", dc.getWifiProgress());
        assertTrue(dc.isWifiTestPassed().isSuccess());

        dc.wifiErrorDetected();
        assertEquals("Test failed", dc.getWifiProgress());
        assertTrue(dc.isWifiTestPassed().getMessage().startsWith("Test detect serious problems with WiFi."));

        dc.resetTestProgress();
        assertEquals("0/5 passed.", dc.getWifiProgress());
    }

    @Test
    public void nfcListsItsStepsAndAnErrorIsReportedOnce() {
        dc.passNFCOn();
        dc.passNFCOff();
        Result partial = dc.isNFCTestPassed();
        assertFalse(partial.isSuccess());
        assertEquals("nfc On PASS.\nnfc Off PASS.\nnfc Message Sent test wasn't performed or failed.\n"
                + "nfc Message Received test wasn't performed or failed.\n", partial.getMessage());

        // The NFC error carries a text that useErrorAndClear returns once and then replaces with
        // an empty string.
        dc.nfcErrorDetected("adapter lost\n");
        assertTrue(dc.isNFCErrorDetected());
        assertTrue(dc.isNFCTestPassed().getMessage().startsWith("Test detect serious problems with NFC."));
        assertEquals("adapter lost\n", dc.useErrorAndClear());
        assertEquals("", dc.useErrorAndClear());

        dc.resetTestProgress();
        assertFalse(dc.isNFCErrorDetected());
        // After the reset, the message again starts with the first step reported as not performed.
        assertTrue(dc.isNFCTestPassed().getMessage().startsWith("nfc On test wasn't performed"));
    }
}
