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
}
