/*
 * Helpers that find where downloads are stored and render byte counts as readable sizes for
 * progress text.
 */
package app.storage;

import android.content.Context;

import java.util.Locale;

public class StorageUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** Where downloaded apks are kept: the app's external files directory. */
    public static String getStorageDirectory(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath();
    }

    /** e.g. "1.2 MB / 15.0 MB" */
    public static String formatUsage(long current, long total) {
        return readable(current) + " / " + readable(total);
    }

    private static String readable(long bytes) {
        double value = bytes;
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit is TB. So 1,258,291 bytes
        // gives 1.2 MB, and anything past TB stays in TB, e.g. 2048.0 TB.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal separator a dot whatever the device language is.
        return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
    }
}
