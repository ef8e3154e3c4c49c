// Stand-in for the ad service's full-screen ad (not served here): online it "loads" at once and
// show() closes it at once, so that the code waiting behind the ad runs; offline it fails to load,
// as the service does. No ad is fetched or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InterstitialAd {
    private final Context context;
    private AdListener listener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /**
     * The id is dropped here, whereas the library needs it set before loadAd and throws
     * IllegalStateException without it.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            listener.onAdLoaded();
        } else {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        }
    }

    /**
     * Here show() reports a close even when loadAd failed or never ran, whereas the library shows
     * nothing then.
     */
    public void show() {
        listener.onAdClosed();
    }
}
