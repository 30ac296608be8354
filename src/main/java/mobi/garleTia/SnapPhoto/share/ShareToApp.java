/*
 * Builds a send intent aimed at one package, after checking through OtherApp that the package is
 * installed, and starts it from the given activity.
 */
package mobi.garleTia.SnapPhoto.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import mobi.alriro.lib.otherapp.OtherApp;

/**
 * Sends an image, with a tag as its text, to one app.
 */
public class ShareToApp {

	/**
	 * Sends uri and tag to the app packageName; key names the share in the log. When that app is
	 * not installed a Toast says so and nothing is sent.
	 */
	public static void shareImageFromUri(Activity activity, String packageName, String key,
			String tag, Uri uri) {
		if (!OtherApp.isInstalled(activity, packageName)) {
			Toast.makeText(activity, "The app to share with is not installed", Toast.LENGTH_SHORT).show();
			return;
		}
		Log.i("ShareToApp", key + ": " + packageName);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_TEXT, tag);
		// Lets the receiving app read the Uri for this share, which it needs when it is a content
		// Uri it could not otherwise open.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Restricts the intent to that package's activities.
		intent.setPackage(packageName);
		activity.startActivity(intent);
	}
}
