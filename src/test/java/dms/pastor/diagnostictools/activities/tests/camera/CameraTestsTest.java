/*
 * Robolectric tests for the flashlight and camera test screens in full-diagnose mode, with camera
 * and flash reported present. The flashlight tests control when the screen's AsyncTask background
 * work runs, either at once or held back in a list, to check the auto test and the torch toggle.
 * The camera test walks the opening, preview and capture steps through the progress text and then
 * passes. A last test checks the not-supported path without a camera.
 */
package dms.pastor.diagnostictools.activities.tests.camera;

import android.content.*;
import android.content.pm.*;
import android.hardware.*;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.*;

import java.time.*;
import java.util.*;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.intro.ConnectivityTestIntro;
import dms.pastor.diagnostictools.activities.tests.hardware.TouchTest;
import dms.pastor.diagnostictools.cdo.DataContainer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

@RunWith(RobolectricTestRunner.class)
public class CameraTestsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences results = ctx.getSharedPreferences("testResults", Context.MODE_PRIVATE);

    @Before
    public void fullDiagnose() {
        // Clears the static DataContainer instance so no state from another test carries over.
        ReflectionHelpers.setStaticField(DataContainer.class, "dc", null);
        results.edit().clear().putBoolean("SingleDiagnose", false).commit();
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    private String r(String key) {
        return results.getString(key, "");
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Pops the next recorded launch and returns its class name.
     */
    private static String next(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void flashLightAutoRunPassesAndTheToggleTurnsTheTorchOnAndOff() {
        // Runs AsyncTask background work at once on the calling thread. The idle that follows then
        // runs the result posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FlashLightTest a = Robolectric.buildActivity(FlashLightTest.class).setup().get();
        shadowOf(a.getMainLooper()).idle();
        assertEquals(a.getString(R.string.passed), text(a, R.id.progress_value));
        assertTrue(a.findViewById(R.id.flashlightToggleButton).isEnabled());

        a.findViewById(R.id.flashlightToggleButton).performClick();
        assertEquals(a.getString(R.string.flashlight_on), text(a, R.id.statusTextView));
        // camParam is a static field of FlashLightTest read by reflection, so this sees the
        // parameters after each toggle.
        Camera.Parameters parameters = ReflectionHelpers.getStaticField(FlashLightTest.class, "camParam");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters.getFlashMode());
        a.findViewById(R.id.flashlightToggleButton).performClick();
        assertEquals(a.getString(R.string.flashlight_off), text(a, R.id.statusTextView));
        parameters = ReflectionHelpers.getStaticField(FlashLightTest.class, "camParam");
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, parameters.getFlashMode());

        shadowOf(a).clickMenuItem(R.id.passItem);
        assertEquals(TouchTest.class.getName(), next(a));
        // SUCCESS here is the fixed flashlight text ending in a newline.
        assertEquals("Flashlight test passed\n", r("SUCCESS"));
    }

    @Test
    public void flashLightScreenIsFreeWhileTheCameraOpensAndPassesOnceItHasOpened() {
        List<Runnable> opening = new ArrayList<>();
        // Background work is queued in opening instead of being run, so the screen can be checked
        // while it is still preparing.
        ShadowPausedAsyncTask.overrideExecutor(opening::add);
        FlashLightTest a = Robolectric.buildActivity(FlashLightTest.class).setup().get();
        assertEquals(a.getString(R.string.preparing_auto_test), text(a, R.id.statusTextView));
        // Runs the held background work. Idling for four seconds then lets delayed main-thread
        // work finish before the checks.
        opening.get(0).run();
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(a.getString(R.string.passed), text(a, R.id.progress_value));
        assertEquals(View.VISIBLE, a.findViewById(R.id.flashlightToggleButton_linearLayout).getVisibility());
    }

    @Test
    public void cameraTestOpensTheCameraShowsItsPreviewTakesAPictureAndPasses() {
        CameraTest a = Robolectric.buildActivity(CameraTest.class).setup().get();
        // One of three steps is expected to pass at setup.
        assertEquals("1/3 passed.", text(a, R.id.camera_testProgress_value));

        a.findViewById(R.id.cameraStateButton).performClick();
        assertEquals("2/3 passed.", text(a, R.id.camera_testProgress_value));
        SurfaceView preview = (SurfaceView) ((ViewGroup) a.findViewById(R.id.camera_preview)).getChildAt(0);
        // The surface callback is called directly with the preview view's holder, so the preview
        // starts without waiting for a real surface.
        a.surfaceCreated(preview.getHolder());
        // The private camera field is read by reflection to check its preview state through its
        // shadow.
        Camera camera = ReflectionHelpers.getField(a, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(preview.getHolder(), shadowOf(camera).getPreviewDisplay());

        a.findViewById(R.id.button_capture).performClick();
        // The capture click completes the third step, and the progress text then reads as a pass.
        assertEquals("Test passed", text(a, R.id.camera_testProgress_value));

        shadowOf(a).clickMenuItem(R.id.passItem);
        assertEquals(ConnectivityTestIntro.class.getName(), next(a));
        // EXTRA_INFO is expected to hold exactly this camera block.
        assertEquals("----\nCamera Test\nCAMERA test passed\n", r("EXTRA_INFO"));
    }

    @Test
    public void noCameraIsNotSupported() {
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        CameraTest a = Robolectric.buildActivity(CameraTest.class).setup().get();
        assertEquals("Camera not found.", text(a, R.id.device_title));
        assertFalse(a.findViewById(R.id.cameraStateButton).isEnabled());
        shadowOf(a).clickMenuItem(R.id.noFound);
        assertEquals(ConnectivityTestIntro.class.getName(), next(a));
        // NOT_SUPPORTED is the camera-not-found string plus a newline.
        assertEquals(a.getString(R.string.e_camera_notFound) + "\n", r("NOT_SUPPORTED"));
    }
}
