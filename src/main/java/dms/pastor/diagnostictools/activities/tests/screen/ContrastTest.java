package dms.pastor.diagnostictools.activities.tests.screen;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.intro.HardwareTestIntro;
import dms.pastor.diagnostictools.cdo.enums.HelpType;

/**
 * Contrast test: its test picture over the whole screen; HardwareTestIntro comes next in the full diagnose.
 */
public class ContrastTest extends AbstractScreenTest {

    public ContrastTest() {
        // Last screen test: after it the chain leaves the screen tests for the hardware test
        // intro.
        super(HardwareTestIntro.class, R.string.contrast_title, HelpType.CONTRAST, R.drawable.contrast);
    }
}
