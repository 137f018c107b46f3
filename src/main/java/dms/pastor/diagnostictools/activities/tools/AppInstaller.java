package dms.pastor.diagnostictools.activities.tools;

import android.app.Activity;

public class AppInstaller extends Activity {
}
