/*
 * Fills the device screen once in onCreate. The values come from Build constants, SystemClock
 * counters and Utils helpers, each passed to setText, which looks up a TextView by id. The ABI
 * rows depend on the API level. Below Lollipop, one row shows the two legacy CPU ABI fields and
 * the 32-bit and 64-bit rows are hidden. From Lollipop on, all three rows list their arrays. No
 * state is kept beyond the views.
 */
package dms.pastor.diagnostictools.activities.infos;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.cdo.utils.DomUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

/**
 * Activity that shows general information about the device: build values, uptime, SDK, SQLite
 * and radio versions and the supported ABIs.
 */
public class GeneralInfo extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_device);

        // uptimeMillis stops while the device is in deep sleep, but elapsedRealtime on the next
        // line keeps counting through sleep. Both are milliseconds since boot, so the second value
        // is never smaller than the first.
        setText(R.id.info_uptimeText, DomUtils.getUnknownWhenNullString(String.valueOf(SystemClock.uptimeMillis())));
        setText(R.id.info_elapsedRealtimeText, DomUtils.getUnknownWhenNullString(String.valueOf(SystemClock.elapsedRealtime())));
        // The model name fills two views, this one and info_modelText.
        setText(R.id.info_modelNameText, Build.MODEL);
        setText(R.id.info_boardText, Build.BOARD);
        setText(R.id.info_bootloaderText, Build.BOOTLOADER);
        setText(R.id.info_brandText, Build.BRAND);
        setText(R.id.info_deviceText, Build.DEVICE);
        setText(R.id.info_displayText, Build.DISPLAY);
        setText(R.id.info_fingerprintText, Build.FINGERPRINT);
        setText(R.id.info_hardwareText, Build.HARDWARE);
        setText(R.id.info_hostText, Build.HOST);
        setText(R.id.info_idText, Build.ID);
        setText(R.id.info_manufacturerText, Build.MANUFACTURER);
        setText(R.id.info_modelText, Build.MODEL);
        setText(R.id.info_productText, Build.PRODUCT);
        setText(R.id.info_serialText, Build.SERIAL);
        setText(R.id.info_tagsText, Build.TAGS);
        setText(R.id.info_version_codenameText, Build.VERSION.CODENAME);
        setText(R.id.info_typeText, Build.TYPE);
        setText(R.id.info_version_incrementalText, Build.VERSION.INCREMENTAL);
        // Joins the numeric API level with the text from Utils in parentheses, for example 23
        // followed by " (" + that text + ")".
        setText(R.id.info_version_sdkText, Build.VERSION.SDK_INT + " (" + Utils.getSDKVersion() + ")");
        setText(R.id.info_sql_version, Utils.getSQLiteVersion());
        // The radio version may be null on devices without a baseband.
        setText(R.id.radio_firmware_version_number, DomUtils.getUnknownWhenNullString(Build.getRadioVersion()));

        // Below API 21 only the CPU_ABI pair exists, so the 32 and 64 bit rows are hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Both legacy fields are joined with ", ", and CPU_ABI2 may be an empty string, in
            // which case the row ends in ", ".
            setText(R.id.supported_abi_value, Build.CPU_ABI + ", " + Build.CPU_ABI2);
            findViewById(R.id.supported_abi32_LinearLayout).setVisibility(View.GONE);
            findViewById(R.id.supported_abi64_LinearLayout).setVisibility(View.GONE);
        } else {
            // The arrays keep the order the system returns, which is the order of preference.
            setText(R.id.supported_abi_value, Utils.toStringFromStringArray(Build.SUPPORTED_ABIS));
            setText(R.id.supported_abi32_value, Utils.toStringFromStringArray(Build.SUPPORTED_32_BIT_ABIS));
            setText(R.id.supported_abi64_value, Utils.toStringFromStringArray(Build.SUPPORTED_64_BIT_ABIS));
        }
    }

    /**
     * The text is set exactly as given, with no null-to-unknown mapping. A null Build field
     * reaches setText directly, and the TextView then shows nothing.
     */
    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }
}
