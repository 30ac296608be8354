/*
 * Draws a cell's photo by clipping the canvas to a shape and undoing the clip afterwards. The
 * shape comes from addShape, which subclasses override.
 */
package mobi.alriro.lib.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Draws a photo into its cell: clipped to the cell's rectangle with corners of the given radius.
 */
public class LayoutDrawExecutor {

    /**
     * Reused by every draw call and reset first, so one cell's shape never carries over to the
     * next.
     */
    private final Path path = new Path();

    public void draw(Canvas canvas, RectF rect, float round, Bitmap bitmap, Matrix matrix, Paint paint) {
        path.reset();
        addShape(path, rect, round);
        // save and restore confine the clip to this photo, so later drawing on the canvas is not
        // clipped.
        canvas.save();
        canvas.clipPath(path);
        // The matrix alone places and sizes the photo; the shape only clips it, so nothing here
        // fits the photo to the cell.
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.restore();
    }

    protected void addShape(Path path, RectF rect, float round) {
        path.addRoundRect(rect, round, round, Path.Direction.CW);
    }
}
