/*
 * Holds a list entry's name and icon location and loads the icon on demand. Setters fill the
 * fields. getIconBitmap and subclass loaders all go through loadBitmap, which reaches resources
 * through the context, so the context must be set first.
 */
package mobi.alriro.lib.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import mobi.alriro.lib.bitmap.BitmapUtil;

/**
 * A named resource shown in a list with an icon. The icon type says where iconFileName points:
 * ASSERT is a path in the assets, RES the name of a drawable resource; FILTERED icons are made
 * by subclasses.
 */
public class WBRes {

    public enum LocationType {
        ASSERT, RES, FILTERED
    }

    /**
     * Must be set before getResources or any load, since both call through it.
     */
    protected Context context;
    private String name;
    private String iconFileName;
    private LocationType iconType;

    public void setContext(Context context) {
        this.context = context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    public LocationType getIconType() {
        return iconType;
    }

    public void setIconType(LocationType iconType) {
        this.iconType = iconType;
    }

    /**
     * The icon as a new bitmap, or null when it has no file or cannot be loaded.
     */
    public Bitmap getIconBitmap() {
        return loadBitmap(iconType, iconFileName);
    }

    /**
     * Loads fileName from the assets (ASSERT) or as a drawable named fileName (RES); other types
     * and missing files give null.
     */
    protected Bitmap loadBitmap(LocationType type, String fileName) {
        // Null or empty names give null before any lookup.
        if (fileName == null || fileName.length() == 0) return null;
        if (type == LocationType.ASSERT) {
            return BitmapUtil.getImageFromAssetsFile(getResources(), fileName);
        } else if (type == LocationType.RES) {
            // getIdentifier looks the drawable up by name in this app's package and returns 0 when
            // there is none, which yields null here.
            int id = getResources().getIdentifier(fileName, "drawable", context.getPackageName());
            return id == 0 ? null : BitmapFactory.decodeResource(getResources(), id);
        }
        // FILTERED and a null type both reach this line.
        return null;
    }
}
