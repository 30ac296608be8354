/*
 * Wraps one asset font path and turns it into a Typeface on request.
 */
package mobi.alriro.lib.instatextview.resource;

import android.content.Context;
import android.graphics.Typeface;

/**
 * A font that the text views offer, read from a font file in assets.
 */
public class FontRes {
    private String fontFileName;

    public FontRes(String fontFileName) {
        this.fontFileName = fontFileName;
    }

    /**
     * Loads the typeface from the asset file each time it is called.
     */
    public Typeface getFontTypeface(Context context) {
        // A new Typeface is made on every call, and a path missing from the assets makes
        // createFromAsset throw.
        return Typeface.createFromAsset(context.getAssets(), fontFileName);
    }
}
