package mobi.garleTia.SnapPhoto.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import mobi.alriro.lib.io.BitmapIoCache;
import mobi.alriro.lib.sticker.view.StickerCanvasView;
import mobi.alriro.stickeremoji.activity.StickerActivity;
import mobi.alriro.stickeremoji.resources.StickerImageRes;
import mobi.garleTia.SnapPhoto.R;
import mobi.garleTia.SnapPhoto.resource.manager.BgImageManager;
import mobi.garleTia.SnapPhoto.resource.manager.CornerMarkShapeManager;
import mobi.garleTia.SnapPhoto.resource.res.BgImageRes;
import mobi.garleTia.SnapPhoto.view.CornerMark;
import mobi.garleTia.SnapPhoto.view.PicViewTouch;
import mobi.garleTia.SnapPhoto.view.SizeView;
import mobi.garleTia.SnapPhoto.watermark.EditWatermarkView;
import mobi.garleTia.SnapPhoto.watermark.WatermarkCache;
import mobi.garleTia.SnapPhoto.widget.FilterBarView;
import mobi.garleTia.SnapPhoto.widget.SnapEditView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TemplateSquareTest {
    private static final int RED = Color.RED, BLUE = Color.BLUE;
    private final Context context = RuntimeEnvironment.getApplication();
    private final BgImageManager bgs = BgImageManager.getSingletManager(context);
    private TemplateSquareActivity square;
    private SizeView sizeView;
    private long time = 1000;

    /** k*240 x k*160: red left half, blue right half, a green, yellow, magenta strip at the bottom. */
    private static Bitmap photo(int k) {
        Bitmap b = Bitmap.createBitmap(240 * k, 160 * k, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.scale(k, k);
        c.drawColor(RED);
        int[] strip = {Color.GREEN, Color.YELLOW, Color.MAGENTA};
        for (int i = 0; i < 3; i++) {
            c.save();
            c.clipRect(i * 80, 140, i * 80 + 80, 160);
            c.drawColor(strip[i]);
            c.restore();
        }
        c.clipRect(120, 0, 240, 140);
        c.drawColor(BLUE);
        return b;
    }

    /** HomeActivity's way in: a photo of the media store as the "uri" extra. */
    private Intent home() throws Exception {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            photo(1).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent(context, TemplateSquareActivity.class).putExtra("uri", uri.toString());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            SystemClock.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the editor and waits for the crop to show and its unfiltered copy to be saved. */
    private void open(Intent intent) {
        square = Robolectric.buildActivity(TemplateSquareActivity.class, intent).setup().get();
        sizeView = square.getSizeView();
        ImageView photo = square.findViewById(R.id.bg_view_touch);
        waitFor(() -> photo.getDrawable() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    private int result(float x, float y) {
        Bitmap b = square.getResultBitmap();
        return b.getPixel((int) (x * b.getWidth()), (int) (y * b.getHeight()));
    }

    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 16 && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16;
    }

    private void assertNear(int expected, int actual) {
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), near(expected, actual));
    }

    private void click(int id) {
        square.findViewById(id).performClick();
        idle();
    }

    private void pickBg(String name) {
        AdapterView<?> list = square.findViewById(R.id.bg_list_view);
        for (int i = 0; i < bgs.getCount(); i++) {
            if (bgs.getRes(i).getName().equals(name)) list.performItemClick(null, i, i);
        }
        idle();
    }

    private int bgColor(String name) {
        return ((BgImageRes) bgs.getRes(name)).getLocalImageBitmap().getPixel(0, 0);
    }

    private void tap(View v, float x, float y) {
        time += 50;
        v.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private <T extends View> T top(Class<T> type) {
        ViewGroup root = square.findViewById(R.id.root_layout);
        View last = root.getChildAt(root.getChildCount() - 1);
        return type.isInstance(last) ? type.cast(last) : null;
    }

    @Test
    public void opensHomesPhotoCachedShownOnItsBlurAndTakesItsColours() throws Exception {
        open(home());
        assertEquals(240, BitmapIoCache.getBitmap(TemplateSquareActivity.cacheFileName).getWidth());
        assertEquals(BLUE, BitmapIoCache.getBitmap(TemplateSquareActivity.cacheOriFileName).getPixel(200, 50));
        assertEquals(RED, result(0.25f, 0.5f));
        assertEquals(BLUE, result(0.75f, 0.5f));
        // Above the photo: the blurred crop, both colours mixed over the split.
        int bg = result(0.5f, 0.03f);
        assertTrue(Color.red(bg) > 60 && Color.blue(bg) > 60);
        // The colour picker: the second most common colour and the fourth one.
        waitFor(() -> bgColor("bg_color_1") == BLUE);
        assertEquals(Color.YELLOW, bgColor("bg_color_2"));
        Bitmap grad = ((BgImageRes) bgs.getRes("bg_grad")).getLocalImageBitmap();
        assertEquals(RED, grad.getPixel(0, 0));
        assertNear(Color.MAGENTA, grad.getPixel(255, 255));
    }
    @Test
    public void sharedImageIsCroppedToTheImageQuality() throws Exception {
        File file = new File(context.getCacheDir(), "sent.png");
        try (OutputStream out = new FileOutputStream(file)) {
            photo(5).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setClass(context, TemplateSquareActivity.class).setType("image/png");
        open(new Intent(send).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
        Bitmap cached = BitmapIoCache.getBitmap(TemplateSquareActivity.cacheFileName);
        assertEquals(SysConfig.getImageQuality(), cached.getWidth());
        assertEquals(SysConfig.getImageQuality() * 2 / 3, cached.getHeight(), 1);
        assertEquals(RED, result(0.25f, 0.5f));
        assertEquals(BLUE, result(0.75f, 0.5f));
        Activity none = Robolectric.buildActivity(TemplateSquareActivity.class, send).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(context.getString(R.string.warning_no_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backgroundBarBlurLevelsDoubleBlurMosaicGradientColoursAndPatterns() throws Exception {
        open(home());
        BgImageRes blur = (BgImageRes) bgs.getRes(2);
        int[] blue = new int[4];
        for (int level = 1; level <= 4; level++) {
            pickBg("bg_3");
            assertEquals("bg/icons/img_blur" + ((level - 1) % 3 + 1) + ".png", blur.getIconFileName());
            blue[level - 1] = Color.blue(result(0.45f, 0.03f));
        }
        // 20 px left of the split in the 400 px crop: radius 5 keeps it red, 27 and 55 mix in more blue.
        assertTrue(blue[0] < 10 && blue[0] + 20 < blue[1] && blue[1] + 20 < blue[2] && blue[3] == blue[0]);

        pickBg("bg_double_blur");
        assertEquals(0.9f, ((PicViewTouch) square.findViewById(R.id.bg_view_touch)).getScale(), 0.001f);

        pickBg("bg_mosaic");
        // The sharp crop, in 28 px cells on screen: 197 and 222 (red and blue) share one cell.
        assertEquals(0, Color.blue(result(0.45f, 0.03f)));
        View bgView = square.findViewById(R.id.bg_image_view);
        Bitmap screen = Bitmap.createBitmap(bgView.getWidth(), bgView.getHeight(), Bitmap.Config.ARGB_8888);
        bgView.draw(new Canvas(screen));
        float cell = bgView.getHeight() / 400f, off = (bgView.getWidth() - bgView.getHeight()) / 2f;
        assertEquals(screen.getPixel((int) (off + 197.5f * cell), 20), screen.getPixel((int) (off + 222.5f * cell), 20));
        assertNotEquals(screen.getPixel((int) (off + 190.5f * cell), 20), screen.getPixel((int) (off + 230.5f * cell), 20));

        pickBg("bg_grad");
        assertEquals("bg/icons/img_blur0.png", blur.getIconFileName());
        assertNear(RED, result(0.01f, 0.01f));
        assertNear(Color.MAGENTA, result(0.99f, 0.99f));
        waitFor(() -> bgColor("bg_color_1") == BLUE);
        pickBg("bg_color_1");
        assertEquals(BLUE, result(0.5f, 0.03f));
        pickBg("bg_color_2");
        assertEquals(Color.YELLOW, result(0.5f, 0.03f));
        pickBg("bg_1");
        Bitmap pattern = BitmapFactory.decodeStream(context.getAssets().open("bg/Pattern01.jpg"));
        assertNear(pattern.getPixel(64, 4), result(0.5f, 0.03f));
        pickBg("bg_3");
        assertEquals("bg/icons/img_blur1.png", blur.getIconFileName());
    }
    @Test
    public void styleStepsThroughBordersMatchNarrowsAndMirrorFlipsPhotoAndBackground() throws Exception {
        open(home());
        // The photo's left edge in the result, for shadow, black, white, gradient and no border.
        int[] edge = {0, Color.BLACK, Color.WHITE, 0xfff88c2f, RED};
        for (int i = 0; i < 5; i++) {
            click(R.id.btn_style);
            int p = result(0.004f, 0.5f);
            if (i == 0) {
                assertTrue(Color.red(p) > 150 && Color.red(p) < 240 && Color.green(p) == 0);
            } else {
                assertNear(edge[i], p);
            }
        }
        View bgView = square.findViewById(R.id.bg_image_view);
        Bitmap screen = Bitmap.createBitmap(bgView.getWidth(), bgView.getHeight(), Bitmap.Config.ARGB_8888);
        click(R.id.btn_mirror);
        assertTrue(square.findViewById(R.id.btn_mirror).isSelected());
        assertNear(BLUE, result(0.25f, 0.5f));
        assertNear(RED, result(0.75f, 0.5f));
        bgView.draw(new Canvas(screen));
        assertNear(BLUE, screen.getPixel(bgView.getWidth() / 10, 20));
        // A style starts again from the cache, mirrored too.
        click(R.id.btn_style);
        assertNear(BLUE, result(0.25f, 0.5f));

        int q = SysConfig.getImageQuality();
        View photo = square.findViewById(R.id.bg_view_touch);
        click(R.id.btn_match);
        assertTrue(square.findViewById(R.id.btn_match).isSelected());
        assertEquals(Math.round(0.8f * q), square.getResultBitmap().getWidth());
        assertEquals(Math.round(0.8f * sizeView.getWidth()), photo.getWidth(), 1);
        click(R.id.btn_match);
        assertFalse(square.findViewById(R.id.btn_match).isSelected());
        assertEquals(q, square.getResultBitmap().getWidth());
        assertEquals(sizeView.getWidth(), photo.getWidth());
    }
    @Test
    public void filterBarFiltersTheUnfilteredCropAndDoneClosesIt() throws Exception {
        open(home());
        click(R.id.btn_fliter);
        assertEquals(View.VISIBLE, square.findViewById(R.id.filter_toor_bar).getVisibility());
        assertEquals(View.INVISIBLE, square.findViewById(R.id.bg_list_view_bar).getVisibility());
        RecyclerView filters = square.findViewById(R.id.recycler_view);
        Bitmap[] seen = new Bitmap[5];
        seen[0] = square.getResultBitmap();
        for (int i : new int[]{4, 3, 4, 0}) {
            Bitmap before = square.getResultBitmap();
            filters.getChildAt(i).performClick();
            waitFor(() -> !square.getResultBitmap().sameAs(before));
            Bitmap now = square.getResultBitmap();
            // Each filter starts from the unfiltered crop: the same filter gives the same picture.
            assertTrue(seen[i] == null || seen[i].sameAs(now));
            seen[i] = now;
        }
        assertNear(RED, BitmapIoCache.getBitmap(TemplateSquareActivity.cacheFileName).getPixel(60, 60));
        click(R.id.filter_finish);
        assertNull(square.findViewById(R.id.recycler_view));
        assertEquals(View.INVISIBLE, square.findViewById(R.id.filter_toor_bar).getVisibility());
        assertEquals(View.VISIBLE, square.findViewById(R.id.size_toor_layout).getVisibility());
        assertEquals(View.VISIBLE, square.findViewById(R.id.bg_list_view_bar).getVisibility());
    }
    /** Where the sticker's centre (or, with dx 1, its top right corner) is on the canvas. */
    private float[] stickerPoint(int index, float dx) {
        mobi.alriro.lib.sticker.core.StickerRenderable r = sizeView.getSurfaceView().getStickers().get(index);
        float[] p = {r.getSticker().getWidth() * (0.5f + dx / 2), r.getSticker().getHeight() * (0.5f - dx / 2)};
        r.getMatrix().mapPoints(p);
        return p;
    }

    @Test
    public void stickerPickLandsOnTheCanvasAndItsButtonRemovesIt() throws Exception {
        open(home());
        click(R.id.btn_sticker);
        ShadowActivity.IntentForResult pick = shadowOf(square).getNextStartedActivityForResult();
        assertEquals(StickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(0x1001, pick.requestCode);
        assertTrue(pick.intent.getBooleanExtra("remove", false));
        StickerActivity picker = Robolectric.buildActivity(StickerActivity.class, pick.intent).setup().get();
        ((AdapterView<?>) picker.findViewById(R.id.sticker_grid)).performItemClick(null, 3, 3);
        shadowOf(square).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
        assertEquals(1, sizeView.getStickerCount());
        float[] c = stickerPoint(0, 0);
        float x = c[0] / sizeView.getWidth(), y = c[1] / sizeView.getHeight();
        assertNear(0xff43a047, result(x, y));

        StickerCanvasView layer = sizeView.getSurfaceView();
        tap(layer, c[0], c[1]);
        float[] corner = stickerPoint(0, 1);
        tap(layer, corner[0], corner[1]);
        assertEquals(0, sizeView.getStickerCount());
        assertNear(RED, result(x, y));
    }
    /** The caption editor: types the text and taps done. */
    private void snapEdit(String text) {
        SnapEditView editor = top(SnapEditView.class);
        assertNotNull(editor);
        ((EditText) editor.findViewById(R.id.edit_tag_text)).setText(text);
        editor.findViewById(R.id.snap_edit_ok).performClick();
        idle();
        assertNull(top(SnapEditView.class));
    }

    @Test
    public void textButtonAddsACaptionDoubleTapEditsItAndEmptyTextRemovesIt() throws Exception {
        open(home());
        click(R.id.btn_snap);
        snapEdit("Hello");
        ViewGroup captions = square.findViewById(R.id.drag_snap_view);
        assertEquals(View.VISIBLE, captions.getVisibility());
        TextView caption = (TextView) captions.getChildAt(0);
        assertEquals("Hello", caption.getText().toString());
        // Black at alpha 170 over the photo, across the middle.
        float y = (caption.getTranslationY() + caption.getHeight() / 2f) / sizeView.getHeight();
        assertNear(Color.rgb(85, 0, 0), result(0.03f, y));

        tap(caption, 5, 5);
        tap(caption, 5, 5);
        assertEquals("Hello", ((EditText) top(SnapEditView.class).findViewById(R.id.edit_tag_text)).getText().toString());
        snapEdit("Bye");
        assertEquals("Bye", caption.getText().toString());
        tap(caption, 5, 5);
        tap(caption, 5, 5);
        snapEdit("");
        assertEquals(0, captions.getChildCount());
        assertEquals(RED, result(0.03f, y));
    }
    @Test
    public void watermarkEditorSetsTextColourAndTransparencyKeepsHistoryAndDoubleTapReopensIt() throws Exception {
        open(home());
        click(R.id.btn_watermark);
        EditWatermarkView editor = top(EditWatermarkView.class);
        assertEquals(View.INVISIBLE, sizeView.getSurfaceView().getVisibility());
        ((EditText) editor.findViewById(R.id.edit_text)).setText("Hello");
        editor.findViewById(R.id.black_btn).performClick();
        ((SeekBar) editor.findViewById(R.id.watermark_seekbar)).setProgress(55);
        idle();
        editor.findViewById(R.id.ok_btn).performClick();
        idle();
        assertNull(top(EditWatermarkView.class));
        assertEquals(View.VISIBLE, sizeView.getSurfaceView().getVisibility());
        assertEquals("Hello", sizeView.getWatermarkSticker().getText());
        assertEquals(Color.argb(200, 0, 0, 0), sizeView.getWatermarkSticker().getTextColor());
        assertEquals("Hello", WatermarkCache.getList().get(0));
        // The dark text shows in the result inside the watermark's box.
        float[] a = stickerPoint(0, -1), b = stickerPoint(0, 1);
        Bitmap result = square.getResultBitmap();
        float s = (float) result.getWidth() / sizeView.getWidth();
        boolean dark = false;
        for (int x = (int) (a[0] * s); x < b[0] * s; x++) {
            for (int y = (int) (b[1] * s); y < a[1] * s; y++) {
                int p = result.getPixel(x, y);
                dark |= Color.red(p) < 80 && Color.green(p) < 80 && Color.blue(p) < 80;
            }
        }
        assertTrue(dark);

        float[] c = stickerPoint(0, 0);
        tap(sizeView.getSurfaceView(), c[0], c[1]);
        tap(sizeView.getSurfaceView(), c[0], c[1]);
        editor = top(EditWatermarkView.class);
        assertEquals("Hello", ((EditText) editor.findViewById(R.id.edit_text)).getText().toString());
        assertEquals(55, ((SeekBar) editor.findViewById(R.id.watermark_seekbar)).getProgress());
        ((EditText) editor.findViewById(R.id.edit_text)).setText("Bye");
        editor.findViewById(R.id.white_btn).performClick();
        editor.findViewById(R.id.ok_btn).performClick();
        assertEquals("Bye", sizeView.getWatermarkSticker().getText());
        assertEquals(Color.argb(200, 255, 255, 255), sizeView.getWatermarkSticker().getTextColor());
        assertEquals("[Bye, Hello]", WatermarkCache.getList().toString());
    }
    private int colour(int id) {
        return context.getResources().getColor(id);
    }

    @Test
    public void cornerMarkAddsShapeAndColoursChangeItReturnRestoresOkKeepsDeleteRemoves() throws Exception {
        Intent intent = home();
        open(intent);
        View dot = square.findViewById(R.id.little_red_dot);
        assertEquals(View.VISIBLE, dot.getVisibility());
        click(R.id.btn_corner_mark);
        assertEquals(View.INVISIBLE, dot.getVisibility());
        assertEquals(View.VISIBLE, square.findViewById(R.id.corner_mark_shape_bar).getVisibility());
        assertEquals(View.INVISIBLE, square.findViewById(R.id.size_toor_layout).getVisibility());
        // An opaque part of the first shape, in the top right corner of the result.
        assertEquals(colour(R.color.corner_mark_color_1), result(0.86f, 0.023f));
        click(R.id.corner_mark_color_3);
        assertEquals(colour(R.color.corner_mark_color_3), result(0.86f, 0.023f));
        CornerMarkShapeManager shapes = CornerMarkShapeManager.getSingletManager(context);
        ((AdapterView<?>) square.findViewById(R.id.shape_list_view)).performItemClick(null, 1, 1);
        assertSame(shapes.getRes(1), sizeView.getCornerMarkRes());
        click(R.id.corner_mark_break);
        assertSame(shapes.getRes(0), sizeView.getCornerMarkRes());
        assertEquals(colour(R.color.corner_mark_color_1), result(0.86f, 0.023f));
        assertEquals(View.INVISIBLE, square.findViewById(R.id.corner_mark_toor_bar).getVisibility());
        assertEquals(View.VISIBLE, square.findViewById(R.id.size_toor_layout).getVisibility());
        assertEquals(View.VISIBLE, square.findViewById(R.id.bg_list_view_bar).getVisibility());

        click(R.id.btn_corner_mark);
        click(R.id.corner_mark_color_4);
        click(R.id.corner_mark_ok);
        assertEquals(colour(R.color.corner_mark_color_4), result(0.86f, 0.023f));
        ViewGroup layer = square.findViewById(R.id.corner_mark_layout);
        View delete = null;
        for (int i = 0; i < layer.getChildCount(); i++) {
            View child = layer.getChildAt(i);
            if (child instanceof CornerMark) child.performClick();
            else delete = child;
        }
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals(0, layer.getChildCount());
        assertNear(BLUE, result(0.86f, 0.023f));

        square.finish();
        open(intent);
        assertEquals(View.INVISIBLE, square.findViewById(R.id.little_red_dot).getVisibility());
    }
    @Test
    public void shareSavesBackgroundPhotoStickerCornerMarkAndCaptionThenOpensShareScreen() throws Exception {
        open(home());
        click(R.id.btn_corner_mark);
        click(R.id.corner_mark_ok);
        click(R.id.btn_snap);
        snapEdit("Hello");
        square.addSticker(new StickerImageRes(context, "stickers/sticker04.png"));
        idle();
        float[] c = stickerPoint(0, 0);
        TextView caption = (TextView) ((ViewGroup) square.findViewById(R.id.drag_snap_view)).getChildAt(0);
        float y = (caption.getTranslationY() + caption.getHeight() / 2f) / sizeView.getHeight();
        click(R.id.btn_share);
        waitFor(() -> shadowOf(square).peekNextStartedActivity() != null);
        Intent share = shadowOf(square).getNextStartedActivity();
        assertEquals("mobi.garleTia.SnapPhoto.share.ShareActivity", share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("save_poolen_flag", false));
        Bitmap saved;
        try (InputStream in = context.getContentResolver().openInputStream(share.getData())) {
            saved = BitmapFactory.decodeStream(in);
        }
        int q = SysConfig.getImageQuality();
        assertEquals(q, saved.getWidth());
        assertEquals(q, saved.getHeight());
        assertNear(RED, saved.getPixel(q / 100, q / 100));
        assertNear(RED, saved.getPixel(q / 10, q / 4));
        assertNear(BLUE, saved.getPixel(q * 9 / 10, q / 4));
        assertNear(colour(R.color.corner_mark_color_1), saved.getPixel((int) (q * 0.86f), (int) (q * 0.023f)));
        assertNear(Color.rgb(85, 0, 0), saved.getPixel(q / 30, (int) (q * y)));
        assertNear(0xff43a047, saved.getPixel((int) (q * c[0] / sizeView.getWidth()), (int) (q * c[1] / sizeView.getHeight())));
    }

    @Test
    public void backClosesTheWatermarkEditorThenAsksAndLeavesWithResult3AndBackButtonGoesHome() throws Exception {
        Intent intent = home();
        open(intent);
        click(R.id.btn_watermark);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        square.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertNull(top(EditWatermarkView.class));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // An editor closed by its OK button is gone too: back asks at once.
        click(R.id.btn_watermark);
        top(EditWatermarkView.class).findViewById(R.id.ok_btn).performClick();
        square.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(ask.isShowing());
        assertFalse(square.isFinishing());
        square.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(square.isFinishing());
        assertEquals(3, shadowOf(square).getResultCode());

        open(intent);
        click(R.id.btn_back);
        assertEquals(HomeActivity.class.getName(), shadowOf(square).getNextStartedActivity().getComponent().getClassName());
        assertTrue(square.isFinishing());
    }
}
