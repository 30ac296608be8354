/*
 * Static fields shared across the process; each keeps its bitmap until something assigns another
 * bitmap or null.
 */
package mobi.alriro.lib.swap;

import android.graphics.Bitmap;

/**
 * Hands bitmaps between screens: swapIn goes to the editing screen, swapOut comes back.
 */
public class SwapBitmap {
    public static Bitmap swapIn;
    public static Bitmap swapOut;
}
