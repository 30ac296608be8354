/*
 * Builds one hashtag from the app's label by dropping its spaces.
 */
package mobi.alriro.lib.bitmap.output.share;

import android.content.Context;

/**
 * The hashtag that goes with a shared image.
 */
public class ShareTag {

    /**
     * The app's label as one hashtag, e.g. "#SnapPhoto".
     */
    public static String getDefaultTag(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        // Only spaces are removed; punctuation and other characters in the label stay in the tag.
        return "#" + label.toString().replace(" ", "");
    }
}
