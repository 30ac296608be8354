/*
 * Keeps one cell's template rectangle, its pixel rectangle, its photo and the executor that draws
 * it. The pixel rectangle is copied in and out, so callers may reuse their RectF objects.
 */
package mobi.alriro.lib.collage.core;

import android.graphics.Bitmap;
import android.graphics.RectF;

import mobi.alriro.lib.collage.LayoutDrawExecutor;

/**
 * One cell of a collage template: its place in layout units, its place in pixels once the
 * template is laid out, its photo, and how that is drawn (square-cornered unless set otherwise).
 */
public class ImageLayout {

    /**
     * Kept by reference from the constructor, so later changes to the passed RectF show here.
     */
    private final RectF layoutRect;
    /**
     * Empty until setShowLocationRect is called.
     */
    private final RectF showRect = new RectF();
    private LayoutDrawExecutor layoutDraw = new LayoutDrawExecutor();
    private Bitmap image;

    public ImageLayout(RectF layoutRect) {
        this.layoutRect = layoutRect;
    }

    public RectF getLayoutRect() {
        return layoutRect;
    }

    /**
     * Copies the cell's place in pixels, relative to the laid-out area, into rect.
     */
    public void getShowLocationRect(RectF rect) {
        rect.set(showRect);
    }

    public void setShowLocationRect(RectF rect) {
        showRect.set(rect);
    }

    public LayoutDrawExecutor getLayoutDraw() {
        return layoutDraw;
    }

    public void setLayoutDraw(LayoutDrawExecutor layoutDraw) {
        // Passing a CircularDrawExecutor makes the cell round.
        this.layoutDraw = layoutDraw;
    }

    /**
     * The photo shown in the cell, null while it has none.
     */
    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        // Only the reference is stored; this class never copies or recycles the bitmap.
        this.image = image;
    }
}
