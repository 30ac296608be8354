package mobi.garleTia.SnapPhoto.resource.res;

import android.graphics.Bitmap;

/**
 * A background of one colour: its icon and its image are filled with that colour.
 */
public class BgColorImageRes extends BgImageRes {

    static final int ICON_SIZE = 64;
    static final int IMAGE_SIZE = 256;

    private int color;

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public Bitmap getIconBitmap() {
        return filled(ICON_SIZE);
    }

    @Override
    public Bitmap getLocalImageBitmap() {
        return filled(IMAGE_SIZE);
    }

    private Bitmap filled(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
