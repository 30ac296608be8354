/*
 * start builds one ValueAnimator per call and drives it by moving a gradient shader on the view's
 * text paint. The listener builds the shader lazily once the view has a width, and rebuilds it
 * whenever the width changes. Detaching the view cancels the animator. The attach callback is
 * empty, so a reattached view stays still until start is called again.
 */
package mobi.alriro.shimmer;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.view.View;
import android.widget.TextView;

/**
 * Runs a band of light across a ShimmerTextView's or ShimmerButton's text, over and over, until
 * the view leaves the window.
 */
public class Shimmer {
    /**
     * Milliseconds for one pass of the light.
     */
    private static final long DURATION = 1500;

    /**
     * The text is painted with a gradient (text colour, white, text colour) one view wide that
     * starts left of the view; each pass moves it two widths to the right, across the text.
     */
    public void start(final TextView view) {
        final Matrix matrix = new Matrix();
        // The shader's offset is the animated value times the width: at -1 the band lies one width
        // left of the text, and at 1 it lies one width right of the left edge, so the text is
        // crossed once per pass.
        final ValueAnimator animator = ValueAnimator.ofFloat(-1f, 1f);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int shaderWidth;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int width = view.getWidth();
                // Before the first layout the width is 0; frames are skipped until it is known.
                if (width == 0) {
                    return;
                }
                // shaderWidth starts at 0, so the first frame with a width builds the shader. The
                // text colour is read only then, so a later colour change shows only after a width
                // change.
                if (width != shaderWidth) {
                    // Outside the band the shader clamps to the text colour.
                    int color = view.getCurrentTextColor();
                    view.getPaint().setShader(new LinearGradient(0, 0, width, 0,
                            new int[]{color, Color.WHITE, color}, null, Shader.TileMode.CLAMP));
                    shaderWidth = width;
                }
                // For example, with a width of 300 and a value of 0.5, the gradient is shifted 150
                // px right, so the white centre is at 300.
                matrix.setTranslate((Float) animation.getAnimatedValue() * width, 0);
                view.getPaint().getShader().setLocalMatrix(matrix);
                view.invalidate();
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                animator.cancel();
            }
        });
        animator.start();
    }
}
