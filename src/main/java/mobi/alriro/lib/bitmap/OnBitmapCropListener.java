/*
 * AsyncBitmapCropExecute calls this on the main thread once each decode finishes.
 */
package mobi.alriro.lib.bitmap;

import android.graphics.Bitmap;

/**
 * Receives a decoded bitmap, or null when the decode failed.
 */
public interface OnBitmapCropListener {
    void onBitmapCropFinish(Bitmap bitmap);
}
