package dms.pastor.diagnostictools.activities.tests.connection;

import android.app.Activity;

public class NFCTest extends Activity {
}
