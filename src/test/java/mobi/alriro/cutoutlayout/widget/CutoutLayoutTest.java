/*
 * Drives a CutoutLayout under Robolectric with a two-coloured photo and checks the result bitmap
 * pixel by pixel. One test traces a square with touch events on the cutout view, one cuts with a
 * mask bitmap, and one saves twice and reads back the stored paths and count. Each expected pixel
 * falls clearly inside or outside the kept area of the 300 by 150 placement.
 */
package mobi.alriro.cutoutlayout.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.time.Duration;

import mobi.alriro.cutoutlayout.R;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CutoutLayoutTest {
    private CutoutLayout layout;
    private View cutoutView;

    /** A 300x300 layout showing a 200x100 photo, red left half and blue right half: at scale 1.5
     *  it lies 300x150 at y 75. */
    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new CutoutLayout(activity);
        activity.setContentView(layout, new ViewGroup.LayoutParams(300, 300));
        Bitmap src = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(src).drawRect(100, 0, 200, 100, blue);
        layout.setEditBitmap(src);
        // Runs main-looper work due within 300 ms, then anything it posted, before the cutout view
        // is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        shadowOf(Looper.getMainLooper()).idle();
        cutoutView = layout.findViewById(R.id.cutout_view);
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same; the final 0 is the meta state.
        cutoutView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * Traces the rectangle's outline clockwise from its top left and lifts at its bottom left
     * without returning to the start.
     */
    private void square(float l, float t, float r, float b) {
        touch(MotionEvent.ACTION_DOWN, l, t);
        touch(MotionEvent.ACTION_MOVE, r, t);
        touch(MotionEvent.ACTION_MOVE, r, b);
        touch(MotionEvent.ACTION_MOVE, l, b);
        touch(MotionEvent.ACTION_UP, l, b);
    }

    @Test
    public void drawnPathKeepsEnclosedPartOnly() {
        final float[] pointer = new float[2];
        layout.setOnPointerMoveListener((x, y) -> {
            pointer[0] = x;
            pointer[1] = y;
        });
        // With drawing off, this square over the whole photo must leave no cutout.
        square(0, 0, 300, 150);
        assertFalse("drawing is off", layout.isCutout());

        layout.setDraw(true);
        // The square spans x 100 to 200 and y 25 to 125 of the cutout view; its last point, (100,
        // 125), is what the listener reports.
        square(100, 25, 200, 125);
        assertTrue(layout.isCutout());
        // The listener gets the pointer in the layout's coordinates (the photo starts at y 75).
        assertEquals(100f, pointer[0], 0.01f);
        assertEquals(200f, pointer[1], 0.01f);

        Bitmap r = layout.getResultBitmap();
        assertEquals(300, r.getWidth());
        assertEquals(150, r.getHeight());
        // At x 120 the pixel is inside the square and left of the colour split at 150, so red; x
        // 180 is inside and blue; x 60 and 240 are outside, and y 10 is above the square.
        assertEquals(Color.RED, r.getPixel(120, 75));
        assertEquals(Color.BLUE, r.getPixel(180, 75));
        assertEquals(Color.TRANSPARENT, r.getPixel(60, 75));
        assertEquals(Color.TRANSPARENT, r.getPixel(240, 75));
        assertEquals(Color.TRANSPARENT, r.getPixel(150, 10));
    }

    @Test
    public void maskKeepsItsOpaquePartStretchedOverPhoto() {
        Bitmap mask = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        // The default paint is opaque black, so the mask's right half is opaque; stretched to 300
        // by 150, it keeps x from 150 on at every height, including y 5.
        new Canvas(mask).drawRect(10, 0, 20, 10, new Paint());
        layout.setMaskBitmap(mask);
        assertTrue(layout.isCutout());

        Bitmap r = layout.getResultBitmap();
        assertEquals(Color.TRANSPARENT, r.getPixel(60, 75));
        assertEquals(Color.BLUE, r.getPixel(240, 75));
        assertEquals(Color.BLUE, r.getPixel(240, 5));
    }

    /** Runs the main looper until the background save has answered and the count reads n. */
    private void awaitSaveCount(String n) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, pass before the final assert reports the
        // count.
        for (int i = 0; i < 500 && !n.equals(PreferencesUtil.get(layout.getContext(),
                CutoutLayout.DIYCOUNT, CutoutLayout.DIYCOUNT)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(n, PreferencesUtil.get(layout.getContext(), CutoutLayout.DIYCOUNT,
                CutoutLayout.DIYCOUNT));
    }

    @Test
    public void saveResultToNativeWritesCutoutAndCountsEachSave() throws Exception {
        Bitmap mask = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        // Only the right pixel is opaque, so the 2 by 1 mask keeps the right half of the photo.
        mask.setPixel(1, 0, Color.BLACK);
        layout.setMaskBitmap(mask);
        layout.saveResultToNative();
        awaitSaveCount("1");
        layout.saveResultToNative();
        awaitSaveCount("2");

        for (String n : new String[] {"1", "2"}) {
            // Each count, 1 and 2, has its own stored path.
            String path = PreferencesUtil.get(layout.getContext(), CutoutLayout.DIYPATH, n);
            assertTrue(path, path.endsWith(".png") && new File(path).isFile());
        }
        Bitmap saved = BitmapFactory.decodeFile(
                PreferencesUtil.get(layout.getContext(), CutoutLayout.DIYPATH, "2"));
        // Read at the 300 by 150 result's coordinates: x 20 is in the dropped left half and x 280
        // in the kept blue half.
        assertEquals(Color.TRANSPARENT, saved.getPixel(20, 75));
        assertEquals(Color.BLUE, saved.getPixel(280, 75));
    }
}
