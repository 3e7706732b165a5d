// Stand-in for the Google Mobile Ads service, which isn't available here.
// Written from this app's callers only.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
