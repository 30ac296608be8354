package mobi.garleTia.SnapPhoto.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatermarkStickerTest {

    /** Every pixel that shows is the text colour; returns the highest alpha seen. */
    private int checkTextColour(Bitmap bmp, int r, int g, int b) {
        int maxAlpha = 0;
        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                int p = bmp.getPixel(x, y);
                if (Color.alpha(p) < 40) continue;
                assertEquals(r, Color.red(p), 2);
                assertEquals(g, Color.green(p), 2);
                assertEquals(b, Color.blue(p), 2);
                maxAlpha = Math.max(maxAlpha, Color.alpha(p));
            }
        }
        return maxAlpha;
    }

    @Test
    public void textIsDrawnInItsColourAndRedrawnWhenChanged() {
        WatermarkSticker sticker = new WatermarkSticker(1000);
        sticker.setText("Hi");
        sticker.setARGB(200, 255, 0, 0);
        sticker.updateBitmap();
        Bitmap first = sticker.getBitmap();
        int w = first.getWidth(), h = first.getHeight();
        assertEquals(Color.argb(200, 255, 0, 0), sticker.getTextColor());
        assertEquals(w, sticker.getWidth());
        assertEquals(200, checkTextColour(first, 255, 0, 0));

        sticker.setText("Hi there");
        sticker.setARGB(255, 0, 0, 255);
        sticker.updateBitmap();
        assertTrue(first.isRecycled());
        assertTrue(sticker.getWidth() > 2 * w);
        assertEquals(h, sticker.getHeight());
        assertEquals(255, checkTextColour(sticker.getBitmap(), 0, 0, 255));

        Bitmap second = sticker.getBitmap();
        sticker.releaseImage();
        assertTrue(second.isRecycled());
        assertNull(sticker.getBitmap());
        assertEquals(0, sticker.getWidth());
    }
}
