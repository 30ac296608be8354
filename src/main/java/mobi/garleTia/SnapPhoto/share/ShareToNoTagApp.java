/*
 * Sends an image Uri through the system chooser, so the user picks the app.
 */
package mobi.garleTia.SnapPhoto.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Offers an image, with no text, to any app that takes one.
 */
public class ShareToNoTagApp {

	/**
	 * The read grant lets the chosen app open the Uri; no package is set and no installed check is
	 * made.
	 */
	public static void shareImageFromUri(Activity activity, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(Intent.createChooser(intent, "Share to"));
	}
}
