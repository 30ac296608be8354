/*
 * Marks which part of a photo to keep and cuts a photo by that mark. The mark is either a closed
 * path traced by touch while draw is on, or a mask bitmap. A new stroke drops the mask and
 * setMaskBitmap drops the path, so only one kind of mark is held at a time. onDraw shows the mark
 * over the photo, and drawCutoutCanvas applies it to a bitmap placed by a matrix. Each touch point
 * is also passed to the listener, shifted by the stored offsets.
 */
package mobi.alriro.cutoutlayout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lies over the photo and marks the part of it to keep: either the closed area a finger encloses
 * while drawing is on, or a ready mask whose opaque pixels are kept.
 */
public class CutoutView extends View {

    /**
     * Told where the finger is while it draws, in the parent's coordinates.
     */
    public interface OnPointerMoveListener {
        void onPointerMove(float x, float y);
    }

    private final Path path = new Path();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Owned by this view: it is recycled when replaced, when a stroke starts, or through
     * recycleMask.
     */
    private Bitmap mask;
    /**
     * While false, touches go to the default View handling and no path is built.
     */
    private boolean draw;
    /**
     * Set only once the finger moves after touching down, so a bare tap never counts as a cutout.
     */
    private boolean hasPath;
    /**
     * Added to each touch point before it reaches the listener; the fillHeight flag is not stored.
     */
    private float offsetX;
    private float offsetY;
    private OnPointerMoveListener onPointerMoveListener;

    public CutoutView(Context context) {
        this(context, null);
    }

    public CutoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xFFFF4081);
        // Three density-independent pixels, so the stroke looks equally thick on any screen.
        strokePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setDraw(boolean draw) {
        this.draw = draw;
    }

    public boolean isDraw() {
        return draw;
    }

    /**
     * Takes a mask stretched over the photo (opaque pixels are kept) in place of any drawn path.
     * The view owns it from here on and recycles it when replaced.
     */
    public void setMaskBitmap(Bitmap bitmap) {
        // Recycling is skipped when the same bitmap is given again; otherwise the bitmap being set
        // would be recycled.
        if (mask != bitmap) {
            recycleMask();
        }
        mask = bitmap;
        path.reset();
        hasPath = false;
        invalidate();
    }

    /**
     * Where the photo, and so this view, lies in the parent: fillHeight says the photo fills the
     * parent's height, so only offsetX is a margin; otherwise only offsetY is.
     */
    public void setBitmapWidthAndHeight(boolean fillHeight, float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setOnPointerMoveListener(OnPointerMoveListener l) {
        this.onPointerMoveListener = l;
    }

    /**
     * Whether a path has been drawn or a mask given.
     */
    public boolean isCutout() {
        // A recycled mask counts as no mask.
        return hasPath || (mask != null && !mask.isRecycled());
    }

    public void recycleMask() {
        if (mask != null && !mask.isRecycled()) {
            mask.recycle();
        }
        mask = null;
    }

    /**
     * Maps src through matrix onto a w x h bitmap and keeps only the marked part of it, the rest
     * transparent; with nothing marked the whole mapped photo is returned.
     */
    public Bitmap drawCutoutCanvas(Bitmap src, Matrix matrix, int w, int h) {
        // ARGB_8888 keeps an alpha channel, so unmarked pixels can stay transparent.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (mask != null && !mask.isRecycled()) {
            Matrix m = new Matrix();
            // Stretches the mask to the source's pixel size before the photo's matrix, so a mask
            // of any size covers the whole photo. For example, a 250x250 mask over a 1000x500
            // source is scaled by 4 and 2.
            m.setScale((float) src.getWidth() / mask.getWidth(),
                    (float) src.getHeight() / mask.getHeight());
            m.postConcat(matrix);
            canvas.drawBitmap(mask, m, paint);
            // SRC_IN keeps the photo only where the result is already opaque and weights it by
            // that alpha, so the transparent rest stays transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        } else if (hasPath) {
            // Drawn with the paint's default fill style, so the area the closed path encloses
            // becomes opaque. The path is in this view's touch coordinates, with no matrix
            // applied.
            canvas.drawPath(path, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        // With nothing marked no transfer mode is set, so the whole mapped photo is drawn.
        canvas.drawBitmap(src, matrix, paint);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!draw) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each stroke starts over, dropping an earlier path or mask.
                recycleMask();
                path.reset();
                hasPath = false;
                // Starts the new path at the touch point.
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                hasPath = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Closing joins the last point to the first, so the stroke and the fill in
                // drawCutoutCanvas enclose the same area. The listener is not told of the lift.
                path.close();
                invalidate();
                return true;
            default:
                // Other actions, such as a second finger, are consumed but change nothing.
                return true;
        }
        if (onPointerMoveListener != null) {
            // Converts from this view's coordinates to the parent's by adding the margins given to
            // setBitmapWidthAndHeight.
            onPointerMoveListener.onPointerMove(x + offsetX, y + offsetY);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mask != null && !mask.isRecycled()) {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setAlpha(128);
            // Stretched over the whole view at half alpha, so the photo shows through; while a
            // mask is set the path stroke is not drawn.
            canvas.drawBitmap(mask, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        } else {
            canvas.drawPath(path, strokePaint);
        }
    }
}
