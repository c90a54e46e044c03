// Stand-in for the camera library's quirk of this name, which no registry here serves.
package androidx.camera.camera2.internal.compat.quirk;

import compat.CharacteristicsCompat;

/**
 * Stores characteristics only; the CameraX class also reports whether torch is required.
 */
public class TorchFlashRequiredFor3aUpdateQuirk {

    public final CharacteristicsCompat characteristics;

    public TorchFlashRequiredFor3aUpdateQuirk(CharacteristicsCompat characteristics) {
        this.characteristics = characteristics;
    }
}
