/*
 * Saves and reloads bitmaps by name as files in one cache folder. Every call builds its path
 * through getFile, which reads the application's static context, so that context must be set
 * before any method runs.
 */
package mobi.alriro.lib.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

import mobi.garleTia.SnapPhoto.application.QuickSquareNewApplication;

/**
 * Bitmaps kept as files under a name, all in one folder inside the app's cache directory.
 */
public class BitmapIoCache {

    private static File getFile(String name) {
        File dir = new File(QuickSquareNewApplication.context.getCacheDir(), "bitmap_cache");
        // Called on every access so the folder exists again after the system clears the cache; the
        // result is ignored when the folder is already there.
        dir.mkdirs();
        return new File(dir, name);
    }

    public static boolean putJPG(String name, Bitmap bitmap) {
        return put(name, bitmap, Bitmap.CompressFormat.JPEG);
    }

    public static boolean putPNG(String name, Bitmap bitmap) {
        return put(name, bitmap, Bitmap.CompressFormat.PNG);
    }

    /**
     * Writes the bitmap under name, replacing what was there; false when there is nothing to
     * write or the write fails.
     */
    private static boolean put(String name, Bitmap bitmap, Bitmap.CompressFormat format) {
        if (bitmap == null || bitmap.isRecycled()) return false;
        try {
            FileOutputStream out = new FileOutputStream(getFile(name));
            try {
                // Quality 100 is the best JPEG quality; PNG is lossless and ignores it.
                return bitmap.compress(format, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A new bitmap decoded from the file kept under name, or null when there is none.
     */
    public static Bitmap getBitmap(String name) {
        File file = getFile(name);
        if (!file.exists()) return null;
        // decodeFile gives null for a file it cannot decode.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public static void remove(String name) {
        // Deleting a name that has no file does nothing.
        getFile(name).delete();
    }
}
