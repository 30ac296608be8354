/*
 * Blurs a bitmap on the CPU by copying its pixels into an int array and running a sliding-window
 * average along rows. Each average pass also transposes the array, so two calls in a row bring it
 * back to its layout.
 */
package mobi.garleTia.SnapPhoto.utils;

import android.graphics.Bitmap;

/**
 * A fast blur: a box blur run twice across and twice down, close to a gaussian.
 */
public class TryFastBlurFilter {

    /**
     * Blurs bitmap by radius pixels (below 1 leaves the pixels as they are). With canReuse and a
     * mutable bitmap, the bitmap itself is blurred and returned; otherwise a blurred copy is
     * returned and bitmap is left as it is.
     */
    public static Bitmap blur(Bitmap bitmap, int radius, boolean canReuse) {
        // The copy is made mutable because setPixels needs a mutable bitmap.
        Bitmap out = canReuse && bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return out;
        }
        int w = out.getWidth();
        int h = out.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        out.getPixels(pix, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            // pix to tmp blurs the rows and transposes; tmp back to pix, with w and h swapped,
            // blurs what were columns and leaves pix upright after each pass.
            boxBlur(pix, tmp, w, h, radius);
            boxBlur(tmp, pix, h, w, radius);
        }
        out.setPixels(pix, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Blurs each row of in (w wide, h rows) and writes it as a column of out (h wide, w rows);
     * pixels past the ends repeat the edge pixel.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r) {
        // Channel sums are divided by the window length: radius 2 averages 5 pixels.
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                // The window for x = 0 covers -r to r, clamped at the edge: with r 2 it sums
                // pixels 0, 0, 0, 1 and 2.
                int c = in[row + Math.min(Math.max(i, 0), w - 1)];
                // The unsigned shift keeps alpha in 0 to 255 even when its top bit is set.
                a += c >>> 24;
                red += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | b / div;
                // Pixel x+r+1 enters the window and pixel x-r leaves, each clamped, so the sums
                // stay right at the edges at a fixed cost per pixel whatever the radius.
                int add = in[row + Math.min(x + r + 1, w - 1)];
                int rem = in[row + Math.max(x - r, 0)];
                a += (add >>> 24) - (rem >>> 24);
                red += ((add >> 16) & 0xff) - ((rem >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((rem >> 8) & 0xff);
                b += (add & 0xff) - (rem & 0xff);
            }
        }
    }
}
