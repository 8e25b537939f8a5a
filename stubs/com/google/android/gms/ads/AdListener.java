// Stand-in for the Google Mobile Ads listener, not the real SDK. The stand-in InterstitialAd
// never loads, so onAdLoaded is never called.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }
}
