package dms.pastor.diagnostictools.activities.tests.screen;

import android.app.Activity;

public class BlackLevelTest extends Activity {
}
