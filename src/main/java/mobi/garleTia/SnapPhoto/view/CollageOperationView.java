package mobi.garleTia.SnapPhoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.collage.CircularDrawExecutor;
import mobi.alriro.lib.collage.CollageConfig;
import mobi.alriro.lib.collage.LayoutDrawExecutor;
import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.create.LayoutPuzzle;

/**
 * The collage canvas, always square: its background, the cells' shadows (a ShadowBackgroundView
 * child) and over them the photos, photo i in cell i of the template. A tap selects the photo
 * under it (or none), a drag moves the touched photo inside its cell.
 */
public class CollageOperationView extends FrameLayout {

    /**
     * index is the selected cell, or -1 when a tap hit no cell.
     */
    public interface OnPhotoSelectListener {
        void onPhotoSelect(int index);
    }

    /**
     * A photo's place in its cell: centred and scaled to cover the cell, then zoomed, turned by
     * rotate degrees, flipped on the screen's axes and moved by the offset in pixels.
     */
    private static class Photo {
        Bitmap bitmap;
        float offsetX, offsetY;
        float zoom = 1;
        int rotate;
        boolean flip, mirror;
    }

    private final ShadowBackgroundView shadowView;
    private final List<Photo> photos = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint();
    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();
    private final int touchSlop;
    private LayoutPuzzle puzzle;
    private OnPhotoSelectListener listener;
    private int selected = -1;

    /**
     * Spacing between cells in layout units; the corner radius as a share of the puzzle's
     * smallest cell side; whether the spacing also frames the collage.
     */
    private float spacing, round;
    private boolean margin = true;
    /**
     * Outer margin in pixels, the padding of the shadow view.
     */
    private int pad;

    private int touched = -1;
    private float downX, downY, lastX, lastY;
    private boolean dragged;

