package dms.pastor.diagnostictools.activities.tests.screen;

import android.graphics.Color;

import dms.pastor.diagnostictools.R;

/**
 * Dead pixel test on a red screen; DeadPixelGreen comes next in the full diagnose.
 */
public class DeadPixelRed extends AbstractScreenTest {

    public DeadPixelRed() {
        // Colour constructor, so the help topic is the dead pixel one.
        super(DeadPixelGreen.class, R.string.dead_pixel_red_title, Color.RED);
    }
}
