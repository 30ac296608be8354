/*
 * Passes an ImageView to the library's BitmapUtil, so screens free their bitmaps through one
 * app-level call.
 */
package mobi.garleTia.SnapPhoto.utils;

import android.widget.ImageView;

import mobi.alriro.lib.bitmap.BitmapUtil;

/**
 * Bitmap helpers for the app's screens.
 */
public class FOBitmapUtil {

    /**
     * Takes the bitmap out of the view and recycles it.
     */
    public static void recycleImageView(ImageView imageView) {
        BitmapUtil.RecycleImageView(imageView);
    }
}
