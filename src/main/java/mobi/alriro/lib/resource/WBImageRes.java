/*
 * Adds a second image to a list resource, loaded by the same loadBitmap rules as the icon.
 */
package mobi.alriro.lib.resource;

import android.graphics.Bitmap;

/**
 * A resource that also has a full-size image, located the same way as the icon.
 */
public class WBImageRes extends WBRes {

    protected String imageFileName;
    protected LocationType imageType;

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public void setImageType(LocationType imageType) {
        this.imageType = imageType;
    }

    /**
     * The full image as a new bitmap, or null when it has no file or cannot be loaded.
     */
    public Bitmap getLocalImageBitmap() {
        // imageType is set apart from the icon's type, so the icon and the image may come from
        // different places.
        return loadBitmap(imageType, imageFileName);
    }
}
