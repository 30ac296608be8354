/*
 * End-to-end Robolectric tests of the collage flow. Solid or four-colour PNGs are put into the
 * media store, picked in GalleryActivity, and the intent that Next starts is used to build
 * CollageActivity. Photos decode asynchronously, so expect polls the rendered result until a point
 * shows the wanted colour. Photos are strongly coloured while background, gaps and shadows are
 * grey-toned, and neutral tells them apart. Each test then drives one tool bar and checks its
 * effect on pixels of the saved result, or on the screen drawing. The last test checks template
 * geometry directly through LayoutPuzzle.
 */
package mobi.garleTia.SnapPhoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.create.LayoutPuzzle;
import mobi.garleTia.SnapPhoto.R;
import mobi.garleTia.SnapPhoto.resource.res.PuzzleRes;
import mobi.garleTia.SnapPhoto.view.CollageOperationView;
import mobi.garleTia.SnapPhoto.widget.AdjustBarView;
import mobi.garleTia.SnapPhoto.widget.BottomBarView;
import mobi.garleTia.SnapPhoto.widget.SinglePicBarView;

@RunWith(RobolectricTestRunner.class)
public class CollageTest {
    private static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, YELLOW = Color.YELLOW;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The first colour of each inserted photo, that is its only colour or its top-left quadrant.
     * This lets tests find which photo went to which cell whatever order the gallery lists them
     * in.
     */
    private final Map<Uri, Integer> colorOf = new HashMap<>();
    CollageActivity collage;
    /**
     * Both fields are set by openCollage and read by the helpers below.
     */
    CollageOperationView canvas;

    /** A 64x64 PNG in the media store: one colour, or four quadrants (TL, TR, BL, BR). */
    Uri insertPhoto(int... colors) throws Exception {
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        for (int i = 0; i < 4; i++) {
            c.save();
            // i % 2 picks the column and i / 2 the row: 0 is top left at 0,0, 1 is top right at
            // 32,0, 2 is bottom left at 0,32, and 3 is bottom right at 32,32.
            c.clipRect(i % 2 * 32, i / 2 * 32, i % 2 * 32 + 32, i / 2 * 32 + 32);
            // With any count but four, every quadrant takes colors[0].
            c.drawColor(colors[colors.length == 4 ? i : 0]);
            c.restore();
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The display name comes from the count of photos inserted so far, so each name differs.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "p" + colorOf.size() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        colorOf.put(uri, colors[0]);
        return uri;
    }

    /** Home's way in: the gallery with key 1, the first count photos picked, Next. */
    private Intent pickInGallery(int count) {
        // Key 1 marks the home entry; the replace flow later uses key 2.
        Intent home = new Intent(context, GalleryActivity.class).putExtra("start_activity_key", 1);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, home).setup().get();
        GridView grid = gallery.findViewById(R.id.gallery_grid);
        // Clicks every photo in the grid; the counter text shows that the selection stops at four.
        for (int i = 0; i < grid.getCount(); i++) {
            grid.performItemClick(null, i, i);
        }
        // For example, five photos give "4/4".
        assertEquals(Math.min(count, 4) + "/4", ((TextView) gallery.findViewById(R.id.gallery_count)).getText().toString());
        gallery.findViewById(R.id.btn_next).performClick();
        return shadowOf(gallery).getNextStartedActivity();
    }

