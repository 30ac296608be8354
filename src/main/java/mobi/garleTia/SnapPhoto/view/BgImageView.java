/*
 * Wraps a GPUImage in a plain View. The setters pass the filter and bitmap straight to it,
 * requestRender has it render again, and onDraw asks it to draw at the view's current size.
 */
package mobi.garleTia.SnapPhoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import mobi.alriro.lib.filter.gpu.core.GPUImage;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * The square's background layer: the background bitmap through its filter, drawn by mGPUImage's
 * scale type. Changes show after requestRender.
 */
public class BgImageView extends View {

    /**
     * Public, so callers can set up the GPUImage directly, such as its scale type.
     */
    public GPUImage mGPUImage = new GPUImage();

    public BgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFilter(GPUImageFilter filter) {
        mGPUImage.setFilter(filter);
    }

    public GPUImageFilter getFilter() {
        return mGPUImage.getFilter();
    }

    public void setImage(Bitmap bitmap) {
        mGPUImage.setImage(bitmap);
    }

    /**
     * Runs the filter over the image again and redraws.
     */
    public void requestRender() {
        mGPUImage.render();
        // invalidate schedules onDraw, which shows the new render.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The view's size is read on every draw, so a resize needs no extra call.
        mGPUImage.draw(canvas, getWidth(), getHeight());
    }
}
