package dms.pastor.diagnostictools.activities.infos;

import android.app.Activity;

public class CpuInfo extends Activity {
}
