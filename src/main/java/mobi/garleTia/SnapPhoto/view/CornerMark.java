/*
 * Draws a shape bitmap as a one-colour mask, scaled to whatever rectangle it is given. It draws
 * either as the view itself in onDraw or into another canvas through drawInCanvas. Shape and
 * colour are set separately, and each draw reads both.
 */
package mobi.garleTia.SnapPhoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.view.View;

/**
 * The corner mark: its shape bitmap filled with its background colour, stretched to the size it
 * is drawn at. It owns the shape bitmap and recycles it when replaced or disposed.
 */
public class CornerMark extends View {

    private Bitmap shapeBitmap;
    private int bgColor;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public CornerMark(Context context) {
        super(context);
        setClickable(true);
    }

    public void setShapeBitmap(Bitmap bitmap) {
        // Recycles the old bitmap only when a different one replaces it, so setting the same
        // bitmap twice keeps it usable; null clears the shape.
        if (shapeBitmap != null && shapeBitmap != bitmap && !shapeBitmap.isRecycled()) {
            shapeBitmap.recycle();
        }
        shapeBitmap = bitmap;
    }

    public void setBgColor(int color) {
        bgColor = color;
    }

    public int getBgColor() {
        return bgColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawInCanvas(canvas, getWidth(), getHeight());
    }

    /** Draws the mark in the rectangle 0,0,w,h of canvas: the shape's opaque parts in the colour. */
    public void drawInCanvas(Canvas canvas, int w, int h) {
        if (shapeBitmap == null || shapeBitmap.isRecycled()) return;
        // SRC_IN keeps each shape pixel's alpha and takes bgColor's colour, so a half transparent
        // edge is drawn in the colour at half coverage.
        paint.setColorFilter(new PorterDuffColorFilter(bgColor, PorterDuff.Mode.SRC_IN));
        // A null source rectangle stretches the whole bitmap to w by h, so a square shape drawn
        // into 200 by 100 is squashed to half its height.
        canvas.drawBitmap(shapeBitmap, null, new Rect(0, 0, w, h), paint);
    }

    public void dispose() {
        setShapeBitmap(null);
    }
}
