// Stand-in for the ad service's listener (not served here).
package com.google.android.gms.ads;

/**
 * Only three callbacks exist here; the library's listener also has onAdOpened and
 * onAdLeftApplication.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
