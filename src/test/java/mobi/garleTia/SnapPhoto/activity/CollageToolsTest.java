/*
 * Drives the collage editor's bottom tabs under Robolectric and judges each one by the colours
 * read back from the rendered result rather than by view state. Each test builds a collage from
 * solid-colour photos through the CollageTest helper, opens a tab by its button, and taps an entry
 * in that tab's bar or list. It then samples pixels at fractional positions of the result. Work
 * that finishes off the main thread is awaited by polling a pixel until it changes, and a showing
 * dialog is read as the loading indicator while that work runs.
 */
package mobi.garleTia.SnapPhoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.stickeremoji.activity.StickerActivity;
import mobi.alriro.stickeremoji.resources.StickerHistory;
import mobi.alriro.stickeremoji.resources.StickerSwap;
import mobi.garleTia.SnapPhoto.R;

/** The collage screen's background, blur, filter, text and sticker tabs, seen in the saved result. */
@RunWith(RobolectricTestRunner.class)
public class CollageToolsTest {
    /**
     * JUnit creates a new instance for every test method, so each test gets its own CollageTest
     * and no photos or screens carry over between tests.
     */
    private final CollageTest c = new CollageTest();

    /** One photo at the widest spacing, so the background frames it. */
    private void openFramed(int... colors) throws Exception {
        c.insertPhoto(colors);
        c.openCollage(1);
        // The spacing seek bar is found inside the adjust tab's view, so this click must come
        // before the lookup below.
        c.click(R.id.btn_adjust);
        ((SeekBar) c.collage.findViewById(R.id.adjust_seek_bar_in)).setProgress(100);
    }

    /** Waits up to 10 s for the result's colour at (x, y) to leave from. */
    private int changed(float x, float y, int from) {
        // Each pass waits through SystemClock and also parks the real thread for 10 ms. The loop
        // stops as soon as the sampled colour differs from from, or after 1000 passes.
        for (int i = 0; i < 1000 && c.cell(x, y) == from; i++) {
            SystemClock.sleep(10);
            LockSupport.parkNanos(10_000_000L);
        }
        // Fails if the colour never moved in time. The cell is read again after the assertion, so
        // the caller gets the colour as it stands now.
        assertNotEquals(from, c.cell(x, y));
        return c.cell(x, y);
    }

    private RecyclerView list() {
        RecyclerView list = c.tool().findViewById(R.id.recycler_view);
        // Callers index the list's children right away, so the helper's idle step runs before the
        // list is returned.
        CollageTest.idle();
        return list;
    }

    private static boolean loading() {
        // Whatever dialog was shown last counts as the loading indicator. If no dialog was ever
        // made, the result is false.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void backgroundPickFillsTheFrameAndMarksItsThumbnail() throws Exception {
        openFramed(Color.RED);
        // (0.01, 0.01) lies in the border because openFramed set the widest spacing. Before any
        // pick that border is white.
        assertEquals(Color.WHITE, c.cell(0.01f, 0.01f));
        c.click(R.id.btn_blur);
        View bar = c.tool();
        bar.findViewById(R.id.img_2).performClick();
        assertEquals(Color.BLACK, c.cell(0.01f, 0.01f));
        // Picking img_2 shows its own marker and hides the first one, so only one thumbnail is
        // marked at a time.
        assertEquals(View.VISIBLE, bar.findViewById(R.id.img_select_2).getVisibility());
        assertEquals(View.INVISIBLE, bar.findViewById(R.id.img_select_1).getVisibility());
        // The eighth background is a pale pattern image.
        bar.findViewById(R.id.img_9).performClick();
        int pattern = c.cell(0.01f, 0.01f);
        // The pattern is checked only loosely: red must be above 200 and more than 20 above blue.
        assertTrue(Color.red(pattern) > 200 && Color.red(pattern) > Color.blue(pattern) + 20);
        // The photo in the middle stays red, so the pick changed only the border.
        assertEquals(Color.RED, c.cell(0.5f, 0.5f));
    }

