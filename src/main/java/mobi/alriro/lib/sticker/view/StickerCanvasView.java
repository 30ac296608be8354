/*
 * Keeps a list of placed stickers, draws them in list order and edits the selected one by touch.
 * Touch handling carries the selected sticker, the last finger position, the last distance and
 * angle, and the last tapped sticker with its lift time for double taps. Moves change only the
 * selected sticker's pan matrix. onDraw and the hit tests both map through the combined matrix, so
 * the frame, the button and touches always agree.
 */
package mobi.alriro.lib.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.sticker.core.Sticker;
import mobi.alriro.lib.sticker.core.StickerRenderable;
import mobi.alriro.lib.sticker.util.StickerStateCallback;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.garleTia.SnapPhoto.R;

/**
 * A transparent layer that draws stickers over a picture. A touch on a sticker selects it and
 * drags it, two fingers scale and turn it about its centre; the selected sticker gets a frame and
 * a button at its top right corner. Touches that miss every sticker go to the views below.
 */
public class StickerCanvasView extends View {

    /**
     * Later entries are drawn over earlier ones, and hit tests walk from the end so the topmost
     * sticker wins.
     */
    private final List<StickerRenderable> stickers = new ArrayList<StickerRenderable>();
    private StickerRenderable selected;
    private StickerStateCallback callback;

    private Bitmap buttonBitmap;
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The last pointer position serves drags; the last two-finger distance and angle serve scaling
     * and turning.
     */
    private float lastX, lastY, lastDistance, lastAngle;
    /**
     * The sticker of the last single tap, cleared once a double tap is seen, so a third tap starts
     * a new pair.
     */
    private StickerRenderable lastDown;
    private long lastUpTime;

    public StickerCanvasView(Context context) {
        super(context);
        init();
    }

