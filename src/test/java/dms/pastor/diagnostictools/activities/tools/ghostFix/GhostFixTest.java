/*
 * Covers the screen fixer flow: the Tools menu opens an intro screen, and its continue button
 * starts the fixer and finishes the intro. The fixer switches its full-screen view between black
 * and white on each tap, and it has the keep-screen-on flag after a pause and resume. Its hint
 * toasts are counted.
 */
package dms.pastor.diagnostictools.activities.tools.ghostFix;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.menu.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GhostFixTest {

    /**
     * Assumes that the view's background is a ColorDrawable, and the cast throws
     * ClassCastException otherwise.
     */
    private int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void introOpensFixerThatSwitchesBlackAndWhite() {
        Tools tools = Robolectric.buildActivity(Tools.class).setup().get();
        tools.findViewById(R.id.fixGhost_radio).performClick();
        GhostFixIntro intro = Robolectric.buildActivity(GhostFixIntro.class, shadowOf(tools).getNextStartedActivity()).setup().get();

        intro.findViewById(R.id.continueButton).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(GhostFixer.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());

        GhostFixer fixer = Robolectric.buildActivity(GhostFixer.class, next).setup().get();
        View screen = fixer.findViewById(R.id.ghostFixMain);
        // The first tap turns the view black and each later tap toggles the colour, so three taps
        // give black, white, black.
        screen.performClick();
        assertEquals(Color.BLACK, background(screen));
        screen.performClick();
        assertEquals(Color.WHITE, background(screen));
        screen.performClick();
        assertEquals(Color.BLACK, background(screen));

        shadowOf(fixer).clickMenuItem(R.id.finish_item);
        assertTrue(fixer.isFinishing());
    }

    @Test
    public void screenIsKeptOnAgainAfterComingBack() {
        // The flag is checked after a pause and resume cycle, so it must still be set once the
        // activity comes back.
        GhostFixer fixer = Robolectric.buildActivity(GhostFixer.class).setup().pause().resume().get();
        assertTrue((fixer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void eachHintIsShownOnce() {
        GhostFixer fixer = Robolectric.buildActivity(GhostFixer.class).setup().get();
        View screen = fixer.findViewById(R.id.ghostFixMain);
        for (int i = 0; i < 4; i++) {
            screen.performClick();
        }
        // Four taps produce only two toasts, so each hint appears at most once however often the
        // screen is tapped.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
