/*
 * Static helpers that pass a tag and message straight to Android's Log, at debug and at warning
 * level.
 */
package cam;

import android.util.Log;

public class CamLog {

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logWarning(String tag, String message, Throwable t) {
        Log.w(tag, message, t);
    }
}
