/*
 * Runs every filter the FilterArtManager lists on a 32 by 32 four-quarter test photo and waits for
 * all results. It checks that the source is left untouched and that NOFILTER returns an equal but
 * separate bitmap. Every other filter must change the photo, shift its mean colours the way its
 * name says, and differ from each other filter.
 */
package mobi.alriro.instafilter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import mobi.alriro.instafilter.resource.GPUFilterRes;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.garleTia.SnapPhoto.resource.manager.FilterArtManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterTypesTest {

    /** Quarters: red-ish, green-ish, blue-ish and mid grey. */
    private static Bitmap photo(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        int[] c = {0xffc83c32, 0xff3ca046, 0xff465ac8, 0xff808080};
        // Picks the quarter from the row half and the column half: at 32 by 32, pixel (20, 5)
        // gives index 0 * 2 + 1 = 1, the top right.
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) b.setPixel(x, y, c[(y * 2 / h) * 2 + x * 2 / w]);
        return b;
    }

    public static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    public static void near(int expected, int actual, int tolerance) {
        // Compares the blue, green and red bytes at shifts 0, 8 and 16 and ignores alpha.
        for (int s = 0; s < 24; s += 8)
            assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual),
                    Math.abs((expected >> s & 255) - (actual >> s & 255)) <= tolerance);
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Runs main-looper work up to 500 times, 10 ms apart, then fails if the result is still
        // not done.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("filter result arrived", done.getAsBoolean());
    }

    /** Mean red, green, blue, brightness, saturation (max - min), and the distance to other. */
    static float[] stats(Bitmap b, Bitmap other) {
        float[] s = new float[6];
        int[] p = pixels(b), q = pixels(other);
        for (int i = 0; i < p.length; i++) {
            int r = Color.red(p[i]), g = Color.green(p[i]), bl = Color.blue(p[i]);
            s[0] += r; s[1] += g; s[2] += bl; s[3] += (r + g + bl) / 3f;
            s[4] += Math.max(r, Math.max(g, bl)) - Math.min(r, Math.min(g, bl));
            // A sum of absolute channel differences, so s[5] is 0 for a bitmap against itself and
            // at most 765.
            s[5] += Math.abs(r - Color.red(q[i])) + Math.abs(g - Color.green(q[i])) + Math.abs(bl - Color.blue(q[i]));
        }
        // Every sum becomes a per-pixel mean; both bitmaps must be the same size for q to line up
        // with p.
        for (int i = 0; i < 6; i++) s[i] /= p.length;
        return s;
    }

    /** What the name says, as a change of the stats from a to b (true where it says no direction). */
    static boolean asNamed(GPUFilterType t, float[] a, float[] b) {
        switch (t) {
            // Each case needs its measure to grow by more than 10: warm needs mean red minus mean
            // blue to rise, so a difference of 120 - 100 before needs more than 30 after.
            case TONE_WARM: return b[0] - b[2] > a[0] - a[2] + 10;
            case TONE_BLUE: return b[2] - (b[0] + b[1]) / 2 > a[2] - (a[0] + a[1]) / 2 + 10;
            case TONE_HULK: return b[1] - (b[0] + b[2]) / 2 > a[1] - (a[0] + a[2]) / 2 + 10;
            case TONE_YELLOW: return (b[0] + b[1]) / 2 - b[2] > (a[0] + a[1]) / 2 - a[2] + 10;
            case TONE_PINK: return (b[0] + b[2]) / 2 - b[1] > (a[0] + a[2]) / 2 - a[1] + 10;
            case TONE_CHERRY: return b[0] - (b[1] + b[2]) / 2 > a[0] - (a[1] + a[2]) / 2 + 10;
            case TONE_ECLAIR: return b[3] < a[3] - 10;
            case TONE_YOUNG: case TONE_APPLE: return b[4] > a[4] + 10;
            // These need a result that is brighter and less saturated at once.
            case TONE_ONCE: case TONE_COCONUT: case TONE_PURE: return b[3] > a[3] + 10 && b[4] < a[4] - 10;
            default: return true;
        }
    }

    @Test
    public void eachFilterTypeChangesThePhotoAsNamedAndNoFilterKeepsIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FilterArtManager manager = FilterArtManager.getSingletManager(activity);
        Bitmap src = photo(32, 32);
        int[] before = pixels(src);
        Map<GPUFilterType, Bitmap> out = new EnumMap<>(GPUFilterType.class);
        for (int i = 0; i < manager.getCount(); i++) {
            GPUFilterType type = ((GPUFilterRes) manager.getRes(i)).getFilterType();
            // Each result is stored under its type as it arrives.
            GPUFilter.asyncFilterForType(activity, src, type, b -> out.put(type, b));
        }
        // Waits for every GPUFilterType, so the manager must list each type at least once.
        idleUntil(() -> out.size() == GPUFilterType.values().length);
        assertArrayEquals("source untouched", before, pixels(src));
        assertNotSame(src, out.get(GPUFilterType.NOFILTER));
        assertArrayEquals(before, pixels(out.get(GPUFilterType.NOFILTER)));

        float[] a = stats(src, src);
        for (GPUFilterType t : out.keySet()) {
            if (t == GPUFilterType.NOFILTER) continue;
            float[] b = stats(out.get(t), src);
            // A mean channel distance above 10 from the source counts as a change.
            assertTrue(t + " changes the photo", b[5] > 10);
            assertTrue(t + " looks as named", asNamed(t, a, b));
            for (GPUFilterType u : out.keySet())
                if (u.ordinal() > t.ordinal()) assertTrue(t + " vs " + u, stats(out.get(t), out.get(u))[5] > 3);
        }
        // Sepia: the grey quarter turns brown.
        int grey = out.get(GPUFilterType.TONE_TIME).getPixel(24, 24);
        assertTrue(Color.red(grey) > Color.green(grey) + 5 && Color.green(grey) > Color.blue(grey) + 5);
    }
}
