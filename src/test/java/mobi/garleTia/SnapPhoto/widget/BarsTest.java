/*
 * Checks three editing bars: BgListViewBar, a horizontal list of background resources with a
 * selection mark, icon refresh and taps on a scrolled list; LightToorBar, where one seek bar
 * serves both alpha and hue; and FilterBarView, a RecyclerView whose filter icons are made
 * asynchronously from the photo. Touches are sent with explicit event times, and the main looper
 * is drained after each one, so a drag can be held still without flinging. The last test also
 * waits in real time for the background threads that make the icons.
 */
package mobi.garleTia.SnapPhoto.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import mobi.alriro.instafilter.resource.GPUFilterRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.ui.HorizontalListView;
import mobi.garleTia.SnapPhoto.R;
import mobi.garleTia.SnapPhoto.resource.manager.BgImageManager;
import mobi.garleTia.SnapPhoto.resource.manager.FilterArtManager;
import mobi.garleTia.SnapPhoto.resource.res.BgColorImageRes;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarsTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void touch(View v, int action, float x, long time) {
        // y is fixed at 20, and the caller chooses x and the event time, so hold-still gaps are
        // controlled exactly.
        v.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, 20, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean marked(View row) {
        // A row counts as selected when its select image is visible.
        return row.findViewById(R.id.list_item_select_img).getVisibility() == View.VISIBLE;
    }

    @Test
    public void backgroundBarFollowsDataChangesAndTapsWhereScrolled() {
        BgListViewBar bar = new BgListViewBar(activity, null);
        activity.setContentView(bar, new ViewGroup.LayoutParams(600, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();
        HorizontalListView list = bar.findViewById(R.id.bg_list_view);
        int itemWidth = list.getChildAt(0).getWidth();
        // The visible rows are 600 / itemWidth rounded up; with 70 px items, for example, (600 +
        // 69) / 70 = 9 rows.
        assertEquals((600 + itemWidth - 1) / itemWidth, list.getChildCount());
        // At the start the third row is marked and the second is not.
        assertTrue(marked(list.getChildAt(2)) && !marked(list.getChildAt(1)));

        // The colour picker's result reaches the icon through updateIcon.
        BgImageManager manager = BgImageManager.getSingletManager(activity);
        ((BgColorImageRes) manager.getRes("bg_color_1")).setColor(Color.GREEN);
        // Changing the resource's colour alone does not redraw the list; updateIcon rebinds the
        // rows so the "bg_color_1" row, the seventh, shows green.
        bar.updateIcon();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView icon = list.getChildAt(6).findViewById(R.id.list_item_image);
        assertEquals(Color.GREEN, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(1, 1));

        List<WBRes> picked = new ArrayList<>();
        bar.setSelectedListener(picked::add);
        // Drag 250 px to the left, hold still, let go, then tap near the left edge.
        touch(list, MotionEvent.ACTION_DOWN, 400, 0);
        touch(list, MotionEvent.ACTION_MOVE, 300, 50);
        touch(list, MotionEvent.ACTION_MOVE, 150, 100);
        // The finger stays at x 150 for 900 ms before lifting, so no fling follows and the list
        // stays scrolled by 400 - 150 = 250 px.
        touch(list, MotionEvent.ACTION_MOVE, 150, 1000);
        touch(list, MotionEvent.ACTION_UP, 150, 1000);
        // The tap at x 10 falls on list position (250 + 10) / itemWidth; with 70 px items, for
        // example, that is 260 / 70 = 3.
        touch(list, MotionEvent.ACTION_DOWN, 10, 2000);
        touch(list, MotionEvent.ACTION_UP, 10, 2050);
        assertEquals(1, picked.size());
        assertSame(manager.getRes((250 + 10) / itemWidth), picked.get(0));
        // After the rebind the tapped row, still under the finger, is the marked one.
        int under = list.getChildAt(0).getRight() > 10 ? 0 : 1;
        assertTrue(marked(list.getChildAt(under)) && !marked(list.getChildAt(under + 1)));
    }

    @Test
    public void lightBarsAlphaButtonDrivesAlphaAndHueButtonHue() {
        LightToorBar bar = new LightToorBar(activity, null);
        List<String> calls = new ArrayList<>();
        bar.setLightToorListener(new LightToorBar.LightToorListener() {
            @Override public void changeHue(float hue) { calls.add("hue " + (int) hue); }
            @Override public void changeAlpha(float alpha) { calls.add("alpha " + (int) alpha); }
            @Override public void clickOk() { calls.add("ok"); }
        });
        SeekBar seek = bar.findViewById(R.id.light_seek_bar);
        // btn_mingan is the alpha button, and switching modes reports the value kept for that
        // mode.
        bar.findViewById(R.id.btn_mingan).performClick();
        assertEquals(View.VISIBLE, seek.getVisibility());
        seek.setProgress(40);
        bar.findViewById(R.id.btn_sexiang).performClick();
        seek.setProgress(70);
        bar.findViewById(R.id.btn_mingan).performClick();
        bar.findViewById(R.id.light_toor_ok).performClick();
        // Trace: the alpha button reports its 100, the seek to 40 gives alpha 40, the hue button
        // reports hue 0, the seek to 70 gives hue 70, and the alpha button reports its kept 40,
        // not 70.
        assertEquals("[alpha 100, alpha 40, hue 0, hue 70, alpha 40, ok]", calls.toString());
    }

    @Test
    public void filterRowsKeepTheirOwnIconWhenAnEarlierBindsIconComesLate() {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 120, 40));
        // The row icons are made from this photo off the main thread.
        FilterBarView bar = new FilterBarView(activity, photo);
        activity.setContentView(bar, new ViewGroup.LayoutParams(400, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView list = bar.findViewById(R.id.recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        // Wait up to 500 rounds for the last visible row's icon: SystemClock.sleep moves
        // Robolectric's clock, parkNanos gives real time to the icon threads, and idle delivers
        // their results.
        for (int i = 0; i < 500 && ((ImageView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.list_item_image)).getDrawable() == null; i++) {
            SystemClock.sleep(10);
            LockSupport.parkNanos(10_000_000L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Ten rows on and straight back, before the passed rows' icons are made; then they come.
        FilterArtManager manager = FilterArtManager.getSingletManager(activity);
        // Scrolling away and straight back rebinds rows while icon requests from their earlier
        // binds may still be running.
        list.scrollBy(800, 0);
        list.scrollBy(-800, 0);
        SystemClock.sleep(500);
        // One real second lets those late icons finish, and idle then delivers them to whatever
        // rows are bound now.
        LockSupport.parkNanos(1_000_000_000L);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            Bitmap[] own = new Bitmap[1];
            ((GPUFilterRes) manager.getRes(list.getChildAdapterPosition(row))).getAsyncIconBitmap(icon -> own[0] = icon);
            ImageView icon = row.findViewById(R.id.list_item_image);
            // The very same bitmap must be shown, so a late icon from another position has not
            // replaced this row's own.
            assertSame(own[0], ((BitmapDrawable) icon.getDrawable()).getBitmap());
        }
    }
}
