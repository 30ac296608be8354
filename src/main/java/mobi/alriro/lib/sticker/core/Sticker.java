/*
 * Holds a sticker's bitmap and the screen width it was made for; its size is read live from the
 * bitmap.
 */
package mobi.alriro.lib.sticker.core;

import android.graphics.Bitmap;

/**
 * An image laid over a picture. Its size is its bitmap's size; where it lies comes from the
 * matrices it is added to a StickerCanvasView with.
 */
public class Sticker {

    /** Width of the screen the sticker was made for, in pixels. */
    protected int screenWidth;
    protected Bitmap bitmap;

    public Sticker(int screenWidth) {
        // The bitmap starts null, so both sizes read 0 until setBitmap is called.
        this.screenWidth = screenWidth;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The bitmap's width, 0 while there is none. */
    public int getWidth() {
        return bitmap != null ? bitmap.getWidth() : 0;
    }

    /** The bitmap's height, 0 while there is none. */
    public int getHeight() {
        return bitmap != null ? bitmap.getHeight() : 0;
    }
}
