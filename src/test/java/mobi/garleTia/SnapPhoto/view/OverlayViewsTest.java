/*
 * Checks the overlay views behind an edited picture: DragSnapView captions (alpha, vertical drag
 * held inside the view, double tap, selection, removal, and drawing at the result's size),
 * CornerMark filling its shape bitmap, and WatermarkSticker redrawing its text bitmap. setUp
 * places a 200x300 DragSnapView in an activity and sets a listener that appends to events, so each
 * test can check what was reported and in what order. Touch events use a fake clock that moves 100
 * ms per event, which keeps the tap timing fixed.
 */
package mobi.garleTia.SnapPhoto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.garleTia.SnapPhoto.resource.manager.CornerMarkShapeManager;
import mobi.garleTia.SnapPhoto.resource.res.CornerMarkRes;
import mobi.garleTia.SnapPhoto.watermark.WatermarkSticker;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverlayViewsTest {
    private Activity activity;
    private DragSnapView snaps;
    /**
     * removeSnap adds the string "removed" and doubleClick adds the tapped TextView, in the order
     * they are reported.
     */
    private final List<Object> events = new ArrayList<Object>();
    /**
     * Each touch is stamped 100 ms after the one before, starting from 1100.
     */
    private long time = 1000;

    /** A 200x300 caption layer that records what it reports. */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        snaps = new DragSnapView(activity);
        activity.setContentView(snaps, new ViewGroup.LayoutParams(200, 300));
        shadowOf(Looper.getMainLooper()).idle();
        snaps.setSnapListener(new DragSnapView.SnapListener() {
            public void removeSnap() { events.add("removed"); }
            public void doubleClick(TextView text) { events.add(text); }
        });
    }

    private TextView addCaption(int alpha) {
        snaps.addSnapView("Hello");
        // setSnapAlpha acts on the selected caption, which is the one just added; it stores the
        // alpha as an Integer tag.
        snaps.setSnapAlpha(alpha);
        shadowOf(Looper.getMainLooper()).idle();
        return (TextView) snaps.getChildAt(snaps.getChildCount() - 1);
    }

    private void touch(TextView tv, int action, float y) {
        time += 100;
        // Only y changes, because captions are dragged up and down; x stays at 10.
        tv.dispatchTouchEvent(MotionEvent.obtain(0, time, action, 10, y, 0));
    }

    @Test
    public void captionAlphaDragDoubleTapAndRemove() {
        TextView tv = addCaption(100);
        assertEquals(Integer.valueOf(100), tv.getTag());
        assertEquals(Color.argb(100, 0, 0, 0), ((ColorDrawable) tv.getBackground()).getColor());
        float middle = tv.getTranslationY();
        // A new caption starts centred, at (300 - height) / 2, within 1 px.
        assertEquals((300 - tv.getHeight()) / 2, middle, 1);

        touch(tv, MotionEvent.ACTION_DOWN, 150);
        touch(tv, MotionEvent.ACTION_MOVE, 120);
        // Moving the finger up by 30 px, from 150 to 120, moves the caption up by the same 30 px.
        assertEquals(middle - 30, tv.getTranslationY(), 0.01);
        touch(tv, MotionEvent.ACTION_MOVE, -500);
        // A drag far past either edge is held at 0 at the top and at 300 - height at the bottom.
        assertEquals(0, tv.getTranslationY(), 0.01);
        touch(tv, MotionEvent.ACTION_MOVE, 900);
        assertEquals(300 - tv.getHeight(), tv.getTranslationY(), 0.01);
        touch(tv, MotionEvent.ACTION_UP, 900);
        // A down 100 ms after the up reports one doubleClick with this caption, and the drag
        // before it reported nothing.
        touch(tv, MotionEvent.ACTION_DOWN, 900);
        assertEquals(1, events.size());
        assertSame(tv, events.get(0));

        // A second caption becomes the selected one: alpha and removal touch it alone.
        addCaption(40);
        // Setting alpha 40 on the new caption must leave the first caption's tag at 100.
        assertEquals(Integer.valueOf(100), tv.getTag());
        // Only the selected, newer caption goes, and the listener hears "removed".
        snaps.removeSelectSnap();
        assertEquals(1, snaps.getChildCount());
        assertSame(tv, snaps.getChildAt(0));
        assertEquals("removed", events.get(1));
    }

    @Test
    public void captionsAreDrawnAtTheResultsSize() {
        TextView tv = addCaption(255);
        touch(tv, MotionEvent.ACTION_DOWN, 150);
        touch(tv, MotionEvent.ACTION_MOVE, -500);
        int h = tv.getHeight();
        Bitmap result = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        // The result is 400x600, twice the 200x300 view, so a caption dragged to the top is drawn
        // from row 0 down to about 2 * height, across the full width, and nothing is drawn below
        // it.
        snaps.drawSnapInCanvas(new Canvas(result));
        assertEquals(Color.BLACK, result.getPixel(4, 2));
        assertEquals(Color.BLACK, result.getPixel(396, 2 * h - 3));
        assertEquals(0, result.getPixel(4, 2 * h + 3));
        assertEquals(0, result.getPixel(200, 590));
    }

    @Test
    public void cornerMarkFillsItsShapeWithItsColour() {
        CornerMark mark = new CornerMark(activity);
        // The first shape from the manager is used as the mark's outline.
        Bitmap shape = ((CornerMarkRes) CornerMarkShapeManager.getSingletManager(activity).getRes(0)).getLocalImageBitmap();
        mark.setShapeBitmap(shape);
        mark.setBgColor(Color.RED);
        // As in the result: a 100 px mark at the top right of a 200 px wide picture.
        Bitmap result = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The canvas is shifted so the 100 px mark covers x 100 to 199, like a mark in the top
        // right corner.
        canvas.translate(100, 0);
        mark.drawInCanvas(canvas, 100, 100);
        // The shape is filled at the mark's top right, (195,5), but not at its bottom left,
        // (105,95), and nothing is drawn left of the mark.
        assertEquals(Color.RED, result.getPixel(195, 5));
        assertEquals(0, result.getPixel(105, 95));
        assertEquals(0, result.getPixel(50, 5));

        mark.dispose();
        // dispose recycles the very bitmap it was given, so the caller must not use that bitmap
        // afterwards.
        assertTrue(shape.isRecycled());
    }

    /** Every pixel that shows has the text's colour; returns the highest alpha. */
    private int textAlpha(Bitmap bmp, int colour) {
        int max = 0;
        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                int p = bmp.getPixel(x, y);
                // Faint pixels below alpha 40, such as the empty background and soft edges, are
                // skipped.
                if (Color.alpha(p) < 40) continue;
                // Forcing full alpha compares only the colour, so edge pixels with lower alpha
                // still have to be the text colour.
                assertEquals(colour, p | 0xff000000);
                max = Math.max(max, Color.alpha(p));
            }
        }
        return max;
    }

    @Test
    public void watermarkTextIsDrawnInItsColourAndRedrawnWhenChanged() {
        WatermarkSticker sticker = new WatermarkSticker(1000);
        sticker.setText("Hi");
        sticker.setARGB(200, 255, 0, 0);
        // The setters alone change nothing visible; updateBitmap renders the text into a new
        // bitmap.
        sticker.updateBitmap();
        Bitmap first = sticker.getBitmap();
        int w = first.getWidth(), h = first.getHeight();
        assertEquals(200, textAlpha(first, Color.RED));

        sticker.setText("Hi there");
        sticker.setARGB(255, 0, 0, 255);
        sticker.updateBitmap();
        // updateBitmap recycles the bitmap it replaces, so a reference taken from getBitmap is
        // only good until the next update.
        assertTrue(first.isRecycled());
        // "Hi there" has four times the characters of "Hi", so the width more than doubles, while
        // the text size and therefore the height stay the same.
        assertTrue(sticker.getWidth() > 2 * w);
        assertEquals(h, sticker.getHeight());
        assertEquals(255, textAlpha(sticker.getBitmap(), Color.BLUE));
        sticker.releaseImage();
        // After releaseImage the sticker reports a width of 0.
        assertEquals(0, sticker.getWidth());
    }
}
