package dms.pastor.diagnostictools.activities.tests.screen;

import android.graphics.Color;

import dms.pastor.diagnostictools.R;

/**
 * Dead pixel test on a cyan screen; DeadPixelYellow comes next in the full diagnose.
 */
public class DeadPixelCyan extends AbstractScreenTest {

    public DeadPixelCyan() {
        // Colour constructor, so the help topic is the dead pixel one.
        super(DeadPixelYellow.class, R.string.dead_pixel_cyan_title, Color.CYAN);
    }
}
