/*
 * Contract for shadows: set up with a ZDepthParam and a box, then drawn on a Canvas.
 */
package mobi.garleTia.SnapPhoto.shadow;

import android.graphics.Canvas;

public interface Shadow {

	void onDraw(Canvas canvas);

	void setParameter(ZDepthParam shadowParam, int x, int y, int w, int h);
	
}
