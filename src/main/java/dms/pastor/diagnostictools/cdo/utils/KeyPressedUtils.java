package dms.pastor.diagnostictools.cdo.utils;

import android.view.KeyEvent;

/**
 * Names of the keys pressed on the device.
 */
public class KeyPressedUtils {

    // For example KEYCODE_VOLUME_UP gives "VOLUME_UP"
    public static String getKeyCodeValueAsString(int keyCode) {
        return KeyEvent.keyCodeToString(keyCode).replace("KEYCODE_", "");
    }
}
