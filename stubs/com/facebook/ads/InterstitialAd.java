// Stand-in for the Facebook Audience Network SDK's InterstitialAd (com.facebook.ads). It does no
// network: every load ends in the listener's onError with AdError.NO_FILL, posted to the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * A full-screen ad. Since no load ever succeeds, there is never anything to show.
 */
public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;

    /**
     * The context is unused in this stub, unlike the real ad, which needs it to load and show the
     * ad.
     */
    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Log.i("InterstitialAd", "load " + placementId + ": no network, no fill");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    /**
     * Returns false: no ad was loaded, so nothing is shown.
     */
    public boolean show() {
        return false;
    }

    /**
     * Only the listener is dropped, so an error already posted by loadAd is not delivered; the
     * real destroy also frees the ad's resources.
     */
    public void destroy() {
        listener = null;
    }
}
