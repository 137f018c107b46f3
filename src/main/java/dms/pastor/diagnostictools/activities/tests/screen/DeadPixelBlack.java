package dms.pastor.diagnostictools.activities.tests.screen;

import android.graphics.Color;

import dms.pastor.diagnostictools.R;

/**
 * Dead pixel test on a black screen; BandingTest comes next in the full diagnose.
 */
public class DeadPixelBlack extends AbstractScreenTest {

    public DeadPixelBlack() {
        // Last dead pixel colour: the chain moves on to the picture tests here.
        super(BandingTest.class, R.string.dead_pixel_black_title, Color.BLACK);
    }
}
