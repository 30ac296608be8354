// Stand-in for the Facebook Audience Network SDK's Ad (com.facebook.ads). It does no network.
package com.facebook.ads;

/**
 * An ad handed to the listeners' callbacks.
 */
public interface Ad {
}
