/*
 * Writes a bitmap as a new JPEG in the shared image collection. It first inserts a row holding the
 * metadata, then streams the compressed pixels into that row. If any step after the insert fails,
 * it removes the row again, so no entry is left without data.
 */
package mobi.garleTia.SnapPhoto.share;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.OutputStream;

/**
 * Puts a bitmap among the device's pictures through the media store.
 */
public class ShareToCameras {

    /**
     * Adds the bitmap as a JPEG entry with the title and description, and answers the entry's Uri
     * as text; null when there is no bitmap or the media store takes no entry or no data.
     */
    public static String insertImage(ContentResolver cr, Bitmap source, String title, String description) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        // DISPLAY_NAME becomes the file name: the title "beach" gives "beach.jpg".
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title + ".jpg");
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = null;
        try {
            uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            OutputStream out = cr.openOutputStream(uri);
            try {
                // Quality 100 is the highest JPEG setting; compress answers false when it cannot
                // write the data, and the throw routes that case to the catch below.
                if (!source.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    throw new IllegalStateException("Cannot compress the image");
                }
            } finally {
                // The stream is closed even when compress throws, before the outer catch runs.
                out.close();
            }
            return uri.toString();
        } catch (Exception e) {
            // A failure after a successful insert would otherwise leave an entry with no image
            // data.
            if (uri != null) {
                cr.delete(uri, null, null);
            }
            return null;
        }
    }
}
