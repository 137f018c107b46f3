package dms.pastor.diagnostictools.activities.tests.screen;

import android.graphics.Color;

import dms.pastor.diagnostictools.R;

/**
 * Dead pixel test on a yellow screen; DeadPixelWhite comes next in the full diagnose.
 */
public class DeadPixelYellow extends AbstractScreenTest {

    public DeadPixelYellow() {
        // Colour constructor, so the help topic is the dead pixel one.
        super(DeadPixelWhite.class, R.string.dead_pixel_yellow_title, Color.YELLOW);
    }
}