    ArrayList<Uri> openCollage(int photos) {
        Intent intent = pickInGallery(photos);
        assertEquals(CollageActivity.class.getName(), intent.getComponent().getClassName());
        collage = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        canvas = collage.findViewById(R.id.collage_view);
        // The uris extra lists the picks in the order the collage lays them out.
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra("uris");
        // Waiting for the first photo in the top left shows the collage has drawn.
        expect(colorOf.get(uris.get(0)), 0.1f, 0.1f);
        return uris;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 10 s for the photos still decoding. */
    void expect(int color, float x, float y) {
        // Up to 1000 rounds that wait in both Android and real time, so decoding on other threads
        // can finish.
        for (int i = 0; i < 1000 && cell(x, y) != color; i++) {
            SystemClock.sleep(10);
            LockSupport.parkNanos(10_000_000L);
        }
        assertEquals(color, cell(x, y));
    }

    /** The saved image's colour at (x, y), given in parts of its side. */
    int cell(float x, float y) {
        // Idling first lets posted redraws and results reach the canvas before the result bitmap
        // is rendered.
        idle();
        Bitmap b = canvas.getResultBitmap(SysConfig.getImageQuality());
        return b.getPixel((int) (x * b.getWidth()), (int) (y * b.getHeight()));
    }

    /** Background or shadow: no photo here (the photos are saturated). */
    private static boolean neutral(int c) {
        // A colour whose channels lie within 8 of each other is a grey tone, so no photo is drawn
        // there.
        return Math.abs(Color.red(c) - Color.green(c)) < 8 && Math.abs(Color.green(c) - Color.blue(c)) < 8;
    }

    View tool() {
        // The current tool bar is the first child of tool_layout.
        return ((ViewGroup) collage.findViewById(R.id.tool_layout)).getChildAt(0);
    }

    void click(int id) {
        collage.findViewById(id).performClick();
        idle();
    }

    /**
     * Every event has the same time, and only x changes. toX equal to x makes a plain tap.
     */
    void touch(View view, float x, float y, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (toX != x) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }

    private SinglePicBarView singlePicBar() {
        ViewGroup bottom = collage.findViewById(R.id.bottom_layout);
        View last = bottom.getChildAt(bottom.getChildCount() - 1);
        // When shown, the single-photo bar is the last child of bottom_layout; otherwise null.
        return last instanceof SinglePicBarView ? (SinglePicBarView) last : null;
    }

    @Test
    public void galleryPicksAtMostFourPhotosAndCollageShowsEachInItsCell() throws Exception {
        for (int color : new int[]{RED, GREEN, BLUE, YELLOW, Color.MAGENTA}) {
            insertPhoto(color);
        }
        List<Uri> uris = openCollage(5);
        // The fifth photo is not passed on.
        assertEquals(4, uris.size());
        for (int i = 0; i < 4; i++) {
            // Cell i has its centre at column i % 2 and row i / 2, so i = 3 is 0.75,0.75.
            expect(colorOf.get(uris.get(i)), 0.25f + i % 2 * 0.5f, 0.25f + i / 2 * 0.5f);
        }
    }

    @Test
    public void templateIconRelaysThePhotos() throws Exception {
        insertPhoto(RED);
        insertPhoto(BLUE);
        List<Uri> uris = openCollage(2);
        // With the default two-photo template, the second photo fills the right half.
        expect(colorOf.get(uris.get(1)), 0.75f, 0.25f);
        ViewGroup row = (ViewGroup) ((ViewGroup) tool()).getChildAt(0);
        // Two photos offer three templates; the row of icons is the first child of the tool bar.
        assertEquals(3, row.getChildCount());
        row.getChildAt(1).performClick();
        for (int i = 0; i < 3; i++) {
            // Only the clicked icon shows its selected mask.
            assertEquals(i == 1, row.getChildAt(i).findViewById(R.id.selected_mask).getVisibility() == View.VISIBLE);
        }
        // The second template splits top and bottom.
        expect(colorOf.get(uris.get(0)), 0.75f, 0.25f);
        // Top right now shows the first photo and bottom left the second, which fits a top and
        // bottom split.
        expect(colorOf.get(uris.get(1)), 0.25f, 0.75f);
    }

    @Test
    public void adjustSetsSpacingRoundingAndOuterMargin() throws Exception {
        insertPhoto(RED);
        insertPhoto(BLUE);
        openCollage(2);
        click(R.id.btn_adjust);
        AdjustBarView bar = (AdjustBarView) tool();
        SeekBar spacing = bar.findViewById(R.id.adjust_seek_bar_in);
        SeekBar round = bar.findViewById(R.id.adjust_seek_bar_round);
        // At zero spacing, a point just left of the middle and the very corner are both photo:
        // there is no gap and no outer margin.
        spacing.setProgress(0);
        assertFalse(neutral(cell(0.499f, 0.5f)));
        assertFalse(neutral(cell(0.002f, 0.002f)));
        // Full spacing opens a grey gap between the cells and along the left border.
        spacing.setProgress(100);
        assertTrue(neutral(cell(0.49f, 0.5f)));
        assertTrue(neutral(cell(0.01f, 0.5f)));
        // The padding-model button takes the outer margin away: the left edge shows photo again
        // while the middle gap stays.
        bar.findViewById(R.id.btn_padding_model).performClick();
        assertFalse(neutral(cell(0.01f, 0.5f)));
        assertFalse(neutral(cell(0.01f, 0.01f)));
        assertTrue(neutral(cell(0.49f, 0.5f)));
        // Full rounding clears the corner while the middle of the left edge stays photo.
        round.setProgress(100);
        assertTrue(neutral(cell(0.01f, 0.01f)));
        assertFalse(neutral(cell(0.01f, 0.5f)));
    }

    @Test
    public void shadowToggleShowsAndHidesCellShadowsOnScreenAndInResult() throws Exception {
        insertPhoto(RED);
        openCollage(1);
        click(R.id.btn_adjust);
        ((SeekBar) collage.findViewById(R.id.adjust_seek_bar_in)).setProgress(100);
        // Two rounds, so both shadow states are checked; the expected state comes from the static
        // flag read after each click.
        for (int i = 0; i < 2; i++) {
            click(R.id.btn_shadow);
            boolean shown = !BottomBarView.ShadowSelected;
            // Just under the photo, in the outer margin.
            int saved = cell(0.5f, 0.97f);
            // Draws the view itself, so the on-screen picture can be checked as well as the saved
            // one.
            Bitmap screen = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            canvas.draw(new Canvas(screen));
            int onScreen = screen.getPixel(canvas.getWidth() / 2, (int) (canvas.getHeight() * 0.97f));
            // A shadow darkens the margin below 245 in red; without one the margin stays lighter.
            // In both cases it stays grey-toned.
            assertEquals(shown, Color.red(saved) < 245);
            assertEquals(shown, Color.red(onScreen) < 245);
            assertTrue(neutral(saved));
            click(R.id.btn_template);
            View icon = ((ViewGroup) ((ViewGroup) tool()).getChildAt(0)).getChildAt(0);
            // The template icons show the same shadow state.
            assertEquals(shown, icon.findViewById(R.id.icon_shadow_view).getVisibility() == View.VISIBLE);
        }
        // Shadows off, then a new collage: its tab shows them off, and the tab turns them on.
        click(R.id.btn_shadow);
        // The new collage starts with the shadow left off by the previous one, and its tab shows
        // the off icon.
        openCollage(1);
        ImageView tab = collage.findViewById(R.id.btn_shadow_img);
        assertEquals(R.mipmap.img_shadow_invalid, shadowOf(tab.getDrawable()).getCreatedFromResId());
        click(R.id.btn_shadow);
        assertEquals(R.mipmap.img_shadow, shadowOf(tab.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tappedPhotoBarFlipsMirrorsRotatesZoomsCirclesAndHides() throws Exception {
        // Quadrants red, green, blue and yellow, so each turn or mirror shows up as a new colour
        // at 0.3,0.3.
        insertPhoto(RED, GREEN, BLUE, YELLOW);
        openCollage(1);
        int w = canvas.getWidth();
        assertNull(singlePicBar());
        // The canvas is square, so w serves for both coordinates of its centre.
        touch(canvas, w / 2f, w / 2f, w / 2f);
        SinglePicBarView bar = singlePicBar();
        assertNotNull(bar);
        // A mirror brings the top-right green to the top left; a flip brings the bottom-left blue.
        // Each rotate is a quarter turn clockwise: blue, then yellow, then green.
        Object[][] steps = {{R.id.btn_mirror, GREEN}, {R.id.btn_mirror, RED}, {R.id.btn_flip, BLUE},
                {R.id.btn_flip, RED}, {R.id.btn_rotate, BLUE}, {R.id.btn_rotate, YELLOW}, {R.id.btn_rotate, GREEN}};
        for (Object[] step : steps) {
            bar.findViewById((Integer) step[0]).performClick();
            assertEquals((int) (Integer) step[1], cell(0.3f, 0.3f));
        }
        bar.findViewById(R.id.btn_zoom_out).performClick();
        // Zooming out bares the cell's left edge, and zooming back in covers it again.
        assertTrue(neutral(cell(0.03f, 0.5f)));
        bar.findViewById(R.id.btn_zoom_in).performClick();
        assertFalse(neutral(cell(0.03f, 0.5f)));
        bar.findViewById(R.id.btn_circular).performClick();
        // The circle clears the area near the corner but not the middle of the left edge.
        assertTrue(neutral(cell(0.08f, 0.08f)));
        assertFalse(neutral(cell(0.03f, 0.5f)));
        bar.findViewById(R.id.btn_hide).performClick();
        assertNull(singlePicBar());
        touch(canvas, w / 2f, w / 2f, w / 2f);
        assertNotNull(singlePicBar());
        // A touch on the screen outside the canvas and the bars.
        View root = collage.findViewById(R.id.root_layout);
        // y = 5 on the root is outside the canvas and the bars.
        touch(root, root.getWidth() / 2f, 5, root.getWidth() / 2f);
        assertNull(singlePicBar());
        // -1 means no photo is selected.
        assertEquals(-1, canvas.getSelected());
    }

    @Test
    public void dragMovesPhotoInsideItsCellAndReplacePicksAnotherPhoto() throws Exception {
        insertPhoto(RED, GREEN, BLUE, YELLOW);
        insertPhoto(Color.CYAN);
        List<Uri> uris = openCollage(2);
        int w = canvas.getWidth();
        // The four-colour photo's cell: the left one when it was picked first.
        float x = colorOf.get(uris.get(0)) == RED ? 0.1f : 0.6f;
        assertEquals(RED, cell(x, 0.25f));
        float start = (x + 0.15f) * w;
        // Dragging left by a whole canvas width from 0.15 inside the cell moves the photo only as
        // far as it can go. That brings its green top-right quadrant under the probe point.
        touch(canvas, start, w / 4f, start - w);
        assertEquals(GREEN, cell(x, 0.25f));

        // Taps the middle of the left cell to select it and bring up its bar.
        touch(canvas, w / 4f, w / 2f, w / 4f);
        singlePicBar().findViewById(R.id.btn_replace).performClick();
        Intent pick = shadowOf(collage).getNextStartedActivityForResult().intent;
        // Key 2 marks replace mode.
        assertEquals(2, pick.getIntExtra("start_activity_key", 0));
        // Inserted after the pick intent exists, so the gallery built next lists it as a new
        // photo.
        Uri other = insertPhoto(Color.MAGENTA);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick).setup().get();
        GridView grid = gallery.findViewById(R.id.gallery_grid);
        for (int i = 0; i < grid.getCount(); i++) {
            // Only the new photo is clicked; in replace mode one click finishes the gallery with a
            // result.
            if (other.equals(grid.getItemAtPosition(i))) {
                grid.performItemClick(null, i, i);
            }
        }
        assertTrue(gallery.isFinishing());
        // The result is passed back to the collage by hand.
        shadowOf(collage).receiveResult(pick, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        expect(Color.MAGENTA, 0.25f, 0.5f);
    }

    @Test
    public void shareSavesTheCollageAtImageQualityThenOpensShareScreenAndBackCloses() throws Exception {
        insertPhoto(RED);
        openCollage(1);
        click(R.id.btn_share);
        // The save runs in the background, so the loop polls until a started activity appears.
        for (int i = 0; i < 1000 && shadowOf(collage).peekNextStartedActivity() == null; i++) {
            SystemClock.sleep(10);
            LockSupport.parkNanos(10_000_000L);
            idle();
        }
        Intent share = shadowOf(collage).getNextStartedActivity();
        assertEquals("mobi.garleTia.SnapPhoto.share.ShareActivity", share.getComponent().getClassName());
        // The share intent carries true in save_poolen_flag and the saved image's URI as its data.
        assertTrue(share.getBooleanExtra("save_poolen_flag", false));
        try (InputStream in = context.getContentResolver().openInputStream(share.getData())) {
            Bitmap saved = BitmapFactory.decodeStream(in);
            // The saved image is a square whose side equals the image-quality setting.
            assertEquals(SysConfig.getImageQuality(), saved.getWidth());
            assertEquals(SysConfig.getImageQuality(), saved.getHeight());
        }
        click(R.id.btn_back);
        assertTrue(collage.isFinishing());
    }

    /**
     * Lays the template out on a 1000x1000 canvas with the given spacing and returns each cell's
     * shown rectangle, in order.
     */
    private static List<RectF> cells(LayoutPuzzle puzzle, float spacing) {
        puzzle.layout(1000, 1000, spacing);
        List<RectF> list = new ArrayList<>();
        for (ImageLayout cell : puzzle.getImageLayouts()) {
            RectF r = new RectF();
            cell.getShowLocationRect(r);
            list.add(r);
        }
        return list;
    }

    @Test
    public void everyTemplateTilesTheCanvasAndSpacingOpensEqualGaps() {
        assertEquals(4, CollageActivity.getMaxPhotoCount(context));
        for (int n = 1; n <= 4; n++) {
            List<PuzzleRes> templates = CollageActivity.getTemplates(context, n);
            // One photo needs only one template; two to four photos each need at least three.
            assertTrue(templates.size() >= (n == 1 ? 1 : 3));
            for (PuzzleRes res : templates) {
                LayoutPuzzle puzzle = new LayoutPuzzle(res.getJsonObject());
                List<RectF> tight = cells(puzzle, 0), spaced = cells(puzzle, 40);
                assertEquals(n, tight.size());
                float area = 0, min = 1000;
                for (int i = 0; i < n; i++) {
                    RectF t = tight.get(i), s = spaced.get(i);
                    // Every cell lies inside the canvas.
                    assertTrue(new RectF(0, 0, 1000, 1000).contains(t));
                    area += t.width() * t.height();
                    min = Math.min(min, Math.min(t.width(), t.height()));
                    // Inner edges move in by half the spacing; edges on the border stay.
                    assertEquals(t.left == 0 ? 0 : t.left + 20, s.left, 0.01f);
                    assertEquals(t.bottom == 1000 ? 1000 : t.bottom - 20, s.bottom, 0.01f);
                    for (int j = 0; j < i; j++) {
                        // RectF.intersects needs a real overlap, so cells that only share an edge
                        // pass.
                        assertFalse(RectF.intersects(t, tight.get(j)));
                        assertFalse(RectF.intersects(s, spaced.get(j)));
                    }
                }
                // The areas add up to the full 1,000,000 and no cells overlap, so the cells cover
                // the whole canvas.
                assertEquals(1000000f, area, 1);
                // getMinRelativelySize equals the smallest cell side at this 1000 scale.
                assertEquals(min, puzzle.getMinRelativelySize(), 0.01f);
            }
        }
    }
}
