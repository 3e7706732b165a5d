/*
 * Starts the OneSignal push SDK when the app process is created, with multidex support from the
 * base class.
 */
package com.Selrato.bookaudiohorrorespaniol;

import android.support.multidex.MultiDexApplication;

import com.onesignal.OneSignal;

public class YPYApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // OneSignal Initialization
        OneSignal.Builder builder = OneSignal.startInit(this);
        // Notifications that arrive while the app is open still appear as system notifications.
        builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        builder.unsubscribeWhenNotificationsAreDisabled(true);
        builder.init();
    }
}
