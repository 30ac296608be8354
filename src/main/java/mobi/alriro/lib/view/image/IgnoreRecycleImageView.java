/*
 * Wraps ImageView drawing so a RuntimeException thrown while drawing costs only that frame; the
 * view stays usable and draws again on the next invalidate.
 */
package mobi.alriro.lib.view.image;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws nothing, instead of throwing, when its bitmap has been recycled.
 */
public class IgnoreRecycleImageView extends ImageView {

    public IgnoreRecycleImageView(Context context) {
        super(context);
    }

    public IgnoreRecycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Every RuntimeException is caught, not only the recycled-bitmap one, so any other drawing
        // failure also passes silently.
        try {
            super.onDraw(canvas);
        } catch (RuntimeException e) {
            // "Canvas: trying to use a recycled bitmap": skip this frame.
        }
    }
}
