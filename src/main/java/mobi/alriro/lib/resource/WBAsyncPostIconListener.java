/*
 * Callback that hands a finished icon bitmap back to its requester.
 */
package mobi.alriro.lib.resource;

import android.graphics.Bitmap;

/**
 * Receives an icon that was made off the caller's path.
 */
public interface WBAsyncPostIconListener {
    void postIcon(Bitmap icon);
}
