/*
 * saveImage starts a worker thread that calls save, and posts save's result, or its exception, to
 * the listener through a main-thread Handler. save takes the folder from getDir, names the file by
 * the current time in milliseconds, and writes it in one of two ways by Android version. Both ways
 * go through compress, which closes the stream. No state is shared between calls, so several saves
 * may run at once.
 */
package mobi.garleTia.SnapPhoto.share;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves a bitmap as an image file on external storage and adds it to the media store.
 */
public class SaveToSD {

    /**
     * Writes the bitmap off the main thread into the folder that dir names; the listener is
     * answered on the main thread with the file's path and its media store Uri. The bitmap is not
     * recycled here.
     */
    public static void saveImage(final Context context, final Bitmap bitmap, final SaveDIR dir,
                                 final Bitmap.CompressFormat format, final SaveDoneListener listener) {
        // The thread keeps the application context rather than the passed one, which may be an
        // activity that finishes before the save ends.
        final Context appContext = context.getApplicationContext();
        // Bound to the main looper, so the posted callbacks run on the main thread whatever thread
        // called saveImage.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Pair<String, Uri> saved = save(appContext, bitmap, dir, format);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // With no listener the image is still saved and the result is dropped.
                            if (listener != null) {
                                listener.onSaveDone(saved.first, saved.second);
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Any Exception from save, checked or runtime, goes to the listener instead of
                    // ending the thread silently; Errors are not caught.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSavingException(e);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The folder, relative to the external storage root. From Android 10 the media store keeps
     * images only under DCIM or Pictures, so there APPDIR is Pictures/app name and SDROOT is
     * Pictures.
     */
    private static String getDir(Context context, SaveDIR dir) {
        // True from API 29 (Q) on.
        boolean scoped = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        String appDir = AppPackages.getAppName(context.getPackageName());
        switch (dir) {
            case DCIM:
                return Environment.DIRECTORY_DCIM;
            case PICTURES:
                return Environment.DIRECTORY_PICTURES;
            case PICTURESAPPDIR:
                return Environment.DIRECTORY_PICTURES + "/" + appDir;
            case APPDIR:
                return scoped ? Environment.DIRECTORY_PICTURES + "/" + appDir : appDir;
            default:
                // Before Android 10 the empty path puts the file straight in the external storage
                // root.
                return scoped ? Environment.DIRECTORY_PICTURES : "";
        }
    }

    /**
     * From Android 10 the image is written through a new media store entry in the folder;
     * before, the file is written and then entered with its path.
     */
    private static Pair<String, Uri> save(Context context, Bitmap bitmap, SaveDIR dir,
                                          Bitmap.CompressFormat format) throws IOException {
        String folder = getDir(context, dir);
        // For example, at millisecond 1234 a JPEG becomes 1234.jpg; every format other than JPEG
        // and PNG gets .webp. Two saves in the same millisecond get the same name.
        String name = System.currentTimeMillis() + (format == Bitmap.CompressFormat.JPEG ? ".jpg"
                : format == Bitmap.CompressFormat.PNG ? ".png" : ".webp");
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The MIME type follows the same format test as the extension, so the two always match.
        values.put(MediaStore.Images.Media.MIME_TYPE, format == Bitmap.CompressFormat.JPEG
                ? "image/jpeg" : format == Bitmap.CompressFormat.PNG ? "image/png" : "image/webp");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            // With the trailing slash, DCIM gives DCIM/ and PICTURESAPPDIR gives Pictures/ plus
            // the app folder.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, folder + "/");
            // The entry exists before any bytes are written; null means the media store refused
            // it.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IOException("The media store took no entry");
            }
            try {
                compress(bitmap, format, resolver.openOutputStream(uri));
            } catch (IOException | RuntimeException e) {
                // Removes the entry that got no complete image, so no broken item is left in the
                // gallery, then rethrows the same exception.
                resolver.delete(uri, null, null);
                throw e;
            }
            // The DATA column is read back so the caller gets a file path next to the Uri, as in
            // the older branch.
            Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA},
                    null, null, null);
            try {
                if (cursor == null || !cursor.moveToFirst()) {
                    throw new IOException("The media store lost the entry");
                }
                return new Pair<String, Uri>(cursor.getString(0), uri);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Older branch: the folder is resolved against the external storage root and the file is
        // written directly.
        File dirFile = new File(Environment.getExternalStorageDirectory(), folder);
        // mkdirs also makes missing parents; this throws only when the folder is absent and cannot
        // be made.
        if (!dirFile.isDirectory() && !dirFile.mkdirs()) {
            throw new IOException("Cannot make folder " + dirFile);
        }
        File file = new File(dirFile, name);
        compress(bitmap, format, new FileOutputStream(file));
        // DATA is set only after the file is written, so the inserted entry points at complete
        // content.
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        return new Pair<String, Uri>(file.getAbsolutePath(),
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
    }

    private static void compress(Bitmap bitmap, Bitmap.CompressFormat format, OutputStream out)
            throws IOException {
        try {
            // Quality 100 is the highest; PNG, being lossless, ignores it. A false return becomes
            // an IOException.
            if (!bitmap.compress(format, 100, out)) {
                throw new IOException("Cannot compress the image");
            }
        } finally {
            // Closing in finally releases the file or entry stream whether compression succeeded
            // or threw.
            out.close();
        }
    }
}
