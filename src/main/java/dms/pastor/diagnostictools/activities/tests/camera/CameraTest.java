package dms.pastor.diagnostictools.activities.tests.camera;

import android.app.Activity;

public class CameraTest extends Activity {
}
