package dms.pastor.diagnostictools.activities.tests.sensors;

import android.app.Activity;
import android.hardware.SensorEventListener;
import android.util.Log;
import android.widget.TextView;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.cdo.interfaces.SensorTestInterface;
import dms.pastor.diagnostictools.cdo.interfaces.TestInterface;
import dms.pastor.diagnostictools.cdo.utils.Utils;

/**
 * Base of the sensor tests: the status text, the extra information kept for the summary and the
 * reporting of errors.
 */
public abstract class AbstractSensorTest extends Activity implements SensorEventListener, SensorTestInterface, TestInterface {
    private static final String TAG = "DSDT SensorTest";

    protected TextView statusText;
    /**
     * Only appended to here and never cleared, so every error of this activity stays in the text
     * that goes to the summary.
     */
    protected final StringBuilder extraInfo = new StringBuilder("");

    public abstract void changeMenuTo(boolean available);

    // Show the error on the status text and keep it for the summary
    protected void error(String message) {
        Log.e(TAG, message);
        Utils.setTextWithColor(this, statusText, R.color.error, message);
        extraInfo.append(message).append("\n");
    }
}
