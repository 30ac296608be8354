/*
 * Calls SaveToSD.saveImage with each save folder and checks the result through the listener: a
 * decodable file of the same size in the expected folder, and a media store uri. The save runs off
 * the main thread, so save() resets the outcome fields and then idles the main looper until the
 * listener sets path or error. A recycled bitmap must end in onSavingException with no path.
 */
package mobi.garleTia.SnapPhoto.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SaveToSDTest {
    private String path;
    private Uri uri;
    private Exception error;

    private void save(SaveDIR dir, Bitmap.CompressFormat format, Bitmap bitmap) throws Exception {
        // Clears the last outcome so the loop below waits for this save only; uri is not cleared.
        path = null;
        error = null;
        Context context = RuntimeEnvironment.getApplication();
        SaveToSD.saveImage(context, bitmap, dir, format, new SaveDoneListener() {
            @Override
            public void onSaveDone(String p, Uri u) {
                // The done callback must arrive on the main looper.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                path = p;
                uri = u;
            }

            @Override
            public void onSavingException(Exception e) {
                error = e;
            }
        });
        // Up to 250 rounds of 20 ms, about 5 s, running the main looper so callbacks posted from
        // the saving thread are delivered.
        for (int i = 0; i < 250 && path == null && error == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void savesDecodableImageInNamedFolderAndMediaStore() throws Exception {
        // SDK 35: the media store keeps images under DCIM or Pictures only.
        File root = Environment.getExternalStorageDirectory();
        // Each folder option and the folder the file must land in; APPDIR and PICTURESAPPDIR share
        // one folder.
        Object[][] cases = {
                {SaveDIR.APPDIR, new File(root, "Pictures/quicksquare")},
                {SaveDIR.PICTURESAPPDIR, new File(root, "Pictures/quicksquare")},
                {SaveDIR.PICTURES, new File(root, "Pictures")},
                {SaveDIR.DCIM, new File(root, "DCIM")},
                {SaveDIR.SDROOT, new File(root, "Pictures")}};
        for (Object[] c : cases) {
            save((SaveDIR) c[0], Bitmap.CompressFormat.JPEG, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
            assertNull(error);
            File file = new File(path);
            // Canonical paths make the comparison ignore links and relative parts.
            assertEquals(c[0].toString(), ((File) c[1]).getCanonicalPath(), file.getParentFile().getCanonicalPath());
            Bitmap read = BitmapFactory.decodeFile(path);
            assertNotNull(read);
            assertEquals(40, read.getWidth());
            assertEquals(30, read.getHeight());
            assertEquals(MediaStore.AUTHORITY, uri.getAuthority());
        }
    }

    @Test
    public void recycledBitmapAnswersWithException() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A recycled bitmap cannot be compressed, so the save has to go through onSavingException.
        bitmap.recycle();
        save(SaveDIR.APPDIR, Bitmap.CompressFormat.PNG, bitmap);
        assertNotNull(error);
        assertNull(path);
    }
}
