// Stand-in for the Facebook Audience Network SDK's NativeAdsManager (com.facebook.ads). It does no
// network: a load ends in the listener's onAdError with AdError.NO_FILL, posted to the main thread,
// and nextNativeAd() returns null, unless a test has called NativeAd.fillNextLoadForTest.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads several native ads for one placement and hands them out in turn.
 */
public class NativeAdsManager {
    private final String placementId;
    private Listener listener;
    private final List<NativeAd> ads = new ArrayList<>();
    private int nextIndex;

    /**
     * adsCount is how many ads one load asks for; a test fill yields one.
     */
    public NativeAdsManager(Context context, String placementId, int adsCount) {
        // Context and adsCount are ignored here, unlike the SDK, which asks the network for up to
        // adsCount ads.
        this.placementId = placementId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        final NativeAd fill = NativeAd.takeTestFill();
        Log.i("NativeAdsManager", "load " + placementId + (fill == null ? ": no network, no fill" : ": test ad"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fill != null) {
                    // The test ad is kept even without a listener; ads from earlier loads stay in
                    // the list.
                    ads.add(fill);
                }
                if (listener == null) {
                    return;
                }
                if (fill == null) {
                    listener.onAdError(AdError.NO_FILL);
                } else {
                    listener.onAdsLoaded();
                }
            }
        });
    }

    /**
     * Returns the loaded ads one after another, starting over after the last; null when none
     * loaded.
     */
    public NativeAd nextNativeAd() {
        if (ads.isEmpty()) {
            return null;
        }
        return ads.get(nextIndex++ % ads.size());
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
