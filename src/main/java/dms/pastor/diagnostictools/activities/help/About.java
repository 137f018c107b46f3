package dms.pastor.diagnostictools.activities.help;

import android.app.Activity;

public class About extends Activity {
}
