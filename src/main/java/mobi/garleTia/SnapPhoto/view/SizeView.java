/*
 * Builds a square photo editor view. A touch-zoomable photo sits over a GPU-filtered background,
 * with a sticker canvas, a draggable text layer and a corner-mark layout stacked in the same
 * frame. Background calls (mosaic, mirror, blend, hue, alpha) all act on one shared
 * GPUBGImageFilter and re-render the background. The photo, background and blend bitmaps are owned
 * here: each is recycled when it is replaced and again in dispose. The narrow-width flag set by
 * chooseImageScale is read by getResultBitmap, which draws every layer, stickers included, into
 * one output bitmap at the requested size.
 */
package mobi.garleTia.SnapPhoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import it.sephiroth.android.library.imagezoomcopy.ImageViewTouchBase;
import it.sephiroth.android.library.imagezoomcopy.graphics.FastBitmapDrawable;

import java.util.List;

import mobi.alriro.instafilter.resource.GPUFilterRes;
import mobi.alriro.lib.filter.gpu.core.GPUImage;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.sticker.core.Sticker;
import mobi.alriro.lib.sticker.core.StickerRenderable;
import mobi.alriro.lib.sticker.util.StickerStateCallback;
import mobi.alriro.lib.sticker.view.StickerCanvasView;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.garleTia.SnapPhoto.R;
import mobi.garleTia.SnapPhoto.activity.SysConfig;
import mobi.garleTia.SnapPhoto.activity.TemplateSquareActivity;
import mobi.garleTia.SnapPhoto.resource.manager.CornerMarkShapeManager;
import mobi.garleTia.SnapPhoto.resource.res.CornerMarkRes;
import mobi.garleTia.SnapPhoto.utils.GPUBGImageFilter;
import mobi.garleTia.SnapPhoto.watermark.WatermarkSticker;

public class SizeView extends FrameLayout implements StickerStateCallback {

    /**
     * Starts in dp; iniView converts it to pixels once, and after that it is the blank padding
     * added on each side of every sticker bitmap in addSticker.
     */
    private int margin = 5;

    private PicViewTouch picTouch;
    private BgImageView bgImage;
    /**
     * Blend texture for the background filter, owned by this view: recycled before setBlendBitmap
     * loads a new one, and in dispose.
     */
    private Bitmap blendBitmap;
    /**
     * Filter on bgImage that the mosaic, hue and mix calls target; setBlendBitmap swaps in a new
     * instance, while setMirrorBg reads whichever one bgImage currently holds.
     */
    private GPUBGImageFilter filter;

    /**
     * Background bitmap owned by this view; it is recycled when replaced and in dispose, and it is
     * drawn stretched as the bottom layer of getResultBitmap.
     */
    private Bitmap bgBitmap;
    /**
     * Blend mix sent to the filter, clamped to 0..1 by toAlpha.
     */
    private float alphaOffset = 1.0f;
    /**
     * Pixel size for the filter: 1.0 leaves the background plain, and setMosaicBg raises it to 28.
     */
    private float mosaicOffset = 1.0f;
    /**
     * Hue for the filter, clamped to 0..360 by toHue.
     */
    private float hueOffset;
    private CornerMark cornerMark;
    private View delCornerMarkMask;
    private ImageView delCornerMarkBtn;
    /**
     * Corner mark side and delete-button offset as a fraction of the view width; getResultBitmap
     * uses the same 0.28 as a literal.
     */
    private float cornerMarkSizeScale = 0.28f;
    private FrameLayout cornerMarkLayout;
    private CornerMarkRes cornerMarkRes;
    /** 编辑后需要分享的图片 */
    private Bitmap shareBitmap;
    /**
     * Photo now shown in picTouch when it was set through setImageBitmap; the next setImageBitmap
     * call recycles it, and so does dispose.
     */
    private Bitmap srcBitmap;
    private int sideGap;//收窄模式下单侧留白宽度

    /**
     * A 4x4 identity matrix laid out for android.opengl.Matrix. setMirrorBg rebuilds it, and
     * setBlendBitmap hands it to each new filter so the mirror state is kept.
     */
    float[] mMatrix = {1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    private GPUFilterRes filterRes;
    /**
     * Degrees of rotation about the Y axis, alternating between 0 and 180 on each setMirrorBg
     * call.
     */
    private int yRotate;
    /**
     * 1：原始宽度 2：收窄宽度
     **/
    private int widthMode = 1;
    /**
     * Bound to the looper of the thread that builds the view, so posted runnables run there after
     * the current work ends.
     */
    private Handler handler = new Handler();

    private StickerCanvasView surfaceView;
    private Sticker seletedSticker;
    /**
     * True while the layers are at 80% of the view width; getResultBitmap uses it to make the
     * output narrower by the same ratio.
     */
    private boolean narrowMode;
    private DragSnapView dragSnapView;
    private TemplateSquareActivity activity;
    private WatermarkSticker watermarkSticker;

    //添加爱心
    private ImageView imgLove = null;

    /**
     * Inflation constructor; all child lookup and filter setup happen in iniView.
     */
    public SizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    /**
     * Inflates view_size straight into this FrameLayout (attachToRoot true) and then looks up its
     * children by id. The sticker canvas has its render loop started and this view registered as
     * its callback, so stickerSelected, editButtonClicked and the other callbacks arrive here.
     */
    private void iniView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_size, this, true);

