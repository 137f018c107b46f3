package dms.pastor.diagnostictools.activities.tests.screen;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.cdo.enums.HelpType;

/**
 * Black level test: its test picture over the whole screen; ContrastTest comes next in the full diagnose.
 */
public class BlackLevelTest extends AbstractScreenTest {

    public BlackLevelTest() {
        // Picture constructor with help topic BLACK_LEVEL; R.drawable.blacklevel must be non-zero.
        super(ContrastTest.class, R.string.black_level_title, HelpType.BLACK_LEVEL, R.drawable.blacklevel);
    }
}
