/*
 * A plain Button; Shimmer works on it because Button is a TextView and so has a text paint to
 * shade.
 */
package mobi.alriro.shimmer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button that Shimmer can run a light across.
 */
public class ShimmerButton extends Button {
    public ShimmerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
