/*
 * Starts other installed apps or sends the user to their store listing. isInstalled asks the
 * package manager. openIntentOrInMarket tries a launch and falls back to openInMarket, which tries
 * the market: scheme before a web address.
 */
package mobi.alriro.lib.otherapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Opens other apps: the app itself when it is installed, otherwise its store page.
 */
public class OtherApp {

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that is the only way false is returned.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the installed app (its launcher activity, or className when it has none); if it is
     * not installed or can't be started, opens its store page.
     */
    public static void openIntentOrInMarket(Activity activity, String packageName, String className) {
        if (isInstalled(activity, packageName)) {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                // With no launcher activity, an explicit ACTION_MAIN intent names className inside
                // that package.
                intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName(packageName, className);
            }
            try {
                activity.startActivity(intent);
                // Returning here skips the store; a failed start falls through to openInMarket
                // below.
                return;
            } catch (ActivityNotFoundException e) {
            }
        }
        openInMarket(activity, packageName);
    }

    /**
     * Opens the store page of packageName: the market: link when an app handles it, else the web
     * page of Google Play.
     */
    public static void openInMarket(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // resolveActivity is null when no installed app handles market: links.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With neither a store app nor a browser, the failure is only logged.
            e.printStackTrace();
        }
    }
}
