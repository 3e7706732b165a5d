// Stand-in for the Google Mobile Ads service, which isn't available here.
// Written from this app's callers only. A load never fills, so nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd implements AdRequest.ListenerSource {

    private String adUnitId;
    private AdListener adListener;

    /**
     * Unlike the real class, the context is not kept.
     */
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.postNoFill(this);
    }

    public void show() {
        // Nothing is ever loaded, so there is nothing to show.
    }
}