        picTouch = (PicViewTouch) findViewById(R.id.bg_view_touch);
        picTouch.SetRotationEnable(true);
        bgImage = (BgImageView) findViewById(R.id.bg_image_view);
        surfaceView = (StickerCanvasView) findViewById(R.id.surface_view);
        dragSnapView = (DragSnapView)findViewById(R.id.drag_snap_view);
        surfaceView.startRender();
        surfaceView.setStickerCallBack(this);
        surfaceView.setVisibility(View.VISIBLE);

        filter = new GPUBGImageFilter();
        bgImage.setFilter(filter);

        // After this line margin holds pixels rather than dp.
        margin = ScreenInfoUtil.dip2px(getContext(), margin);

        bgImage.requestRender();
        cornerMarkLayout = (FrameLayout) findViewById(R.id.corner_mark_layout);

    }

    /**
     * 在原始宽度与收窄宽度（八成）之间切换
     */
    public void chooseImageScale() {
        // narrowMode true means the narrow layout. Each call flips between the full view width and 80%
        // of it, centered. The sideGap field holds one side's gap, for example 1080 px gives 864 px
        // content and 108 px per side.
        if(narrowMode == true){
            // Uses the current getWidth and getHeight, so this only gives useful sizes after the
            // view has been laid out; before that both are 0.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getWidth(), getHeight());
            lp.gravity = Gravity.CENTER;
            picTouch.setLayoutParams(lp);
            bgImage.setLayoutParams(lp);
            surfaceView.setLayoutParams(lp);
            dragSnapView.setLayoutParams(lp);
            // Refits the photo to fit-to-screen, discarding any zoom or pan made by the user.
            centerDisplay();
            narrowMode = false;
            cornerMarkLayout.setLayoutParams(lp);
            sideGap = 0;
            widthMode = 1;
        }else{
            // The same LayoutParams object is shared by all five layers, so they stay aligned and
            // centered at 80% width.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)(getWidth()*0.8f), getHeight());
            lp.gravity = Gravity.CENTER;
            picTouch.setLayoutParams(lp);
            centerDisplay();
            dragSnapView.setLayoutParams(lp);
            bgImage.setLayoutParams(lp);
            surfaceView.setLayoutParams(lp);
            widthMode = 2;
            narrowMode = true;
            cornerMarkLayout.setLayoutParams(lp);
            sideGap = (int)(getWidth()*0.1f + 0.5f);

        }

    }
    /**
     * Shows the bitmap with an identity start matrix and zoom limits 0.3 to 4.0. Unlike
     * setImageBitmap it does not store the bitmap in srcBitmap, so neither a later replace nor
     * dispose recycles it.
     */
    public void setImageCenterBitmap(Bitmap bitmap) {
        if (picTouch != null && bitmap != null) {
            Matrix matrix = new Matrix();
            picTouch.setImageBitmap(bitmap, matrix, 0.3f, 4.0f);

        }
    }
    /**
     * Replaces the photo while keeping picTouch's zoom and pan state; a null bitmap is ignored.
     * The previous srcBitmap is recycled and the new one becomes owned by this view.
     */
    public void setImageBitmap(Bitmap  bitmap) {
        if (picTouch != null && bitmap != null) {
            // Detaching the old image first means picTouch no longer holds srcBitmap when it is
            // recycled on the next line.
            picTouch.setImageBitmapWithStatKeep(null);
            if (srcBitmap != null && !srcBitmap.isRecycled()) {
                srcBitmap.recycle();
            }
            picTouch.setImageBitmapWithStatKeep(bitmap);
            srcBitmap = bitmap;

        }
    }
    /**
     * 设置背景图片
     *
     * @param bitmap
     */
    public void setBgImageBitmap(Bitmap bitmap) {

        // Takes ownership of bitmap after recycling the old background; the image is scaled with
        // center-crop.
        if (bgImage != null) {
            if (bgBitmap != null && !bgBitmap.isRecycled()) {
                bgBitmap.recycle();
                bgBitmap = null;
            }
            bgBitmap = bitmap;
            bgImage.mGPUImage.setScaleType(GPUImage.ScaleType.CENTER_CROP);
            bgImage.setImage(bgBitmap);
            // A new background starts with no pixelation; setMosaicBg raises the value again right
            // after calling this method.
            mosaicOffset = 1.0f;
            filter.setPixel(mosaicOffset);
            bgImage.requestRender();
        }
    }

    /**
     * 设置面积缩放 可将画面缩大和 缩小
     *
     * @param scale
     */
    public void setScreenScale(float scale) {
        // Divides the requested factor by the current scale before passing it on. For example,
        // with a current scale of 2.0 and scale 0.5, changeScale receives 0.25.
        float oriScale = picTouch.getScale();
        float maxScale = 1 / oriScale;
        picTouch.changeScale(maxScale * scale);
    }

    /**
     * Same ownership rules as setBgImageBitmap, then pixelates the background with a block size of
     * 28.
     */
    public void setMosaicBg(Bitmap bgBitmap) {
        setBgImageBitmap(bgBitmap);
        mosaicOffset = 28.0f;
        filter.setPixel(mosaicOffset);
        bgImage.requestRender();
    }

    /**
     * 左右水平翻转
     */
    public void setMirrorBg() {

        // Reset to identity on every call, so the rotation below is absolute and earlier flips
        // never build up.
        mMatrix = new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
        // Alternates 0, 180, 0; a 180 degree turn about the Y axis shows the background flipped
        // left to right.
        yRotate += 180;
        if (yRotate == 360) {
            yRotate = 0;
        }

        android.opengl.Matrix.rotateM(mMatrix, 0, yRotate, 0.0f, 1.0f, 0.0f); // 绕Y轴旋转

        // This local shadows the field and takes the filter currently installed on bgImage.
        GPUImageFilter filter = bgImage.getFilter();

        filter.setTransform(mMatrix);
        bgImage.requestRender();

    }

    /**
     * 图层绘制
     *
     * @param squaresize 绘制的尺寸
     * @return
     */
    public Bitmap getResultBitmap(int squaresize) {
        // Layers go bottom to top: background stretched to the full output, photo through its
        // touch matrix, sticker snapshot, love mark, corner mark, and drag text. The output is
        // squaresize tall, and it is squaresize wide, or 80% of that in narrow mode.
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        int widthshare = 0;
        Bitmap newbmp = null;

        // Narrow example: squaresize 1000 gives 0.8 * 1000 + 0.5 = 800.5, which truncates to 800.
        if (narrowMode == false) {
            widthshare = squaresize;
        } else {
            //宽度取高度的八成
            widthshare = (int) (0.8f * squaresize + 0.5f);
        }
        // If the full-size ARGB_8888 bitmap cannot be made, the width is halved and ARGB_4444 is
        // tried, then halved again, then set to 50 px. The height always stays squaresize. With
        // 800 the tries are 800, 400, 200, then 50, and every later layer is drawn at whatever
        // width was reached. Running out of memory counts as not made.
        try {
            newbmp = Bitmap.createBitmap(widthshare, squaresize, Bitmap.Config.ARGB_8888);
        } catch (Exception | OutOfMemoryError fullSizeError) {
            fullSizeError.printStackTrace();
            try {
                widthshare = widthshare / 2;
                newbmp = Bitmap.createBitmap(widthshare, squaresize, Bitmap.Config.ARGB_4444);
            } catch (Exception | OutOfMemoryError halfSizeError) {
                halfSizeError.printStackTrace();
                try {
                    widthshare = widthshare / 2;
                    newbmp = Bitmap.createBitmap(widthshare, squaresize, Bitmap.Config.ARGB_4444);
                } catch (Exception | OutOfMemoryError quarterSizeError) {
                    quarterSizeError.printStackTrace();

                    widthshare = 50;
                    try {
                        newbmp = Bitmap.createBitmap(widthshare, squaresize, Bitmap.Config.ARGB_4444);
                    } catch (Exception | OutOfMemoryError minSizeError) {
                        minSizeError.printStackTrace();
                    }

                }
            }

        }
        Canvas canvas = new Canvas(newbmp);
        // Adds anti-aliasing and bitmap filtering to every draw on this canvas, including draws
        // passed a null paint.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(Color.TRANSPARENT);

        // 绘制底图
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            // A null source rect draws the whole bitmap; it is stretched to the output without
            // keeping its aspect ratio.
            canvas.drawBitmap(bgBitmap, null, new Rect(0, 0, widthshare, squaresize), null);
        }

        // 绘制前景
        FastBitmapDrawable photoDrawable = (FastBitmapDrawable) picTouch.getDrawable();
        // All layers from here on, stickers included, are drawn only when picTouch has a drawable.
        if (photoDrawable != null) {
            Bitmap oriBmp = photoDrawable.getBitmap();
            if (oriBmp != null) {
                // The touch matrix maps bitmap pixels to picTouch pixels, and the post-scale then
                // maps picTouch pixels to output pixels. For example, a 540 px wide view and
                // widthshare 1080 give scale 2. In narrow mode both picTouch and widthshare are
                // 80% wide, so the ratio still holds.
                Matrix touchMatrix = picTouch.getImageViewMatrix();
                Matrix outMatrix = new Matrix();
                outMatrix.set(touchMatrix);
                int viewwidth = picTouch.getWidth();
                float scale = (float) widthshare / (float) viewwidth;
                outMatrix.postScale(scale, scale);
                canvas.drawBitmap(oriBmp, outMatrix, null);
            }

            ///////////////////绘制贴纸///////////////////////
            if (!(getStickerCount() == 0)) {
                // A snapshot of the sticker canvas, stretched over the whole output and then
                // recycled here once drawn.
                Bitmap stickers = surfaceView.getResultBitmap();
                Rect srcRect = new Rect(0, 0, stickers.getWidth(), stickers.getHeight());
                Rect dstRect = new Rect(0, 0, widthshare, squaresize);
                canvas.drawBitmap(stickers, srcRect, dstRect, null);
                if (stickers != null && !stickers.isRecycled()) {
                    stickers.recycle();
                }
            }
            ////////////////////////////////////////////////
            if (imgLove != null) {
                BitmapDrawable loveDrawable = (BitmapDrawable) imgLove.getDrawable();
                if(loveDrawable == null) return newbmp;
                Bitmap loveBitmap = loveDrawable.getBitmap();
                if (loveBitmap != null) {
                    // Default values; the branch below always replaces both of them.
                    float widthFraction = 1.0f;
                    float heightFraction = 1.0f;
                    if (narrowMode == true) {
                        // widthFraction and heightFraction are the love mark's drawn size as a fraction of the view
                        // width, so it keeps the same relative size at any output size. In narrow
                        // mode the horizontal fraction uses the 80% view width. The source rect is
                        // square on the bitmap's width.
                        widthFraction = (float) (loveBitmap.getWidth() - ScreenInfoUtil.dip2px(getContext(), 30)) / (getWidth() * 0.8f);
                        heightFraction = (float) (loveBitmap.getWidth() - ScreenInfoUtil.dip2px(getContext(), 30)) / (float) getWidth();
                    } else {
                        widthFraction = (float) (loveBitmap.getWidth() - ScreenInfoUtil.dip2px(getContext(), 30)) / (float) getWidth();
                        heightFraction = (float) (loveBitmap.getWidth() - ScreenInfoUtil.dip2px(getContext(), 30)) / (float) getWidth();
                    }
                    // Source is the square of the bitmap's width on each side. The destination is
                    // anchored at the bottom-right corner: for example, fraction 0.2 with
                    // widthshare 1000 starts at x 800.
                    Rect srcRect = new Rect(0, 0, loveBitmap.getWidth(), loveBitmap.getWidth());
                    Rect dstRect = new Rect((int) (widthshare * (1.0f - widthFraction)), (int) (squaresize * (1.0f - heightFraction)), widthshare, squaresize);
                    canvas.drawBitmap(loveBitmap, srcRect, dstRect, null);

                }
            }

            if (cornerMark != null) {

                // The mark's side is 28% of the output width, placed at the top-right corner; for
                // example, 1000 gives 280 at x 720. The translate is undone afterwards so the drag
                // text draws from the original origin.
                int shapeSize = (int) (widthshare * 0.28f);
                canvas.translate(widthshare - shapeSize, 0);
                cornerMark.drawInCanvas(canvas, shapeSize, shapeSize);
                canvas.translate(-(widthshare - shapeSize), 0);
            }

            // 拖拽型文字图层
            dragSnapView.drawSnapInCanvas(canvas);
        }

        return newbmp;

    }

    /**
     * 设置阴影
     *
     * @param src
     * @param color
     * @return
     */
    public Bitmap setShadow(Bitmap src, int color) {
        // The caller hands over src: it is recycled after filtering, and the result is shown
        // through setImageBitmap, which takes ownership of it.
        Bitmap bmp = shadowfilter(src, color, ScreenInfoUtil.dip2px(getContext(), 3));
        if (src != null && !src.isRecycled()) {
            src.recycle();
        }
        setImageBitmap(bmp);
        return bmp;
    }

    /**
     * 设置边框
     *
     * @param src
     * @param color
     * @return
     */
    public Bitmap setBorder(Bitmap src, int color) {
        // Same ownership flow as setShadow: src is recycled, and the framed copy is shown and
        // returned.
        Bitmap bmp = borderFilter(src, color, ScreenInfoUtil.dip2px(getContext(), 3));
        if (src != null && !src.isRecycled()) {
            src.recycle();
        }
        setImageBitmap(bmp);
        return bmp;
    }

    /**
     * 设置渐变色边框 ColorsBorder
     *
     * @param src
     * @param color
     * @return
     */
    public Bitmap setGradientBorder(Bitmap src, int[] color) {
        // Same ownership flow as setShadow, using a gradient frame; color needs at least two
        // entries for LinearGradient.
        Bitmap bmp = borderColorsFilter(src, color, ScreenInfoUtil.dip2px(getContext(), 3));
        if (src != null && !src.isRecycled()) {
            src.recycle();
        }
        setImageBitmap(bmp);
        return bmp;
    }

    // 内置的处理方法
    private Bitmap shadowfilter(Bitmap src, int color, int xRadius) {
        // Returns src unchanged when it is null, recycled, or xRadius is not positive. Otherwise
        // it makes a new bitmap, fills a rect inset by xRadius with color and a blur of xRadius,
        // and draws the photo scaled into that rect on top.
        if (src != null && !src.isRecycled() && xRadius > 0) {

            // 先获取长和宽，额外计算所需的尺寸
            int srcWidth = src.getWidth();
            int srcHeight = src.getHeight();
            Bitmap dst;

            //超过正方形就是高，否则是宽
            if (srcHeight > srcWidth) {

                // Keeps the height and narrows the width so the aspect matches the source padded
                // by xRadius on each side. For example, 600x800 with radius 6: rate = 812 / 612 =
                // 1.3268, and width = 800 / 1.3268 + 0.5 = 603.45, which gives 603.
                float rate = (float) (xRadius * 2 + srcHeight) / (float) (xRadius * 2 + srcWidth);
                int width = (int) (srcHeight / rate + 0.5f);
                dst = Bitmap.createBitmap(width, srcHeight, Bitmap.Config.ARGB_8888);
                Canvas dstCanvas = new Canvas(dst);

                Paint paint = new Paint();
                paint.setColor(color);
                paint.setShadowLayer(xRadius, 0, 0, color);

                Rect dstRect = new Rect(xRadius, xRadius, width - xRadius, srcHeight - xRadius);
                Rect shadowRect = new Rect(dstRect);

                dstCanvas.drawRect(shadowRect, paint);// 绘制纯色矩形
                // Turns the shadow off so the photo itself is drawn without a blur.
                paint.setShadowLayer(0, 0, 0, 0);

                dstCanvas.drawBitmap(src, null, dstRect, paint);
                src = dst;
            } else {
                // Wide or square source: keeps the width and computes the height. For example,
                // 800x600 with radius 6: rate = 612 / 812 = 0.7537, and height = 800 * 0.7537 +
                // 0.5 = 603.45, which gives 603.
                float rate = (float) (xRadius * 2 + srcHeight) / (float) (xRadius * 2 + srcWidth);
                int height = (int) ((float) srcWidth * rate + 0.5f);
                dst = Bitmap.createBitmap(srcWidth, height, Bitmap.Config.ARGB_8888);
                Canvas dstCanvas = new Canvas(dst);

                Paint paint = new Paint();
                paint.setColor(color);
                paint.setShadowLayer(xRadius, 0, 0, color);

                Rect dstRect = new Rect(xRadius, xRadius, srcWidth - xRadius, height - xRadius);
                Rect shadowRect = new Rect(dstRect);

                dstCanvas.drawRect(shadowRect, paint);// 绘制纯色矩形
                paint.setShadowLayer(0, 0, 0, 0);

                dstCanvas.drawBitmap(src, null, dstRect, paint);
                src = dst;
            }

        }
        return src;
    }


    /**
     * Output has the same size as the source. It is filled with color, and the photo is shrunk
     * into a rect inset by xRadius, so the frame covers the edge rather than adding to it; for
     * example, 800x600 with radius 6 draws the photo at 788x588.
     */
    private Bitmap borderFilter(Bitmap src, int color, int xRadius) {
        if (src != null && !src.isRecycled() && xRadius > 0) {
            // 先获取长和宽，额外计算所需的尺寸
            int srcWidth = src.getWidth();
            int srcHeight = src.getHeight();
            Bitmap dst = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
            Canvas dstCanvas = new Canvas(dst);

            Paint paint = new Paint();
            paint.setColor(color);

            Rect dstRect = new Rect(xRadius, xRadius, srcWidth - xRadius, srcHeight - xRadius);
            Rect shadowRect = new Rect(0, 0, srcWidth, srcHeight);

            // 绘制纯色矩形
            dstCanvas.drawRect(shadowRect, paint);
            dstCanvas.drawBitmap(src, null, dstRect, paint);
            src = dst;
        }
        return src;
    }

    /**
     * 渐变色边框
     *
     * @param src
     * @param xRadius
     * @return
     */
    private Bitmap borderColorsFilter(Bitmap src, int[] color, int xRadius) {
        // Output has the same size as the source. A gradient along the diagonal from top-left to
        // bottom-right fills it, with the colors spread evenly since positions are null, and the
        // photo is then shrunk into the rect inset by xRadius.
        if (src != null && !src.isRecycled() && xRadius > 0) {
            // 先获取长和宽，额外计算所需的尺寸
            int srcWidth = src.getWidth();
            int srcHeight = src.getHeight();
            Bitmap dst = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
            Canvas dstCanvas = new Canvas(dst);

            Shader shader = new LinearGradient(0, 0, srcWidth, srcHeight, color, null, Shader.TileMode.MIRROR);
            Paint colorPaint = new Paint();
            colorPaint.setShader(shader);

            Rect shadowRect = new Rect(0, 0, srcWidth, srcHeight);
            dstCanvas.drawRect(shadowRect, colorPaint);// 绘制渐变色矩形

            Rect dstRect = new Rect(xRadius, xRadius, srcWidth - xRadius, srcHeight - xRadius);

            Paint paint = new Paint();
            paint.setAntiAlias(true);// 设置画笔的锯齿效果
            dstCanvas.drawBitmap(src, null, dstRect, paint);

            src = dst;
        }
        return src;
    }

    //Related to the scale type
    public void changeDisplayType() {
        if (picTouch != null) {
            if (picTouch.getDisplayType() == ImageViewTouchBase.DisplayType.FILL_TO_SCREEN) {
                picTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            } else {
                picTouch.setDisplayType(ImageViewTouchBase.DisplayType.FILL_TO_SCREEN);
            }
            picTouch.resetDisplay();
        }
    }

    /**
     * Fits the whole photo inside picTouch and clears any user transform.
     */
    public void centerDisplay() {
        picTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        picTouch.resetDisplay();
    }

    /**
     * 获取 mosaic 混合图片
     *
     * @param res
     */
    public void setBlendBitmap(GPUFilterRes res) {

        if (blendBitmap != null && !blendBitmap.isRecycled()) {
            blendBitmap.recycle();
            blendBitmap = null;
        }

        filterRes = res;
        blendBitmap = res.getLocalImageBitmap();

        // A new filter replaces the old one each time, so mosaic, mirror, hue and alpha are applied
        // again to carry them over. Hue and alpha are reapplied only when a blend bitmap was loaded.
        filter = new GPUBGImageFilter();
        bgImage.setFilter(filter);
        filter.setPixel(mosaicOffset);
        filter.setTransform(mMatrix);

        if (blendBitmap != null && !blendBitmap.isRecycled()) {
            filter.setBitmap(blendBitmap);
            toHue();
            toAlpha();
        }

        bgImage.requestRender();
    }

    /**
     * Stores the value, then clamps and applies it; for example, 400 becomes 360.
     */
    public void setHue(float hue) {
        hueOffset = hue;
        toHue();
    }

    /**
     * Clamping writes back to the field, so setBlendBitmap later reapplies the clamped value.
     */
    public void toHue() {
        if (hueOffset < 0) {
            hueOffset = 0;
        }
        if (hueOffset > 360) {
            hueOffset = 360;
        }

        if (filter != null) {
            filter.setHue(hueOffset);
            bgImage.requestRender();
        }
    }

    /**
     * Stores the value, then clamps and applies it; for example, -0.2 becomes 0.
     */
    public void setLeakAlpha(float alpha) {
        alphaOffset = alpha;
        toAlpha();
    }

    public void toAlpha() {
        if (alphaOffset < 0) {
            alphaOffset = 0;
        }
        if (alphaOffset > 1) {
            alphaOffset = 1;
        }

        if (filter != null) {
            filter.setMix(alphaOffset);
            bgImage.requestRender();
        }
    }

    /**
     * Zero when there is no sticker canvas.
     */
    public int getStickerCount() {
        return surfaceView != null ? surfaceView.getStickersCount() : 0;
    }

    /**
     * 回收Bitmap
     */
    public void dispose() {

        if (blendBitmap != null && !blendBitmap.isRecycled()) {
            blendBitmap.recycle();
            blendBitmap = null;
        }

        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }

        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
            shareBitmap = null;
        }

        if (cornerMark != null) {
            cornerMark.dispose();
        }
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            srcBitmap.recycle();
            srcBitmap = null;
        }

        // 水印temp回收
        if (watermarkSticker != null) {
            watermarkSticker.releaseImage();
        }

    }

    /**
     * 添加角标水印
     */
    public void addCornerMark() {
        // Does nothing if a corner mark already exists. It starts with shape resource 0 and the
        // first mark color, and overwrites cornerMarkRes. Tapping the mark toggles the delete
        // button.
        if (cornerMark == null) {
            cornerMark = new CornerMark(getContext());
            cornerMarkRes = (CornerMarkRes) CornerMarkShapeManager.getSingletManager(getContext()).getRes(0);
            cornerMark.setShapeBitmap(cornerMarkRes.getLocalImageBitmap());
            cornerMark.setBgColor(getResources().getColor(R.color.corner_mark_color_1));
            cornerMark.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (delCornerMarkBtn != null) {
                        if (delCornerMarkBtn.getVisibility() == View.INVISIBLE) {
                            delCornerMarkBtn.setVisibility(View.VISIBLE);
                        } else {
                            delCornerMarkBtn.setVisibility(View.INVISIBLE);
                        }
                    }

                }
            });
            setMark();
        }
    }

    /**
     * 设置水印位置
     */
    public void setMark() {


        // Square side is 28% of the view width, for example 1080 gives 302, placed at the top
        // right. cornerMark must be non-null and not already attached, since addView rejects a
        // child that has a parent.
        LayoutParams lparams = new LayoutParams((int) (getWidth() * cornerMarkSizeScale),
                (int) (getWidth() * cornerMarkSizeScale));
        lparams.gravity = Gravity.RIGHT;
        cornerMarkLayout.addView(cornerMark, lparams);
    }

    /**
     * 删除水印
     */
    public void delCornerMark() {
        // Removes the mark from the layout, frees it and clears the field, so getResultBitmap no
        // longer draws it.
        if (cornerMark != null) {
            cornerMarkLayout.removeView(cornerMark);
            cornerMark.dispose();
            cornerMark = null;
        }
    }

    /**
     * 删除爱心
     */
    public void delLove() {
        // Clearing the field also stops getResultBitmap from drawing the love mark.
        if (imgLove != null) {
            cornerMarkLayout.removeView(imgLove);
            imgLove = null;
        }
    }

    /**
     * 添加爱心水印
     */
    public void addLove() {
        // The square's side is the drawable's intrinsic width minus 30 dp. The top margin puts its
        // bottom edge at a depth equal to the view width. For example, a width of 1080, intrinsic
        // 300 and 30 dp = 90 give side 210 and top 870, so the bottom is at 1080.
        imgLove = new ImageView(getContext());
        imgLove.setImageDrawable(getResources().getDrawable(R.drawable.love));
        // A second copy, used only to read the intrinsic width.
        Drawable drawable = getResources().getDrawable(R.drawable.love);
        FrameLayout.LayoutParams lpLove = new FrameLayout.LayoutParams(drawable.getIntrinsicWidth() - ScreenInfoUtil.dip2px(getContext(), 30), drawable.getIntrinsicWidth() - ScreenInfoUtil.dip2px(getContext(), 30));
        lpLove.topMargin = getWidth() -drawable.getIntrinsicWidth() +ScreenInfoUtil.dip2px(getContext(), 30);
        lpLove.gravity = Gravity.RIGHT;
        cornerMarkLayout.addView(imgLove, lpLove);
    }

    /**
     * 添加“x”删除水印按钮
     */
    public void addCornerDelButton() {
        // The button starts hidden; tapping it removes the corner mark and then removes the button
        // and the mask.
        delCornerMarkBtn = new ImageView(getContext());
        delCornerMarkBtn.setImageDrawable(getResources().getDrawable(R.drawable.img_corner_mark_delete));
        delCornerMarkBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                delCornerMark();
                delDelCornerMarkBtn();
            }
        });

        int btnSize = ScreenInfoUtil.dip2px(getContext(), 25); // 25dp的删除按钮大小
        FrameLayout.LayoutParams lpdel = new FrameLayout.LayoutParams(btnSize, btnSize, Gravity.RIGHT);
        // Offset in from the top-right corner by width * 0.28 / 1.5; for example, 1080 gives 201.
        lpdel.topMargin = (int) (getWidth() * cornerMarkSizeScale / 1.5f);
        lpdel.rightMargin = (int) (getWidth() * cornerMarkSizeScale / 1.5f);

        delCornerMarkBtn.setVisibility(View.INVISIBLE);
        cornerMarkLayout.addView(delCornerMarkBtn, lpdel);

        // A full-size view whose touches hide the delete button. It returns false so the touch
        // goes on to the views beneath it.
        delCornerMarkMask = new View(getContext());
        delCornerMarkMask.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (delCornerMarkBtn != null && delCornerMarkBtn.getVisibility() == View.VISIBLE) {
                    delCornerMarkBtn.setVisibility(View.INVISIBLE);
                }
                return false;
            }
        });

        // Inserted below the last two children, so those two receive touches before the mask; with
        // fewer than two children no mask is added.
        if (getChildCount() >= 2) {

            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(delCornerMarkMask, getChildCount() - 2, lp2);
        }

    }

    /**
     * 删除删除水印按钮
     */
    public void delDelCornerMarkBtn() {
        // The button lives in cornerMarkLayout, while the mask is a direct child of this view, so
        // each is removed from its own parent.
        if (delCornerMarkBtn != null) {
            cornerMarkLayout.removeView(delCornerMarkBtn);
            delCornerMarkBtn = null;
        }
        if (delCornerMarkMask != null) {
            // 遮罩是加在本视图上的
            removeView(delCornerMarkMask);
            delCornerMarkMask = null;
        }
    }

    /**
     * Does nothing when no corner mark exists.
     */
    public void setCornerMarkColor(int color) {
        if (cornerMark != null) {
            cornerMark.setBgColor(color);
            cornerMark.invalidate();
        }
    }

    /**
     * The resource is stored even without a mark, but addCornerMark later replaces it with
     * resource 0.
     */
    public void setCornerMarkShape(CornerMarkRes res) {
        cornerMarkRes = res;
        if (cornerMark != null) {
            cornerMark.setShapeBitmap(res.getLocalImageBitmap());
            cornerMark.invalidate();
        }
    }

    /**
     * Returns 0 when no mark exists.
     */
    public int getCornerMarkColor() {
        return cornerMark != null ? cornerMark.getBgColor() : 0;
    }

    public CornerMarkRes getCornerMarkRes() {
        return cornerMarkRes;
    }

    /**
     * 添加贴纸
     *
     * @param stickerBmp 贴纸图片
     */
    public void addSticker(Bitmap stickerBmp) {

        // Any exception is printed and swallowed, and the sticker is not added.
        try {
            final Sticker sticker = new Sticker(getWidth());

            //手动加外围空白
            Bitmap newBitmap = Bitmap.createBitmap(stickerBmp.getWidth() + margin * 2, stickerBmp.getHeight() + margin * 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(stickerBmp, margin, margin, null);
            // The padded copy replaces the input, which is recycled here; the caller must not use
            // stickerBmp afterwards.
            if (stickerBmp != null && !stickerBmp.isRecycled()) {
                stickerBmp.recycle();
            }


            sticker.setBitmap(newBitmap);

            // The sticker is sized to one third of the view width on small screens, otherwise one
            // fifth. For example, width 1080 with a 220 px padded bitmap gives 1080 / 5 / 220 =
            // 0.98.
            float scale = 1;
            if (SysConfig.isMinScreen()) {
                scale = (float) getWidth() / 3 / sticker.getWidth();
            } else {
                scale = (float) getWidth() / 5 / sticker.getWidth();
            }

            Matrix rotateTrans = new Matrix();
            Matrix panTrans = new Matrix();
            Matrix scaleTrans = new Matrix();
            scaleTrans.postScale(scale, scale);

            // Start position is a fifth or a third of the way into the view, following the same
            // small-screen test.
            if (SysConfig.isMinScreen()) {
                panTrans.postTranslate((getWidth() / 5.0f), (getHeight() / 5.0f));
            } else {
                panTrans.postTranslate((getWidth() / 3.0f), (getHeight() / 3.0f));
            }
            surfaceView.addSticker(sticker, rotateTrans, panTrans, scaleTrans);
            if (surfaceView.getVisibility() != View.VISIBLE) {
                surfaceView.setVisibility(View.VISIBLE);
            }
            surfaceView.onShow();
            // Focus and selection are posted so they run after the sticker canvas has taken in the
            // new sticker.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    surfaceView.invalidate();
                    surfaceView.findFocus();
                    surfaceView.setSelected(true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 更新水印的大小
     */
    public void updateWatermarkSticker() {
        try {
            if (watermarkSticker != null) {
                watermarkSticker.updateBitmap();
                int bmWidth = watermarkSticker.getWidth();
                int bmHeight = watermarkSticker.getHeight();
                // For example, a view width of 1080 and image quality 1080 give 0.7.
                float scale = (float) getWidth() / (float) SysConfig.getImageQuality() * 0.7f;
                List<StickerRenderable> stickers = surfaceView.getStickers();
                if (stickers != null) {
                    for (StickerRenderable stickerRenderable : stickers) {
                        // Compared by reference, so only the renderable that holds this exact
                        // watermark object is moved.
                        if (stickerRenderable.getSticker() == watermarkSticker) {
                            float x = (float) getWidth() - (bmWidth * scale);
                            float y = (float) getHeight() - (bmHeight * scale);
                            // setScale resets the pan matrix to a pure scale; the translation is
                            // then written into MTRANS_X and MTRANS_Y at indexes 2 and 5. For
                            // example, a 400 px wide watermark at 0.7 is 280 px wide, so x = 800
                            // less the padding.
                            stickerRenderable.lastPanTransform().setScale(scale, scale);
                            float[] matrixValues = new float[9];
                            stickerRenderable.lastPanTransform().getValues(matrixValues);
                            matrixValues[2] = x - watermarkSticker.getScreenPadding();
                            matrixValues[5] = y - watermarkSticker.getScreenPadding();
                            stickerRenderable.lastPanTransform().setValues(matrixValues);
                        }
                    }
                }
                surfaceView.replaceCurrentStickerSize(bmWidth, bmHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加水印
     */
    public void addWatermarkSticker(WatermarkSticker sticker) {
        // The field is set only after the sticker is added, so a failure leaves any previous
        // watermark reference in place.
        if (sticker != null) {
            try {
                sticker.updateBitmap();

                float scale = (float) getWidth() / (float) SysConfig.getImageQuality() * 0.7f;

                Matrix rotateTrans = new Matrix();
                Matrix panTrans = new Matrix();
                Matrix scaleTrans = new Matrix();
                panTrans.postScale(scale, scale);
                // Translating by half the free space centers the scaled watermark. The scale is
                // set on panTrans, and scaleTrans stays identity.
                panTrans.postTranslate((getWidth() - sticker.getWidth() * scale - sticker.getScreenPadding()) * 0.5f, (getHeight() - sticker.getHeight() * scale - sticker.getScreenPadding()) * 0.5f);
                surfaceView.addSticker(sticker, rotateTrans, panTrans, scaleTrans);
                if (surfaceView.getVisibility() != View.VISIBLE) {
                    surfaceView.setVisibility(View.VISIBLE);
                }
                surfaceView.onShow();
                surfaceView.invalidate();
                watermarkSticker = sticker;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 点击某个贴纸编辑按钮的回调
     */
    @Override
    public void editButtonClicked() {
        seletedSticker = surfaceView.getCurRemoveSticker();
        if (seletedSticker != null) {
            if (seletedSticker instanceof WatermarkSticker) {
                if (watermarkSticker != null) {
                    watermarkSticker.releaseImage();
                }
                watermarkSticker = null;
            } else {
                Bitmap bmp = seletedSticker.getBitmap();
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            surfaceView.removeCurSelectedSticker();
            seletedSticker = null;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }
        // Only a hint to the runtime after bitmaps are freed.
        System.gc();
    }

    /**
     * Selection changes need no action here.
     */
    @Override
    public void stickerSelected(Sticker seletedItem) {
    }

    /**
     * 什么贴纸都没选中
     */
    @Override
    public void noStickerSelected() {

    }

    @Override
    public void onDoubleClicked() {
        // Responds only when the double-clicked sticker is the watermark; setActivity must have
        // been called first.
        if (watermarkSticker == surfaceView.getCurRemoveSticker()) {
            activity.clickWatermark();
        }
    }

    @Override
    public void onImageDown(Sticker downItem) {

    }

    public TemplateSquareActivity getActivity() {
        return activity;
    }

    public void setActivity(TemplateSquareActivity activity) {
        this.activity = activity;
    }

    public WatermarkSticker getWatermarkSticker() {
        return watermarkSticker;
    }

    public void setWatermarkSticker(WatermarkSticker watermarkSticker) {
        this.watermarkSticker = watermarkSticker;
    }

    public StickerCanvasView getSurfaceView() {
        return surfaceView;
    }

    /**
     * The replacement is not started or registered for callbacks here; iniView did that only for
     * the inflated canvas.
     */
    public void setSurfaceView(StickerCanvasView surfaceView) {
        this.surfaceView = surfaceView;
    }

    /**
     * Text layer calls are passed straight to dragSnapView.
     */
    public void addSnapText(CharSequence text){
        dragSnapView.addSnapView(text);
    }

    public void removeSelectSnap(){
        dragSnapView.removeSelectSnap();
    }

    public void setSnapAlpha(int alpha){dragSnapView.setSnapAlpha(alpha);}

    public void showSnapView(){dragSnapView.setVisibility(VISIBLE);}

    /**
     * GONE also removes the text layer from layout, not only from view.
     */
    public void hideSnapView(){dragSnapView.setVisibility(GONE);}

    public void setSnapListener(DragSnapView.SnapListener listener){dragSnapView.setSnapListener(listener);}

}
