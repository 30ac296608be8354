/*
 * Overrides the shape hook of LayoutDrawExecutor.draw, so the photo is clipped to a circle.
 */
package mobi.alriro.lib.collage;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Draws a photo into the largest circle centred in its cell; the corner radius is not used.
 */
public class CircularDrawExecutor extends LayoutDrawExecutor {

    @Override
    protected void addShape(Path path, RectF rect, float round) {
        // The diameter is the cell's shorter side: a 200x100 cell gets a circle of radius 50 at
        // its centre.
        path.addCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2,
                Path.Direction.CW);
    }
}
