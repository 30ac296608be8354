/*
 * Checks that PickerRunnable groups near colours: two reddish pixels fall together and a third
 * stands alone, with the groups ordered most common first.
 */
package mobi.alriro.imagecolorpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickerRunnableTest {

    @Test
    public void closeColoursShareABucketThatGivesTheirAverageMostCommonFirst() {
        Bitmap bitmap = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.rgb(100, 20, 0));
        bitmap.setPixel(1, 0, Color.rgb(40, 20, 0));
        bitmap.setPixel(2, 0, Color.rgb(110, 30, 0));
        final List<ColorElement> colors = new ArrayList<>();
        // run() is called on this thread, and the asserts expect onReturn to have been called by
        // the time it returns.
        new PickerRunnable(bitmap, new ColorReturnListener() {
            @Override
            public void onReturn(List<ColorElement> colorList) {
                colors.addAll(colorList);
            }

            @Override
            public void onError() {
                fail();
            }
        }).run();
        assertEquals(2, colors.size());
        assertEquals(2, colors.get(0).getCount());
        // The channel-by-channel average of (100, 20, 0) and (110, 30, 0) is (105, 25, 0).
        assertEquals(Color.rgb(105, 25, 0), colors.get(0).getColor());
        assertEquals(Color.rgb(40, 20, 0), colors.get(1).getColor());
    }
}
