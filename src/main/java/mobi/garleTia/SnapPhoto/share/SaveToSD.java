package mobi.garleTia.SnapPhoto.share;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a bitmap as an image file on external storage and adds it to the media store.
 */
public class SaveToSD {

    /**
     * Writes the bitmap off the main thread into the folder that dir names; the listener is
     * answered on the main thread. The bitmap is not recycled here.
     */
    public static void saveImage(final Context context, final Bitmap bitmap, final SaveDIR dir,
                                 final Bitmap.CompressFormat format, final SaveDoneListener listener) {
        final Context appContext = context.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = writeFile(appContext, bitmap, dir, format);
                    final Uri uri = addToMediaStore(appContext, file, format);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSaveDone(file.getAbsolutePath(), uri);
                            }
                        }
                    });
                } catch (final Exception e) {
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
     * APPDIR and PICTURESAPPDIR are a folder named after the app, under the storage root and
     * under Pictures.
     */
    private static File getDir(Context context, SaveDIR dir) {
        File root = Environment.getExternalStorageDirectory();
        String appName = AppPackages.getAppName(context.getPackageName());
        switch (dir) {
            case DCIM:
                return new File(root, Environment.DIRECTORY_DCIM);
            case PICTURES:
                return new File(root, Environment.DIRECTORY_PICTURES);
            case PICTURESAPPDIR:
                return new File(new File(root, Environment.DIRECTORY_PICTURES), appName);
            case APPDIR:
                return new File(root, appName);
            default:
                return root;
        }
    }

    private static File writeFile(Context context, Bitmap bitmap, SaveDIR dir,
                                  Bitmap.CompressFormat format) throws IOException {
        File folder = getDir(context, dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot make folder " + folder);
        }
        File file = new File(folder, System.currentTimeMillis() + extension(format));
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(format, 100, out)) {
                throw new IOException("Cannot compress the image");
            }
        } finally {
            out.close();
        }
        return file;
    }

    private static Uri addToMediaStore(Context context, File file, Bitmap.CompressFormat format) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, format == Bitmap.CompressFormat.JPEG
                ? "image/jpeg" : format == Bitmap.CompressFormat.PNG ? "image/png" : "image/webp");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static String extension(Bitmap.CompressFormat format) {
        if (format == Bitmap.CompressFormat.JPEG) {
            return ".jpg";
        }
        if (format == Bitmap.CompressFormat.PNG) {
            return ".png";
        }
        return ".webp";
    }
}
