package dms.pastor.diagnostictools.activities.tests.screen;

import android.graphics.Color;

import dms.pastor.diagnostictools.R;

/**
 * Dead pixel test on a green screen; DeadPixelBlue comes next in the full diagnose.
 */
public class DeadPixelGreen extends AbstractScreenTest {

    public DeadPixelGreen() {
        // Colour constructor, so the help topic is the dead pixel one.
        super(DeadPixelBlue.class, R.string.dead_pixel_green_title, Color.GREEN);
    }
}
