/*
 * Checks the progress strings and pass results that the shared DataContainer reports for the jack
 * and camera checks. It covers how an error overrides the counted steps and how resetTestProgress
 * clears both checks.
 */
package dms.pastor.diagnostictools.cdo;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.util.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DataContainerProgressTest {
    private DataContainer dc;

    /**
     * Runs before and after each test. Clearing the static instance field by reflection makes
     * getDataContainer build a new container, so no progress carries over between tests or into
     * other test classes.
     */
    @Before
    @After
    public void freshContainer() {
        ReflectionHelpers.setStaticField(DataContainer.class, "dc", null);
        dc = DataContainer.getDataContainer(RuntimeEnvironment.getApplication());
    }

    @Test
    public void jackProgressCountsPlugAndUnplugAndAnErrorStaysUntilAReset() {
        dc.passJackUnplugged();
        assertEquals("1/2 passed.", dc.getJackProgress());
        // With only the unplug step seen, the message names the missing plug step.
        assertEquals("No detection of something was PLUGGED To Jack.\n", dc.isJackTestPassed().getMessage());
        dc.passJackPlugged();
        assertEquals("Test passed", dc.getJackProgress());
        assertTrue(dc.isJackTestPassed().isSuccess());
        dc.resetTestProgress();
        assertEquals("0/2 passed.", dc.getJackProgress());

        // A jack error shows "Error detected" and fails the test until a reset, whereas a camera
        // error shows "Test failed".
        dc.setJackError();
        assertEquals("Error detected", dc.getJackProgress());
        assertFalse(dc.isJackTestPassed().isSuccess());
        dc.resetTestProgress();
        assertEquals("0/2 passed.", dc.getJackProgress());
    }

    @Test
    public void cameraProgressCountsThreeStepsAndAnErrorFailsItWithAWarning() {
        dc.passCameraAvailable();
        dc.passCameraOn();
        assertEquals("2/3 passed.", dc.getCameraProgress());
        assertEquals("Camera is Available PASS.\nCamera is turned On PASS.\nUnable to do picture!\n", dc.isCameraTestPassed().getMessage());
        dc.passPictureDone();
        assertEquals("Test passed", dc.getCameraProgress());
        assertEquals("CAMERA test passed", dc.isCameraTestPassed().getMessage());

        dc.cameraErrorDetected();
        assertEquals("Test failed", dc.getCameraProgress());
        assertTrue(dc.isCameraTestPassed().getMessage().startsWith("Test detect serious problems with Camera."));
        dc.resetTestProgress();
        assertEquals("0/3 passed.", dc.getCameraProgress());
    }
}
