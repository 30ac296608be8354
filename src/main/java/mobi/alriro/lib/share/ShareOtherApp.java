/*
 * Checks through OtherApp.isInstalled whether the two share-target packages named by the constants
 * are installed.
 */
package mobi.alriro.lib.share;

import android.content.Context;

import mobi.alriro.lib.otherapp.OtherApp;

/**
 * Tells whether the apps that images are shared to are installed.
 */
public class ShareOtherApp {
    /**
     * Package names passed to the package manager as they stand.
     */
    public static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    public static boolean isInstagramInstall(Context context) {
        return OtherApp.isInstalled(context, INSTAGRAM_PACKAGE);
    }

    public static boolean isFacebookInstall(Context context) {
        return OtherApp.isInstalled(context, FACEBOOK_PACKAGE);
    }
}
