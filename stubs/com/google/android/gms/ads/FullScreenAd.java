// Stand-in for the AdMob ad service (not rebuilt): what an interstitial and a rewarded ad share.
package com.google.android.gms.ads;

public abstract class FullScreenAd {
    private final AdRequest request;
    private FullScreenContentCallback fullScreenContentCallback;

    protected FullScreenAd(AdRequest request) {
        this.request = request;
    }

    /** The request that this ad was loaded with. */
    public AdRequest getRequest() {
        return request;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }
}
