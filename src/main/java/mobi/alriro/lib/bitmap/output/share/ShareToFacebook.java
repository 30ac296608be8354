/*
 * Sends an image Uri straight to the Facebook app with an ACTION_SEND intent, after checking
 * through ShareOtherApp that the app is installed.
 */
package mobi.alriro.lib.bitmap.output.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import mobi.alriro.lib.share.ShareOtherApp;

/**
 * Sends an image to the Facebook app.
 */
public class ShareToFacebook {

    /**
     * Without the Facebook app a Toast says so and nothing is sent.
     */
    public static void shareImageFromUri(Activity activity, Uri uri) {
        if (!ShareOtherApp.isFacebookInstall(activity)) {
            Toast.makeText(activity, "Facebook is not installed", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Setting the package skips the app chooser and sends the intent to that app only.
        intent.setPackage(ShareOtherApp.FACEBOOK_PACKAGE);
        activity.startActivity(intent);
    }
}
