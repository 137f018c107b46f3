/*
 * Robolectric tests for the memory card test screen in full-diagnose mode. A mounted card lets the
 * test write a text file, read it back, and pass on to the camera intro while recording success
 * and extra info. Without a card the start button is off, storage broadcasts change its state, and
 * the not-found item records the card state as not supported. The external storage state must be
 * set before each broadcast or setup that reads it.
 */
package dms.pastor.diagnostictools.activities.tests;

import android.content.*;
import android.net.*;
import android.os.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.io.*;
import java.nio.file.*;
import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.intro.CameraInfoIntro;
import dms.pastor.diagnostictools.cdo.Config;
import dms.pastor.diagnostictools.cdo.utils.FileUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MemoryCardTestTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The results store the screens write into, read back through r.
     */
    private final SharedPreferences results = ctx.getSharedPreferences("testResults", Context.MODE_PRIVATE);

    @Before
    public void fullDiagnose() {
        // Clears earlier results and marks the run as a full diagnose rather than a single test.
        results.edit().clear().putBoolean("SingleDiagnose", false).commit();
    }

    /**
     * A missing key reads as an empty string, so an unwritten section compares as "".
     */
    private String r(String key) {
        return results.getString(key, "");
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The storage state is set before the broadcast so the receiver reads the new state, and
     * idling delivers the broadcast on the main looper.
     */
    private static void broadcast(android.app.Activity a, String state, String action) {
        ShadowEnvironment.setExternalStorageState(state);
        a.sendBroadcast(new Intent(action, Uri.parse("file:///sdcard")));
        shadowOf(a.getMainLooper()).idle();
    }

    @Test
    public void writesTheTextOnTheChosenDirectoryReadsItBackThenPassGoesToCameraIntro() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MemoryCardTest a = Robolectric.buildActivity(MemoryCardTest.class).setup().get();
        assertEquals(FileUtils.getMemoryCardState(), text(a, R.id.memoryCardStatusText));
        // The state text is empty until a card change broadcast arrives.
        assertEquals("", text(a, R.id.memoryCardStateText));
        // The directory the test file is expected in comes from the spinner's current selection.
        String dir = (String) ((Spinner) a.findViewById(R.id.extDirsSpinner)).getSelectedItem();

        a.findViewById(R.id.memoryCardTestStartButton).performClick();
        // The result reports the length of Config.TEXT_DATA, so changing that text changes the
        // expected count.
        assertTrue(text(a, R.id.memoryCardTestResultText).startsWith("Saved and read text match (" + Config.TEXT_DATA.length() + " characters)"));
        assertEquals(Config.TEXT_DATA, new String(Files.readAllBytes(new File(dir, Config.FILE_TEST_TEXT).toPath())));

        shadowOf(a).clickMenuItem(R.id.passItem);
        assertEquals(CameraInfoIntro.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // SUCCESS is the title, ": ", passed and the selected-by-user text, with no trailing
        // newline.
        assertEquals(a.getString(R.string.memory_card_test_title) + ": " + a.getString(R.string.passed) + a.getString(R.string.selectedByUser),
                r("SUCCESS"));
        assertTrue(r("EXTRA_INFO").startsWith("----\nMemory Card Test\nSaved and read text match"));
    }

    @Test
    public void cardChangesShowAndNoCardIsNotSupported() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MemoryCardTest a = Robolectric.buildActivity(MemoryCardTest.class).setup().get();
        // With the card removed at setup, the start button begins disabled.
        assertFalse(a.findViewById(R.id.memoryCardTestStartButton).isEnabled());

        broadcast(a, Environment.MEDIA_MOUNTED, Intent.ACTION_MEDIA_MOUNTED);
        assertEquals(a.getString(R.string.card_inserted), text(a, R.id.memoryCardStateText));
        assertTrue(a.findViewById(R.id.memoryCardTestStartButton).isEnabled());
        broadcast(a, Environment.MEDIA_REMOVED, Intent.ACTION_MEDIA_REMOVED);
        assertEquals(a.getString(R.string.card_removed), text(a, R.id.memoryCardStateText));
        assertFalse(a.findViewById(R.id.memoryCardTestStartButton).isEnabled());

        shadowOf(a).clickMenuItem(R.id.noFound);
        // NOT_SUPPORTED ends with a newline, and the card state is read again after the removal
        // broadcast.
        assertEquals(a.getString(R.string.memory_card_test_title) + ": " + FileUtils.getMemoryCardState() + "\n",
                r("NOT_SUPPORTED"));
    }
}
