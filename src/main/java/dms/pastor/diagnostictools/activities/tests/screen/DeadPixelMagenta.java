package dms.pastor.diagnostictools.activities.tests.screen;

import android.graphics.Color;

import dms.pastor.diagnostictools.R;

/**
 * Dead pixel test on a magenta screen; DeadPixelCyan comes next in the full diagnose.
 */
public class DeadPixelMagenta extends AbstractScreenTest {

    public DeadPixelMagenta() {
        // Colour constructor, so the help topic is the dead pixel one.
        super(DeadPixelCyan.class, R.string.dead_pixel_magenta_title, Color.MAGENTA);
    }
}
