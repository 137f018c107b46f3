package dms.pastor.diagnostictools.activities.tests.screen;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.cdo.enums.HelpType;

/**
 * Banding test: its test picture over the whole screen; BlackLevelTest comes next in the full diagnose.
 */
public class BandingTest extends AbstractScreenTest {

    public BandingTest() {
        // Picture constructor with help topic BANDING; R.drawable.banding must be non-zero.
        super(BlackLevelTest.class, R.string.banding_title, HelpType.BANDING, R.drawable.banding);
    }
}
