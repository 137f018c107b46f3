package dms.pastor.diagnostictools.cdo.utils;

import android.view.KeyEvent;

import java.lang.reflect.Field;

/**
 * Names of the keys pressed on the device.
 */
public class KeyPressedUtils {

    // For example KEYCODE_VOLUME_UP gives "VOLUME_UP"
    public static String getKeyCodeValueAsString(int keyCode) {
        // Unknown codes come back as the bare number, without the prefix.
        String name = KeyEvent.keyCodeToString(keyCode);
        if (!name.startsWith("KEYCODE_")) {
            // Without the native key table only the number comes back: the name is then looked up
            // among the KEYCODE_ constants of KeyEvent.
            for (Field field : KeyEvent.class.getFields()) {
                try {
                    // Only int fields are read, so getInt never meets a field of another type.
                    if (field.getName().startsWith("KEYCODE_") && field.getType() == int.class && field.getInt(null) == keyCode) {
                        name = field.getName();
                        break;
                    }
                } catch (IllegalAccessException e) {
                    // The number is kept as the name when the field cannot be read. With no
                    // matching constant the number is also returned unchanged.
                    break;
                }
            }
        }
        return name.replace("KEYCODE_", "");
    }
}
