// Stand-in for the Google Mobile Ads SDK's AdRequest (com.google.android.gms.ads). It does no
// network.
package com.google.android.gms.ads;

/**
 * What an ad view asks for when it loads.
 */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
