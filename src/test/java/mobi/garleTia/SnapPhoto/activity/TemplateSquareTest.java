/*
 * Drives the square editor end to end under Robolectric. Each test draws a photo, stores it in the
 * media store (or a cache file for a share intent) and opens the activity with its uri. It then
 * waits until the crop is shown and the progress dialog has closed. Helpers click bars, pick list
 * items, send touch events and read pixels from the result bitmap, the cached unfiltered copy or a
 * rendered view. Background entries come from the BgImageManager singleton, so tests reset colour
 * entries to 0 and wait for the picker to fill them. The field `time` only grows, so successive
 * touch events keep increasing timestamps.
 */
package mobi.garleTia.SnapPhoto.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.view.View.*;
import static mobi.garleTia.SnapPhoto.R.id.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import mobi.alriro.lib.io.BitmapIoCache;
import mobi.alriro.lib.sticker.core.StickerRenderable;
import mobi.alriro.stickeremoji.activity.StickerActivity;
import mobi.alriro.stickeremoji.resources.StickerImageRes;
import mobi.garleTia.SnapPhoto.R;
import mobi.garleTia.SnapPhoto.resource.manager.BgImageManager;
import mobi.garleTia.SnapPhoto.resource.manager.CornerMarkShapeManager;
import mobi.garleTia.SnapPhoto.resource.res.*;
import mobi.garleTia.SnapPhoto.view.*;
import mobi.garleTia.SnapPhoto.watermark.*;
import mobi.garleTia.SnapPhoto.widget.SnapEditView;

