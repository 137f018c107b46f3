package dms.pastor.diagnostictools.activities.tests.connection.WifiDirect;

import android.app.Activity;

public class WiFiDirectTest extends Activity {
}
