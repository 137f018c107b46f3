/*
 * Runs each hardware test screen under Robolectric: vibration, touch, multi-touch, brightness,
 * keyboard, headset jack and USB. Each test checks what the screen shows, what it records in the
 * "testResults" preferences, and which screen it starts next. Before every test the DataContainer
 * field is cleared, the preferences are wiped with SingleDiagnose stored as false, and a
 * touchscreen is declared present. Small helpers read a preference value, a view's text, a freshly
 * filled options menu and the class of the next started activity. LEGACY graphics mode keeps
 * Canvas shadowed, so the text the multi-touch view draws can be read back.
 */
package dms.pastor.diagnostictools.activities.tests.hardware;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.*;
import android.hardware.usb.*;
import android.os.*;
import android.provider.*;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.*;
import org.robolectric.fakes.*;
import org.robolectric.shadows.*;
import org.robolectric.util.*;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.tests.MemoryCardTest;
import dms.pastor.diagnostictools.activities.tests.camera.FlashLightTest;
import dms.pastor.diagnostictools.activities.tests.media.AudioTest;
import dms.pastor.diagnostictools.cdo.DataContainer;
import dms.pastor.diagnostictools.cdo.enums.HelpType;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class HardwareTestsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the screens write to, opened from the application context.
     */
    private final SharedPreferences results = ctx.getSharedPreferences("testResults", Context.MODE_PRIVATE);

    @Before
    public void fullDiagnose() {
        ReflectionHelpers.setStaticField(DataContainer.class, "dc", null);
        // commit() writes synchronously, so the cleared values are in place before setup() builds
        // a screen that reads them.
        results.edit().clear().putBoolean("SingleDiagnose", false).commit();
        // Touchscreen present is the default here; the no-touchscreen test turns it off before
        // building its screens.
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
    }

    private String r(String key) {
        return results.getString(key, "");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Fills a RoboMenu by calling onCreateOptionsMenu directly, so tests can check which items a
     * screen adds without opening a real menu.
     */
    private static Menu menu(Activity a) {
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        return menu;
    }

    /**
     * Takes the most recently started intent off the recorded list and returns its target class
     * name; if nothing was started the call fails with a NullPointerException.
     */
    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void vibrationToggleStartsAndStopsTheVibratorThenPassGoesToFlashLight() {
        Vibration a = Robolectric.buildActivity(Vibration.class).setup().get();
        // The shadow reports whether the vibrator is currently running, which each toggle click
        // should flip.
        ShadowVibrator vibrator = shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE));
        a.findViewById(R.id.vibrationToggleButton).performClick();
        assertTrue(vibrator.isVibrating());
        a.findViewById(R.id.vibrationToggleButton).performClick();
        assertFalse(vibrator.isVibrating());

        // Pass goes on to FlashLightTest and stores vibra_pass followed by selectedByUser under
        // SUCCESS.
        shadowOf(a).clickMenuItem(R.id.passItem);
        assertEquals(FlashLightTest.class.getName(), next(a));
        assertEquals(a.getString(R.string.vibra_pass) + a.getString(R.string.selectedByUser), r("SUCCESS"));
    }

    @Test
    public void noVibratorHidesTheToggleAndIsNotSupported() {
        // Set before the screen is built, so the screen sees no vibrator when it is created and
        // hides its toggle.
        shadowOf((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(false);
        Vibration a = Robolectric.buildActivity(Vibration.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.vibrationToggleButton).getVisibility());
        shadowOf(a).clickMenuItem(R.id.noFound);
        // Not-found appends vibra_noFound and a newline to NOT_SUPPORTED.
        assertEquals(a.getString(R.string.vibra_noFound) + "\n", r("NOT_SUPPORTED"));
    }

    @Test
    public void touchDrawsTouchedPlacesAndItsSettingsAndHelpOpen() {
        TouchTest a = Robolectric.buildActivity(TouchTest.class).setup().get();
        ViewGroup touchView = (ViewGroup) a.findViewById(R.id.touch_view);
        // A single ACTION_DOWN at x=50, y=60 with no meta state, after which the touch view holds
        // three children.
        touchView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 60, 0));
        assertEquals(3, touchView.getChildCount());

        // The calibration item starts two screens, read below in reverse order of starting.
        shadowOf(a).clickMenuItem(R.id.touch_calibration_item);
        // The last started screen comes first: the advice is shown over the system settings.
        assertEquals(HelpType.TOUCH_ADVICE, shadowOf(a).getNextStartedActivity().getSerializableExtra("TOPIC"));
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(a).clickMenuItem(R.id.help_item);
        assertEquals(HelpType.TOUCH_DIAGNOSE, shadowOf(a).getNextStartedActivity().getSerializableExtra("TOPIC"));
    }

    @Test
    public void multiTouchShowsTouchesAtOnceAndTheMaximumKeepsAFingerLeftDownThenPassGoesToAudio() {
        MultiTouchTest a = Robolectric.buildActivity(MultiTouchTest.class).setup().get();
        // The multi-touch screen's view is taken as the first child of the content frame and
        // driven directly.
        View view = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        // Two pointers with ids 0 and 1; pointer 0 stays at (0, 0) and pointer 1 is at x=100.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        props[0].id = 0;
        props[1].id = 1;
        coords[1].x = 100;
        // The second finger goes down while the first is held. With ACTION_POINTER_INDEX_SHIFT of
        // 8, the action is 5 | (1 << 8) = 0x105, naming pointer index 1. The remaining arguments
        // give 2 pointers, no meta or button state, precision 1, and zero device, edge flags,
        // source and flags.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // Each draw gets a fresh 100x100 canvas, so getDrawnTextEvent(0) is the first text drawn
        // by that draw call alone.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        assertTrue(shadowOf(canvas).getDrawnTextEvent(0).text.startsWith("Now: 2 (Max:2)"));
        // The maximum of 2 is also stored as maxTouches in the preferences.
        assertEquals(2, results.getInt("maxTouches", 0));
        // Lifting pointer index 1: the event still lists two pointers, but the current count drops
        // to 1 while the stored maximum stays 2.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        assertTrue(shadowOf(canvas).getDrawnTextEvent(0).text.startsWith("Now: 1 (Max:2)"));
        // The multi-touch menu offers no not-found item while a touchscreen is present.
        assertNull(menu(a).findItem(R.id.noFound));

        shadowOf(a).clickMenuItem(R.id.passItem);
        assertEquals(AudioTest.class.getName(), next(a));
        assertTrue(r("EXTRA_INFO").contains("[device detected 2 touches.]"));
    }

    @Test
    public void noTouchscreenIsNotSupportedAndTouchAndMultiTouchGoOnToTheirNextScreens() {
        // Overrides the touchscreen default set in fullDiagnose.
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
        TouchTest touch = Robolectric.buildActivity(TouchTest.class).setup().get();
        // Without a touchscreen, TouchTest starts MultiTouchTest during setup with no click, and
        // MultiTouchTest likewise starts AudioTest.
        assertEquals(MultiTouchTest.class.getName(), next(touch));
        MultiTouchTest multiTouch = Robolectric.buildActivity(MultiTouchTest.class).setup().get();
        assertEquals(AudioTest.class.getName(), next(multiTouch));
        Menu failOnly = menu(multiTouch);
        assertNotNull(failOnly.findItem(R.id.failItem));
        assertNull(failOnly.findItem(R.id.noFound));
        String notFound = ctx.getString(R.string.touchscreen_notFound);
        // Two lines are recorded in order: the touch screen's plain touchscreen_notFound line,
        // then the multi-touch screen's line with selectedByUser appended.
        assertEquals(notFound + "\n" + notFound + ctx.getString(R.string.selectedByUser) + "\n", r("NOT_SUPPORTED"));
    }

    @Test
    public void brightnessSeekBarAndButtonsChangeTheWindowBrightness() {
        // Mode 0 is manual brightness, so the seek bar is in use when the screen opens.
        Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        BrightnessTest a = Robolectric.buildActivity(BrightnessTest.class).setup().get();
        SeekBar bar = (SeekBar) a.findViewById(R.id.backLightControl);
        // Progress 75 is expected to give a window brightness of 0.75, within 0.001.
        bar.setProgress(75);
        assertEquals(0.75f, a.getWindow().getAttributes().screenBrightness, 0.001f);

        // The toggle switches to automatic: the status shows the auto text and the seek bar is
        // hidden.
        a.findViewById(R.id.brightnessToggleButton).performClick();
        assertEquals(a.getString(R.string.brightness_set_auto), text(a, R.id.brightnessStatusTextView));
        assertEquals(View.GONE, bar.getVisibility());

        // Reset writes manual mode 0 back, returns the window brightness to a negative value (no
        // override) and shows the bar again.
        shadowOf(a).clickMenuItem(R.id.reset_item);
        // The default of -1 makes a missing setting fail here instead of reading as 0.
        assertEquals(0, Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertTrue(a.getWindow().getAttributes().screenBrightness < 0);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void keyboardShowsTheLastKeyAndTheKeysBeforeThenPassGoesToMemoryCard() {
        KeyboardTest a = Robolectric.buildActivity(KeyboardTest.class).setup().get();
        // Only ACTION_UP events are sent: volume up, then A. The last-key field shows "A", and the
        // previous-keys field adds " :; " and each key's name, so two keys give " :; VOLUME_UP :;
        // A".
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        assertEquals("A", text(a, R.id.LastKeyPressedEditText));
        assertEquals(" :; VOLUME_UP :; A", text(a, R.id.PreviousKeyPressedEditText));
        // The keyboard menu offers no not-found item.
        assertNull(menu(a).findItem(R.id.noFound));

        shadowOf(a).clickMenuItem(R.id.passItem);
        assertEquals(MemoryCardTest.class.getName(), next(a));
    }

    @Test
    public void jackPlugAndUnplugMoveItsProgressToPassedButAPlugInBeforeTheScreenDoesNot() {
        // A sticky plug-in broadcast sent before the screen exists is expected not to count, so
        // the progress still reads 0/2 after setup.
        ctx.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        JackPlugTest a = Robolectric.buildActivity(JackPlugTest.class).setup().get();
        assertEquals("0/2 passed.", text(a, R.id.progress_value));
        // A live plug-in moves the progress to 1/2, and the unplug that follows completes it.
        a.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(a.getMainLooper()).idle();
        assertEquals("1/2 passed.", text(a, R.id.progress_value));
        a.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(a.getMainLooper()).idle();
        assertEquals("Test passed", text(a, R.id.progress_value));

        shadowOf(a).clickMenuItem(R.id.passItem);
        assertEquals(KeyboardTest.class.getName(), next(a));
        // The exact value shows that EXTRA_INFO held nothing before this screen's block, because
        // fullDiagnose cleared it.
        assertEquals("----\nJack Plug Test\nTest passed\n", r("EXTRA_INFO"));
    }

    @Test
    public void usbShowsEventsAndDebuggingAndTappingListsTheDevicesUntilItCloses() {
        // Debugging is turned on before the screen is created, so its debug-mode text reads the
        // "on" string.
        Settings.Secure.putInt(ctx.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        // The controller is kept so that the activity can be paused, stopped and destroyed at the
        // end.
        ActivityController<USBTest> controller = Robolectric.buildActivity(USBTest.class).setup();
        USBTest a = controller.get();
        assertEquals(a.getString(R.string.on), text(a, R.id.usbDebugModeText));
        a.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        shadowOf(a.getMainLooper()).idle();
        assertEquals(a.getString(R.string.usb_device_attached), text(a, R.id.usbStatusText));

        // A device with vendor id 0x1234 (4660 in decimal, as asserted below), class 8, subclass 6
        // and no configurations; the stub serial reader answers "SN".
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 8, 6, 80, "Maker", "Stick", "1.0",
                new UsbConfiguration[0], "SN", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return "SN";
            }
        });
        // Registered with permission already granted, so the first tap can list it.
        shadowOf((UsbManager) a.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        // The first tap writes the device list into the button's own text.
        a.findViewById(R.id.usbTest).performClick();
        assertTrue(text(a, R.id.usbTest).contains("DeviceName: /dev/bus/usb/001/002\nDeviceClass: 8 - DeviceSubClass: 6\nVendorID: 4660"));
        a.findViewById(R.id.usbTest).performClick();
        // After the screen is torn down, no receiver may remain registered for its USB permission
        // action.
        controller.pause().stop().destroy();
        Intent permission = new Intent("dms.pastor.diagnostictools.activities.tests.hardware.ACTION_USB_PERMISSION");
        assertFalse(shadowOf((Application) ctx).hasReceiverForIntent(permission));
    }
}
