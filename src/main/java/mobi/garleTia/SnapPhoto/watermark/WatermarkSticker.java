/*
 * Holds the watermark's text and colour channels and turns them into the sticker's bitmap only
 * when updateBitmap is called. The setters alone change nothing on screen. Each update creates a
 * new bitmap and recycles the one it replaces.
 */
package mobi.garleTia.SnapPhoto.watermark;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import mobi.alriro.lib.sticker.core.Sticker;
import mobi.garleTia.SnapPhoto.application.QuickSquareNewApplication;

/**
 * A sticker whose bitmap is its text drawn in the watermark font and colour. updateBitmap draws
 * it anew after the text or colour changed.
 */
public class WatermarkSticker extends Sticker {

    private String text = "";
    /**
     * Channels of the text colour, 0 to 255 as Color.argb reads them, starting as opaque white.
     */
    private int a = 255, r = 255, g = 255, b = 255;

    public WatermarkSticker(int screenWidth) {
        super(screenWidth);
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setARGB(int a, int r, int g, int b) {
        this.a = a;
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public int getTextColor() {
        return Color.argb(a, r, g, b);
    }

    public int getA() {
        return a;
    }

    public int getR() {
        return r;
    }

    public int getG() {
        return g;
    }

    public int getB() {
        return b;
    }

    /**
     * Draws the text on a transparent bitmap that fits it with a margin of a quarter of the text
     * size. The text is a tenth of the screen width tall, as SizeView scales the bitmap from the
     * output's size down to the view. The previous bitmap is recycled.
     */
    public void updateBitmap() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(QuickSquareNewApplication.WatermarkFont);
        // For a 1080 pixel wide screen the text is 108 pixels and the margin is 27.
        paint.setTextSize(screenWidth / 10f);
        paint.setColor(getTextColor());
        Paint.FontMetrics fm = paint.getFontMetrics();
        int pad = (int) (paint.getTextSize() / 4);
        // At that size an empty text still gets a bitmap 54 pixels wide, twice the margin.
        int w = (int) Math.ceil(paint.measureText(text)) + pad * 2;
        int h = (int) Math.ceil(fm.descent - fm.ascent) + pad * 2;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Ascent is negative, so pad - ascent puts the baseline just far enough down for the
        // tallest glyphs to clear the top margin.
        new Canvas(bmp).drawText(text, pad, pad - fm.ascent, paint);
        // The old bitmap is recycled only after the new one is drawn, and is then replaced by it.
        releaseImage();
        setBitmap(bmp);
    }

    /** The gap kept between the watermark and the picture's edges, in screen pixels. */
    public int getScreenPadding() {
        // For a 1080 pixel wide screen this is 21 pixels.
        return screenWidth / 50;
    }

    public void releaseImage() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
