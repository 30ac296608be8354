/*
 * Builds a native express ad view for an ad unit and puts it alone into a container at full width.
 * It then asks for an ad with a default request.
 */
package mobi.alriro.lib.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Puts a Google native express ad into a container.
 */
public class AdLoader {

    /**
     * Replaces the container's content with a NativeExpressAdView for the ad unit and loads it.
     */
    public void loadAdView(Context context, ViewGroup container, String adUnitId) {
        NativeExpressAdView adView = new NativeExpressAdView(context);
        adView.setAdUnitId(adUnitId);
        // Clears whatever the container held, earlier ads included, so repeated calls don't stack
        // ad views.
        container.removeAllViews();
        container.addView(adView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.loadAd(new AdRequest.Builder().build());
    }
}
