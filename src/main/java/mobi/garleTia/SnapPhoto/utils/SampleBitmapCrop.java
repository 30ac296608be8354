/*
 * Decodes an image Uri twice, first for its size only and then at a reduced sample size. It then
 * cuts a centre square from the result through the library's BitmapCrop and frees the larger
 * decode.
 */
package mobi.garleTia.SnapPhoto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import mobi.alriro.lib.bitmap.AsyncBitmapCropExecute;
import mobi.alriro.lib.bitmap.BitmapCrop;

/**
 * Small square thumbnails of images.
 */
public class SampleBitmapCrop {

    /**
     * The centre square of the image, size x size pixels, decoded with the largest power-of-two
     * sample that keeps the shorter side at least size; null when the Uri cannot be decoded.
     */
    public static Bitmap CropItemImage(Context context, Uri uri, int size) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are held.
            AsyncBitmapCropExecute.decodeStream(context, uri, options);
            int shorter = Math.min(options.outWidth, options.outHeight);
            // A Uri that cannot be decoded leaves no positive size, so it stops here before the
            // loop.
            if (shorter <= 0) return null;
            options.inSampleSize = 1;
            // Doubles while the shorter side would stay at least size. For a 4000x3000 image and
            // size 500 this gives sample 4, because 3000/8 is 375, below 500, so about 1000x750 is
            // decoded.
            while (shorter / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap src = AsyncBitmapCropExecute.decodeStream(context, uri, options);
            if (src == null) return null;
            Bitmap result = BitmapCrop.cropCenterScaleBitmap(src, size, size);
            src.recycle();
            return result;
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
}
