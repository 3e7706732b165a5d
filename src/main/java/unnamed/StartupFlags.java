package unnamed;

import android.util.Log;

/**
 * Debug logging switch, turned off by the splash screen.
 */
public class StartupFlags {
    /**
     * Logging is on until setEnabled(false). This is a plain static without synchronization.
     */
    private static boolean enabled = true;

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void log(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }
}
