/*
 * Crops and scales a bitmap to a target size in a single draw, cutting equal margins off whichever
 * dimension is too long for the target's aspect ratio.
 */
package mobi.alriro.lib.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Cropping helpers.
 */
public class BitmapCrop {

    /**
     * A new width x height bitmap showing the largest centred part of src with that aspect ratio,
     * scaled to fit; src is left as it is.
     */
    public static Bitmap cropCenterScaleBitmap(Bitmap src, int width, int height) {
        int sw = src.getWidth();
        int sh = src.getHeight();
        int cw = sw;
        int ch = sh;
        // Compares aspect ratios by cross-multiplying in long, avoiding division rounding and
        // overflow of the products. A source wider than the target has its width cut; otherwise
        // its height is cut.
        if ((long) sw * height > (long) sh * width) {
            cw = Math.max(1, sh * width / height);
        } else {
            ch = Math.max(1, sw * height / width);
        }
        // Example: a 1000x500 source into 300x300 gives cw = 500 and left = 250, so the middle
        // 500x500 is scaled to 300x300.
        int left = (sw - cw) / 2;
        int top = (sh - ch) / 2;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The filtering flag smooths the scaling from the cropped rectangle to the output.
        canvas.drawBitmap(src, new Rect(left, top, left + cw, top + ch), new Rect(0, 0, width, height),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
