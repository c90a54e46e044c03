/*
 * Wraps CameraCharacteristics so that callers such as CameraChecks read its keys through one
 * holder.
 */
package compat;

import android.hardware.camera2.CameraCharacteristics;

public class CharacteristicsCompat {

    public final CameraCharacteristics characteristics;

    public CharacteristicsCompat(CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }
}
