/*
 * Wraps a bitmap as a Drawable that draws it at the origin through a smoothing paint. It reports
 * the bitmap's pixel size as its intrinsic size and passes alpha and colour filter on to that
 * paint.
 */
package it.sephiroth.android.library.imagezoomcopy.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap at its own pixel size, whatever the screen density, so a matrix applied to the
 * drawable maps bitmap pixels.
 */
public class FastBitmapDrawable extends Drawable {

    private final Bitmap mBitmap;
    /**
     * Filtering smooths the bitmap when a matrix scales it; dithering softens colour banding.
     */
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    public FastBitmapDrawable(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        // Ignores the drawable's bounds, so where and how large the bitmap appears comes only from
        // the canvas matrix.
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, so the view never treats the drawable as covering what
        // lies behind it.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
