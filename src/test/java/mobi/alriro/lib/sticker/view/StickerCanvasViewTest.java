/*
 * Robolectric tests of StickerCanvasView's touch handling with a single sticker on a 300x300
 * layer. touch builds multi-pointer events with a clock that moves forward 100 ms on every call,
 * so the gaps between taps are under the test's control. Callbacks append their names to calls,
 * which lets a test check both which callbacks fire and in what order. getResultBitmap renders the
 * layer, and pixel checks on it show where the sticker now lies after a drag, a scale or a turn.
 */
package mobi.alriro.lib.sticker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.sticker.core.Sticker;
import mobi.alriro.lib.sticker.util.StickerStateCallback;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickerCanvasViewTest {
    private StickerCanvasView view;
    private Sticker sticker;
    /**
     * The callback names in firing order, compared as one list string at the end of a test.
     */
    private final List<String> calls = new ArrayList<String>();
    /**
     * The event clock. Each touch adds 100 ms, so consecutive events are 100 ms apart unless a
     * test adds more.
     */
    private long time = 1000;

    /** One red 40x20 sticker at 100,100 on a 300x300 layer; the button removes it, as in SizeView. */
    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new StickerCanvasView(activity);
        // Fixed 300x300 layout params; the idle that follows lets layout run, so the view has its
        // size before the sticker is added.
        activity.setContentView(view, new ViewGroup.LayoutParams(300, 300));
        shadowOf(Looper.getMainLooper()).idle();
        view.setStickerCallBack(new StickerStateCallback() {
            public void editButtonClicked() {
                calls.add("edit");
                // Removing the sticker inside the callback means the corner tap leaves no sticker
                // behind.
                view.removeCurSelectedSticker();
            }
            public void stickerSelected(Sticker s) { calls.add("selected"); }
            public void noStickerSelected() { calls.add("none"); }
            public void onDoubleClicked() { calls.add("double"); }
            public void onImageDown(Sticker s) { }
        });
        sticker = new Sticker(300);
        Bitmap bmp = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        sticker.setBitmap(bmp);
        // The translation goes in the second matrix argument. With it, the 40x20 bitmap covers x
        // 100-140 and y 100-120, as the pixel checks show.
        Matrix pan = new Matrix();
        pan.postTranslate(100, 100);
        view.addSticker(sticker, new Matrix(), pan, new Matrix());
    }

    /**
     * Builds one pointer per x,y pair, with ids 0 to n-1, and returns whether the view consumed
     * the event. The down time is always 0; only the event time moves.
     */
    private boolean touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        time += 100;
        // Arguments after the coordinates: meta state 0, button state 0, precision 1 on both axes,
        // device 0, edge flags 0, source 0 and flags 0.
        return view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private boolean isRed(Bitmap b, int x, int y) {
        return b.getPixel(x, y) == Color.RED;
    }

    @Test
    public void selectDragAndRemoveWithTheButton() {
        // A tap inside the sticker is consumed and makes it the selected sticker.
        assertTrue(touch(MotionEvent.ACTION_DOWN, 110, 110));
        assertSame(sticker, view.getCurRemoveSticker());
        // A move of 50,20 puts the sticker at x 150-190, y 120-140. So 152,122 and 188,138 are
        // red, and the old spot 110,110 is empty.
        touch(MotionEvent.ACTION_MOVE, 160, 130);
        touch(MotionEvent.ACTION_UP, 160, 130);
        Bitmap layer = view.getResultBitmap();
        assertEquals(300, layer.getHeight());
        assertTrue(isRed(layer, 152, 122));
        assertTrue(isRed(layer, 188, 138));
        // 0 is fully transparent: the layer holds nothing outside the sticker.
        assertEquals(0, layer.getPixel(110, 110));
        // The button sits on the top right corner, now 190,120.
        touch(MotionEvent.ACTION_DOWN, 192, 118);
        // The corner tap runs editButtonClicked, which removes the sticker. Calls show the single
        // selection and then the edit, with no fresh selection.
        assertEquals(0, view.getStickersCount());
        assertEquals("[selected, edit]", calls.toString());
    }

    @Test
    public void missPassesTheTouchOnAndAQuickSecondTapIsADoubleClick() {
        touch(MotionEvent.ACTION_DOWN, 110, 110);
        touch(MotionEvent.ACTION_UP, 110, 110);
        // This down comes 100 ms after the previous lift, so it counts as a double click:
        // selected, then double.
        touch(MotionEvent.ACTION_DOWN, 112, 112);
        touch(MotionEvent.ACTION_UP, 112, 112);
        time += 300; // 400 ms after the lift: a single tap
        touch(MotionEvent.ACTION_DOWN, 112, 112);
        // A touch on empty space is not consumed. It clears the selection and fires
        // noStickerSelected.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 20, 250));
        assertNull(view.getCurRemoveSticker());
        // Without a selection the corner is no button.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 141, 99));
        // The first tap gives selected; the quick second tap gives selected and double; the slow
        // tap gives selected; the miss and the corner tap each give none.
        assertEquals("[selected, selected, double, selected, none, none]", calls.toString());
    }

    @Test
    public void twoFingersScaleAndTurnAboutTheCentre() {
        // Centre 120,110. Fingers 20 apart side by side, then 40 apart one above the other:
        // twice the size and a quarter turn, so the sticker lies 40 wide, 80 tall about the centre.
        touch(MotionEvent.ACTION_DOWN, 110, 110);
        // The second pointer, at index 1, goes down. Its index is shifted into the action bits.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 110, 130, 110);
        // The finger gap goes from 20 to 40 and from horizontal to vertical, so the scale is 2 and
        // the turn 90 degrees about the midpoint 120,110. The sticker then covers x 100-140 and y
        // 70-150: 74 and 146 are red, while 66 and x 96 are clear.
        touch(MotionEvent.ACTION_MOVE, 120, 90, 120, 130);
        Bitmap layer = view.getResultBitmap();
        assertTrue(isRed(layer, 120, 74));
        assertTrue(isRed(layer, 120, 146));
        assertEquals(0, layer.getPixel(120, 66));
        assertEquals(0, layer.getPixel(96, 110));
        // One finger lifted: the other drags on from where it is.
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120, 90, 120, 130);
        // The remaining finger at 120,90 becomes the new anchor, so the next move of 10 shifts the
        // sticker by only 10, without a jump. The right edge goes from 140 to 150, so 147 is red.
        touch(MotionEvent.ACTION_MOVE, 120, 90);
        touch(MotionEvent.ACTION_MOVE, 130, 90);
        assertTrue(isRed(view.getResultBitmap(), 147, 110));
    }
}
