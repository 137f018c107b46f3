/*
 * Robolectric tests for the Infos menu screen. Each test builds and sets up a fresh activity,
 * clicks a radio button or menu item, and then reads the intent Robolectric recorded as started to
 * see which screen opens. The first test walks paired arrays of radio ids and expected screens,
 * then checks the help topic. The second test toggles the camera system feature to check the
 * camera entry both ways.
 */
package dms.pastor.diagnostictools.activities.menu;

import android.content.pm.PackageManager;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.activities.infos.BatteryInfo;
import dms.pastor.diagnostictools.activities.infos.CameraInfo;
import dms.pastor.diagnostictools.activities.infos.CpuInfo;
import dms.pastor.diagnostictools.activities.infos.DalvikVMInfo;
import dms.pastor.diagnostictools.activities.infos.GeneralInfo;
import dms.pastor.diagnostictools.activities.infos.HardwareInfoTool;
import dms.pastor.diagnostictools.activities.infos.MemoryInfo;
import dms.pastor.diagnostictools.activities.infos.ScreenResolutionInfo;
import dms.pastor.diagnostictools.activities.infos.TelephonyInfo;
import dms.pastor.diagnostictools.activities.tools.net.NetworkInfo;
import dms.pastor.diagnostictools.cdo.enums.HelpType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfosTest {

    @Test
    public void eachRadioOpensItsScreenAndHelpOpensTheInfosTopic() {
        Infos infos = Robolectric.buildActivity(Infos.class).setup().get();
        // Radios and screens are paired by index, so both arrays must keep the same length and
        // order: radio i must open screens[i].
        int[] radios = {R.id.general_info_radio, R.id.battery_info_radio, R.id.cpu_info_radio, R.id.hardware_info_radio,
                R.id.screen_resolution_info_radio, R.id.telephony_info_radio, R.id.network_info_radio,
                R.id.memCard_radio, R.id.dalvikVM_info_radio};
        Class<?>[] screens = {GeneralInfo.class, BatteryInfo.class, CpuInfo.class, HardwareInfoTool.class,
                ScreenResolutionInfo.class, TelephonyInfo.class, NetworkInfo.class, MemoryInfo.class, DalvikVMInfo.class};
        // getNextStartedActivity removes the intent it returns from the recorded queue, so each
        // pass checks only the launch made by its own click.
        for (int i = 0; i < radios.length; i++) {
            ((RadioButton) infos.findViewById(radios[i])).performClick();
            assertEquals(screens[i].getName(), shadowOf(infos).getNextStartedActivity().getComponent().getClassName());
        }

        shadowOf(infos).clickMenuItem(R.id.help_item);
        // peek leaves the help intent queued, so the get on the next line reads the TOPIC extra
        // from that same intent.
        assertEquals(Help.class.getName(), shadowOf(infos).peekNextStartedActivity().getComponent().getClassName());
        assertEquals(HelpType.INFOS_DIAGNOSE, shadowOf(infos).getNextStartedActivity().getSerializableExtra("TOPIC"));
    }

    @Test
    public void cameraRadioOpensCameraInfoOnlyWithACamera() {
        Infos infos = Robolectric.buildActivity(Infos.class).setup().get();
        // The camera feature is reported absent before the click, so the activity's feature check
        // sees no camera.
        shadowOf(infos.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        ((RadioButton) infos.findViewById(R.id.camera_info_radio)).performClick();
        // Null means nothing was launched, and the toast below is the only response.
        assertNull(shadowOf(infos).getNextStartedActivity());
        assertEquals(infos.getString(R.string.e_camera_notFound), ShadowToast.getTextOfLatestToast());

        // The same activity is reused without rebuilding, so the test expects the feature to be
        // read at click time, not only at setup.
        shadowOf(infos.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ((RadioButton) infos.findViewById(R.id.camera_info_radio)).performClick();
        assertEquals(CameraInfo.class.getName(), shadowOf(infos).getNextStartedActivity().getComponent().getClassName());
    }
}
