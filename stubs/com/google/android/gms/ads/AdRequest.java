// Stand-in for the Google Mobile Ads service, which isn't available here.
// Written from this app's callers only.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** Where the current listener of an ad is read from when the answer is due. */
    interface ListenerSource {
        AdListener getAdListener();
    }

    /**
     * A load never fills: answer "no fill" after the caller's current step,
     * reading the listener only when the posted answer runs.
     */
    static void postNoFill(final ListenerSource source) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = source.getAdListener();
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
