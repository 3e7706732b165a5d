/*
 * Static helpers over one private SharedPreferences file holding three flags: foreground, shuffle
 * and repeat, each false until set. Writes use apply, which updates the in-memory values at once
 * and saves to disk in the background. MusicService reads shuffle and repeat at each skip and at
 * the end of each track, so a change takes effect from the next track.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in SharedPreferences: the foreground flag and the player's shuffle and repeat.
 */
public class SplashNavigator {
    private static final String PREFS = "settings";
    private static final String KEY_FOREGROUND = "foreground";
    private static final String KEY_SHUFFLE = "shuffle";
    private static final String KEY_REPEAT = "repeat";

    /**
     * Only records the foreground flag.
     */
    public static void setup(Context context, boolean inForeground) {
        setActivityInForeground(context, inForeground);
    }

    public static void setActivityInForeground(Context context, boolean value) {
        prefs(context).edit().putBoolean(KEY_FOREGROUND, value).apply();
    }

    public static boolean isShuffleEnabled(Context context) {
        return prefs(context).getBoolean(KEY_SHUFFLE, false);
    }

    public static void setShuffleEnabled(Context context, boolean value) {
        prefs(context).edit().putBoolean(KEY_SHUFFLE, value).apply();
    }

    public static boolean isRepeatEnabled(Context context) {
        return prefs(context).getBoolean(KEY_REPEAT, false);
    }

    public static void setRepeatEnabled(Context context, boolean value) {
        prefs(context).edit().putBoolean(KEY_REPEAT, value).apply();
    }

    /**
     * MODE_PRIVATE keeps the file to this app.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
