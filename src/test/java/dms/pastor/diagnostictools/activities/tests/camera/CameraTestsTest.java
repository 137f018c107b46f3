package dms.pastor.diagnostictools.activities.tests.camera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.intro.ConnectivityTestIntro;
import dms.pastor.diagnostictools.activities.tests.hardware.TouchTest;
import dms.pastor.diagnostictools.cdo.DataContainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraTestsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences results = ctx.getSharedPreferences("testResults", Context.MODE_PRIVATE);

    @Before
    public void fullDiagnose() {
        ReflectionHelpers.setStaticField(DataContainer.class, "dc", null);
        results.edit().clear().putBoolean("SingleDiagnose", false).commit();
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String next(android.app.Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void flashLightAutoRunPassesAndTheToggleTurnsTheTorchOnAndOff() {
        FlashLightTest a = Robolectric.buildActivity(FlashLightTest.class).setup().get();
        shadowOf(a.getMainLooper()).idle();
        assertEquals(a.getString(R.string.passed), text(a, R.id.progress_value));
        assertEquals(a.getString(R.string.flashlight_found), text(a, R.id.state));
        assertTrue(a.findViewById(R.id.flashlightToggleButton).isEnabled());

        a.findViewById(R.id.flashlightToggleButton).performClick();
        assertEquals(a.getString(R.string.flashlight_on), text(a, R.id.statusTextView));
        Camera.Parameters parameters = ReflectionHelpers.getStaticField(FlashLightTest.class, "camParam");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters.getFlashMode());
        a.findViewById(R.id.flashlightToggleButton).performClick();
        assertEquals(a.getString(R.string.flashlight_off), text(a, R.id.statusTextView));
        parameters = ReflectionHelpers.getStaticField(FlashLightTest.class, "camParam");
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, parameters.getFlashMode());

        shadowOf(a).clickMenuItem(R.id.passItem);
        assertEquals(TouchTest.class.getName(), next(a));
        assertEquals(a.getString(R.string.flashlight_pass), results.getString("SUCCESS", ""));
    }

    @Test
    public void noFlashDisablesTheToggleAndIsNotSupported() {
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        FlashLightTest a = Robolectric.buildActivity(FlashLightTest.class).setup().get();
        assertEquals("NO FLASH", text(a, R.id.statusTextView));
        assertFalse(a.findViewById(R.id.flashlightToggleButton).isEnabled());
        shadowOf(a).clickMenuItem(R.id.noFound);
        assertEquals(a.getString(R.string.camera_flash_noFound) + "\n", results.getString("NOT_SUPPORTED", ""));
    }

    @Test
    public void cameraTestOpensTheCameraShowsItsPreviewTakesAPictureAndPasses() {
        CameraTest a = Robolectric.buildActivity(CameraTest.class).setup().get();
        assertEquals("1/3 passed.", text(a, R.id.camera_testProgress_value));
        assertFalse(a.findViewById(R.id.button_capture).isEnabled());

        a.findViewById(R.id.cameraStateButton).performClick();
        assertEquals("2/3 passed.", text(a, R.id.camera_testProgress_value));
        SurfaceView preview = (SurfaceView) ((ViewGroup) a.findViewById(R.id.camera_preview)).getChildAt(0);
        a.surfaceCreated(preview.getHolder());
        Camera camera = ReflectionHelpers.getField(a, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(preview.getHolder(), shadowOf(camera).getPreviewDisplay());

        a.findViewById(R.id.button_capture).performClick();
        assertEquals("Test passed", text(a, R.id.camera_testProgress_value));
        assertEquals(a.getString(R.string.capture) + ": 0 bytes", text(a, R.id.device_title));

        shadowOf(a).clickMenuItem(R.id.passItem);
        assertEquals(ConnectivityTestIntro.class.getName(), next(a));
        assertEquals("----\nCamera Test\nCAMERA test passed\n", results.getString("EXTRA_INFO", ""));
    }

    @Test
    public void noCameraIsNotSupported() {
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        CameraTest a = Robolectric.buildActivity(CameraTest.class).setup().get();
        assertEquals(a.getString(R.string.e_camera_notFound), text(a, R.id.device_title));
        assertFalse(a.findViewById(R.id.cameraStateButton).isEnabled());
        assertEquals("0/3 passed.", text(a, R.id.camera_testProgress_value));
        shadowOf(a).clickMenuItem(R.id.noFound);
        assertEquals(ConnectivityTestIntro.class.getName(), next(a));
        assertEquals(a.getString(R.string.e_camera_notFound) + "\n", results.getString("NOT_SUPPORTED", ""));
    }
}
