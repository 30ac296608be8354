package mobi.garleTia.SnapPhoto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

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
            decode(context, uri, options);
            int shorter = Math.min(options.outWidth, options.outHeight);
            if (shorter <= 0) return null;
            options.inSampleSize = 1;
            while (shorter / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap src = decode(context, uri, options);
            if (src == null) return null;
            Bitmap result = BitmapCrop.cropCenterScaleBitmap(src, size, size);
            src.recycle();
            return result;
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws Exception {
        InputStream is = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            is.close();
        }
    }
}
