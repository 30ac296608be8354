/*
 * Checks what the application sets up when Robolectric creates it before each test: a context, the
 * watermark and text fonts, and one non-null InstaTextView typeface per FontManager entry. It also
 * checks that the memory class puts the device in exactly one memory tier.
 */
package mobi.garleTia.SnapPhoto.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.alriro.lib.instatextview.resource.manager.FontManager;
import mobi.alriro.lib.instatextview.textview.InstaTextView;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startLoadsFontsForWatermarkTextAndInstaTextView() {
        assertNotNull(QuickSquareNewApplication.context);
        assertNotNull(QuickSquareNewApplication.WatermarkFont);
        assertNotNull(QuickSquareNewApplication.TextFont);
        assertEquals(new FontManager().getCount(), InstaTextView.getTfList().size());
        for (Typeface tf : InstaTextView.getTfList()) {
            assertNotNull(tf);
        }
    }

    @Test
    public void memoryClassGivesExactlyOneTier() {
        QuickSquareNewApplication app = (QuickSquareNewApplication) RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Each row is a memory class followed by the expected low, middle and large flags: 32 is
        // low, 33 and 63 are middle, 64 is large.
        int[][] cases = {{32, 1, 0, 0}, {33, 0, 1, 0}, {63, 0, 1, 0}, {64, 0, 0, 1}};
        for (int[] c : cases) {
            shadowOf(am).setMemoryClass(c[0]);
            // onCreate is run again after setting the memory class, since the tiers are computed
            // there.
            app.onCreate();
            String at = "memory class " + c[0];
            assertEquals(at, c[1] == 1, QuickSquareNewApplication.isLowMemoryDevice);
            assertEquals(at, c[2] == 1, QuickSquareNewApplication.isMiddleMemoryDevice);
            assertEquals(at, c[3] == 1, QuickSquareNewApplication.islargeMemoryDevice);
        }
    }
}
