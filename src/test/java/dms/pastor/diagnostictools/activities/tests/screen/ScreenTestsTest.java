/*
 * Robolectric tests for the screen-check activities. Each test builds a real activity with
 * setup(), inspects the view it set as its content, and drives its options menu, long-press menu
 * and dialogs through Robolectric shadows. Results are read back from the "testResults" shared
 * preferences, where text entries pile up under SUCCESS and FAIL. The chain runs through eight
 * colour screens, then the banding, black level and contrast pictures, and then the hardware
 * intro; each screen must start the next one and finish itself.
 */
package dms.pastor.diagnostictools.activities.tests.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.activities.intro.HardwareTestIntro;
import dms.pastor.diagnostictools.cdo.enums.HelpType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenTestsTest {

    private SharedPreferences results;

    /**
     * Each test begins with SingleDiagnose false in the same preferences file the screens write
     * to. Under that setting the pass and fail actions are expected to move on to the next screen
     * in the chain.
     */
    @Before
    public void fullDiagnose() {
        results = RuntimeEnvironment.getApplication().getSharedPreferences("testResults", Context.MODE_PRIVATE);
        results.edit().putBoolean("SingleDiagnose", false).commit();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static Activity start(Class<?> test) {
        // asSubclass throws ClassCastException for a class that is not an Activity. setup() runs
        // the activity through create, start and resume and makes it visible, so its menu and
        // content exist.
        return Robolectric.buildActivity(test.asSubclass(Activity.class)).setup().get();
    }

    private static View screenOf(Activity activity) {
        // The first child of the android.R.id.content frame is the root view the activity passed
        // to setContentView.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void colourScreenFillsTheScreenWithItsColour() {
        Class<?>[] tests = {DeadPixelRed.class, DeadPixelGreen.class, DeadPixelBlue.class, DeadPixelMagenta.class,
                DeadPixelCyan.class, DeadPixelYellow.class, DeadPixelWhite.class, DeadPixelBlack.class};
        // The colours line up by index with the tests array: the screen at index i must show
        // colours[i].
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA, Color.CYAN, Color.YELLOW, Color.WHITE, Color.BLACK};
        for (int i = 0; i < tests.length; i++) {
            View screen = screenOf(start(tests[i]));
            // The cast assumes the background is a plain ColorDrawable; any other drawable throws
            // ClassCastException and fails the test.
            assertEquals(tests[i].getSimpleName(), colours[i], ((ColorDrawable) screen.getBackground()).getColor());
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, screen.getLayoutParams().width);
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, screen.getLayoutParams().height);
        }
    }

    @Test
    public void pictureScreenShowsItsPicture() {
        Class<?>[] tests = {BandingTest.class, BlackLevelTest.class, ContrastTest.class};
        int[] pictures = {R.drawable.banding, R.drawable.blacklevel, R.drawable.contrast};
        for (int i = 0; i < tests.length; i++) {
            ImageView screen = (ImageView) screenOf(start(tests[i]));
            // getCreatedFromResId gives the drawable resource the image was loaded from, so the
            // check does not compare pixels.
            assertEquals(tests[i].getSimpleName(), pictures[i], shadowOf(screen.getDrawable()).getCreatedFromResId());
            assertEquals(ImageView.ScaleType.FIT_XY, screen.getScaleType());
        }
    }

    @Test
    public void passStoresItsEntryAndStartsTheNextScreenInTheChain() {
        Class<?>[] chain = {DeadPixelRed.class, DeadPixelGreen.class, DeadPixelBlue.class, DeadPixelMagenta.class,
                DeadPixelCyan.class, DeadPixelYellow.class, DeadPixelWhite.class, DeadPixelBlack.class,
                BandingTest.class, BlackLevelTest.class, ContrastTest.class, HardwareTestIntro.class};
        // The loop stops one short, so HardwareTestIntro is never started; it is only checked as
        // the screen that ContrastTest opens.
        for (int i = 0; i < chain.length - 1; i++) {
            Activity activity = start(chain[i]);
            Menu menu = new RoboMenu(activity);
            activity.onCreateOptionsMenu(menu);
            // None of the screen tests offers the noFound item, because every screen can always be
            // shown.
            assertNull(chain[i].getSimpleName(), menu.findItem(R.id.noFound));
            assertTrue(shadowOf(activity).clickMenuItem(R.id.passItem));
            assertEquals(chain[i].getSimpleName(), chain[i + 1].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
        // Nothing clears the preferences between iterations, so all eleven passes build up in one
        // SUCCESS string. The red screen's entry comes first and the contrast entry comes last.
        String passes = results.getString("SUCCESS", "");
        assertTrue(passes, passes.startsWith(text(R.string.dead_pixel_red_title) + text(R.string.noDeadPixel) + text(R.string.selectedByUser)));
        assertTrue(passes, passes.endsWith(text(R.string.contrast_title) + text(R.string.selectedByUser)));
    }

    @Test
    public void failFromTheLongPressMenuStoresTheReasonAndStartsTheNextScreen() {
        DeadPixelBlack activity = Robolectric.buildActivity(DeadPixelBlack.class).setup().get();
        // performLongClick returns true only if a long-click listener consumed it, which proves
        // the screen has one.
        assertTrue(screenOf(activity).performLongClick());
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(3, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(1); // pass, fail, help
        // Idling the main looper runs the posted work that shows the reason dialog, so the next
        // lookup finds it and not the menu.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) reason.findViewById(R.id.editTextDialogUserInput)).setText("white dot in the corner");
        reason.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String fails = results.getString("FAIL", "");
        assertTrue(fails, fails.startsWith(text(R.string.dead_pixel_black_title) + text(R.string.deadPixelFound) + text(R.string.selectedByUser)));
        assertTrue(fails, fails.contains("white dot in the corner"));
        // DeadPixelBlack is the last colour screen, so a fail moves on to the first picture test,
        // BandingTest.
        assertEquals(BandingTest.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpOpensTheTopicOfTheTest() {
        Class<?>[] tests = {DeadPixelMagenta.class, BandingTest.class, BlackLevelTest.class, ContrastTest.class};
        // Every dead-pixel screen is expected to share DEADPIXEL_DIAGNOSE; Magenta stands in for
        // all eight.
        HelpType[] topics = {HelpType.DEADPIXEL_DIAGNOSE, HelpType.BANDING, HelpType.BLACK_LEVEL, HelpType.CONTRAST};
        for (int i = 0; i < tests.length; i++) {
            Activity activity = start(tests[i]);
            assertTrue(shadowOf(activity).clickMenuItem(R.id.help_item));
            Intent help = shadowOf(activity).getNextStartedActivity();
            assertEquals(Help.class.getName(), help.getComponent().getClassName());
            assertEquals(topics[i], help.getSerializableExtra("TOPIC"));
            // Opening help must leave the test screen running, unlike pass or fail.
            assertFalse(activity.isFinishing());
        }
    }
}
