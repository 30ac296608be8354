/*
 * Locks its height to the first height it is laid out with: each size change posts a task that
 * sets FrameLayout params of the new width and that first height. Posting defers the change until
 * after the current layout pass.
 */
package mobi.garleTia.SnapPhoto.watermark;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class ConstRelativeLayout extends RelativeLayout {

    private Handler handler = new Handler();

    /**
     * The first reported height; later size changes never overwrite it.
     */
    private int screenHeight = 0;

    public ConstRelativeLayout(Context context) {
        super(context);
    }

    public ConstRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        if(screenHeight == 0){
            screenHeight = h;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp;

                lp = new FrameLayout.LayoutParams(w, screenHeight);

                ConstRelativeLayout.this.setLayoutParams(lp);
            }
        });
    }

    /**
     * Returns 0 until the first size change.
     */
    public int getScreenHeight(){
        return screenHeight;
    }
}