/** The square editor opened as HomeActivity opens it, on a photo: red left, blue right. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TemplateSquareTest {
    /**
     * Expected colours in the assertions: MARK is compared where the first corner mark shape sits,
     * and TEXT where the caption's text is drawn.
     */
    private static final int RED = Color.RED, BLUE = Color.BLUE, MARK = 0xffe53935, TEXT = 0xff550000;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The tests read this manager's entries and set colours on them before opening the editor,
     * then watch those same entries change.
     */
    private final BgImageManager bgs = BgImageManager.getSingletManager(context);
    private TemplateSquareActivity square;
    private SizeView sizeView;
    /**
     * Event clock for tap: it starts at 1000 and each tap adds 50, so two taps in a row are 50 ms
     * apart, which the double-tap checks rely on.
     */
    private long time = 1000;

    /** 240k x 160k, the right half in the given colour; along the bottom three 80k blocks. */
    private static Bitmap photo(int k, int right, int... strip) {
        // All drawing is in 240x160 units scaled by k, so photo(5) is 1200x800 while the
        // coordinates below stay the same.
        Bitmap b = Bitmap.createBitmap(240 * k, 160 * k, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.scale(k, k);
        // Red fills everything first. The right colour only covers rows 0 to 140 of the right
        // half, so the three bottom blocks in rows 140 to 160 stay whole.
        c.drawColor(RED);
        Paint p = new Paint();
        // At least three strip colours are needed, or strip[i] throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 3; i++) {
            p.setColor(strip[i]);
            c.drawRect(i * 80, 140, i * 80 + 80, 160, p);
        }
        p.setColor(right);
        c.drawRect(120, 0, 240, 140, p);
        return b;
    }

    /** Blue right half; along the bottom a green, a yellow and a magenta block. */
    private static Bitmap photo(int k) {
        return photo(k, BLUE, Color.GREEN, Color.YELLOW, Color.MAGENTA);
    }

    private Intent home() throws Exception {
        return home(photo(1));
    }

    private Intent home(Bitmap photo) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // An empty row is inserted first to get a content uri, then the PNG is written through it;
        // the intent carries that uri as the string extra "uri".
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent(context, TemplateSquareActivity.class).putExtra("uri", uri.toString());
    }

    private static void idle() {
        // With Robolectric's paused main looper, posted work only runs when the looper is idled,
        // so every UI step is followed by this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) {
        // Polls up to 1500 rounds. SystemClock.sleep moves Robolectric's clock so delayed posts
        // fall due, parkNanos gives background threads real time, and idle runs whatever they
        // posted back.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            SystemClock.sleep(10);
            LockSupport.parkNanos(10_000_000L);
            idle();
        }
        // Fails the test if the condition is still false once all rounds are used.
        assertTrue(done.getAsBoolean());
    }

    /** Waits for the crop to show and its unfiltered copy to be saved (the progress dialog closes). */
    private void open(Intent intent) {
        // setup takes the activity through create, start and resume; the size view is kept for
        // sticker and canvas checks.
        square = Robolectric.buildActivity(TemplateSquareActivity.class, intent).setup().get();
        sizeView = square.getSizeView();
        // A drawable on the touch view means the crop is shown, and the latest dialog not showing
        // means the unfiltered copy has been saved; both must hold before the test goes on.
        waitFor(() -> ((ImageView) v(bg_view_touch)).getDrawable() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    private View v(int id) {
        return square.findViewById(id);
    }

    private boolean shown(int id) {
        return v(id).getVisibility() == VISIBLE;
    }

    private void click(int id) {
        v(id).performClick();
        idle();
    }

    private Bitmap res() {
        return square.getResultBitmap();
    }

    /** The result's colour at (x, y), given in parts of its sides. */
    private int result(float x, float y) {
        // x and y are fractions, truncated to pixels: on a 400 px wide result, 0.45 reads column
        // 180.
        Bitmap b = res();
        return b.getPixel((int) (x * b.getWidth()), (int) (y * b.getHeight()));
    }

    private static void assertNear(int expected, int actual) {
        // Checks blue, green and red (shifts 0, 8, 16), each within 15 of the expected value;
        // alpha is not compared. The failure message shows the actual colour in hex.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(Integer.toHexString(actual), expected >> shift & 255, actual >> shift & 255, 15);
        }
    }

    private void pickBg(String name) {
        // Every entry with a matching name is clicked by its position, with a null view and the
        // position as id; an unknown name clicks nothing.
        for (int i = 0; i < bgs.getCount(); i++) {
            if (bgs.getRes(i).getName().equals(name)) ((AdapterView<?>) v(bg_list_view)).performItemClick(null, i, i);
        }
        idle();
    }

    private int bgColor(String name) {
        // Reads the top left pixel of the entry's image; for colour entries the whole image is
        // that colour.
        return ((BgImageRes) bgs.getRes(name)).getLocalImageBitmap().getPixel(0, 0);
    }

    private void tap(View view, float x, float y) {
        // Moves the clock so this tap comes after the previous one.
        time += 50;
        // Down and up at the same point 10 ms apart make a tap with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The overlay on top of the screen, if it is a T. */
    private <T extends View> T top(Class<T> type) {
        ViewGroup root = (ViewGroup) v(root_layout);
        // The last child of the root layout is the topmost overlay; null when it is not a T lets
        // tests assert that an editor has closed.
        View last = root.getChildAt(root.getChildCount() - 1);
        return type.isInstance(last) ? type.cast(last) : null;
    }

    /** A point of the first sticker on the canvas: its centre, or with corner 1 its top right corner. */
    private float[] sticker(float corner) {
        StickerRenderable r = sizeView.getSurfaceView().getStickers().get(0);
        // In the sticker's own coordinates, corner 0 gives (w/2, h/2) and corner 1 gives (w, 0);
        // the sticker's matrix then maps the point onto the canvas.
        float[] p = {r.getSticker().getWidth() * (1 + corner) / 2, r.getSticker().getHeight() * (1 - corner) / 2};
        r.getMatrix().mapPoints(p);
        return p;
    }

    private Bitmap screen(int id) {
        // Draws the view at its laid-out size, so these are screen pixels, not result pixels.
        Bitmap b = Bitmap.createBitmap(v(id).getWidth(), v(id).getHeight(), Bitmap.Config.ARGB_8888);
        v(id).draw(new Canvas(b));
        return b;
    }

    @Test
    public void sharedImageCroppedToImageQualityCachedOnItsBlurGivesItsColours() throws Exception {
        ((BgColorImageRes) bgs.getRes("bg_color_1")).setColor(0);
        ((BgGradImageRes) bgs.getRes("bg_grad")).setColor1(0);
        // The 1200x800 photo is written to a cache file and sent as a file uri in EXTRA_STREAM, as
        // a share from another app would be.
        File file = new File(context.getCacheDir(), "sent.png");
        try (OutputStream out = new FileOutputStream(file)) {
            photo(5).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setClass(context, TemplateSquareActivity.class).setType("image/png");
        open(new Intent(send).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
        int q = SysConfig.getImageQuality();
        Bitmap cached = BitmapIoCache.getBitmap(TemplateSquareActivity.cacheFileName);
        // The cached copy is scaled to the image quality width and keeps the photo's 3:2 ratio;
        // the height may differ from q*2/3 by 1 because of rounding.
        assertEquals(q, cached.getWidth());
        assertEquals(q * 2 / 3, cached.getHeight(), 1);
        assertEquals(RED, result(0.25f, 0.5f));
        assertEquals(BLUE, result(0.75f, 0.5f));
        // Above the photo the blurred crop mixes both colours over the split.
        int bg = result(0.5f, 0.03f);
        assertTrue(Color.red(bg) > 60 && Color.blue(bg) > 60);
        // The picker's second and fourth most common colours; the crop's corners for the gradient.
        waitFor(() -> bgColor("bg_color_1") == BLUE);
        assertEquals(Color.YELLOW, bgColor("bg_color_2"));
        Bitmap grad = ((BgImageRes) bgs.getRes("bg_grad")).getLocalImageBitmap();
        assertEquals(RED, grad.getPixel(0, 0));
        // Grad's bottom right pixel takes the crop's bottom right colour, the magenta block.
        assertNear(Color.MAGENTA, grad.getPixel(255, 255));
        // No stream: a warning, and the screen ends.
        assertTrue(Robolectric.buildActivity(TemplateSquareActivity.class, send).setup().get().isFinishing());
        assertEquals(context.getString(R.string.warning_no_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickerColoursSkipNearBlackAndWhiteWhenTooFewRemain() throws Exception {
        ((BgColorImageRes) bgs.getRes("bg_color_1")).setColor(0);
        ((BgColorImageRes) bgs.getRes("bg_color_2")).setColor(0);
        // Red, black, white: no colour is left for the first background.
        open(home(photo(1, Color.BLACK, Color.WHITE, Color.WHITE, Color.WHITE)));
        // Red, blue, green, black, white: none is left for the second.
        open(home(photo(1, BLUE, Color.GREEN, Color.BLACK, Color.WHITE)));
        // The first photo left the entry at 0, so reaching BLUE proves the second photo set it.
        waitFor(() -> bgColor("bg_color_1") == BLUE);
        // Once black and white are skipped, no colour is left for the second entry, which keeps
        // its 0.
        assertEquals(0, bgColor("bg_color_2"));
    }

    @Test
    public void backgroundBarBlurLevelsDoubleBlurMosaicGradientColoursPattern() throws Exception {
        open(home());
        // The third entry, whose icon file names the current blur level.
        BgImageRes blur = (BgImageRes) bgs.getRes(2);
        int[] blue = new int[4];
        for (int i = 0; i < 4; i++) {
            // Each pick of bg_3 moves the level on: icons 1, 2, 3 and back to 1 on the fourth
            // pick, which gives i % 3 + 1.
            pickBg("bg_3");
            assertEquals("bg/icons/img_blur" + (i % 3 + 1) + ".png", blur.getIconFileName());
            // 45% across and 3% down lies in the blurred area above the photo.
            blue[i] = Color.blue(result(0.45f, 0.03f));
        }
        // 20 px left of the split in the 400 px crop: radius 5 keeps it red, 27 and 55 mix in blue.
        assertTrue(blue[0] < 10 && blue[0] + 20 < blue[1] && blue[1] + 20 < blue[2] && blue[3] == blue[0]);
        pickBg("bg_double_blur");
        // Double blur scales the photo view down to 0.9.
        assertEquals(0.9f, ((PicViewTouch) v(bg_view_touch)).getScale(), 0.001f);

        pickBg("bg_mosaic");
        // At result size the mosaic keeps this point wholly red.
        assertEquals(0, Color.blue(result(0.45f, 0.03f)));
        // On screen in 28 px cells: 197 and 222 of the crop (red and blue) share one.
        Bitmap s = screen(bg_image_view);
        // cell is screen pixels per crop pixel, and off centres the square crop in a wider view,
        // so crop column c is at off + c * cell.
        float cell = s.getHeight() / 400f, off = (s.getWidth() - s.getHeight()) / 2f;
        // Equal pixels at crop columns 197.5 and 222.5 mean both fall in one mosaic cell.
        assertEquals(s.getPixel((int) (off + 197.5f * cell), 20), s.getPixel((int) (off + 222.5f * cell), 20));

        pickBg("bg_grad");
        // Picking any other entry sets the blur icon back to level 0.
        assertEquals("bg/icons/img_blur0.png", blur.getIconFileName());
        assertNear(RED, result(0.01f, 0.01f));
        assertNear(Color.MAGENTA, result(0.99f, 0.99f));
        // The colour entries are only picked once the picker has filled them.
        waitFor(() -> bgColor("bg_color_1") == BLUE);
        pickBg("bg_color_1");
        assertEquals(BLUE, result(0.5f, 0.03f));
        pickBg("bg_color_2");
        assertEquals(Color.YELLOW, result(0.5f, 0.03f));
        pickBg("bg_1");
        Bitmap pattern = BitmapFactory.decodeStream(context.getAssets().open("bg/Pattern01.jpg"));
        // The pattern's pixel at (64, 4) matches the result's top centre within 15 per channel.
        assertNear(pattern.getPixel(64, 4), result(0.5f, 0.03f));
        pickBg("bg_3");
        // After other entries, blur starts again at level 1.
        assertEquals("bg/icons/img_blur1.png", blur.getIconFileName());
    }

    @Test
    public void styleStepsBordersMirrorFlipsMatchNarrows() throws Exception {
        open(home());
        // The photo's left edge: under the shadow, black, white, gradient, no border.
        int[] edge = {0, Color.BLACK, Color.WHITE, 0xfff88c2f, RED};
        for (int i = 0; i < 5; i++) {
            // Each click moves to the next style; the fifth shows no border, so the photo's red is
            // at the edge.
            click(btn_style);
            int p = result(0.004f, 0.5f);
            // Under the shadow the edge is a darker red: red between 150 and 240 with no green.
            if (i > 0) assertNear(edge[i], p);
            else assertTrue(Color.red(p) > 150 && Color.red(p) < 240 && Color.green(p) == 0);
        }
        // Mirror flips horizontally, so blue is now on the left in the result and on screen.
        click(btn_mirror);
        assertTrue(v(btn_mirror).isSelected());
        assertNear(BLUE, result(0.25f, 0.5f));
        assertNear(RED, result(0.75f, 0.5f));
        assertNear(BLUE, screen(bg_image_view).getPixel(v(bg_image_view).getWidth() / 10, 20));
        // A style starts again from the cache, mirrored as shown.
        click(btn_style);
        assertNear(BLUE, result(0.25f, 0.5f));
        // So does a light leak.
        Bitmap before = res();
        ((AdapterView<?>) v(leak_list_view_bar).findViewById(bg_list_view)).performItemClick(null, 1, 1);
        // The leak is applied in the background, so the test waits for the result to change.
        waitFor(() -> !res().sameAs(before));
        int left = result(0.25f, 0.5f), right = result(0.75f, 0.5f);
        // Blue minus red is larger on the left, which shows the leak was applied to the mirrored
        // picture.
        assertTrue(Color.blue(left) - Color.red(left) > Color.blue(right) - Color.red(right));

        int q = SysConfig.getImageQuality();
        // The first click narrows the picture to 0.8 and selects the button; the second restores
        // full width. For example, with q = 1000 the width goes to 800 and back to 1000, and the
        // touch view's width follows within 1 px.
        for (float part : new float[]{0.8f, 1}) {
            click(btn_match);
            assertEquals(part < 1, v(btn_match).isSelected());
            assertEquals(Math.round(part * q), res().getWidth());
            assertEquals(part * sizeView.getWidth(), v(bg_view_touch).getWidth(), 1);
        }
    }

    @Test
    public void filtersApplyToTheUnfilteredCropDoneCloses() throws Exception {
        open(home());
        // Mirrored first: each filter shows the mirror, and the cache stays unmirrored.
        click(btn_mirror);
        click(btn_fliter);
        assertTrue(shown(filter_toor_bar));
        ViewGroup filters = (ViewGroup) v(recycler_view);
        // Indexed by filter position; slot 0 holds the starting result, so picking filter 0 later
        // must give back the unfiltered, mirrored picture.
        Bitmap[] seen = {res(), null, null, null, null};
        // 4 is repeated to show a filter gives the same picture twice; each pick differs from the
        // one before, or the wait below could never end.
        for (int i : new int[]{4, 3, 4, 0}) {
            Bitmap before = res();
            filters.getChildAt(i).performClick();
            waitFor(() -> !res().sameAs(before));
            // The same filter gives the same picture, the first one the photo itself.
            assertTrue(seen[i] == null || seen[i].sameAs(res()));
            seen[i] = res();
        }
        assertNear(BLUE, result(0.25f, 0.5f));
        // The cached copy at (60, 60) is still red on the left, so the mirror was never written
        // into the cache.
        assertNear(RED, BitmapIoCache.getBitmap(TemplateSquareActivity.cacheFileName).getPixel(60, 60));
        click(filter_finish);
        // Finishing removes the filter list from the hierarchy and brings back the background bar.
        assertNull(v(recycler_view));
        assertTrue(shown(bg_list_view_bar));
    }

    @Test
    public void stickerPickLandsAndItsButtonRemovesIt() throws Exception {
        open(home());
        click(btn_sticker);
        // The sticker button starts the picker for a result, with request code 0x1001 and the
        // extra "remove" set.
        ShadowActivity.IntentForResult pick = shadowOf(square).getNextStartedActivityForResult();
        assertEquals(StickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(0x1001, pick.requestCode);
        assertTrue(pick.intent.getBooleanExtra("remove", false));
        // A real picker is built from the same intent; choosing item 3 makes its result intent,
        // which is handed back through receiveResult.
        StickerActivity picker = Robolectric.buildActivity(StickerActivity.class, pick.intent).setup().get();
        ((AdapterView<?>) picker.findViewById(sticker_grid)).performItemClick(null, 3, 3);
        shadowOf(square).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
        // Canvas points for the sticker's centre and its top right corner.
        float[] c = sticker(0), corner = sticker(1);
        float x = c[0] / sizeView.getWidth(), y = c[1] / sizeView.getHeight();
        assertNear(0xff43a047, result(x, y));
        // The first tap selects the sticker; the tap on its top right corner hits the delete
        // button, and the photo shows through again.
        tap(sizeView.getSurfaceView(), c[0], c[1]);
        tap(sizeView.getSurfaceView(), corner[0], corner[1]);
        assertEquals(0, sizeView.getStickerCount());
        assertNear(RED, result(x, y));
    }

    /** The caption editor: types the text and taps done. */
    private void snapEdit(String text) {
        ((EditText) top(SnapEditView.class).findViewById(edit_tag_text)).setText(text);
        top(SnapEditView.class).findViewById(snap_edit_ok).performClick();
        idle();
        assertNull(top(SnapEditView.class));
    }

    @Test
    public void watermarkTextColourTransparencyHistoryDoubleTap() throws Exception {
        open(home());
        click(btn_watermark);
        EditWatermarkView editor = top(EditWatermarkView.class);
        ((EditText) editor.findViewById(edit_text)).setText("Hello");
        // The colour button sets the RGB and the seek bar the transparency; progress 55 shows up
        // as alpha 200 in the text colour.
        editor.findViewById(black_btn).performClick();
        ((SeekBar) editor.findViewById(watermark_seekbar)).setProgress(55);
        idle();
        editor.findViewById(ok_btn).performClick();
        assertNull(top(EditWatermarkView.class));
        assertEquals("Hello", sizeView.getWatermarkSticker().getText());
        assertEquals(Color.argb(200, 0, 0, 0), sizeView.getWatermarkSticker().getTextColor());
        // OK adds the text to the watermark history.
        assertEquals("[Hello]", WatermarkCache.getList().toString());
        float[] c = sticker(0);
        // Two taps 50 ms apart on the watermark reopen its editor with the last text and seek
        // position.
        tap(sizeView.getSurfaceView(), c[0], c[1]);
        tap(sizeView.getSurfaceView(), c[0], c[1]);
        editor = top(EditWatermarkView.class);
        EditText text = (EditText) editor.findViewById(edit_text);
        assertEquals("Hello", text.getText().toString());
        assertEquals(55, ((SeekBar) editor.findViewById(watermark_seekbar)).getProgress());
        text.setText("Bye");
        editor.findViewById(white_btn).performClick();
        editor.findViewById(ok_btn).performClick();
        assertEquals("Bye", sizeView.getWatermarkSticker().getText());
        assertEquals(Color.argb(200, 255, 255, 255), sizeView.getWatermarkSticker().getTextColor());
        // The new text is added before the earlier one, which stays in the history.
        assertEquals("[Bye, Hello]", WatermarkCache.getList().toString());
    }

    private int colour(int id) {
        return context.getResources().getColor(id);
    }

    @Test
    public void cornerMarkAndCaptionEditsThenShareSavesAllLayersOfTheSquareCanvas() throws Exception {
        Intent intent = home();
        open(intent);
        // The red dot stays until the corner mark bar is first opened; reopening with the same
        // intent at the end shows it stays gone.
        assertTrue(shown(little_red_dot));
        click(btn_corner_mark);
        assertFalse(shown(little_red_dot));
        assertTrue(shown(corner_mark_shape_bar));
        // An opaque part of the first shape, in the top right corner.
        assertEquals(MARK, result(0.86f, 0.023f));
        click(corner_mark_color_3);
        assertEquals(colour(R.color.corner_mark_color_3), result(0.86f, 0.023f));
        CornerMarkShapeManager shapes = CornerMarkShapeManager.getSingletManager(context);
        ((AdapterView<?>) v(shape_list_view)).performItemClick(null, 1, 1);
        assertSame(shapes.getRes(1), sizeView.getCornerMarkRes());
        click(corner_mark_break);
        assertSame(shapes.getRes(0), sizeView.getCornerMarkRes());
        assertEquals(MARK, result(0.86f, 0.023f));
        assertTrue(shown(size_toor_layout));

        click(btn_corner_mark);
        click(corner_mark_color_4);
        // OK keeps the fourth colour.
        click(corner_mark_ok);
        int mark = colour(R.color.corner_mark_color_4);
        assertEquals(mark, result(0.86f, 0.023f));

        // Share: the result with a caption and a sticker is saved, then the share screen opens.
        // The canvas is the screen's width square.
        assertEquals(720, sizeView.getWidth());
        assertEquals(720, sizeView.getHeight());
        // The snap button opens the caption editor; snapEdit enters the caption.
        click(btn_snap);
        snapEdit("Hello");
        square.addSticker(new StickerImageRes(context, "stickers/sticker04.png"));
        idle();
        float[] c = sticker(0);
        ViewGroup captions = (ViewGroup) v(drag_snap_view);
        TextView caption = (TextView) captions.getChildAt(0);
        // The caption's centre row as a fraction of the canvas, taken from its translation and
        // height.
        float y = (caption.getTranslationY() + caption.getHeight() / 2f) / sizeView.getHeight();
        click(btn_share);
        // Share saves in the background, so the test waits until the share screen is started.
        waitFor(() -> shadowOf(square).peekNextStartedActivity() != null);
        Intent share = shadowOf(square).getNextStartedActivity();
        assertEquals("mobi.garleTia.SnapPhoto.share.ShareActivity", share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("save_poolen_flag", false));
        Bitmap saved;
        try (InputStream in = context.getContentResolver().openInputStream(share.getData())) {
            saved = BitmapFactory.decodeStream(in);
        }
        int q = SysConfig.getImageQuality();
        // The saved image is q by q and holds every layer: photo, corner mark, caption text and
        // sticker.
        assertEquals(q, saved.getWidth());
        assertEquals(q, saved.getHeight());
        assertNear(RED, saved.getPixel(q / 100, q / 100));
        assertNear(BLUE, saved.getPixel(q * 9 / 10, q / 4));
        assertNear(mark, saved.getPixel((int) (q * 0.86f), (int) (q * 0.023f)));
        // Near the left edge, at q/30, on the caption's row the caption's text is drawn.
        assertNear(TEXT, saved.getPixel(q / 30, (int) (q * y)));
        assertNear(0xff43a047, saved.getPixel((int) (q * c[0] / sizeView.getWidth()), (int) (q * c[1] / sizeView.getHeight())));

        // The caption: a double tap edits it, an empty text removes it.
        tap(caption, 5, 5);
        tap(caption, 5, 5);
        assertEquals("Hello", ((EditText) top(SnapEditView.class).findViewById(edit_tag_text)).getText().toString());
        snapEdit("Bye");
        assertEquals("Bye", caption.getText().toString());
        tap(caption, 5, 5);
        tap(caption, 5, 5);
        // An empty text removes the caption, and its row shows red again.
        snapEdit("");
        assertEquals(0, captions.getChildCount());
        assertEquals(RED, result(0.03f, y));

        // A tap on the mark shows its delete button.
        ViewGroup layer = (ViewGroup) v(corner_mark_layout);
        // Tapping the mark, the layer's first child, adds a delete button as its second child.
        layer.getChildAt(0).performClick();
        View delete = layer.getChildAt(1);
        assertEquals(VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals(0, layer.getChildCount());
        // With the mark deleted, the photo's blue shows in the top right corner.
        assertNear(BLUE, result(0.86f, 0.023f));

        open(intent);
        assertFalse(shown(little_red_dot));
    }

    @Test
    public void backClosesWatermarkEditorShowingStickersElseAsksResult3BackButtonGoesHome() throws Exception {
        Intent intent = home();
        open(intent);
        click(btn_watermark);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // While the watermark editor is open, the sticker surface is hidden.
        assertEquals(INVISIBLE, sizeView.getSurfaceView().getVisibility());
        // Back closes the editor and shows the surface again, without asking anything.
        square.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertNull(top(EditWatermarkView.class));
        assertEquals(VISIBLE, sizeView.getSurfaceView().getVisibility());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // An editor closed by its OK button is gone too: back asks at once.
        click(btn_watermark);
        top(EditWatermarkView.class).findViewById(ok_btn).performClick();
        // The negative button leaves the screen open; the positive one finishes it with result
        // code 3.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertFalse(square.isFinishing());
            square.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(ask.isShowing());
            ask.getButton(button).performClick();
            idle();
            assertFalse(ask.isShowing());
        }
        assertTrue(square.isFinishing());
        assertEquals(3, shadowOf(square).getResultCode());

        open(intent);
        // The back button starts HomeActivity and finishes this screen.
        click(btn_back);
        assertEquals(HomeActivity.class.getName(), shadowOf(square).getNextStartedActivity().getComponent().getClassName());
        assertTrue(square.isFinishing());
    }
}
