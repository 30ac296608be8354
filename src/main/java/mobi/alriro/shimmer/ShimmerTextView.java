/*
 * A plain TextView with only the inflation constructor, ready for Shimmer.start to shade its text
 * paint.
 */
package mobi.alriro.shimmer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that Shimmer can run a light across.
 */
public class ShimmerTextView extends TextView {
    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
