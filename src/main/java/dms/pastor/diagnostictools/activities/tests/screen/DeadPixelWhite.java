package dms.pastor.diagnostictools.activities.tests.screen;

import android.graphics.Color;

import dms.pastor.diagnostictools.R;

/**
 * Dead pixel test on a white screen; DeadPixelBlack comes next in the full diagnose.
 */
public class DeadPixelWhite extends AbstractScreenTest {

    public DeadPixelWhite() {
        // Colour constructor, so the help topic is the dead pixel one.
        super(DeadPixelBlack.class, R.string.dead_pixel_white_title, Color.WHITE);
    }
}
