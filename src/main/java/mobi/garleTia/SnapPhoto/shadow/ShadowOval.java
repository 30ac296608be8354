package mobi.garleTia.SnapPhoto.shadow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Shadow of the ellipse inside a rectangle.
 */
public class ShadowOval implements Shadow {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private ZDepthParam param;

    /**
     * The four numbers are the shadowed shape's left, top, right and bottom.
     */
    @Override
    public void setParameter(ZDepthParam shadowParam, int left, int top, int right, int bottom) {
        param = shadowParam;
        rect.set(left, top, right, bottom);
    }

    @Override
    public void onDraw(Canvas canvas) {
        ShadowRect.drawLayers(canvas, param, rect, paint, 0, true);
    }
}
