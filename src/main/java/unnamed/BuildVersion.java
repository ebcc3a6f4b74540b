package unnamed;

import android.os.Build;

public class BuildVersion {

    /**
     * Marshmallow and later ask for dangerous permissions at run time.
     */
    public static boolean supportsRuntimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Oreo and later: notification channels, and a started service must go to the foreground.
     */
    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
