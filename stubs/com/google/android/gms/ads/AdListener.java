// Stand-in for the Google Mobile Ads SDK, which is not served here: no ad ever loads, so no callback is made.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
