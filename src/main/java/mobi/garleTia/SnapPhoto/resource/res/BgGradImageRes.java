package mobi.garleTia.SnapPhoto.resource.res;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * A gradient background from color1 at the top left to color2 at the bottom right; the icon shows
 * the same gradient.
 */
public class BgGradImageRes extends BgImageRes {

    private int color1;
    private int color2;

    public void setColor1(int color1) {
        this.color1 = color1;
    }

    public void setColor2(int color2) {
        this.color2 = color2;
    }

    @Override
    public Bitmap getIconBitmap() {
        return gradient(BgColorImageRes.ICON_SIZE);
    }

    @Override
    public Bitmap getLocalImageBitmap() {
        return gradient(BgColorImageRes.IMAGE_SIZE);
    }

    private Bitmap gradient(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, 0, size, size, color1, color2, Shader.TileMode.CLAMP));
        new Canvas(bitmap).drawPaint(paint);
        return bitmap;
    }
}
