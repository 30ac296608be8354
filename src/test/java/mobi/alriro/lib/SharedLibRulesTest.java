/*
 * Robolectric tests of the shared helpers for preferences, the named bitmap cache, asynchronous
 * and synchronous bitmap cropping, the progress dialog and the crash handler. The inputs are built
 * here: solid-colour bitmaps, and PNG files written to the cache directory and passed on as file
 * URIs. Asynchronous work answers through a listener on the main looper, so cropOnMainThread polls
 * and idles that looper until the answer arrives. The crash handler test changes the process-wide
 * default handler and always restores it in finally.
 */
package mobi.alriro.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.bitmap.AsyncBitmapCropExecute;
import mobi.alriro.lib.bitmap.BitmapCrop;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.alriro.lib.io.BitmapIoCache;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.garleTia.SnapPhoto.utils.MyCrashHandler;

/** The rules the editor's jobs rest on in the shared helper classes. */
@RunWith(RobolectricTestRunner.class)
public class SharedLibRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * ARGB_8888 keeps colours exact, so pixel checks can compare with equals.
     */
    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void preferencesAreNullWhenUnsetAndKeptPerFile() {
        // A key that was never set reads as null, not as an empty string.
        assertNull(PreferencesUtil.get(context, "cache", "clicked_corner_mark"));
        PreferencesUtil.save(context, "cache", "clicked_corner_mark", "yes");
        assertEquals("yes", PreferencesUtil.get(context, "cache", "clicked_corner_mark"));
        // The same key in another file is a different value.
        assertNull(PreferencesUtil.get(context, "sysconfig", "clicked_corner_mark"));
    }

    @Test
    public void bitmapCachePutGetRemove() {
        // A name that was never stored gives null rather than an exception.
        assertNull(BitmapIoCache.getBitmap("never_put"));
        Bitmap png = solid(30, 20, Color.rgb(10, 200, 30));
        // The single red corner pixel shows that the PNG round trip is lossless and keeps its
        // orientation: (0,0) reads red, and (29,19) reads the fill colour.
        png.setPixel(0, 0, Color.RED);
        assertTrue(BitmapIoCache.putPNG("ori", png));
        Bitmap back = BitmapIoCache.getBitmap("ori");
        assertEquals(30, back.getWidth());
        assertEquals(Color.RED, back.getPixel(0, 0));
        assertEquals(Color.rgb(10, 200, 30), back.getPixel(29, 19));

        // A JPG stored under the same name replaces the PNG, and the height read back is the new
        // 12. JPEG is lossy, so only the size is checked.
        assertTrue(BitmapIoCache.putJPG("ori", solid(8, 12, Color.BLUE)));
        assertEquals(12, BitmapIoCache.getBitmap("ori").getHeight());
        BitmapIoCache.remove("ori");
        assertNull(BitmapIoCache.getBitmap("ori"));
    }

    /**
     * The arrays let the anonymous listener hand back its result, whether it answered, and on
     * which thread.
     */
    private Bitmap cropOnMainThread(Uri uri, int maxSize) throws Exception {
        final Bitmap[] result = new Bitmap[1];
        final boolean[] answered = new boolean[1];
        final boolean[] onMain = new boolean[1];
        AsyncBitmapCropExecute.asyncBitmapCrop(context, uri, maxSize, new OnBitmapCropListener() {
            @Override
            public void onBitmapCropFinish(Bitmap bitmap) {
                answered[0] = true;
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
                result[0] = bitmap;
            }
        });
        // The listener's call is only delivered when the main looper is idled, so each round
        // sleeps briefly and then idles. 500 rounds of 10 ms give about 5 s before the asserts
        // fail.
        for (int i = 0; i < 500 && !answered[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("answered", answered[0]);
        assertTrue("answered on the main thread", onMain[0]);
        return result[0];
    }

    private Uri pngFile(String name, Bitmap b) throws Exception {
        File f = new File(context.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(f);
    }

    @Test
    public void asyncCropBoundsTheLongerSide() throws Exception {
        // The longer side goes from 1000 to 300, a scale of 0.3, so 600 becomes 180.
        Bitmap big = cropOnMainThread(pngFile("big.png", solid(1000, 600, Color.GREEN)), 300);
        assertEquals(300, big.getWidth());
        assertEquals(180, big.getHeight());

        // Here the height is the longer side: 700 to 350 is half, so 150 becomes 75.
        Bitmap tall = cropOnMainThread(pngFile("tall.png", solid(150, 700, Color.GREEN)), 350);
        assertEquals(350, tall.getHeight());
        assertEquals(75, tall.getWidth());

        // Images within the bound keep their size.
        Bitmap small = cropOnMainThread(pngFile("small.png", solid(200, 100, Color.GREEN)), 300);
        assertEquals(200, small.getWidth());
        assertEquals(100, small.getHeight());
    }

    @Test
    public void asyncCropAnswersNullForUnreadableUri() throws Exception {
        // The file is never written; the listener still answers, with null, and on the main
        // thread.
        assertNull(cropOnMainThread(Uri.fromFile(new File(context.getCacheDir(), "missing.jpg")), 300));
    }

    @Test
    public void cropCenterKeepsTheMiddleAndSampleKeepsShortSide() {
        // Red 100px bands left and right of a blue 200x200 centre.
        Bitmap wide = solid(400, 200, Color.RED);
        // Columns 100 to 299 become blue, which leaves red bands over x 0-99 and 300-399.
        for (int x = 100; x < 300; x++) for (int y = 0; y < 200; y++) wide.setPixel(x, y, Color.BLUE);
        // The centred 200x200 square starts at x = 100, which is exactly the blue region, so after
        // scaling to 50x50 both corners near the edge are blue.
        Bitmap crop = BitmapCrop.cropCenterScaleBitmap(wide, 50, 50);
        assertEquals(50, crop.getWidth());
        assertEquals(50, crop.getHeight());
        assertEquals(Color.BLUE, crop.getPixel(1, 1));
        assertEquals(Color.BLUE, crop.getPixel(48, 48));
        // The crop returns a new bitmap and does not recycle its input.
        assertFalse("source kept", wide.isRecycled());

        // The colour sample reads pixels one in from two corners, so a panorama keeps 16px height.
        Bitmap sample = BitmapUtil.sampeMinZoomFromBitmap(wide, 16);
        // The short side 200 goes to 16, a scale of 0.08, so the width 400 becomes 32.
        assertEquals(16, sample.getHeight());
        assertEquals(32, sample.getWidth());
    }

    @Test
    public void processDialogDismissedFromWorkerThread() throws Exception {
        // setupActivity creates and resumes the template activity, so its progress dialog can be
        // shown.
        FragmentActivityTemplate activity = Robolectric.setupActivity(FragmentActivityTemplate.class);
        activity.showProcessDialog();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dismiss comes from a plain thread that is joined; the main looper is then idled so
        // that anything the call posted there runs before the check.
        Thread worker = new Thread(activity::dismissProcessDialog);
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void crashHandlerHandsOnToPreviousHandler() {
        // The default handler is process-wide, so the old one is saved here and put back in
        // finally to keep other tests unaffected.
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] seen = new Throwable[1];
        try {
            // The recording handler is the default when register runs, so it is the one
            // MyCrashHandler passes crashes on to.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen[0] = e);
            MyCrashHandler.getInstance().register(context);
            // A second register must not make the handler pass crashes to itself; if it did, the
            // crash would never reach the recording handler.
            MyCrashHandler.getInstance().register(context);
            RuntimeException crash = new RuntimeException("boom");
            // The test calls the current default handler directly instead of crashing a thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, seen[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }
}
