/*
 * Applies a colour matrix and an optional 2D transform by drawing the source onto a fresh bitmap.
 * The transform is kept in OpenGL matrix form, and apply converts it to an android.graphics Matrix
 * that works in pixels.
 */
package mobi.alriro.lib.filter.gpu.father;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A filter drawn with android.graphics: the picture goes through the transform and the colour
 * matrix into a new bitmap of the same size.
 */
public class GPUImageFilter {

    /**
     * A 4x4 column-major matrix, as android.opengl.Matrix builds it, applied to the picture's
     * coordinates from -1 to 1 with y up (the way a vertex shader moves the picture). Null leaves
     * the picture in place.
     */
    private float[] mTransform;
    private final ColorMatrix mColorMatrix;

    public GPUImageFilter() {
        this(null);
    }

    /**
     * @param colorMatrix the colour change, or null to keep the colours
     */
    public GPUImageFilter(ColorMatrix colorMatrix) {
        mColorMatrix = colorMatrix;
    }

    public void setTransform(float[] transform) {
        mTransform = transform;
    }

    /**
     * A new bitmap of src's size with the filter applied; src is left as it is.
     */
    public Bitmap apply(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (mColorMatrix != null) {
            paint.setColorFilter(new ColorMatrixColorFilter(mColorMatrix));
        }
        Matrix m = new Matrix();
        if (mTransform != null) {
            float[] t = mTransform;
            // Keeps only the x and y rows of the 4x4 matrix, with their x, y and translation
            // entries, in the row order android.graphics.Matrix expects; z and perspective are
            // dropped.
            m.setValues(new float[]{t[0], t[4], t[12], t[1], t[5], t[13], 0, 0, 1});
            // From pixels to -1..1 with y up, through the transform, and back.
            Matrix toUnit = new Matrix();
            toUnit.setScale(2f / w, -2f / h);
            toUnit.postTranslate(-1, 1);
            Matrix back = new Matrix();
            toUnit.invert(back);
            // preConcat runs toUnit before the transform and postConcat runs back after it. For a
            // 200x100 bitmap and a transform that halves the size, pixel (200, 0) goes to (1, 1),
            // then (0.5, 0.5), then back to (150, 25), so the picture shrinks about its centre.
            m.preConcat(toUnit);
            m.postConcat(back);
        }
        new Canvas(out).drawBitmap(src, m, paint);
        return out;
    }
}
