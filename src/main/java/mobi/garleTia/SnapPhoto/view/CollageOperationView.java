/*
 * Holds one Photo per template cell and draws each one through its cell's layout draw executor.
 * Its place is worked out per frame from the photo's offset, zoom, rotation and flips. relayout
 * reruns the puzzle layout through the shared CollageConfig whenever the size, spacing, corner or
 * margin changes. The photos go in between the shadow child and the other children by hooking
 * dispatchDraw and drawChild. getResultBitmap repeats the same drawing at a chosen size for
 * export.
 */
package mobi.garleTia.SnapPhoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.instafilter.GPUFilter;
import mobi.alriro.lib.collage.CircularDrawExecutor;
import mobi.alriro.lib.collage.CollageConfig;
import mobi.alriro.lib.collage.LayoutDrawExecutor;
import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.create.LayoutPuzzle;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.sticker.view.StickerCanvasView;
import mobi.garleTia.SnapPhoto.resource.manager.ColorBgImageManager;
import mobi.garleTia.SnapPhoto.resource.res.BgImageRes;

/**
 * The collage canvas, always square: its background, the cells' shadows (a ShadowBackgroundView
 * child) and over them the photos, photo i in cell i of the template, then the further children
 * (text and sticker layers). A tap that no layer takes selects the photo under it (or none), a
 * drag moves the touched photo inside its cell.
 */
public class CollageOperationView extends FrameLayout {

    /**
     * index is the selected cell, or -1 when a tap hit no cell.
     */
    public interface OnPhotoSelectListener {
        void onPhotoSelect(int index);
    }

    /**
     * Hears long work on the collage start and end, to show progress meanwhile.
     */
    public interface CollageLoadingListener {
        void startLoading();

        void endLoading();
    }

    /**
     * A photo's place in its cell: centred and scaled to cover the cell, then zoomed, turned by
     * rotate degrees, flipped on the screen's axes and moved by the offset in pixels. bitmap is the
     * original, or the original filtered.
     */
    private static class Photo {
        /**
         * bitmap equals original until a filter result replaces it; both are recycled here when
         * the photo is replaced.
         */
        Bitmap bitmap, original;
        /**
         * placePhoto rewrites the offsets on every draw to stay within range, so a long drag stops
         * at the edge instead of building up.
         */
        float offsetX, offsetY;
        float zoom = 1;
        /**
         * Only 0, 90, 180 or 270, as rotateSelected steps it.
         */
        int rotate;
        boolean flip, mirror;
    }

    private final ShadowBackgroundView shadowView;
    /**
     * Index i is the photo of cell i; the list may be longer or shorter than the cell list, and
     * gaps hold Photos with no bitmap.
     */
    private final List<Photo> photos = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint();
    /**
     * matrix and rect are reused by every draw and hit test, so what they hold stays valid only
     * until the next call.
     */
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

    /**
     * Cell under the finger at ACTION_DOWN, or -1; dragged turns true once the finger has moved
     * past touchSlop from the down point.
     */
    private int touched = -1;
    private float downX, downY, lastX, lastY;
    private boolean dragged;
    /**
     * Reset at each dispatchDraw, so the photos are drawn exactly once per frame.
     */
    private boolean photosDrawn;

