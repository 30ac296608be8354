/*
 * Keeps a stack of caption TextViews over the photo, each placed only through its translationY and
 * moved by one shared touch listener. Touching a caption makes it selectSnap, which setSnapAlpha
 * and removeSelectSnap then act on. drawSnapInCanvas later repeats the captions' places on an
 * output canvas of another size by scaling the whole view to it.
 */
package mobi.garleTia.SnapPhoto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * Caption bars over the photo: each is a full width TextView, white text on black at its own
 * alpha (kept as an Integer in its tag), dragged up and down inside this view. The last one
 * added or touched is the selected one; a double tap on a caption reports it for editing.
 */
public class DragSnapView extends FrameLayout {

    public interface SnapListener {
        void removeSnap();

        void doubleClick(TextView text);
    }

    /**
     * The caption that setSnapAlpha and removeSelectSnap act on; it is null after a removal until
     * another caption is added or touched.
     */
    private TextView selectSnap;
    private SnapListener listener;
    /**
     * Finger and caption positions at ACTION_DOWN, from which each move is measured.
     */
    private float downRawY, downTop;
    private long lastUpTime;
    /**
     * The caption of the last single tap; it is cleared after a double tap so a third quick tap
     * starts over.
     */
    private View lastDownView;

    public DragSnapView(Context context) {
        super(context);
    }

    public DragSnapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSnapListener(SnapListener listener) {
        this.listener = listener;
    }

    /** Adds a caption across the middle and selects it; it starts at alpha 170 until setSnapAlpha. */
    public void addSnapView(CharSequence text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setGravity(Gravity.CENTER);
        int pad = ScreenInfoUtil.dip2px(getContext(), 8);
        tv.setPadding(pad, pad, pad, pad);
        tv.setOnTouchListener(dragListener);
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // The new child is not laid out yet, so it is measured here at the view's width to learn
        // its height for centring.
        tv.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // For a 1000 pixel tall view and a 120 pixel caption it starts at 440; a caption taller
        // than the view starts at 0.
        tv.setTranslationY(Math.max(0, (getHeight() - tv.getMeasuredHeight()) / 2));
        selectSnap = tv;
        // selectSnap must be set first, because setSnapAlpha colours the selected caption.
        setSnapAlpha(170);
    }

    /** Sets the selected caption's background alpha, 0 to 255. */
    public void setSnapAlpha(int alpha) {
        if (selectSnap != null) {
            selectSnap.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
            selectSnap.setTag(alpha);
        }
    }

    public void removeSelectSnap() {
        if (selectSnap != null) {
            removeView(selectSnap);
            selectSnap = null;
            if (listener != null) listener.removeSnap();
        }
    }

    /**
     * Draws the captions into canvas, a result that covers the same area as this view at another
     * size, so each keeps its place and proportions.
     */
    public void drawSnapInCanvas(Canvas canvas) {
        if (getWidth() == 0 || getHeight() == 0) return;
        canvas.save();
        // For a 540 by 540 view and a 1080 by 1080 canvas both factors are 2, so a caption at
        // translationY 100 is drawn at 200.
        canvas.scale((float) canvas.getWidth() / getWidth(), (float) canvas.getHeight() / getHeight());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            canvas.save();
            // getX and getY include the translation, and child.draw paints at its own origin, so
            // each child is moved there first.
            canvas.translate(child.getX(), child.getY());
            child.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
    }

    private final OnTouchListener dragListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    selectSnap = (TextView) v;
                    // Raw screen Y is used because the caption moves under the finger, which would
                    // shift view-relative coordinates.
                    downRawY = event.getRawY();
                    downTop = v.getTranslationY();
                    // A second tap on the same caption soon after the first lifted is a double tap.
                    boolean twice = v == lastDownView && event.getEventTime() - lastUpTime <= ViewConfiguration.getDoubleTapTimeout();
                    lastDownView = twice ? null : v;
                    if (twice && listener != null) listener.doubleClick((TextView) v);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float top = downTop + event.getRawY() - downRawY;
                    // Keeps the caption inside the view: with height 1000 and a 120 pixel caption,
                    // the top stays between 0 and 880.
                    v.setTranslationY(Math.max(0, Math.min(top, getHeight() - v.getHeight())));
                    break;
                case MotionEvent.ACTION_UP:
                    lastUpTime = event.getEventTime();
                    break;
            }
            // Every event is consumed so the same caption receives the moves and the lift.
            return true;
        }
    };
}
