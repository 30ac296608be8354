// Stand-in for the Facebook Audience Network SDK's AdListener (com.facebook.ads). It does no network.
package com.facebook.ads;

/**
 * Answers of an ad load, delivered later on the main thread.
 */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
