package dms.pastor.diagnostictools.activities.help;

import android.app.Activity;

public class Tutorial extends Activity {
}