    public CollageOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        shadowView = new ShadowBackgroundView(context);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        selectPaint.setColor(Color.rgb(58, 123, 213));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnPhotoSelectListener(OnPhotoSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Lays the photos out in the template's cells. The shadow view joins on the first call, as
     * it cannot draw without a puzzle.
     */
    public void setPuzzle(LayoutPuzzle puzzle) {
        this.puzzle = puzzle;
        shadowView.setPuzzle(puzzle);
        if (shadowView.getParent() == null) {
            addView(shadowView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        selected = -1;
        relayout();
    }

    /**
     * The photo of cell index; a previous one is recycled and the place starts over.
     */
    public void setImage(int index, Bitmap bitmap) {
        while (photos.size() <= index) {
            photos.add(new Photo());
        }
        Photo old = photos.get(index);
        if (old.bitmap != null && old.bitmap != bitmap && !old.bitmap.isRecycled()) {
            old.bitmap.recycle();
        }
        Photo photo = new Photo();
        photo.bitmap = bitmap;
        photos.set(index, photo);
        invalidate();
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
        relayout();
    }

    public void setRound(float round) {
        this.round = round;
        relayout();
    }

    public void setMargin(boolean margin) {
        this.margin = margin;
        relayout();
    }

    public void setShadowVisible(boolean visible) {
        shadowView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public int getSelected() {
        return selected;
    }

    public void clearSelection() {
        selected = -1;
        invalidate();
    }

    public void rotateSelected() {
        Photo photo = selectedPhoto();
        if (photo != null) {
            photo.rotate = (photo.rotate + 90) % 360;
            invalidate();
        }
    }

    /**
     * mirror swaps left and right, otherwise top and bottom.
     */
    public void flipSelected(boolean mirror) {
        Photo photo = selectedPhoto();
        if (photo != null) {
            if (mirror) {
                photo.mirror = !photo.mirror;
            } else {
                photo.flip = !photo.flip;
            }
            invalidate();
        }
    }

    /**
     * Multiplies the zoom by factor, kept between half and four times the covering size.
     */
    public void zoomSelected(float factor) {
        Photo photo = selectedPhoto();
        if (photo != null) {
            photo.zoom = Math.max(0.5f, Math.min(4f, photo.zoom * factor));
            invalidate();
        }
    }

    /**
     * Switches the selected cell between its circle and its rectangle, shadow included.
     */
    public void toggleCircularSelected() {
        if (selectedPhoto() != null) {
            ImageLayout layout = puzzle.getImageLayouts().get(selected);
            layout.setLayoutDraw(layout.getLayoutDraw() instanceof CircularDrawExecutor
                    ? new LayoutDrawExecutor() : new CircularDrawExecutor());
            invalidate();
            shadowView.invalidate();
        }
    }

    private Photo selectedPhoto() {
        return selected >= 0 && selected < photos.size() ? photos.get(selected) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        int spec = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY);
        super.onMeasure(spec, spec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        relayout();
    }

    private void relayout() {
        if (puzzle == null || getWidth() == 0) {
            return;
        }
        CollageConfig config = CollageConfig.getSingleton();
        config.setScreenSize(getWidth());
        float space = config.layout2screen(spacing);
        pad = margin ? Math.round(space) : 0;
        shadowView.setPadding(pad, pad, pad, pad);
        shadowView.setLayoutRound(round);
        puzzle.layout(getWidth() - 2 * pad, getHeight() - 2 * pad, space);
        invalidate();
        shadowView.invalidate();
    }

    /**
     * Children (the shadows) first, then the photos over them.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawPhotos(canvas, true);
    }

    private void drawPhotos(Canvas canvas, boolean showSelection) {
        if (puzzle == null) {
            return;
        }
        List<ImageLayout> layouts = puzzle.getImageLayouts();
        float corner = CollageConfig.getSingleton().layout2screen(puzzle.getMinRelativelySize() * round);
        canvas.save();
        canvas.translate(pad, pad);
        for (int i = 0; i < layouts.size() && i < photos.size(); i++) {
            ImageLayout layout = layouts.get(i);
            layout.getShowLocationRect(rect);
            Photo photo = photos.get(i);
            if (photo.bitmap != null && !photo.bitmap.isRecycled()) {
                layout.getLayoutDraw().draw(canvas, rect, corner, photo.bitmap, placePhoto(photo, rect), paint);
            }
            if (showSelection && i == selected) {
                canvas.drawRect(rect, selectPaint);
            }
        }
        canvas.restore();
    }

    /**
     * The photo's matrix in cell; the offset is first held to where the photo still covers the
     * cell, or, when smaller than the cell, stays inside it.
     */
    private Matrix placePhoto(Photo photo, RectF cell) {
        Bitmap b = photo.bitmap;
        boolean turned = photo.rotate % 180 != 0;
        float w = turned ? b.getHeight() : b.getWidth();
        float h = turned ? b.getWidth() : b.getHeight();
        float scale = Math.max(cell.width() / w, cell.height() / h) * photo.zoom;
        float maxX = Math.abs(w * scale - cell.width()) / 2;
        float maxY = Math.abs(h * scale - cell.height()) / 2;
        photo.offsetX = Math.max(-maxX, Math.min(maxX, photo.offsetX));
        photo.offsetY = Math.max(-maxY, Math.min(maxY, photo.offsetY));
        matrix.reset();
        matrix.postTranslate(-b.getWidth() / 2f, -b.getHeight() / 2f);
        matrix.postRotate(photo.rotate);
        matrix.postScale(photo.mirror ? -scale : scale, photo.flip ? -scale : scale);
        matrix.postTranslate(cell.centerX() + photo.offsetX, cell.centerY() + photo.offsetY);
        return matrix;
    }

    private int cellAt(float x, float y) {
        if (puzzle != null) {
            List<ImageLayout> layouts = puzzle.getImageLayouts();
            for (int i = 0; i < layouts.size(); i++) {
                layouts.get(i).getShowLocationRect(rect);
                if (rect.contains(x - pad, y - pad)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = cellAt(x, y);
                downX = lastX = x;
                downY = lastY = y;
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragged = true;
                }
                if (dragged && touched >= 0 && touched < photos.size()) {
                    photos.get(touched).offsetX += x - lastX;
                    photos.get(touched).offsetY += y - lastY;
                    invalidate();
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    selected = touched;
                    invalidate();
                    if (listener != null) {
                        listener.onPhotoSelect(selected);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * The collage as a size x size image: background, shadows when shown, and the photos, all
     * in their places on screen scaled up; no selection mark.
     */
    public Bitmap getResultBitmap(int size) {
        if (puzzle == null || getWidth() == 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        float scale = size / (float) getWidth();
        canvas.save();
        canvas.scale(scale, scale);
        Drawable background = getBackground();
        if (background != null) {
            background.setBounds(0, 0, getWidth(), getHeight());
            background.draw(canvas);
        }
        canvas.restore();
        if (shadowView.getVisibility() == VISIBLE) {
            shadowView.drawInBitmap(canvas, 1, 1, pad, size, size, getWidth(), getHeight());
        }
        canvas.scale(scale, scale);
        drawPhotos(canvas, false);
        return result;
    }
}
