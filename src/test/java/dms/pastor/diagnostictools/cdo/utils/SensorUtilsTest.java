/*
 * Checks two display helpers of SensorUtils: accuracy codes mapped to words, and a value written
 * into a TextView and coloured by the band of RANGE40 thresholds in which it falls.
 */
package dms.pastor.diagnostictools.cdo.utils;

import android.content.Context;
import android.hardware.SensorManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import dms.pastor.diagnostictools.cdo.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class SensorUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void accuracyTextsCoverEveryStatus() {
        assertEquals("High", SensorUtils.getAccuracyAsString(SensorManager.SENSOR_STATUS_ACCURACY_HIGH, context));
        assertEquals("Medium", SensorUtils.getAccuracyAsString(SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM, context));
        assertEquals("Low", SensorUtils.getAccuracyAsString(SensorManager.SENSOR_STATUS_ACCURACY_LOW, context));
        assertEquals("Unreliable", SensorUtils.getAccuracyAsString(SensorManager.SENSOR_STATUS_UNRELIABLE, context));
        // NO_CONTACT has no word of its own and falls back to Unknown.
        assertEquals("Unknown", SensorUtils.getAccuracyAsString(SensorManager.SENSOR_STATUS_NO_CONTACT, context));
    }

    private int colorFor(float value) {
        TextView view = new TextView(context);
        SensorUtils.setColorForValue(view, value, Config.getRANGE40());
        // The helper also sets the view's text to the value, and this is checked for every value
        // that is coloured.
        assertEquals(String.valueOf(value), view.getText().toString());
        return view.getCurrentTextColor();
    }

    // RANGE40 is {-12, -6, 0, 4, 9, 13}: seven bands, each with its own colour; a threshold
    // starts the band above it, and the min/max seeds fall in the outer bands.
    @Test
    public void valueIsShownInTheColourOfItsBand() {
        // One value for each band, from below the lowest threshold to above the highest; seven
        // distinct colours prove that no two bands share a colour.
        float[] oneInEachBand = {-Float.MAX_VALUE, -7f, -1f, 2f, 5f, 10f, Float.MAX_VALUE};
        Set<Integer> colours = new HashSet<>();
        for (float value : oneInEachBand) {
            colours.add(colorFor(value));
        }
        assertEquals(7, colours.size());
        assertEquals(colorFor(-12f), colorFor(-7f));
        // A value just below -12 lands in the lowest band, while -12 itself belongs to the band
        // above it.
        assertNotEquals(colorFor(-12.01f), colorFor(-12f));
        assertEquals(colorFor(13f), colorFor(Float.MAX_VALUE));
        // Float.MIN_VALUE is the smallest positive float, so it shares the band from 0 to 4 with
        // 2.
        assertEquals(colorFor(Float.MIN_VALUE), colorFor(2f));
    }
}
