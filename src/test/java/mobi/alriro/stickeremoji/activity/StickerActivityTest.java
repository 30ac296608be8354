/*
 * Robolectric tests of StickerActivity's two ways to pick a sticker: the grid and the recent row
 * built from StickerHistory. A pick finishes the activity with RESULT_OK and leaves the chosen
 * sticker in the static StickerSwap.StickerList. The history is written to preferences and read
 * back once the singleton is cleared, newest first, with no repeats, and capped at 12.
 */
package mobi.alriro.stickeremoji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.util.List;

import mobi.alriro.stickeremoji.resources.StickerHistory;
import mobi.alriro.stickeremoji.resources.StickerImageRes;
import mobi.alriro.stickeremoji.resources.StickerSwap;
import mobi.garleTia.SnapPhoto.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StickerActivityTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // StickerList is static and outlives a single test in the same JVM, so it is cleared to
        // make each test see only its own pick.
        StickerSwap.StickerList = null;
    }

    /**
     * Joins the names with spaces, so a whole list compares as one string.
     */
    private static String names(List<StickerImageRes> list) {
        StringBuilder sb = new StringBuilder();
        for (StickerImageRes res : list) sb.append(res.getName()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void aPickFromTheGridIsHandedBackWithResultOk() {
        StickerActivity activity = Robolectric.buildActivity(StickerActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.sticker_grid);
        assertEquals(6, grid.getAdapter().getCount());
        // Position 2 is the third grid entry, which the result shows to be sticker03.
        grid.performItemClick(null, 2, 2);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertNotNull(shadow.getResultIntent());
        assertTrue(activity.isFinishing());
        assertEquals("stickers/sticker03.png", names(StickerSwap.StickerList));
        // The picked entry arrives with its bitmap already loaded.
        assertNotNull(StickerSwap.StickerList.get(0).getLocalImageBitmap());
    }

    @Test
    public void recentStickersComeNewestFirstAcrossARestartAndCanBePicked() throws Exception {
        StickerHistory history = StickerHistory.getInstance(app);
        for (int i = 1; i <= 14; i++) {
            history.addSticker(new StickerImageRes(app, String.format("stickers/sticker%02d.png", i)));
        }
        // Adding sticker03 again moves it to the front instead of adding a second copy.
        history.addSticker(new StickerImageRes(app, "stickers/sticker03.png"));
        // A new process: the history is read back from the preferences. At most 12, no repeats.
        Field instance = StickerHistory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        StringBuilder expected = new StringBuilder("stickers/sticker03.png");
        // Expected: 03, then 14 down to 04, which is 12 names. 01 and 02 are the oldest and are
        // dropped.
        for (int i = 14; i >= 4; i--) expected.append(String.format(" stickers/sticker%02d.png", i));
        assertEquals(expected.toString(), names(StickerHistory.getInstance(app).getStickers()));

        StickerActivity activity = Robolectric.buildActivity(StickerActivity.class).setup().get();
        LinearLayout recent = (LinearLayout) activity.findViewById(R.id.sticker_recent_layout);
        // One child view for each recent sticker.
        assertEquals(12, recent.getChildCount());
        // Index 10 is the eleventh name in 03, 14, 13, ..., 05, which is sticker05.
        recent.getChildAt(10).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("stickers/sticker05.png", names(StickerSwap.StickerList));
    }
}