    public StickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        buttonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_btn_delete);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(ScreenInfoUtil.dip2px(getContext(), 1.5f));
        framePaint.setColor(Color.rgb(0x3a, 0x7b, 0xd5));
    }

    /** This layer draws on the UI thread: starting asks for the first frame. */
    public void startRender() {
        invalidate();
    }

    /** Redraws after stickers were added or the layer shown again. */
    public void onShow() {
        invalidate();
    }

    public void setStickerCallBack(StickerStateCallback callback) {
        this.callback = callback;
    }

    /** Adds a sticker on top of the others; see StickerRenderable for how the matrices combine. */
    public void addSticker(Sticker sticker, Matrix rotate, Matrix pan, Matrix scale) {
        stickers.add(new StickerRenderable(sticker, rotate, pan, scale));
        invalidate();
    }

    public List<StickerRenderable> getStickers() {
        return stickers;
    }

    public int getStickersCount() {
        return stickers.size();
    }

    /** The selected sticker, the one its button removes; null when none is selected. */
    public Sticker getCurRemoveSticker() {
        return selected != null ? selected.getSticker() : null;
    }

    public void removeCurSelectedSticker() {
        if (selected != null) {
            stickers.remove(selected);
            if (lastDown == selected) lastDown = null;
            selected = null;
            invalidate();
        }
    }

    /**
     * Called after the current sticker's bitmap became width x height. Sizes are read from the
     * stickers' bitmaps, so the next draw uses them.
     */
    public void replaceCurrentStickerSize(int width, int height) {
        invalidate();
    }

    /** The stickers alone, without frame or button, on a transparent bitmap of this view's size. */
    public Bitmap getResultBitmap() {
        // Uses the laid-out size, so it must be called after layout; a zero width or height makes
        // createBitmap throw.
        Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawStickers(new Canvas(result));
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawStickers(canvas);
        if (selected == null || !isDrawable(selected.getSticker())) return;
        Sticker s = selected.getSticker();
        // The four bitmap corners in order, so the mapped path follows the sticker's turn instead
        // of an upright box.
        float[] pts = {0, 0, s.getWidth(), 0, s.getWidth(), s.getHeight(), 0, s.getHeight()};
        selected.getMatrix().mapPoints(pts);
        Path frame = new Path();
        frame.moveTo(pts[0], pts[1]);
        for (int i = 2; i < 8; i += 2) frame.lineTo(pts[i], pts[i + 1]);
        frame.close();
        canvas.drawPath(frame, framePaint);
        if (buttonBitmap != null) {
            // The button is centred on the mapped top-right corner, the same point onButton tests
            // against.
            canvas.drawBitmap(buttonBitmap, pts[2] - buttonBitmap.getWidth() / 2f, pts[3] - buttonBitmap.getHeight() / 2f, null);
        }
    }

    private void drawStickers(Canvas canvas) {
        for (StickerRenderable r : stickers) {
            if (isDrawable(r.getSticker())) {
                canvas.drawBitmap(r.getSticker().getBitmap(), r.getMatrix(), bitmapPaint);
            }
        }
    }

    /** A released or recycled bitmap (the watermark while the editor closes) is skipped. */
    private static boolean isDrawable(Sticker s) {
        return s.getBitmap() != null && !s.getBitmap().isRecycled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(event);
            case MotionEvent.ACTION_UP:
                // Only the lift time is kept; onDown compares it with the next down to detect a
                // double tap.
                lastUpTime = event.getEventTime();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Taken when the second finger lands, so the first two-finger move scales and
                // turns from that pose.
                if (event.getPointerCount() == 2) {
                    lastDistance = spacing(event);
                    lastAngle = angle(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays leads the drag from where it is.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                // Without this, the next one-finger move would jump by the gap between the two
                // fingers.
                lastX = event.getX(stay);
                lastY = event.getY(stay);
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected == null) break;
                Matrix pan = selected.lastPanTransform();
                if (event.getPointerCount() >= 2) {
                    // The centre is mapped to view coordinates on each move, so scaling and
                    // turning pivot on where the sticker is now.
                    float[] c = {selected.getSticker().getWidth() / 2f, selected.getSticker().getHeight() / 2f};
                    selected.getMatrix().mapPoints(c);
                    float d = spacing(event), a = angle(event);
                    // The ratio of finger distances sets the scale: fingers 100 px apart after 80
                    // px give 1.25. The check avoids dividing by zero when both fingers landed on
                    // one spot.
                    if (lastDistance > 0) pan.postScale(d / lastDistance, d / lastDistance, c[0], c[1]);
                    // Turns by the change in finger angle, so 30 degrees followed by 45 degrees
                    // turns the sticker 15 degrees.
                    pan.postRotate(a - lastAngle, c[0], c[1]);
                    lastDistance = d;
                    lastAngle = a;
                } else {
                    pan.postTranslate(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                break;
        }
        return true;
    }

    private boolean onDown(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        lastX = x;
        lastY = y;
        // The button is tested first, so a touch on it counts as a press even where it overlaps
        // another sticker or lies outside the selected one.
        if (selected != null && onButton(selected, x, y)) {
            if (callback != null) callback.editButtonClicked();
            return true;
        }
        StickerRenderable hit = null;
        for (int i = stickers.size() - 1; i >= 0 && hit == null; i--) {
            if (contains(stickers.get(i), x, y)) hit = stickers.get(i);
        }
        selected = hit;
        invalidate();
        if (hit == null) {
            if (callback != null) callback.noStickerSelected();
            // Returning false from the down lets the rest of that gesture go to the views below.
            return false;
        }
        // A second tap on the same sticker soon after the first lifted is a double tap.
        boolean twice = hit == lastDown && event.getEventTime() - lastUpTime <= ViewConfiguration.getDoubleTapTimeout();
        // A sticker lifted at 100 ms and pressed again at 250 ms gives 150 ms, which is a double
        // tap while that stays within the timeout; lastDown then resets.
        lastDown = twice ? null : hit;
        if (callback != null) {
            // The callback sees onImageDown, then stickerSelected, then onDoubleClicked on a
            // double tap.
            callback.onImageDown(hit.getSticker());
            callback.stickerSelected(hit.getSticker());
            if (twice) callback.onDoubleClicked();
        }
        return true;
    }

    private boolean contains(StickerRenderable r, float x, float y) {
        Matrix inverse = new Matrix();
        // A sticker without a drawable bitmap, or one whose matrix cannot be inverted, such as a
        // sticker scaled to zero, is never hit.
        if (!isDrawable(r.getSticker()) || !r.getMatrix().invert(inverse)) return false;
        float[] p = {x, y};
        inverse.mapPoints(p);
        // Mapping the touch back into bitmap space makes the test exact for turned and scaled
        // stickers; points on the edges count as inside.
        return p[0] >= 0 && p[1] >= 0 && p[0] <= r.getSticker().getWidth() && p[1] <= r.getSticker().getHeight();
    }

    private boolean onButton(StickerRenderable r, float x, float y) {
        if (buttonBitmap == null) return false;
        float[] corner = {r.getSticker().getWidth(), 0};
        r.getMatrix().mapPoints(corner);
        // The hit area is a circle of half the button width around the corner, and it keeps that
        // size whatever the sticker's scale.
        return Math.hypot(x - corner[0], y - corner[1]) <= buttonBitmap.getWidth() / 2f;
    }

    private static float spacing(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float angle(MotionEvent e) {
        // The angle of the line from pointer 0 to pointer 1, in degrees from -180 to 180.
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}
