/*
 * Holds shared constants (ad placement ids, the preference file and key names used by the settings
 * screen, and event tags) plus two device-dependent helpers. Both helpers read
 * QuickSquareNewApplication.context, so they can be called only after the application's onCreate
 * has set it.
 */
package mobi.garleTia.SnapPhoto.activity;

import android.app.ActivityManager;
import android.content.Context;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.garleTia.SnapPhoto.application.QuickSquareNewApplication;

public class SysConfig {

    public final static String FACEBOOK_INTERSTITIAL = "FACEBOOK_INTERSTITIAL_PLACEMENT_ID";

    /**
     * These ids are not final, so other code can reassign them at runtime, unlike the final ids
     * above and below.
     */
    public static String facebook_nativead_chart_id = "FACEBOOK_NATIVEAD_CHART_PLACEMENT_ID";
    public static String facebook_banner_chart_id = "FACEBOOK_BANNER_CHART_PLACEMENT_ID";
    public static String facebook_banner_collage_id = "FACEBOOK_BANNER_COLLAGE_PLACEMENT_ID";
    public static String facebook_banner_gallery_id = "FACEBOOK_BANNER_GALLERY_PLACEMENT_ID";
    public static String facebook_start_page_id = "FACEBOOK_START_PAGE_PLACEMENT_ID";

    public final static String admob_square = "ADMOB_SQUARE_AD_UNIT_ID";
    public final static String admob_collage = "ADMOB_COLLAGE_AD_UNIT_ID";
    public final static String admob_share = "ADMOB_SHARE_AD_UNIT_ID";

    public final static String SYSCONFIG_TAG="sysconfig";
    public final static String SQUARE_TAG="Square";
    public final static String FILTER_TAG="Filter";
    public final static String HOME_TAG="Home";
    public final static String HASHTAG_TAG="hashtag";

    public final static String CLICK_EVENT_TAG="Click event";

    /**
     * Derives a maximum image dimension from the per-app heap: take 6.8% of the memory class in
     * MB, divide by 4 bytes per pixel, convert to a pixel count and take the square root. Example:
     * 32 MB gives 32*0.068/4 = 0.544, times 1000000 = 544000, sqrt ≈ 737.6, returned as 737.
     */
    public static int getImageQuality() {

        ActivityManager mActivityManager = null;
        mActivityManager = (ActivityManager) QuickSquareNewApplication.context.getSystemService(Context.ACTIVITY_SERVICE);
        int memorySize = mActivityManager.getMemoryClass();
        float maxUsagePercent = 0.068f;
        float estimatePaddingBytes = memorySize * maxUsagePercent /4;
        int bytesPerMegabyte = 1000000;
        double imgMaxSize = Math.sqrt(estimatePaddingBytes * bytesPerMegabyte);

        // Large heaps are capped; 256 MB would give about 2086, so the result becomes 1400.
        if(imgMaxSize >1400)imgMaxSize=1400;

        return (int)imgMaxSize;
    }

    /**
     * True for screens 480 px wide or narrower.
     */
    public static boolean isMinScreen(){
        if (ScreenInfoUtil.screenWidth(QuickSquareNewApplication.context) <=480) {
            return true;
        }else{
            return false;
        }
    }

}
