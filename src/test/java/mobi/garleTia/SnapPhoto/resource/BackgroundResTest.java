/*
 * Loads the background resources through their managers under Robolectric. For colour and gradient
 * entries, it checks that the set colours are drawn into both the icon and the full image. It also
 * checks that every entry of four managers gives an icon, and an image except for the blur, double
 * blur and mosaic entries.
 */
package mobi.garleTia.SnapPhoto.resource;

import static mobi.alriro.instafilter.FilterTypesTest.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;

import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.garleTia.SnapPhoto.resource.manager.ColorBgImageManager;
import mobi.garleTia.SnapPhoto.resource.manager.LightLeakManager;
import mobi.garleTia.SnapPhoto.resource.res.BgColorImageRes;
import mobi.garleTia.SnapPhoto.resource.res.BgGradImageRes;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundResTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Named in full because the unqualified BgImageManager below resolves to the class in this
     * test's own package.
     */
    private final WBManager square = mobi.garleTia.SnapPhoto.resource.manager.BgImageManager.getSingletManager(app);

    @Test
    public void colourAndGradientEntriesDrawTheirColoursAsIconAndImage() {
        BgColorImageRes colour = (BgColorImageRes) square.getRes("bg_color_1");
        colour.setColor(Color.rgb(10, 200, 30));
        BgGradImageRes grad = (BgGradImageRes) square.getRes("bg_grad");
        grad.setColor1(Color.RED);
        grad.setColor2(Color.BLUE);
        for (Bitmap b : new Bitmap[]{colour.getIconBitmap(), colour.getLocalImageBitmap()}) {
            // n is the last column, and it is also used as a row, so the bitmaps must be at least
            // as tall as wide.
            int n = b.getWidth() - 1;
            for (int p : new int[]{b.getPixel(0, 0), b.getPixel(n, n), b.getPixel(n / 2, n / 3)})
                assertEquals(Color.rgb(10, 200, 30), p);
        }
        for (Bitmap b : new Bitmap[]{grad.getIconBitmap(), grad.getLocalImageBitmap()}) {
            int n = b.getWidth() - 1;
            near(Color.RED, b.getPixel(0, 0), 12);
            near(Color.BLUE, b.getPixel(n, n), 12);
            // Halfway along the diagonal the colour is an even mix of red and blue, within 12.
            near(Color.rgb(128, 0, 128), b.getPixel(n / 2, n / 2), 12);
        }
    }

    @Test
    public void everyBackgroundAndLeakEntryLoadsItsIconAndImage() {
        WBManager[] managers = {square, BgImageManager.getInstance(app), ColorBgImageManager.getInstance(app),
                new LightLeakManager(app)};
        for (WBManager m : managers) {
            for (int i = 0; i < m.getCount(); i++) {
                WBImageRes res = (WBImageRes) m.getRes(i);
                assertNotNull(res.getName() + " icon", res.getIconBitmap());
                // These three entries are built from the photo, so only their icons are checked.
                if (!Arrays.asList("bg_blur", "bg_double_blur", "bg_mosaic").contains(res.getName()))
                    assertNotNull(res.getName() + " image", res.getLocalImageBitmap());
            }
        }
    }
}
