/*
 * Writes debug messages to logcat under the given tag, and a null message is logged as "null".
 */
package unnamed;

import android.util.Log;

public class LogUtils {

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
