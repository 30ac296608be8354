/*
 * A RelativeLayout that passes every touch event reaching its onTouchEvent to an optional
 * TouchEventCall and always consumes the event.
 */
package mobi.garleTia.SnapPhoto.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InterceptTouchRLayout extends RelativeLayout {

    private TouchEventCall touchEventCall;
    public TouchEventCall getTouchEventCall() {
        return touchEventCall;
    }

    public void setTouchEventCall(TouchEventCall touchEventCall) {
        this.touchEventCall = touchEventCall;
    }

    public InterceptTouchRLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(touchEventCall!=null) touchEventCall.onTouchEvent(event);
        // Returning true even with no listener set claims ACTION_DOWN, so this layout keeps
        // receiving the rest of the gesture.
        return true;
    }

    public static interface TouchEventCall{

        public void onTouchEvent(MotionEvent ev);
    }
}
