// Stand-in for the Facebook Audience Network SDK's InterstitialAdListener (com.facebook.ads).
// It does no network.
package com.facebook.ads;

/**
 * AdListener with the full-screen ad's display and dismiss callbacks.
 */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
