// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads): hears what becomes of
// an ad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