    @Test
    public void blurPickMakesThePhotoBlurredTheBackground() throws Exception {
        openFramed(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        c.click(R.id.btn_blur);
        c.tool().findViewById(R.id.img_blur_item).performClick();
        RecyclerView list = list();
        // The list holds exactly one blur entry, at index 0.
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        // The loading dialog shows straight after the tap and must be gone once the corner has
        // changed.
        assertTrue(loading());
        int corner = changed(0.01f, 0.01f, Color.WHITE);
        assertFalse(loading());
        // The corner, which is border, turns mostly red, so the blurred background is built from
        // the photo and is not a flat colour.
        assertTrue(Color.red(corner) > 150 && Color.green(corner) < 60 && Color.blue(corner) < 60);
        // Near halfway down the left side the blue below runs into the red.
        int edge = c.cell(0.01f, 0.42f);
        assertTrue(Color.red(edge) > 150 && Color.blue(edge) > 15);
    }

    @Test
    public void filterPickFiltersThePhotosFromTheirOriginals() throws Exception {
        int color = Color.rgb(100, 150, 200);
        c.insertPhoto(color);
        c.openCollage(1);
        c.click(R.id.btn_filter);
        RecyclerView list = list();
        // Each pick is awaited through changed, which needs the colour to move, so entries 2 and 1
        // must give different colours.
        list.getChildAt(2).performClick();
        int warm = changed(0.5f, 0.5f, color);
        list.getChildAt(1).performClick();
        changed(0.5f, 0.5f, warm);
        // Back to the first look: a filter on a filtered photo would give another colour.
        list.getChildAt(2).performClick();
        c.expect(warm, 0.5f, 0.5f);
        list.getChildAt(0).performClick();
        // Entry 0 gives back the exact unfiltered colour.
        c.expect(color, 0.5f, 0.5f);
        assertFalse(loading());
    }

    /**
     * Compares every second row and column, so a quarter of the pixels are sampled; a 100 by 100
     * pair is checked at 2500 points. b must be at least as large as a.
     */
    private static int diff(Bitmap a, Bitmap b) {
        int n = 0;
        for (int y = 0; y < a.getHeight(); y += 2) {
            for (int x = 0; x < a.getWidth(); x += 2) {
                n += a.getPixel(x, y) != b.getPixel(x, y) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void typedTextInAPickedTypefaceLiesOverTheCollageAndDrags() throws Exception {
        c.insertPhoto(Color.BLUE);
        c.openCollage(1);
        // Every render uses the same quality-derived size, so diff compares matching pixels.
        int size = SysConfig.getImageQuality();
        Bitmap plain = c.canvas.getResultBitmap(size);
        c.click(R.id.btn_font);
        ViewGroup bar = (ViewGroup) c.tool();
        ((EditText) bar.getChildAt(0)).setText("Hello");
        bar.getChildAt(3).performClick();
        CollageTest.idle();
        // The new text layer is the canvas's last child, so it is drawn over the photo.
        InstaTextView layer = (InstaTextView) c.canvas.getChildAt(c.canvas.getChildCount() - 1);
        TextView text = (TextView) layer.getChildAt(0);
        assertEquals("Hello", text.getText().toString());
        assertSame(InstaTextView.getTfList().get(2), text.getTypeface());
        assertEquals(0, ((EditText) bar.getChildAt(0)).length());
        Bitmap withText = c.canvas.getResultBitmap(size);
        // More than 50 sampled pixels must differ, which shows the text reaches the saved result
        // and not only a view.
        assertTrue(diff(plain, withText) > 50);
        int w = c.canvas.getWidth();
        c.touch(c.canvas, w / 2f, w / 2f, w / 4f);
        Bitmap moved = c.canvas.getResultBitmap(size);
        // After the drag, the result must differ both from the render with unmoved text and from
        // the plain render.
        assertTrue(diff(withText, moved) > 50);
        assertTrue(diff(plain, moved) > 50);
    }

    @Test
    public void pickedStickerLiesOverTheCollageAndItsButtonRemovesIt() throws Exception {
        c.insertPhoto(Color.BLUE);
        c.openCollage(1);
        c.click(R.id.btn_sticker);
        Intent pick = shadowOf(c.collage).getNextStartedActivityForResult().intent;
        // The test builds the picker itself from the very intent the collage started, then feeds
        // its result back the way the platform would.
        StickerActivity picker = Robolectric.buildActivity(StickerActivity.class, pick).setup().get();
        ((GridView) picker.findViewById(R.id.sticker_grid)).performItemClick(null, 0, 0);
        shadowOf(c.collage).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertNull(StickerSwap.StickerList);
        // After the result, the static StickerSwap.StickerList is null and the picked sticker
        // heads the history.
        assertEquals("stickers/sticker01.png", StickerHistory.getInstance(c.collage).getStickers().get(0).getName());
        // A red disc a quarter of the collage wide, in its middle.
        int disc = c.cell(0.5f, 0.5f);
        assertTrue(Color.red(disc) > 200 && Color.blue(disc) < 80);
        // At 0.3 down, the photo's blue still shows, so the sticker covers only the middle.
        assertEquals(Color.BLUE, c.cell(0.5f, 0.3f));
        int w = c.canvas.getWidth();
        c.touch(c.canvas, w / 2f, w / 2f, w / 2f);
        // Its button sits at its top right corner.
        c.touch(c.canvas, w * 5 / 8f, w * 3 / 8f, w * 5 / 8f);
        // Blue back at the centre shows the sticker has left the result.
        assertEquals(Color.BLUE, c.cell(0.5f, 0.5f));
    }
}