    public CollageOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        shadowView = new ShadowBackgroundView(context);
        selectPaint.setStyle(Paint.Style.STROKE);
        // Three density-independent pixels: 6 px on a density-2 screen.
        selectPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        selectPaint.setColor(Color.rgb(58, 123, 213));
        // Movement below this distance still counts as a tap.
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
        // Rebinding first gives the new template's cells the current photos.
        bindImages();
        shadowView.setPuzzle(puzzle);
        if (shadowView.getParent() == null) {
            addView(shadowView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // The old selection index may not exist in the new template.
        selected = -1;
        relayout();
    }

    /**
     * The photo of cell index; a previous one is recycled and the place starts over.
     */
    public void setImage(int index, Bitmap bitmap) {
        // Fills any gap with empty Photos: setting index 3 on an empty list creates entries 0 to
        // 3.
        while (photos.size() <= index) {
            photos.add(new Photo());
        }
        Photo old = photos.get(index);
        // Both are checked against the new bitmap, so passing the same bitmap again keeps it
        // alive.
        recycle(old.bitmap, bitmap);
        recycle(old.original, bitmap);
        // A new Photo drops the old offset, zoom, rotation and flips. It also makes setFilter
        // discard any result still pending for the old Photo, since that Photo is no longer in the
        // list.
        Photo photo = new Photo();
        photo.bitmap = photo.original = bitmap;
        photos.set(index, photo);
        bindImages();
        invalidate();
    }

    private static void recycle(Bitmap old, Bitmap keep) {
        if (old != null && old != keep && !old.isRecycled()) {
            old.recycle();
        }
    }

    /**
     * Gives each cell its shown photo, for the lists that show the photos.
     */
    private void bindImages() {
        if (puzzle != null) {
            List<ImageLayout> layouts = puzzle.getImageLayouts();
            for (int i = 0; i < layouts.size(); i++) {
                // Cells past the end of the photo list get null.
                layouts.get(i).setImage(i < photos.size() ? photos.get(i).bitmap : null);
            }
        }
    }

    /**
     * Shows every photo run through the filter type, always from its original, so filters do not
     * stack; the photos keep their places. listener hears the work start and end.
     */
    public void setFilter(GPUFilterType type, final CollageLoadingListener listener) {
        listener.startLoading();
        // One count per photo plus one held by this method, released after the loop, so endLoading
        // runs once, after the loop and every callback, even when callbacks come back before the
        // loop ends. With 3 photos it starts at 4; with none, endLoading follows startLoading at
        // once.
        final int[] left = {photos.size() + 1};
        final Runnable done = () -> {
            if (--left[0] == 0) {
                listener.endLoading();
            }
        };
        for (final Photo photo : photos) {
            GPUFilter.asyncFilterForType(getContext(), photo.original, type, result -> {
                // A photo replaced meanwhile keeps its new image.
                if (result != null && photos.contains(photo)) {
                    // Frees only an earlier filtered image; the original is kept for the next
                    // filter.
                    recycle(photo.bitmap, photo.original);
                    photo.bitmap = result;
                    bindImages();
                    invalidate();
                } else if (result != null) {
                    result.recycle();
                }
                done.run();
            });
        }
        done.run();
    }

    /**
     * The background of ColorBgImageManager at index, stretched over the collage.
     */
    public void setBackground(int index) {
        BgImageRes res = (BgImageRes) ColorBgImageManager.getInstance(getContext()).getRes(index);
        // This resolves to View's setBackground(Drawable), not to this int overload.
        setBackground(new BitmapDrawable(getResources(), res.getLocalImageBitmap()));
    }

    public LayoutPuzzle getPuzzle() {
        return puzzle;
    }

    /**
     * Photo index as loaded, unfiltered; null while it has none.
     */
    public Bitmap getOriginalImage(int index) {
        return index < photos.size() ? photos.get(index).original : null;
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
            // Steps through 0, 90, 180 and 270, then back to 0.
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
            // Zoom 3 times factor 2 gives 6, held at 4.
            photo.zoom = Math.max(0.5f, Math.min(4f, photo.zoom * factor));
            invalidate();
        }
    }

    /**
     * Switches the selected cell between its circle and its rectangle, shadow included.
     */
    public void toggleCircularSelected() {
        if (selectedPhoto() != null) {
            // A non-null selectedPhoto means selected is a valid photo index, used here as the
            // cell index.
            ImageLayout layout = puzzle.getImageLayouts().get(selected);
            layout.setLayoutDraw(layout.getLayoutDraw() instanceof CircularDrawExecutor
                    ? new LayoutDrawExecutor() : new CircularDrawExecutor());
            invalidate();
            // The shadow view draws the cell's shape too, so it is redrawn along with the photos.
            shadowView.invalidate();
        }
    }

    private Photo selectedPhoto() {
        return selected >= 0 && selected < photos.size() ? photos.get(selected) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the smaller given side, exact both ways: 1080 by 1500 becomes 1080 by 1080, and
        // the children are measured against the same square.
        int side = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        int spec = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY);
        super.onMeasure(spec, spec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cell sizes depend on the width, so the puzzle is laid out again at the new size.
        relayout();
    }

    private void relayout() {
        // Before a puzzle is set or before the first size there is nothing to lay out; setPuzzle
        // or onSizeChanged calls this again later.
        if (puzzle == null || getWidth() == 0) {
            return;
        }
        CollageConfig config = CollageConfig.getSingleton();
        // The config is a singleton shared with other code, and its screen size is set here before
        // the conversions below.
        config.setScreenSize(getWidth());
        float space = config.layout2screen(spacing);
        // With margin on and a space of 20 px on a 1000 px view, pad is 20 and the cells are laid
        // out in 960 by 960.
        pad = margin ? Math.round(space) : 0;
        shadowView.setPadding(pad, pad, pad, pad);
        shadowView.setLayoutRound(round);
        puzzle.layout(getWidth() - 2 * pad, getHeight() - 2 * pad, space);
        invalidate();
        shadowView.invalidate();
    }

