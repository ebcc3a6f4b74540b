package unnamed;

import android.content.Context;

import java.util.Locale;

/**
 * Display texts: a time in milliseconds as m:ss or h:mm:ss, and a count with its singular or
 * plural format.
 */
public class FormatUtils {

    public static String formatTime(long millis) {
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * For example 1 gives the singular format ("1 song") and 0 or 3 the plural one ("3 songs").
     */
    public static String formatCount(Context context, long count, int singularRes, int pluralRes) {
        return String.format(context.getString(count == 1 ? singularRes : pluralRes), count);
    }
}
