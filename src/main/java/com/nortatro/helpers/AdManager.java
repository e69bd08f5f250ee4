/*
 * Wraps one AdMob interstitial and an optional banner for an activity. setupInterstitial builds
 * the ad and its request and starts the first load. showInterstitial later either shows the ad on
 * the UI thread or reports it as not ready and reloads. The ad listener reloads after every close
 * and passes the close on to the AdCallback that the latest showInterstitial call stored. Each
 * banner method does nothing while bannerAdView is null.
 */
package com.nortatro.helpers;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {
    Activity activity;
    String adUnitId;

    // INTERSTITIAL
    boolean adPending;
    private InterstitialAd interstitialAd;
    /**
     * Built once in setupInterstitial and reused for every reload, so the test devices stay the
     * same for the life of this manager.
     */
    AdRequest adRequest;
    /**
     * Replaced on each showInterstitial call; the ad listener reads it when the ad closes, so the
     * close reaches the most recent caller.
     */
    public AdCallback listener;

    // BANNER
    private AdView bannerAdView;

    public AdManager(Activity activity, String adUnitId, String bannerAdUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    /**
     * Must run before showInterstitial, which calls methods on interstitialAd with no null check.
     * An empty adUnitId skips all setup. Devices added through addTestDevice, the fixed one plus
     * each caller id, receive test ads.
     */
    public void setupInterstitial(String[] testDeviceIds) {
        if (adUnitId.length() > 0) {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(adUnitId);
            AdRequest.Builder builder = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

            for (int i = 0; i < testDeviceIds.length; i++) {
                builder.addTestDevice(testDeviceIds[i]);
            }

            adRequest = builder.build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Loading the next ad straight away lets a later showInterstitial find it
                    // ready.
                    interstitialAd.loadAd(adRequest);
                    adPending = false;

                    if (listener != null) {
                        listener.onAdClosed();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Only logs; codes outside these four fall through with no log and no retry,
                    // and no callback hears about the failure.
                    switch (errorCode) {
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                            Log.e("ADMOB AD FAILED", "Error CODE:" + errorCode + ". Something happened internally; for instance, an invalid response was received from the ad server.");
                            break;
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            Log.e("ADMOB AD FAILED", "Error CODE:" + errorCode + ". The ad request was invalid; for instance, the ad unit ID was incorrect.");
                            break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                            Log.e("ADMOB AD FAILED", "Error CODE:" + errorCode + ". The ad request was unsuccessful due to network connectivity.");
                            break;
                        case AdRequest.ERROR_CODE_NO_FILL:
                            Log.e("ADMOB AD FAILED", "Error CODE:" + errorCode + ". The ad request was successful, but no ad was returned due to lack of ad inventory.");
                            break;
                    }
                }

            });
        }
    }

    public void destroyBanner() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
    }

    public void pauseBanner() {
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
    }

    public void resumeBanner() {
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }

    public interface AdCallback {
        public void onAdClosed();
        public void onAdNotReady();
    }

    public void showInterstitial(final AdCallback callback) {
        // Same empty-ID guard as setupInterstitial, so with no ad unit neither callback fires.
        if (adUnitId.length() > 0) {
            // Storing the callback and showing the ad both run on the UI thread, which the ad SDK
            // expects.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener = callback;

                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        if (listener != null) {
                            listener.onAdNotReady();
                        }

                        adPending = false;
                        // Starting a load here lets the next call succeed once that load finishes.
                        interstitialAd.loadAd(adRequest);
                    }
                }
            });
        }
    }
}
