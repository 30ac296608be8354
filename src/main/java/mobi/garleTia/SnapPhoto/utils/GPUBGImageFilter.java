/*
 * Adds CPU work around the library's GPU filter. apply first turns the source into a mosaic when
 * the cell size is above 1 and passes the result through the parent filter. It then screens the
 * overlay onto that output in place and finally swaps the output for a hue-turned copy. The
 * setters only store values, so they take effect on the next apply call.
 */
package mobi.garleTia.SnapPhoto.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * The background and light-leak filter. In order: mosaic cells, the transform (the mirror), an
 * overlay bitmap blended in with screen, then a hue turn of the whole picture.
 */
public class GPUBGImageFilter extends GPUImageFilter {

    /** Mosaic cell size in pixels; 1 leaves the picture sharp. */
    private int pixel = 1;
    /**
     * Overlay drawn with screen blending; this class never recycles it.
     */
    private Bitmap blend;
    /** How much of the overlay is blended in, 0 to 1. */
    private float mix = 1f;
    /** Hue turn in degrees. */
    private float hue;

    public void setPixel(float pixel) {
        // Rounded and held at least 1, so 0.4 gives 1 and 7.6 gives 8.
        this.pixel = Math.max(1, Math.round(pixel));
    }

    /**
     * The overlay, stretched over the picture; it stays the caller's bitmap.
     */
    public void setBitmap(Bitmap bitmap) {
        blend = bitmap;
    }

    public void setMix(float mix) {
        this.mix = mix;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    @Override
    public Bitmap apply(Bitmap src) {
        Bitmap out;
        if (pixel > 1) {
            Bitmap cells = mosaic(src);
            out = super.apply(cells);
            // The mosaic bitmap is made only for this call, so it is freed once the parent filter
            // has used it.
            cells.recycle();
        } else {
            out = super.apply(src);
        }
        if (blend != null && !blend.isRecycled() && mix > 0) {
            // Screen at the paint's alpha gives base + mix * (screen - base).
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
            // Alpha scales the screen effect: mix 0.5 gives 128 (127.5 rounded), and a mix above 1
            // is capped at 255.
            paint.setAlpha(Math.round(255 * Math.min(mix, 1f)));
            // A null source Rect takes the whole overlay, and the destination Rect stretches it to
            // the output's size whatever its aspect.
            new Canvas(out).drawBitmap(blend, null, new Rect(0, 0, out.getWidth(), out.getHeight()), paint);
        }
        // Turns that are whole multiples of 360, 0 and -360 included, change nothing, so no extra
        // bitmap is made for them.
        if (hue % 360 != 0) {
            Bitmap turned = Bitmap.createBitmap(out.getWidth(), out.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(hueMatrix(hue)));
            new Canvas(turned).drawBitmap(out, 0, 0, paint);
            // The unturned output is no longer needed once it has been drawn into the new bitmap.
            out.recycle();
            out = turned;
        }
        return out;
    }

    /**
     * Each pixel-by-pixel cell takes one colour, sampled from the picture scaled down.
     */
    private Bitmap mosaic(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        // Ceiling division gives one sample per cell, partial edge cells included: a width of 100
        // with pixel 8 gives 13 samples, drawn back 104 wide and cut to 100 by the canvas. The
        // filtered scale-down blends each cell's pixels into its sample.
        Bitmap small = Bitmap.createScaledBitmap(src, (w + pixel - 1) / pixel, (h + pixel - 1) / pixel, true);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Matrix m = new Matrix();
        m.setScale(pixel, pixel);
        // No bitmap filtering, so each cell stays one flat colour.
        new Canvas(out).drawBitmap(small, m, null);
        // createScaledBitmap answers the source itself when the size is unchanged, and the
        // caller's bitmap must not be freed here.
        if (small != src) {
            small.recycle();
        }
        return out;
    }

    /**
     * Turns colours round the grey axis by the given degrees, keeping their luminance.
     */
    private static ColorMatrix hueMatrix(float degrees) {
        double a = Math.toRadians(degrees);
        float c = (float) Math.cos(a);
        float s = (float) Math.sin(a);
        // These weights sum to 1, and every row of the matrix below then sums to 1, so greys,
        // whose channels are equal, keep their colour at any angle.
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        // At 0 degrees c is 1 and s is 0, which reduces the rows to the identity; the fourth row
        // passes alpha through, and the last column adds no offset.
        return new ColorMatrix(new float[]{
                lr + c * (1 - lr) - s * lr, lg - c * lg - s * lg, lb - c * lb + s * (1 - lb), 0, 0,
                lr - c * lr + s * 0.143f, lg + c * (1 - lg) + s * 0.140f, lb - c * lb - s * 0.283f, 0, 0,
                lr - c * lr - s * (1 - lr), lg - c * lg + s * lg, lb + c * (1 - lb) + s * lb, 0, 0,
                0, 0, 0, 1, 0});
    }
}
