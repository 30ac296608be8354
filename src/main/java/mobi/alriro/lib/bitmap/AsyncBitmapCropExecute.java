/*
 * Loads an image from a Uri on a new thread per call, in two decoding passes. The first pass reads
 * only the size; the second decodes with a power-of-two sample. A final scale then brings the
 * longer side down to maxSize. Any exception or out-of-memory error becomes a null result, and the
 * listener always runs on the main thread.
 */
package mobi.alriro.lib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

/**
 * Decodes an image Uri on a worker thread and answers on the main thread.
 */
public class AsyncBitmapCropExecute {

    /**
     * The listener gets the image with its longer side at most maxSize pixels (smaller images
     * keep their size), or null when the Uri cannot be read or decoded.
     */
    public static void asyncBitmapCrop(final Context context, final Uri uri, final int maxSize,
                                       final OnBitmapCropListener listener) {
        // Bound to the main looper, so the request may come from any thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // A plain new thread for each request, with no pool or limit on how many run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = decode(context, uri, maxSize);
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBitmapCropFinish(result);
                    }
                });
            }
        }).start();
    }

    private static Bitmap decode(Context context, Uri uri, int maxSize) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds pass returns no bitmap; it only fills outWidth and outHeight. An unreadable
        // image leaves them at or below 0, which the check below turns into null.
        decodeStream(context, uri, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        if (longer <= 0) return null;
        // The largest power-of-two sample that still leaves the longer side at least maxSize.
        int sample = 1;
        // Example with maxSize 1000: a longer side of 4000 gives sample 4 (2000 and then 1000
        // still reach 1000), decoding straight to 1000. A longer side of 3000 gives sample 2,
        // decoding to 1500, which is scaled down below.
        while (longer / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = decodeStream(context, uri, options);
        if (bitmap == null) return null;
        longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Images already within maxSize, whether from sampling or from a small original, are
        // returned as decoded.
        if (longer <= maxSize) return bitmap;
        float scale = (float) maxSize / longer;
        // The minimum of 1 keeps a very thin image from getting a zero side, which
        // createScaledBitmap does not accept.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // createScaledBitmap may return its input when the size is unchanged, so the decoded
        // bitmap is recycled only when a new one was made.
        if (scaled != bitmap) bitmap.recycle();
        return scaled;
    }

    /**
     * Decodes the Uri's stream with the given options (bounds only when they ask for it).
     */
    public static Bitmap decodeStream(Context context, Uri uri, BitmapFactory.Options options) throws Exception {
        InputStream is = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            // Closed whether or not decoding throws.
            is.close();
        }
    }
}
