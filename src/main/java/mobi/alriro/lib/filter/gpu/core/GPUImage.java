/*
 * Holds a source bitmap, a filter and the last filtered result. setImage and setFilter only store
 * their argument. render runs the filter and keeps the output, recycling the one before, and draw
 * scales the kept result into an area. A new image or filter therefore shows only after the next
 * render.
 */
package mobi.alriro.lib.filter.gpu.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * An image shown through a filter: render runs the filter once, draw scales that result into an
 * area by the scale type.
 */
public class GPUImage {

    public enum ScaleType {
        /** The whole image fits inside the area. */
        CENTER_INSIDE,
        /** The image covers the area; its centre part is shown. */
        CENTER_CROP
    }

    private ScaleType mScaleType = ScaleType.CENTER_INSIDE;
    /**
     * With no colour matrix and no transform this filter draws an unchanged copy, so render works
     * before any setFilter.
     */
    private GPUImageFilter mFilter = new GPUImageFilter();
    private Bitmap mImage;
    private Bitmap mResult;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
    }

    public GPUImageFilter getFilter() {
        return mFilter;
    }

    /**
     * The image stays the caller's; it is read again on each render.
     */
    public void setImage(Bitmap image) {
        mImage = image;
    }

    /**
     * Filters the image again; with no usable image nothing is shown.
     */
    public void render() {
        if (mResult != null) {
            mResult.recycle();
        }
        mResult = mImage == null || mImage.isRecycled() ? null : mFilter.apply(mImage);
    }

    public void draw(Canvas canvas, int width, int height) {
        if (mResult == null) {
            return;
        }
        int w = mResult.getWidth();
        int h = mResult.getHeight();
        // For a 400x200 result in a 200x200 area, CENTER_INSIDE takes min(0.5, 1) = 0.5 and shows
        // 200x100, while CENTER_CROP takes max(0.5, 1) = 1 and shows 400x200 cut at the sides.
        float s = mScaleType == ScaleType.CENTER_CROP ? Math.max((float) width / w, (float) height / h)
                : Math.min((float) width / w, (float) height / h);
        Matrix m = new Matrix();
        m.setScale(s, s);
        // The translation is half the leftover space after scaling, which centres the picture; it
        // is negative when the picture overflows, -100 in the crop example.
        m.postTranslate((width - w * s) / 2f, (height - h * s) / 2f);
        canvas.drawBitmap(mResult, m, mPaint);
    }
}
