// Stand-in for the Facebook Audience Network SDK's AdChoicesView (com.facebook.ads). It does no
// network.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/**
 * The small "AdChoices" mark shown beside a native ad.
 */
public class AdChoicesView extends TextView {
    /**
     * Ignores nativeAd and expandable and shows plain text, unlike the real view, which draws the
     * ad's AdChoices icon.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
        setTextSize(10);
    }
}
