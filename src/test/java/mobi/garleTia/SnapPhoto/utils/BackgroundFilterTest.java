/*
 * Checks the pixel results of GPUBGImageFilter (mosaic, mirror transform, hue turn, screened
 * overlay) and of TryFastBlurFilter.blur on small bitmaps built in code. Each test makes a fresh
 * filter, sets one effect, calls apply and compares pixels, using near with a tolerance of 3 and
 * pixels, both from FilterTypesTest.
 */
package mobi.garleTia.SnapPhoto.utils;

import static mobi.alriro.instafilter.FilterTypesTest.near;
import static mobi.alriro.instafilter.FilterTypesTest.pixels;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundFilterTest {

    private static Bitmap ramp() {
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // Red rises by 4 per column and green by 4 per row, with blue fixed at 100; at (63, 63)
        // that gives rgb(252, 252, 100), so neighbouring columns always differ.
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) b.setPixel(x, y, Color.rgb(x * 4, y * 4, 100));
        return b;
    }

    private static Bitmap solid(int size, int color) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void mosaicMakesFlatCellsOfThePixelSize() {
        GPUBGImageFilter f = new GPUBGImageFilter();
        Bitmap src = ramp();
        f.setPixel(1);
        // A pixel size of 1 must give back every pixel unchanged.
        assertArrayEquals("1 is no mosaic", pixels(src), pixels(f.apply(src)));
        f.setPixel(8);
        Bitmap out = f.apply(src);
        for (int cell = 8; cell < 64; cell += 8) {
            // With 8 px cells, (8,8) and (15,15) share a cell and must match, while (8,0) and
            // (7,0) lie in neighbouring cells of the ramp and must differ.
            assertEquals(out.getPixel(cell, cell), out.getPixel(cell + 7, cell + 7));
            assertNotEquals(out.getPixel(cell, 0), out.getPixel(cell - 1, 0));
        }
    }

    @Test
    public void mirrorTransformFlipsAcrossAndAFullTurnKeeps() {
        GPUBGImageFilter f = new GPUBGImageFilter();
        Bitmap src = ramp();
        for (int turn : new int[]{180, 360}) {
            float[] m = new float[16];
            Matrix.setIdentityM(m, 0);
            Matrix.rotateM(m, 0, turn, 0, 1, 0); // as SizeView.setMirrorBg builds it
            f.setTransform(m);
            Bitmap out = f.apply(src);
            // A 180° turn about the y axis maps column x to 63 - x, for example 9 to 54, while a
            // 360° turn maps it to itself.
            for (int x = 0; x < 64; x += 9) near(src.getPixel(turn == 180 ? 63 - x : x, 20), out.getPixel(x, 20), 3);
        }
    }

    @Test
    public void hueTurnsColoursByDegrees() {
        Bitmap red = solid(4, Color.rgb(220, 30, 30));
        GPUBGImageFilter f = new GPUBGImageFilter();
        f.setHue(360);
        // A full 360° turn must leave the colour as it was.
        near(red.getPixel(0, 0), f.apply(red).getPixel(0, 0), 3);
        f.setHue(120);
        int c = f.apply(red).getPixel(0, 0);
        // A 120° turn must move red far enough toward green that green beats red and blue by more
        // than 40.
        assertTrue(Integer.toHexString(c), Color.green(c) > Math.max(Color.red(c), Color.blue(c)) + 40);
        f.setHue(240);
        c = f.apply(red).getPixel(0, 0);
        assertTrue(Integer.toHexString(c), Color.blue(c) > Math.max(Color.red(c), Color.green(c)) + 40);
    }

    @Test
    public void overlayIsScreenedInByTheMix() {
        Bitmap grey = solid(8, Color.rgb(100, 100, 100));
        GPUBGImageFilter f = new GPUBGImageFilter();
        // The 2x2 overlay is spread over the whole 8x8 image, so the centre pixel (4,4) and the
        // corner (7,0) both receive it.
        f.setBitmap(solid(2, Color.rgb(200, 0, 0)));
        f.setMix(0);
        near(Color.rgb(100, 100, 100), f.apply(grey).getPixel(4, 4), 3);
        f.setMix(1);
        // A screen blend gives 1 - (1 - 100/255)(1 - 200/255) ≈ 0.869, or 222, for red, while
        // green and blue stay at 100; at mix 0.5 red lands halfway, 100 + 61 = 161.
        near(Color.rgb(222, 100, 100), f.apply(grey).getPixel(4, 4), 3);
        f.setMix(0.5f);
        near(Color.rgb(161, 100, 100), f.apply(grey).getPixel(7, 0), 3);
        // apply must not write into its input.
        assertEquals(Color.rgb(100, 100, 100), grey.getPixel(0, 0));
    }

    @Test
    public void blurSmoothsAnEdgeKeepsTheSizeAndReusesOnlyWhenAllowed() {
        Bitmap edge = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        edge.eraseColor(Color.BLACK);
        for (int y = 0; y < 20; y++) for (int x = 30; x < 60; x++) edge.setPixel(x, y, Color.WHITE);
        // When reuse is not allowed, a new bitmap is returned and the black-to-white edge at x =
        // 30 in the source stays sharp.
        Bitmap copy = TryFastBlurFilter.blur(edge, 5, false);
        assertNotSame(edge, copy);
        assertEquals(Color.WHITE, edge.getPixel(30, 10));
        assertEquals(60, copy.getWidth());
        assertEquals(20, copy.getHeight());
        int left = Color.red(copy.getPixel(28, 10)), right = Color.red(copy.getPixel(31, 10));
        // A radius of 5 mixes the two sides near the edge, while pixels far from it, at x 2 and
        // 57, keep their exact colours.
        assertTrue(left + " < " + right, left > 40 && left < right && right < 215);
        assertEquals(Color.BLACK, copy.getPixel(2, 10));
        assertEquals(Color.WHITE, copy.getPixel(57, 10));

        // When reuse is allowed and the bitmap is mutable, it is blurred in place and the same
        // object is returned, with the same pixels as the copy.
        assertSame(edge, TryFastBlurFilter.blur(edge, 5, true));
        assertEquals(copy.getPixel(29, 10), edge.getPixel(29, 10));
        Bitmap fixed = edge.copy(Bitmap.Config.ARGB_8888, false);
        // copy(..., false) gives an immutable bitmap, so even with reuse allowed a new one has to
        // come back.
        assertNotSame("an immutable bitmap is copied", fixed, TryFastBlurFilter.blur(fixed, 5, true));
    }
}
