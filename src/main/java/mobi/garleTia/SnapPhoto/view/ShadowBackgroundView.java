/*
 * Draws a drop shadow under each image cell of a collage puzzle, on screen in onDraw and onto an
 * export canvas in drawInBitmap. Both paths walk the puzzle's image layouts: they place the cell
 * rect in target coordinates and set the corner radius. They then choose the oval shadow for cells
 * drawn by a CircularDrawExecutor and the rect shadow otherwise, square the rect for ovals, and
 * set bounds and depth before drawing. The shadow objects are shared across cells and calls, and a
 * puzzle must be set before either path runs, since both read it.
 */
package mobi.garleTia.SnapPhoto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import mobi.alriro.lib.collage.CircularDrawExecutor;
import mobi.alriro.lib.collage.CollageConfig;
import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.create.LayoutPuzzle;
import mobi.garleTia.SnapPhoto.shadow.Shadow;
import mobi.garleTia.SnapPhoto.shadow.ShadowOval;
import mobi.garleTia.SnapPhoto.shadow.ShadowRect;
import mobi.garleTia.SnapPhoto.shadow.ZDepth;
import mobi.garleTia.SnapPhoto.shadow.ZDepthParam;

public class ShadowBackgroundView extends View {

    private ZDepthParam param;
    /**
     * Points at shadowOval or shadowRect; setShape switches it for each cell and squareRect
     * compares it by reference.
     */
    private Shadow mShadow = null;

    private ShadowOval shadowOval;
    private ShadowRect shadowRect;

    private RectF drawRect;

    private LayoutPuzzle puzzle;

    /**
     * The corner radius in layout units is roundSize * roundScale, so 0 gives square corners;
     * roundSize 200 with scale 0.1 gives 20 before layout2screen converts it.
     */
    private float roundScale = 0f;
    private float roundSize = CollageConfig.LayoutSize;

    public ShadowBackgroundView(Context context) {
        super(context);

        iniView();
    }

    public ShadowBackgroundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        iniView();
    }

    private void iniView() {
        param = new ZDepthParam();
        param.initZDepth(getContext(), ZDepth.Depth3);

        shadowOval = new ShadowOval();
        shadowRect = new ShadowRect();
        mShadow = shadowRect;

        drawRect = new RectF();
    }

    public void setShape(boolean rectShape){
        if(rectShape){
            if(!(mShadow instanceof ShadowRect)){
                mShadow = shadowRect;
            }
        }else{
            if(!(mShadow instanceof ShadowOval)){
                mShadow = shadowOval;
            }
        }
    }

    public void setPuzzle(LayoutPuzzle puzzle) {
        this.puzzle = puzzle;
        // From here on the corner radius base follows the puzzle instead of the LayoutSize
        // default.
        roundSize = puzzle.getMinRelativelySize();
    }

    public void setLayoutRound(float round){
        this.roundScale = round;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        disableHardwareRendering(this);

        for(ImageLayout layout: puzzle.getImageLayouts()) {

            //get layout rect
            layout.getShowLocationRect(drawRect);

            // Layout rects ignore padding, so both horizontal edges shift by the left padding and
            // both vertical edges by the top padding, which moves the rect without resizing it.
            drawRect.left += getPaddingLeft();
            drawRect.right += getPaddingLeft();
            drawRect.top += getPaddingTop();
            drawRect.bottom += getPaddingTop();

            //set corner
            CollageConfig config = CollageConfig.getSingleton();
            float screenRound = config.layout2screen(roundSize * roundScale);
            // Only the rect shadow gets a radius.
            shadowRect.setRoundSize(screenRound);

            //set shape
            setShape(!(layout.getLayoutDraw() instanceof CircularDrawExecutor));

            //deal oval
            squareRect(drawRect);

            //set parmeter
            mShadow.setParameter(param, (int)drawRect.left, (int)drawRect.top, (int)drawRect.right, (int)drawRect.bottom);

            //draw
            mShadow.onDraw(canvas);
        }
    }

    /**
     * disable hardware render,if open this will not be drawn shadow;
     */
    private void disableHardwareRendering(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Each cell rect is shifted by out_size and then scaled, so an x of 10 with out_size 5 and
     * scale_x 2 lands at 30. screen2out then maps each edge using width with canvas_w, or height
     * with canvas_h.
     */
    public void drawInBitmap(Canvas canvas, float scale_x, float scale_y, float out_size, int width, int height, int canvas_w, int canvas_h) {
        CollageConfig config = CollageConfig.getSingleton();

        Matrix matrix = new Matrix();
        matrix.postTranslate(out_size, out_size);

        matrix.postScale(scale_x, scale_y);

        RectF rect = new RectF();

        for(ImageLayout layout: puzzle.getImageLayouts()) {
            layout.getShowLocationRect(rect);

            matrix.mapRect(rect);

            RectF screenRect = new RectF();
            screenRect.left = CollageConfig.screen2out(rect.left, width, canvas_w);
            screenRect.top = CollageConfig.screen2out(rect.top, height, canvas_h);
            screenRect.right = CollageConfig.screen2out(rect.right, width, canvas_w);
            screenRect.bottom = CollageConfig.screen2out(rect.bottom, height, canvas_h);

            //set corner
            float round = config.layout2screen(roundSize * roundScale, Math.max(canvas.getWidth(), canvas.getHeight()));
            shadowRect.setRoundSize(round);

            //set shape
            setShape(!(layout.getLayoutDraw() instanceof CircularDrawExecutor));

            //deal oval
            squareRect(screenRect);

            // A fresh parameter set per cell passes each Depth3 blur and offset through screen2out
            // with the output height and this view's height, leaving param untouched for on-screen
            // drawing.
            ZDepthParam outParam = new ZDepthParam();
            outParam.initZDepth(getContext(), ZDepth.Depth3);
            outParam.mBlurTopShadowPx = CollageConfig.screen2out(outParam.mBlurTopShadowPx, height, getHeight());
            outParam.mBlurBottomShadowPx = CollageConfig.screen2out(outParam.mBlurBottomShadowPx, height, getHeight());
            outParam.mOffsetYTopShadowPx = CollageConfig.screen2out(outParam.mOffsetYTopShadowPx, height, getHeight());
            outParam.mOffsetYBottomShadowPx = CollageConfig.screen2out(outParam.mOffsetYBottomShadowPx, height, getHeight());
            mShadow.setParameter(outParam, (int)screenRect.left, (int)screenRect.top, (int)screenRect.right, (int)screenRect.bottom);

            //draw
            mShadow.onDraw(canvas);
        }
    }

    /**
     * For the oval shadow only, trims the longer side equally from both ends to a centered square:
     * a 100 by 60 rect loses 20 on the left and the right and ends 60 by 60. Call it after
     * setShape, since it checks which shadow is current.
     */
    private void squareRect(RectF rect){
        if(mShadow == shadowOval){
            if(rect.width() < rect.height()){
                float space = (rect.height() - rect.width()) /2;
                rect.top += space;
                rect.bottom -= space;
            }else{
                float space = (rect.width() - rect.height()) /2;
                rect.left += space;
                rect.right -= space;
            }
        }
    }
}
