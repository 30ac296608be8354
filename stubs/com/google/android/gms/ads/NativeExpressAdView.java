// Stand-in for the Google Mobile Ads SDK's NativeExpressAdView (com.google.android.gms.ads). It
// does no network: a load gets no fill and the view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * An ad view that the ad network fills with its own content; usable in layout XML.
 */
public class NativeExpressAdView extends FrameLayout {
    private String adUnitId;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        // There is no check that an ad size was set, where the SDK throws IllegalStateException.
        Log.i("NativeExpressAdView", "load " + adUnitId + ": no network, no fill");
    }
}