    /**
     * The children in order, the photos right after the shadows (shown or not).
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        photosDrawn = false;
        // drawChild draws the photos before the first child other than the shadow view; when no
        // such child is drawn, the call below draws them at the end.
        super.dispatchDraw(canvas);
        drawPhotosOnce(canvas);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child != shadowView) {
            drawPhotosOnce(canvas);
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    private void drawPhotosOnce(Canvas canvas) {
        if (!photosDrawn) {
            photosDrawn = true;
            drawPhotos(canvas, true);
        }
    }

    private void drawPhotos(Canvas canvas, boolean showSelection) {
        if (puzzle == null) {
            return;
        }
        List<ImageLayout> layouts = puzzle.getImageLayouts();
        // round is a share of the smallest cell side, so one setting gives proportionate corners
        // on any template.
        float corner = CollageConfig.getSingleton().layout2screen(puzzle.getMinRelativelySize() * round);
        canvas.save();
        // Cell rects are relative to the padded inner area, the same area the shadow view covers
        // through its padding.
        canvas.translate(pad, pad);
        // Stops at the shorter of the two lists, so surplus photos and cells without a photo are
        // not drawn.
        for (int i = 0; i < layouts.size() && i < photos.size(); i++) {
            ImageLayout layout = layouts.get(i);
            layout.getShowLocationRect(rect);
            Photo photo = photos.get(i);
            if (photo.bitmap != null && !photo.bitmap.isRecycled()) {
                layout.getLayoutDraw().draw(canvas, rect, corner, photo.bitmap, placePhoto(photo, rect), paint);
            }
            if (showSelection && i == selected) {
                // The selection frame follows the cell rectangle, even for a circular cell.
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
        Bitmap bitmap = photo.bitmap;
        // At 90 or 270 degrees the bitmap's sides swap on screen, so width and height are swapped
        // for the covering scale.
        boolean turned = photo.rotate % 180 != 0;
        float w = turned ? bitmap.getHeight() : bitmap.getWidth();
        float h = turned ? bitmap.getWidth() : bitmap.getHeight();
        // The larger ratio makes the photo cover the cell: 400 by 300 in a 200 by 200 cell gives
        // 0.667, shown as 267 by 200, so maxX is 33 and maxY 0, and it may slide only sideways.
        float scale = Math.max(cell.width() / w, cell.height() / h) * photo.zoom;
        float maxX = Math.abs(w * scale - cell.width()) / 2;
        // abs lets a zoomed-out photo move as well: at zoom 0.5 the same photo shows 133 by 100
        // and may move 33 px to each side while staying inside the cell.
        float maxY = Math.abs(h * scale - cell.height()) / 2;
        photo.offsetX = Math.max(-maxX, Math.min(maxX, photo.offsetX));
        photo.offsetY = Math.max(-maxY, Math.min(maxY, photo.offsetY));
        matrix.reset();
        // The steps work around the bitmap's centre: it is moved to the origin, rotated, scaled
        // with a negative factor for each flip, then moved to the cell centre plus the offset.
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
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
                // Cell rects are relative to the padded area, so the touch point is shifted by
                // pad; the first matching cell wins.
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
                // Once set, dragged stays true for the rest of the gesture; movement inside the
                // slop is not applied to the photo.
                if (Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragged = true;
                }
                if (dragged && touched >= 0 && touched < photos.size()) {
                    // Moves by the distance since the last event; placePhoto limits the result at
                    // the next draw.
                    photos.get(touched).offsetX += x - lastX;
                    photos.get(touched).offsetY += y - lastY;
                    invalidate();
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    // A tap outside every cell sets -1, which clears the selection, and the
                    // listener hears -1.
                    selected = touched;
                    invalidate();
                    if (listener != null) {
                        listener.onPhotoSelect(selected);
                    }
                }
                break;
        }
        // Claiming ACTION_DOWN is what brings the move and up events of the gesture here.
        return true;
    }

    /**
     * The collage as a size x size image: background, shadows when shown, the photos, the text
     * and the stickers, all in their places on screen scaled up; no selection mark.
     */
    public Bitmap getResultBitmap(int size) {
        if (puzzle == null || getWidth() == 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Drawing runs in view coordinates and is scaled up: a 1080 px view exported at 2160 uses
        // scale 2.
        float scale = size / (float) getWidth();
        canvas.save();
        canvas.scale(scale, scale);
        Drawable background = getBackground();
        if (background != null) {
            // The background gets the view's bounds, so it fills the whole square before scaling.
            background.setBounds(0, 0, getWidth(), getHeight());
            background.draw(canvas);
        }
        canvas.restore();
        // The shadow view draws on the unscaled canvas and is given the pad and both sizes to
        // place the shadows itself.
        if (shadowView.getVisibility() == VISIBLE) {
            shadowView.drawInBitmap(canvas, 1, 1, pad, size, size, getWidth(), getHeight());
        }
        canvas.scale(scale, scale);
        drawPhotos(canvas, false);
        // Children draw in their order after the photos, as on screen.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof StickerCanvasView) {
                // Its own result leaves out the selection frame and button.
                Bitmap stickers = ((StickerCanvasView) child).getResultBitmap();
                canvas.drawBitmap(stickers, 0, 0, paint);
                stickers.recycle();
            } else if (child != shadowView) {
                child.draw(canvas);
            }
        }
        return result;
    }
}
