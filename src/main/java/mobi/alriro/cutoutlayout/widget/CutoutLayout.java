/*
 * A FrameLayout that inflates an ImageView with a CutoutView stacked above it and keeps both
 * children sized to the image as it is displayed. About 300 ms after construction, a delayed task
 * measures the drawable through the image matrix, gives both children that size centred, and
 * passes the CutoutView the offset along whichever axis has spare room. The layout owns the source
 * bitmap: it recycles the bitmap when it is replaced or on dispose. Results come from handing the
 * source bitmap, the current image matrix and the view size to the CutoutView; saveResultToNative
 * also writes a PNG and records its path under a stored counter.
 */
package mobi.alriro.cutoutlayout.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import mobi.alriro.cutoutlayout.R;
import mobi.alriro.cutoutlayout.view.CutoutView;
import mobi.garleTia.SnapPhoto.share.SaveDIR;
import mobi.garleTia.SnapPhoto.share.SaveDoneListener;
import mobi.garleTia.SnapPhoto.share.SaveToSD;
import mobi.alriro.lib.sysutillib.PreferencesUtil;

public class CutoutLayout extends FrameLayout {
    /**
     * Preference name under which each saved file path is stored; the key for each path is the
     * save count as a string.
     */
    public static final String DIYPATH = "diypath";
    public static final String DIYCOUNT = "diycount";

    private CutoutView cutoutView;
    private ImageView imgEdit;
    private ProgressBar progressBar;
    private View bgOfProgressBar;
    /**
     * Once the delayed sizing has run, these hold the on-screen pixel size of the displayed image,
     * or the whole layout size if no drawable was set yet.
     */
    public int width;
    public int height;
    /**
     * Owned by this layout: it is recycled when replaced in setEditBitmap and in dispose.
     */
    private Bitmap srcBitmap;

    public CutoutLayout(Context context) {
        this(context, null);
    }

    public CutoutLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutoutLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.layout_cutout, this, true);

        imgEdit = (ImageView) findViewById(R.id.img_edit);
        cutoutView = (CutoutView) findViewById(R.id.cutout_view);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        bgOfProgressBar = findViewById(R.id.bg_progressbar);

        // Sizing is deferred so the first layout pass has set the view size and image matrix;
        // before that pass, getWidth() and getHeight() return 0. It runs only once, so a bitmap
        // set later does not resize the children.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setCutoutViewSize();
                // If the image fills the full height, the spare room is horizontal. For example, a
                // 1080x1500 layout showing an image scaled to 900x1500 gives an x offset of
                // (1080-900)/2 = 90 and a y offset of 0; otherwise the y offset is computed the
                // same way.
                if (getHeight() == height) {
                    cutoutView.setBitmapWidthAndHeight(true, (getWidth() - width) / 2f, 0);
                } else {
                    cutoutView.setBitmapWidthAndHeight(false, 0, (getHeight() - height) / 2f);
                }
            }
        }, 300);

    }

    /**
     * Recycles the previously held bitmap before adopting the new one, so callers must not keep
     * using the old instance.
     */
    public void setEditBitmap(Bitmap bitmap) {
        if (this.srcBitmap != null) {
            if (!this.srcBitmap.isRecycled()) {
                this.srcBitmap.recycle();
                this.srcBitmap = null;
            }
        }
        this.srcBitmap = bitmap;
        imgEdit.setImageBitmap(srcBitmap);
    }

    public void setMaskBitmap(Bitmap bitmap) {
        cutoutView.setMaskBitmap(bitmap);
    }

    public void setDraw(boolean draw) {
        cutoutView.setDraw(draw);
    }

    public boolean isDraw() {
        return cutoutView.isDraw();
    }

    /**
     * The image view's current matrix and size let the CutoutView map its coordinates onto source
     * pixels. With no source bitmap, a blank 20x20 ARGB_8888 bitmap is returned instead.
     */
    public Bitmap getResultBitmap() {
        Bitmap bitmap = null;
        if (srcBitmap != null) {
            bitmap = cutoutView.drawCutoutCanvas(srcBitmap,
                    imgEdit.getImageMatrix(),
                    imgEdit.getWidth(),
                    imgEdit.getHeight());
        } else {
            bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }

    /**
     * Derives the bitmap exactly as getResultBitmap does, then saves it as a PNG under
     * SaveDIR.APPDIR.
     */
    public void saveResultToNative() {
        Bitmap bitmap = null;
        if (srcBitmap != null) {
            bitmap = cutoutView.drawCutoutCanvas(srcBitmap,
                    imgEdit.getImageMatrix(),
                    imgEdit.getWidth(),
                    imgEdit.getHeight());
        } else {
            bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        }

        SaveToSD.saveImage(getContext(), bitmap,
                SaveDIR.APPDIR,
                Bitmap.CompressFormat.PNG,
                new SaveDoneListener() {
                    @Override
                    public void onSaveDone(String filepath, Uri uri) {
                        // Any failure to read or decode the stored count leaves it at 0, so the
                        // first successful save is numbered 1.
                        int diycount = 0;
                        try {
                            diycount = Integer.decode(PreferencesUtil.get(getContext()
                                    , DIYCOUNT, DIYCOUNT));
                        } catch (Exception e) {
                        }
                        diycount++;

                        PreferencesUtil.save(getContext(), DIYCOUNT, DIYCOUNT, String.valueOf(diycount));
                        // The path is stored under the new count, so the third save is kept under
                        // key "3".
                        PreferencesUtil.save(getContext(), DIYPATH, String.valueOf(diycount),
                                filepath);
                    }

                    @Override
                    public void onSavingException(Exception e) {
                    }

                });
    }

    /**
     * The displayed size is the drawable bounds times the matrix scale entries fv[0] (x) and fv[4]
     * (y). For example, a 2000x1000 drawable at scale 0.54 gives 1080x540, truncated to int.
     */
    private void setCutoutViewSize() {
        this.width = getWidth();
        this.height = getHeight();

        if (imgEdit != null && imgEdit.getDrawable() != null) {
            int dw = imgEdit.getDrawable().getBounds().width();
            int dh = imgEdit.getDrawable().getBounds().height();

            Matrix matrix = imgEdit.getImageMatrix();
            float[] fv = new float[10];
            matrix.getValues(fv);
            float kx = fv[0];
            float ky = fv[4];

            this.width = (int) (dw * kx);
            this.height = (int) (dh * ky);
        }

        // Both children get the same centred params so the CutoutView lies exactly over the image.
        LayoutParams params = new LayoutParams(this.width, this.height);
        params.gravity = Gravity.CENTER;
        cutoutView.setLayoutParams(params);
        imgEdit.setLayoutParams(params);
    }

    public void setOnPointerMoveListener(CutoutView.OnPointerMoveListener l) {
        if (cutoutView != null) {
            cutoutView.setOnPointerMoveListener(l);
        }
    }

    public boolean isCutout() {
        // Reports true when there is no CutoutView.
        return cutoutView != null ? cutoutView.isCutout() : true;
    }

    /**
     * Frees the CutoutView mask and the source bitmap; call it when the layout is finished with.
     */
    public void dispose() {
        if (cutoutView != null) {
            cutoutView.recycleMask();
        }
        if (this.srcBitmap != null) {
            if (!this.srcBitmap.isRecycled()) {
                this.srcBitmap.recycle();
                this.srcBitmap = null;
            }
        }
    }
}
