package dms.pastor.diagnostictools.activities.tests.location;

import android.app.Activity;

public class GPSTest extends Activity {
}
