/*
 * A single PackageManager feature check with nothing cached, so every call asks the package
 * manager again.
 */
package mobi.alriro.lib.sysutillib;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the device that decide whether optional parts, such as ads, are tried.
 */
public class SysInfoUtil {

    /**
     * True when the device declares no WebView support, so views built on a WebView (ad views)
     * would fail to open.
     */
    public static boolean isWebViewMayNotOpen(Context context) {
        return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WEBVIEW);
    }
}
