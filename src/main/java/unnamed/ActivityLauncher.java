/*
 * Starts an activity with a custom transition and can finish the caller; overridePendingTransition
 * must follow startActivity to apply.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

public class ActivityLauncher {

    public static void startWithAnimation(Activity activity, int enterAnim, int exitAnim, boolean finish, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(enterAnim, exitAnim);
        if (finish) {
            activity.finish();
        }
    }
}
