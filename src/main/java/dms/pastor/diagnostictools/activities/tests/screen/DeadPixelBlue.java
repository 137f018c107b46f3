package dms.pastor.diagnostictools.activities.tests.screen;

import android.graphics.Color;

import dms.pastor.diagnostictools.R;

/**
 * Dead pixel test on a blue screen; DeadPixelMagenta comes next in the full diagnose.
 */
public class DeadPixelBlue extends AbstractScreenTest {

    public DeadPixelBlue() {
        // Colour constructor, so the help topic is the dead pixel one.
        super(DeadPixelMagenta.class, R.string.dead_pixel_blue_title, Color.BLUE);
    }
}
