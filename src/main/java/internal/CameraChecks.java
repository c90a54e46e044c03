/*
 * Picks an auto-exposure mode that the camera lists, reading its available modes once and falling
 * back one step at a time.
 */
package internal;

import android.hardware.camera2.CameraCharacteristics;

import compat.CharacteristicsCompat;

public class CameraChecks {

    /**
     * The auto-exposure mode to use when mode is asked: mode itself when the camera lists it, else
     * ON when listed, else OFF.
     */
    public static int queryMode(CharacteristicsCompat c, int mode) {
        // The value is null when the key is absent. isListed then finds nothing listed, so the
        // result is OFF.
        int[] modes = c.characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
        if (isListed(modes, mode)) {
            // For example, if the camera lists {OFF, ON}, asking for ON gives ON, and asking for
            // ON_AUTO_FLASH also gives ON, because ON is listed.
            return mode;
        }
        if (isListed(modes, CameraCharacteristics.CONTROL_AE_MODE_ON)) {
            return CameraCharacteristics.CONTROL_AE_MODE_ON;
        }
        // OFF is returned even when the camera does not list it.
        return CameraCharacteristics.CONTROL_AE_MODE_OFF;
    }

    private static boolean isListed(int[] modes, int mode) {
        if (modes != null) {
            for (int listed : modes) {
                if (listed == mode) {
                    return true;
                }
            }
        }
        return false;
    }
}
