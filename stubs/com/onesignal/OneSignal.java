// Stand-in for the OneSignal push service, which isn't available here.
// Written from this app's callers only. No network: init() only records the settings.
package com.onesignal;

import android.content.Context;

public final class OneSignal {

    public enum OSInFocusDisplayOption {
        None,
        InAppAlert,
        Notification
    }

    private static boolean initialized;
    private static OSInFocusDisplayOption inFocusDisplayOption;

    private OneSignal() {
    }

    /**
     * The context is ignored here; the real builder keeps it for init.
     */
    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static OSInFocusDisplayOption getInFocusDisplayOption() {
        return inFocusDisplayOption;
    }

    public static class Builder {
        private OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        private boolean unsubscribeWhenNotificationsAreDisabled;

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            this.displayOption = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            this.unsubscribeWhenNotificationsAreDisabled = unsubscribe;
            return this;
        }

        public void init() {
            inFocusDisplayOption = displayOption;
            initialized = true;
        }
    }
}
