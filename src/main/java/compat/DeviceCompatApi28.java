/*
 * ValueEntry that stores a camera device as its value and a companion object as its extra.
 */
package compat;

import android.hardware.camera2.CameraDevice;

import common.ValueEntry;

public class DeviceCompatApi28 extends ValueEntry {

    public DeviceCompatApi28(CameraDevice device, Object extra) {
        super(device, extra);
    }
}
