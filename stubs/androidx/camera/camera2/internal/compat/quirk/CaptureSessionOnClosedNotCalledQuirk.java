// Stand-in for the camera library's quirk of this name, which no registry here serves.
package androidx.camera.camera2.internal.compat.quirk;

/**
 * Its presence in a QuirkSet marks the quirk.
 */
public class CaptureSessionOnClosedNotCalledQuirk {
}
