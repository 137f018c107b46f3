package dms.pastor.diagnostictools.activities.tests.hardware;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.activities.tests.MemoryCardTest;
import dms.pastor.diagnostictools.activities.tests.camera.FlashLightTest;
import dms.pastor.diagnostictools.activities.tests.media.AudioTest;
import dms.pastor.diagnostictools.cdo.DataContainer;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.views.TouchedPlace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class HardwareTestsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences results = ctx.getSharedPreferences("testResults", Context.MODE_PRIVATE);

    @Before
    public void fullDiagnose() {
        ReflectionHelpers.setStaticField(DataContainer.class, "dc", null);
        results.edit().clear().putBoolean("SingleDiagnose", false).commit();
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Class<?> next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : ReflectionHelpers.loadClass(a.getClassLoader(), i.getComponent().getClassName());
    }

    @Test
    public void vibrationToggleStartsAndStopsTheVibratorThenPassGoesToFlashLight() {
        Vibration a = Robolectric.buildActivity(Vibration.class).setup().get();
        ShadowVibrator vibrator = shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE));
        a.findViewById(R.id.vibrationToggleButton).performClick();
        assertTrue(vibrator.isVibrating());
        assertEquals(a.getString(R.string.vibration_on), text(a, R.id.vibraStatusText));
        a.findViewById(R.id.vibrationToggleButton).performClick();
        assertFalse(vibrator.isVibrating());
        assertEquals(a.getString(R.string.vibration_off), text(a, R.id.vibraStatusText));

        shadowOf(a).clickMenuItem(R.id.passItem);
        assertEquals(FlashLightTest.class, next(a));
        assertEquals(a.getString(R.string.vibra_pass) + a.getString(R.string.selectedByUser), results.getString("SUCCESS", ""));
    }

    @Test
    public void noVibratorHidesTheToggleAndIsNotSupported() {
        shadowOf((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(false);
        Vibration a = Robolectric.buildActivity(Vibration.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.vibrationToggleButton).getVisibility());
        assertEquals(a.getString(R.string.vibra_noFound), text(a, R.id.vibraStatusText));
        shadowOf(a).clickMenuItem(R.id.noFound);
        assertEquals(a.getString(R.string.vibra_noFound) + "\n", results.getString("NOT_SUPPORTED", ""));
    }

    @Test
    public void touchDrawsTouchedPlacesAndItsSettingsAndHelpOpen() {
        TouchTest a = Robolectric.buildActivity(TouchTest.class).setup().get();
        ViewGroup touchView = (ViewGroup) a.findViewById(R.id.touch_view);
        touchView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 60, 0));
        assertEquals(3, touchView.getChildCount());
        assertTrue(touchView.getChildAt(2) instanceof TouchedPlace);

        shadowOf(a).clickMenuItem(R.id.touch_calibration_item);
        // The last started screen comes first: the advice is shown over the system settings.
        assertEquals(HelpType.TOUCH_ADVICE, shadowOf(a).getNextStartedActivity().getSerializableExtra("TOPIC"));
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(a).clickMenuItem(R.id.help_item);
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(Help.class.getName(), help.getComponent().getClassName());
        assertEquals(HelpType.TOUCH_DIAGNOSE, help.getSerializableExtra("TOPIC"));
    }

    @Test
    public void noTouchscreenRecordsTouchscreenNotFoundAndGoesOnToMultiTouch() {
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
        TouchTest a = Robolectric.buildActivity(TouchTest.class).setup().get();
        assertEquals(MultiTouchTest.class, next(a));
        assertEquals(a.getString(R.string.touchscreen_notFound) + "\n", results.getString("NOT_SUPPORTED", ""));
    }

    @Test
    public void multiTouchShowsTouchesAtOnceAndTheMaximumThenPassGoesToAudio() {
        MultiTouchTest a = Robolectric.buildActivity(MultiTouchTest.class).setup().get();
        View view = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        props[0].id = 0;
        props[1].id = 1;
        coords[1].x = 100;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        assertTrue(shadowOf(canvas).getDrawnTextEvent(0).text.startsWith("Now: 2 (Max:2)"));
        assertEquals(2, results.getInt("maxTouches", 0));

        shadowOf(a).clickMenuItem(R.id.passItem);
        assertEquals(AudioTest.class, next(a));
        assertTrue(results.getString("EXTRA_INFO", "").contains("[device detected 2 touches.]"));
    }

    @Test
    public void multiTouchNotFoundGoesOnToAudioTest() {
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
        MultiTouchTest a = Robolectric.buildActivity(MultiTouchTest.class).setup().get();
        assertEquals(AudioTest.class, next(a));
        assertTrue(results.getString("NOT_SUPPORTED", "").startsWith(a.getString(R.string.touchscreen_notFound)));
    }

    @Test
    public void brightnessSeekBarAndButtonsChangeTheWindowBrightness() {
        Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        BrightnessTest a = Robolectric.buildActivity(BrightnessTest.class).setup().get();
        SeekBar bar = (SeekBar) a.findViewById(R.id.backLightControl);
        bar.setProgress(75);
        assertEquals(0.75f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("75%", text(a, R.id.backlight_setting));

        a.findViewById(R.id.brightnessToggleButton).performClick();
        assertEquals(a.getString(R.string.brightness_set_auto), text(a, R.id.brightnessStatusTextView));
        assertEquals(View.GONE, bar.getVisibility());

        shadowOf(a).clickMenuItem(R.id.reset_item);
        assertEquals(0, Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(0.75f, a.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void keyboardShowsTheLastKeyAndTheKeysBeforeThenPassGoesToMemoryCard() {
        KeyboardTest a = Robolectric.buildActivity(KeyboardTest.class).setup().get();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        assertEquals("A", text(a, R.id.LastKeyPressedEditText));
        assertEquals(" :; VOLUME_UP :; A", text(a, R.id.PreviousKeyPressedEditText));

        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        shadowOf(a).clickMenuItem(R.id.passItem);
        assertEquals(MemoryCardTest.class, next(a));
    }

    @Test
    public void jackPlugAndUnplugMoveItsProgressToPassed() {
        JackPlugTest a = Robolectric.buildActivity(JackPlugTest.class).setup().get();
        assertEquals("0/2 passed.", text(a, R.id.progress_value));
        a.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("name", "Headset"));
        shadowOf(a.getMainLooper()).idle();
        assertEquals("1/2 passed.", text(a, R.id.progress_value));
        assertEquals("Headset", text(a, R.id.name_value));
        a.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(a.getMainLooper()).idle();
        assertEquals("Test passed", text(a, R.id.progress_value));
        assertEquals(a.getString(R.string.unknown), text(a, R.id.name_value));

        shadowOf(a).clickMenuItem(R.id.passItem);
        assertEquals(KeyboardTest.class, next(a));
        assertEquals("----\nJack Plug Test\nTest passed\n", results.getString("EXTRA_INFO", ""));
    }

    @Test
    public void usbShowsEventsAndDebuggingAndTappingListsTheDevices() {
        Settings.Secure.putInt(ctx.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        USBTest a = Robolectric.buildActivity(USBTest.class).setup().get();
        assertEquals(a.getString(R.string.on), text(a, R.id.usbDebugModeText));
        a.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        shadowOf(a.getMainLooper()).idle();
        assertEquals(a.getString(R.string.usb_device_attached), text(a, R.id.usbStatusText));
        a.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        shadowOf(a.getMainLooper()).idle();
        assertEquals(a.getString(R.string.usb_device_detached), text(a, R.id.usbStatusText));

        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 8, 6, 80, "Maker", "Stick", "1.0",
                new UsbConfiguration[0], "SN", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return "SN";
            }
        });
        shadowOf((UsbManager) a.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        a.findViewById(R.id.usbTest).performClick();
        assertTrue(text(a, R.id.usbTest).contains("DeviceName: /dev/bus/usb/001/002\nDeviceClass: 8 - DeviceSubClass: 6\nVendorID: 4660"));
    }
}
