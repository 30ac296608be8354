package mobi.garleTia.SnapPhoto.shadow;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Shadow of a rectangle with rounded corners of setRoundSize's radius.
 */
public class ShadowRect implements Shadow {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private ZDepthParam param;
    private float roundSize;

    public void setRoundSize(float roundSize) {
        this.roundSize = roundSize;
    }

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
        drawLayers(canvas, param, rect, paint, roundSize, false);
    }

    /**
     * Draws the param's two layers: the shape in black of the layer's alpha, moved down by its
     * offset and blurred by its radius. The oval form draws the ellipse inside rect.
     */
    static void drawLayers(Canvas canvas, ZDepthParam p, RectF rect, Paint paint, float round, boolean oval) {
        drawLayer(canvas, p.mAlphaTopShadow, p.mOffsetYTopShadowPx, p.mBlurTopShadowPx, rect, paint, round, oval);
        drawLayer(canvas, p.mAlphaBottomShadow, p.mOffsetYBottomShadowPx, p.mBlurBottomShadowPx, rect, paint, round, oval);
    }

    private static void drawLayer(Canvas canvas, int alpha, float offsetY, float blur, RectF rect, Paint paint,
                                  float round, boolean oval) {
        paint.setColor(alpha << 24);
        paint.setMaskFilter(blur >= 1 ? new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL) : null);
        canvas.save();
        canvas.translate(0, offsetY);
        if (oval) {
            canvas.drawOval(rect, paint);
        } else {
            canvas.drawRoundRect(rect, round, round, paint);
        }
        canvas.restore();
    }
}
