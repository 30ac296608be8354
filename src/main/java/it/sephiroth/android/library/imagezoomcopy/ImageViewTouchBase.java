/*
 * Shows a bitmap through a fixed fit plus a user transform. updateMatrix rebuilds the base matrix
 * from the drawable's size, the view's size and the display type, then pushes base followed by
 * user into the view. It runs whenever the bitmap, the user matrix or the view size changes. The
 * user matrix therefore survives a new bitmap or a resize, and only resetDisplay or setImageBitmap
 * replace it.
 */
package it.sephiroth.android.library.imagezoomcopy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import it.sephiroth.android.library.imagezoomcopy.graphics.FastBitmapDrawable;

/**
 * An ImageView that shows a bitmap through two matrices: the base matrix fits the bitmap into the
 * view by the display type, and the user matrix (move, zoom, turn, in view pixels) goes on top.
 * getImageViewMatrix is both together: it maps bitmap pixels to view pixels.
 */
public class ImageViewTouchBase extends ImageView {

    public enum DisplayType {
        /** The whole bitmap fits in the view, centred. */
        FIT_TO_SCREEN,
        /** The bitmap covers the view, centred. */
        FILL_TO_SCREEN
    }

    /**
     * Rebuilt from scratch by every updateMatrix, so changes made to it anywhere else are lost on
     * the next bitmap or resize.
     */
    protected final Matrix mBaseMatrix = new Matrix();
    /**
     * Applied after the base matrix, so its translations are in view pixels rather than bitmap
     * pixels.
     */
    protected final Matrix mSuppMatrix = new Matrix();
    /** Zoom limits of the user matrix, 1 being the fitted size. */
    protected float mMinZoom = 1f;
    protected float mMaxZoom = 4f;
    private DisplayType mDisplayType = DisplayType.FIT_TO_SCREEN;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView uses the image matrix only with ScaleType.MATRIX; without it, setImageMatrix
        // in updateMatrix would have no effect.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Shows bitmap with matrix as the user matrix (null for none) and the given zoom limits.
     */
    public void setImageBitmap(Bitmap bitmap, Matrix matrix, float minZoom, float maxZoom) {
        mMinZoom = minZoom;
        mMaxZoom = maxZoom;
        if (matrix != null) {
            // Copies the values, so later changes to the caller's matrix don't reach the view.
            mSuppMatrix.set(matrix);
        } else {
            mSuppMatrix.reset();
        }
        setBitmapKeepingMatrix(bitmap);
    }

    /**
     * Shows bitmap (null for none) fitted again by the display type, with the user matrix kept.
     */
    protected void setBitmapKeepingMatrix(Bitmap bitmap) {
        // FastBitmapDrawable reports the bitmap's pixel size as its intrinsic size, so the fit in
        // updateMatrix works in bitmap pixels whatever the screen density.
        setImageDrawable(bitmap == null ? null : new FastBitmapDrawable(bitmap));
        updateMatrix();
    }

    /**
     * The user's zoom, 1 being the size fitted by the display type.
     */
    public float getScale() {
        float[] v = new float[9];
        mSuppMatrix.getValues(v);
        // Takes the length of the matrix's first column, so a turned matrix still reports its
        // zoom. For example, a 90 degree turn at zoom 2 has scaleX 0 and skewY 2, which gives 2.
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    public Matrix getImageViewMatrix() {
        // Returns a fresh matrix each call, so callers may change it freely. Base comes first and
        // user second, so the user matrix acts on the already fitted image.
        Matrix m = new Matrix(mBaseMatrix);
        m.postConcat(mSuppMatrix);
        return m;
    }

    public DisplayType getDisplayType() {
        return mDisplayType;
    }

    /**
     * Takes effect with the next resetDisplay.
     */
    public void setDisplayType(DisplayType displayType) {
        mDisplayType = displayType;
    }

    /**
     * Drops the user's move, zoom and turn and fits the bitmap by the display type.
     */
    public void resetDisplay() {
        mSuppMatrix.reset();
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /**
     * Fits the base matrix to the bitmap and view size and shows both matrices.
     */
    protected void updateMatrix() {
        // Reset first, so with no drawable or no size yet the base is identity rather than a fit
        // left over from an earlier bitmap.
        mBaseMatrix.reset();
        Drawable d = getDrawable();
        int vw = getWidth();
        int vh = getHeight();
        // Before layout the width and height are 0; onSizeChanged calls this again once they are
        // known.
        if (d != null && vw > 0 && vh > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            // Example: a 2000x1000 bitmap in a 1000x1000 view gives min(0.5, 1) = 0.5 to fit,
            // showing 1000x500. Filling gives max = 1, showing 2000x1000 cropped by the view.
            float s = mDisplayType == DisplayType.FIT_TO_SCREEN ? Math.min(vw / dw, vh / dh)
                    : Math.max(vw / dw, vh / dh);
            mBaseMatrix.setScale(s, s);
            // Centres the scaled bitmap. In the example, fitting translates by (0, 250) and
            // filling by (-500, 0).
            mBaseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
        }
        setImageMatrix(getImageViewMatrix());
    }
}
