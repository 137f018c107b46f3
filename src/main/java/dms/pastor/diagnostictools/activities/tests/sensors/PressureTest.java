package dms.pastor.diagnostictools.activities.tests.sensors;

import android.app.Activity;

public class PressureTest extends Activity {
}
