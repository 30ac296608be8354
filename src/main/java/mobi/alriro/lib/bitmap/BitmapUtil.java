/*
 * Loads bitmaps from assets at a chosen sample size, makes aspect-preserving scaled copies, and
 * frees the bitmap behind an ImageView. Lookups and scaling give null on missing or recycled input
 * rather than throwing.
 */
package mobi.alriro.lib.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Bitmap loading and scaling helpers.
 */
public class BitmapUtil {

    public static Bitmap getImageFromAssetsFile(Resources res, String fileName) {
        return getImageFromAssetsFile(res, fileName, 1);
    }

    /**
     * Decodes an asset with the given sample size (2 gives half width and height), or returns
     * null when it is missing or unreadable.
     */
    public static Bitmap getImageFromAssetsFile(Resources res, String fileName, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The decoder works in powers of two, so other values are rounded down; 3 behaves like 2.
        options.inSampleSize = sampleSize;
        try {
            InputStream is = res.getAssets().open(fileName);
            try {
                return BitmapFactory.decodeStream(is, null, options);
            } finally {
                // Closed whether or not decoding throws.
                is.close();
            }
        } catch (Exception e) {
            // Any exception, a missing file included, gives null.
            return null;
        }
    }

    /**
     * A scaled copy whose shorter side is size pixels, keeping the aspect ratio; the source is
     * left as it is.
     */
    public static Bitmap sampeMinZoomFromBitmap(Bitmap bitmap, int size) {
        if (bitmap == null || bitmap.isRecycled()) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Example: 800x600 with size 300 gives scale 0.5 and a 400x300 result; a size above the
        // shorter side enlarges.
        float scale = (float) size / Math.min(w, h);
        // When the scale works out to 1, createScaledBitmap may return the source itself, so check
        // the two differ before recycling either.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
                Math.max(1, Math.round(h * scale)), true);
    }

    /**
     * Takes the bitmap out of the view, then recycles it.
     */
    public static void RecycleImageView(ImageView imageView) {
        if (imageView == null) return;
        Drawable drawable = imageView.getDrawable();
        // The view lets go of the drawable before the bitmap is recycled, so it never draws a
        // recycled bitmap.
        imageView.setImageDrawable(null);
        // Only BitmapDrawable images are recycled; others, FastBitmapDrawable among them, are just
        // removed from the view.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
