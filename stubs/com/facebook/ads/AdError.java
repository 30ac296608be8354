// Stand-in for the Facebook Audience Network SDK's AdError (com.facebook.ads). It does no network.
package com.facebook.ads;

/**
 * Why an ad load failed. Without a network every load fails with NO_FILL.
 */
public class AdError {
    public static final AdError NO_FILL = new AdError("No fill");

    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
