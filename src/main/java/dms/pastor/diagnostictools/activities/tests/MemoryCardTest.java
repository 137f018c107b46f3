package dms.pastor.diagnostictools.activities.tests;

import android.app.Activity;

public class MemoryCardTest extends Activity {
}
