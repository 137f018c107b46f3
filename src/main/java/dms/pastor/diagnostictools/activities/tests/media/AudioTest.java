package dms.pastor.diagnostictools.activities.tests.media;

import android.app.Activity;

public class AudioTest extends Activity {
}
