/*
 * Turns raw touch events into changes of mSuppMatrix, applying each change through updateMatrix.
 * ACTION_DOWN and ACTION_POINTER_DOWN record where a gesture starts. Each ACTION_MOVE turns the
 * change since the previous event into a translate, or into a scale and rotate round the fingers'
 * midpoint, then stores the new values as the next baseline.
 */
package mobi.garleTia.SnapPhoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.sephiroth.android.library.imagezoomcopy.ImageViewTouchBase;

/**
 * The photo on the square: one finger drags it, two fingers pinch it between the zoom limits and,
 * with rotation enabled, turn it round the point between them.
 */
public class PicViewTouch extends ImageViewTouchBase {

    private boolean rotationEnable;
    private boolean twoFingers;
    private float lastX;
    private float lastY;
    private float lastSpan;
    private float lastAngle;

    public PicViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void SetRotationEnable(boolean enable) {
        rotationEnable = enable;
    }

    /**
     * Shows another bitmap (null for none) at the position, zoom and turn of the current one.
     */
    public void setImageBitmapWithStatKeep(Bitmap bitmap) {
        setBitmapKeepingMatrix(bitmap);
    }

    /**
     * Multiplies the zoom by scale, round the centre of the view.
     */
    public void changeScale(float scale) {
        // This is not clamped to mMinZoom and mMaxZoom, unlike the pinch in onTouchEvent.
        mSuppMatrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            // Returning false when there is no image leaves the touch unhandled by this view.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                twoFingers = false;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger sets the pinch baseline; a third one leaves it unchanged.
                if (event.getPointerCount() == 2) {
                    twoFingers = true;
                    lastSpan = span(event);
                    lastAngle = angle(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (twoFingers && event.getPointerCount() >= 2) {
                    float cx = (event.getX(0) + event.getX(1)) / 2f;
                    float cy = (event.getY(0) + event.getY(1)) / 2f;
                    float span = span(event);
                    // Skips scaling when the fingers started on the same point, which would divide
                    // by zero.
                    if (lastSpan > 0) {
                        // The zoom is clamped as an absolute value: at zoom 2, with the span going
                        // from 200 to 300, the target is 3, and with mMaxZoom at 2.5 the factor
                        // applied is 2.5 / 2 = 1.25.
                        float target = Math.max(mMinZoom, Math.min(mMaxZoom, getScale() * span / lastSpan));
                        float factor = target / getScale();
                        mSuppMatrix.postScale(factor, factor, cx, cy);
                    }
                    lastSpan = span;
                    float angle = angle(event);
                    if (rotationEnable) {
                        // An angle crossing the atan2 wrap, say from 179 to -179 degrees, gives a
                        // step of -358, which turns the image the same as +2.
                        mSuppMatrix.postRotate(angle - lastAngle, cx, cy);
                    }
                    lastAngle = angle;
                } else if (!twoFingers) {
                    // A one-finger drag moves by the change since the previous event, then makes
                    // the current point the next baseline.
                    mSuppMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                updateMatrix();
                break;
            default:
                // Lifting a finger ends the gesture until the next first touch.
                break;
        }
        return true;
    }

    private static float span(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float angle(MotionEvent e) {
        // Gives the direction in degrees, -180 to 180, of the line from the first pointer to the
        // second.
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}
