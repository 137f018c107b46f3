/*
 * Robolectric tests for the device info screens. Each test first seeds the shadow services that
 * the activity reads during setup (build fields, package features, sensors, storage, battery,
 * telephony, camera), then builds the activity and compares its TextViews through text. Changes
 * after start-up reach the screens as broadcasts or listener callbacks, which run only once the
 * main looper is idled; broadcast does both steps. The app field is the test application, whose
 * system services are the same shadowed instances the activities obtain, so values set on them are
 * seen by the code under test.
 */
package dms.pastor.diagnostictools.activities.infos;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.cdo.Config;
import dms.pastor.diagnostictools.cdo.enums.HelpType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A missing id or a view that is not a TextView fails here with an exception rather than an
     * assertion.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * sendBroadcast only queues delivery on the main looper; idling it runs the activity's
     * registered receivers before the next assertion.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void generalInfoShowsBuildValuesSdkSqliteAndAbis() {
        // ShadowBuild changes the static Build fields, so they must be set before the activity
        // reads them during setup.
        ShadowBuild.setModel("Model X");
        ShadowBuild.setManufacturer("Maker Y");
        GeneralInfo activity = Robolectric.buildActivity(GeneralInfo.class).setup().get();

        assertEquals("Model X", text(activity, R.id.info_modelText));
        assertEquals("Maker Y", text(activity, R.id.info_manufacturerText));
        assertEquals(Build.VERSION.SDK_INT + " (Unknown (Fascinating !))", text(activity, R.id.info_version_sdkText));
        // Only the form of the SQLite version is checked, since the value comes from the runtime:
        // digits, a dot, digits, then anything.
        assertTrue(text(activity, R.id.info_sql_version).matches("\\d+\\.\\d+.*"));
        assertEquals("Unknown", text(activity, R.id.radio_firmware_version_number));
        // The ABI list is expected in the bracketed, comma-separated form of Build.SUPPORTED_ABIS,
        // in the same order.
        assertEquals("[" + String.join(", ", Build.SUPPORTED_ABIS) + "]", text(activity, R.id.supported_abi_value));
    }

    @Test
    public void cpuInfoShowsCoresAndProcessorInformation() throws Exception {
        CpuInfo activity = Robolectric.buildActivity(CpuInfo.class).setup().get();

        assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), text(activity, R.id.cpuBasicsText));
        // The test reads the host's own /proc/cpuinfo, so the screen's text must begin with that
        // file's first line plus a newline; the file must exist and be non-empty on the test
        // machine.
        String firstLine = Files.readAllLines(Paths.get("/proc/cpuinfo"), StandardCharsets.UTF_8).get(0);
        assertTrue(text(activity, R.id.cpuInfoText).startsWith(firstLine + "\n"));
    }

    @Test
    public void dalvikVmInfoShowsVmAndSystemProperties() {
        DalvikVMInfo activity = Robolectric.buildActivity(DalvikVMInfo.class).setup().get();

        assertEquals(System.getProperty("java.vm.name"), text(activity, R.id.info_dvm_name));
        assertEquals(System.getProperty("os.arch"), text(activity, R.id.info_dvm_os_architecture));
        assertEquals(System.getProperty("path.separator"), text(activity, R.id.info_dvm_path_separator));
    }

    @Test
    public void hardwareInfoListsFeaturesAndSensorsAndSavesAndCopiesThem() throws Exception {
        // One camera feature and one light sensor are registered, and storage is marked mounted so
        // the save-to-file step later in the test can succeed.
        FeatureInfo camera = new FeatureInfo();
        camera.name = PackageManager.FEATURE_CAMERA;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(camera);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(light).setName("Light sensor");
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(light);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        HardwareInfoTool activity = Robolectric.buildActivity(HardwareInfoTool.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.hardware_list);
        // Features come first and sensors after them, each sensor prefixed with "SENSOR: ", so one
        // of each gives two rows.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(PackageManager.FEATURE_CAMERA, list.getAdapter().getItem(0));
        assertEquals("SENSOR: Light sensor", list.getAdapter().getItem(1));

        shadowOf(activity).clickMenuItem(R.id.copyAsText_item);
        // Copy and save both join the rows with a newline after each one, the last included.
        String expected = PackageManager.FEATURE_CAMERA + "\nSENSOR: Light sensor\n";
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(expected, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copied2clipboard), ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.save2file_item);
        // The saved file sits in the external storage directory under the name from Config, and
        // its content must equal the copied text.
        File saved = new File(Environment.getExternalStorageDirectory(), Config.HARDWARE_INFO_FILE);
        assertEquals(expected, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertEquals("Hardware info was saved to " + Config.HARDWARE_INFO_FILE, ShadowToast.getTextOfLatestToast());

        // Once storage reads as unmounted, the same menu item must show the unable-to-save error
        // instead of the saved message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        shadowOf(activity).clickMenuItem(R.id.save2file_item);
        assertEquals(activity.getString(R.string.error_unableToSave), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The qualifiers give a 640 by 360 dp landscape hdpi screen; hdpi is 240 dpi, a density of 240
     * / 160 = 1.5, so the pixel size is 360 × 1.5 = 540 high and 640 × 1.5 = 960 wide, matching
     * the "540 x 960(h x w)." prefix checked below.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w640dp-h360dp-land-hdpi")
    public void screenResolutionInfoShowsDensityAndDisplayValues() {
        ScreenResolutionInfo activity = Robolectric.buildActivity(ScreenResolutionInfo.class).setup().get();

        assertEquals("1.5 (Density Independent Pixel)", text(activity, R.id.densityText));
        assertEquals(activity.getString(R.string.high) + " (240  dpi)", text(activity, R.id.destinyDpiText));
        assertTrue(text(activity, R.id.resolutionText).startsWith("540 x 960(h x w)."));
    }

    @Test
    public void batteryInfoShowsTheBatteryBroadcastAndProperties() {
        // The capacity property is read from BatteryManager apart from the broadcast and shows in
        // its own view.
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
        BatteryInfo activity = Robolectric.buildActivity(BatteryInfo.class).setup().get();

        // Every extra of the battery-changed broadcast is set, and each maps to one view checked
        // below; the health value also fills the more-info text.
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4123)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
                .putExtra(BatteryManager.EXTRA_PRESENT, true));

        assertEquals("57", text(activity, R.id.batteryLevelValue));
        assertEquals("Charging", text(activity, R.id.batteryStateValue));
        assertEquals("Too Hot!", text(activity, R.id.batteryHealthValue));
        assertEquals(activity.getString(R.string.battery_health_overheat), text(activity, R.id.moreInfoText));
        assertEquals("USB", text(activity, R.id.batteryPluggedValue));
        // Voltage is shown as a float, so 4123 becomes "4123.0"; temperature arrives in tenths of
        // a degree, so 312 / 10 gives "31.2".
        assertEquals("4123.0", text(activity, R.id.batteryVoltageValue));
        assertEquals("31.2", text(activity, R.id.batteryTempCValue));
        assertEquals("Li-ion", text(activity, R.id.batteryTechnologyValue));
        assertEquals("true", text(activity, R.id.hasBatteryValue));
        assertEquals("57", text(activity, R.id.batteryPropertyCapacity));

        broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertEquals(activity.getString(R.string.battery_unplugged_from_external_power), text(activity, R.id.batteryStatusText));

        // The battery-low broadcast overwrites the state shown from the earlier broadcast and
        // replaces the more-info text with the charger advice.
        broadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        assertEquals(activity.getString(R.string.battery_empty), text(activity, R.id.batteryStateValue));
        assertEquals(activity.getString(R.string.battery_connect_to_charger), text(activity, R.id.moreInfoText));

        // The battery-usage item starts two screens, the system power usage summary and Help with
        // the battery advice topic, while the help item starts Help with the battery diagnose
        // topic.
        shadowOf(activity).clickMenuItem(R.id.battery_usage_item);
        // The most recently started screen comes first.
        assertEquals(HelpType.BATTERY_ADVICE, shadowOf(activity).getNextStartedActivity().getSerializableExtra("TOPIC"));
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity).clickMenuItem(R.id.help_item);
        assertEquals(HelpType.BATTERY_DIAGNOSE, shadowOf(activity).getNextStartedActivity().getSerializableExtra("TOPIC"));
    }

    @Test
    public void memoryInfoShowsHeapAndCardSizesAndCardChanges() {
        // Storage must read as mounted and StatFs values must be registered for the card path
        // before the activity queries them during setup.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File card = Environment.getExternalStorageDirectory();
        // The stats are 100 total, 40 free and 30 available blocks of 4096 bytes: the total is 100
        // × 4096, the free size shows the 30 available blocks, and the used size is total minus
        // free, 100 − 40 = 60 blocks.
        ShadowStatFs.registerStats(card, 100, 40, 30);
        MemoryInfo activity = Robolectric.buildActivity(MemoryInfo.class).setup().get();

        assertEquals("External Drive exist and you can WRITE and READ.", text(activity, R.id.memoryCardStatusText));
        assertEquals(100L * 4096 + " bytes", text(activity, R.id.memoryCardTotalSizeText));
        assertEquals(30L * 4096 + " bytes", text(activity, R.id.memCardAvailableFreeSizeText));
        assertEquals(60L * 4096 + " bytes", text(activity, R.id.memCardUsedSpaceText));
        assertEquals(Runtime.getRuntime().maxMemory() + " bytes", text(activity, R.id.maxMemoryValue));

        // The state is switched to removed before the broadcast, so the state read on receipt
        // already reports the card gone and the size falls back to the not-available text.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        broadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(card)));
        assertEquals(activity.getString(R.string.card_removed), text(activity, R.id.memoryCardStateText));
        assertEquals(activity.getString(R.string.noAvailable), text(activity, R.id.memoryCardTotalSizeText));

        // A low-storage broadcast must make the warning view visible and fill it with the low-disk
        // text.
        broadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lowMemoryWarningText).getVisibility());
        assertEquals(activity.getString(R.string.disk_space_low), text(activity, R.id.lowMemoryWarningText));
    }

    @Test
    public void telephonyInfoShowsPhoneNetworkAndSimValuesAndTheirChanges() {
        // Operator names, SIM state and phone type are set on the shadow TelephonyManager before
        // setup, where the screen reads them; with no cell location set, the cell id shows the
        // unknown text.
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperatorName("Net Operator");
        shadowOf(tm).setSimOperatorName("Sim Operator");
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        TelephonyInfo activity = Robolectric.buildActivity(TelephonyInfo.class).setup().get();

        assertEquals("Net Operator", text(activity, R.id.operator_text));
        assertEquals("Sim Operator", text(activity, R.id.sim_operator_name_text));
        assertEquals(dms.pastor.diagnostictools.cdo.utils.Utils.getSimStateAsString(TelephonyManager.SIM_STATE_ABSENT),
                text(activity, R.id.sim_state_text));
        assertEquals(activity.getString(R.string.unknown), text(activity, R.id.cellId_text));

        // setServiceState on the shadow passes the new state to the registered listener, and
        // getListener returns the listener the activity registered, so data activity can be driven
        // directly; idling delivers both callbacks.
        ServiceState serviceState = new ServiceState();
        serviceState.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(tm).setServiceState(serviceState);
        shadowOf(tm).getListener().onDataActivity(TelephonyManager.DATA_ACTIVITY_IN);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("IN SERVICE", text(activity, R.id.serviceState_info));
        assertEquals(activity.getString(R.string.receive), text(activity, R.id.dataDirection));
    }

    @Test
    public void telephonyInfoShowsTheGsmCellLocationAndSignalLevel() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The phone type is set to GSM before setup, where the screen reads it.
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        TelephonyInfo activity = Robolectric.buildActivity(TelephonyInfo.class).setup().get();

        GsmCellLocation location = new GsmCellLocation();
        // Location area code 12 and cell id 345 are set with no primary scrambling code, which
        // GsmCellLocation leaves at -1, the value shown in the location text.
        location.setLacAndCid(12, 345);
        shadowOf(tm).setCellLocation(location);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("345", text(activity, R.id.cellId_text));
        assertEquals("\nlocation area code: 12\nPrimary scrambling code:-1", text(activity, R.id.cellLocation_info));

        // -51 dBm is a full GSM signal (31); no reading at all is the unknown value 99.
        for (int rssi : new int[]{-51, Integer.MAX_VALUE}) {
            // By the usual GSM rule ASU = (dBm + 113) / 2, so -51 gives (-51 + 113) / 2 = 31; each
            // reading is pushed to the listener and the looper idled before the label is read.
            shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                    Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build())).build());
            shadowOf(android.os.Looper.getMainLooper()).idle();
            String shown = text(activity, R.id.signalLevelInfo);
            assertTrue(shown, shown.startsWith(rssi == -51 ? "31 Perfect " : "99 Unknown "));
        }
    }

    @Test
    public void cameraInfoShowsTheCameraParameters() {
        // The camera feature is declared so the screen goes on to open a camera; its work runs
        // through AsyncTask, whose executor is swapped for a paused one so background steps run
        // only at runAll.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        ActivityController<CameraInfo> controller = Robolectric.buildActivity(CameraInfo.class).setup();
        CameraInfo activity = controller.get();
        // runAll finishes the background step, and idling the main looper then delivers its
        // result: the status becomes OK. and the parameter list is filled with entries ending in
        // ";\n".
        executor.runAll();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("OK.", text(activity, R.id.status));
        assertTrue(text(activity, R.id.allValue).contains(";\n"));

        // Left again before the camera is open: no camera stays held.
        controller.pause().resume().pause();
        // The second pause comes before the queued background step has run; once that step and its
        // posted result complete, the camera field, read by reflection under that name, must be
        // null.
        executor.runAll();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ReflectionHelpers.getField(activity, "camera"));
    }

    @Test
    public void activityManagerInfoOpensWithItsContentAndLogsTheDeviceConfiguration() {
        ActivityManagerInfo activity = Robolectric.buildActivity(ActivityManagerInfo.class).setup().get();
        // The first child of the content view holds the screen's text, which is expected to be the
        // activity's title string.
        TextView content = (TextView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        String glEs = ((android.app.ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().getGlEsVersion();
        // Looks for a log entry under the ActivityManager tag that starts with "0", then the GL ES
        // version read from the same service the activity uses, then ConfigurationInfo.
        assertTrue(ShadowLog.getLogsForTag("ActivityManager").stream().anyMatch(log -> log.msg.startsWith("0" + glEs + "ConfigurationInfo")));

        assertEquals(activity.getString(R.string.title_activity_activity_manager_info), content.getText().toString());
        // clickMenuItem reports whether the item was handled, so the settings item must be
        // consumed by the activity.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
    }
}
