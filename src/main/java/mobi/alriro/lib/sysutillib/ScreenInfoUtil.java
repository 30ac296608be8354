/*
 * Each method reads the context's current display metrics on every call, so results follow the
 * display the resources report at that moment.
 */
package mobi.alriro.lib.sysutillib;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels and in dp, and dp to pixel conversion, from the context's display metrics.
 */
public class ScreenInfoUtil {

    /**
     * No caching: after a rotation or configuration change the next call sees the new sizes.
     */
    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int screenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int screenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int screenWidthDp(Context context) {
        DisplayMetrics dm = metrics(context);
        // Division then cast truncates: 1080 px at density 2.625 gives 411.43, so 411 dp.
        return (int) (dm.widthPixels / dm.density);
    }

    public static int screenHeightDp(Context context) {
        DisplayMetrics dm = metrics(context);
        return (int) (dm.heightPixels / dm.density);
    }

    /**
     * Rounds to the nearest pixel, e.g. 45dp at density 1.5 gives 68.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * metrics(context).density + 0.5f);
    }
}
