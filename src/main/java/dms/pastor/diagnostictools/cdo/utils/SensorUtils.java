package dms.pastor.diagnostictools.cdo.utils;

import android.content.Context;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.widget.TextView;

import dms.pastor.diagnostictools.R;

/**
 * Helpers shared by the sensor tests.
 */
public class SensorUtils {

    // One colour for each band between the ascending thresholds of a range, lowest band first
    private static final int[] BAND_COLORS = {Color.rgb(150, 0, 192), Color.rgb(75, 0, 255), Color.rgb(75, 128, 192),
            Color.rgb(154, 205, 50), Color.rgb(192, 192, 0), Color.rgb(255, 165, 0), Color.rgb(224, 32, 0)};

    public static String getAccuracyAsString(int accuracy, Context context) {
        switch (accuracy) {
            case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                return context.getString(R.string.high);
            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                return context.getString(R.string.medium);
            case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                return context.getString(R.string.low);
            case SensorManager.SENSOR_STATUS_UNRELIABLE:
                return context.getString(R.string.unreliable);
            default:
                return context.getString(R.string.unknown);
        }
    }

    /**
     * Show the value and colour it by the band of the range it falls in; the range holds ascending
     * thresholds, so a value below range[0] gets the first colour and one above range[5] the last.
     */
    public static void setColorForValue(TextView view, float value, float[] range) {
        view.setText(String.valueOf(value));
        int band = 0;
        // With ascending thresholds, band ends as the count of thresholds the value is not below.
        // For example, range {0,10,20,30,40,50} and value 15 give band 2. NaN compares above
        // everything and takes band range.length.
        while (band < range.length && Float.compare(value, range[band]) >= 0) {
            band++;
        }
        // range must hold at most six thresholds, because band can reach range.length and
        // BAND_COLORS has seven entries.
        view.setTextColor(BAND_COLORS[band]);
    }
}
