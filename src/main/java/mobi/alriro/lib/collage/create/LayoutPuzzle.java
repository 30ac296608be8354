/*
 * Reads a template's cells into ImageLayout objects and places them in a pixel area. The
 * constructor makes one ImageLayout per cell, holding its layout rectangle. layout later writes
 * each cell's on-screen rectangle into those same objects, and getMinRelativelySize reads the
 * layout rectangles to find the narrowest cell. The list is built once and handed out as is.
 */
package mobi.alriro.lib.collage.create;

import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.collage.CollageConfig;
import mobi.alriro.lib.collage.core.ImageLayout;

/**
 * A collage template's cells, read from its JSON: "cells" lists each cell as [left, top, right,
 * bottom] in layout units (0 to CollageConfig.LayoutSize).
 */
public class LayoutPuzzle {

    private final List<ImageLayout> imageLayouts = new ArrayList<>();

    public LayoutPuzzle(JSONObject json) {
        JSONArray cells = json.optJSONArray("cells");
        // Cells keep the order of the JSON array, and a missing number in a cell reads as 0
        // through optInt.
        for (int i = 0; i < cells.length(); i++) {
            JSONArray c = cells.optJSONArray(i);
            imageLayouts.add(new ImageLayout(new RectF(c.optInt(0), c.optInt(1), c.optInt(2), c.optInt(3))));
        }
    }

    public List<ImageLayout> getImageLayouts() {
        return imageLayouts;
    }

    /**
     * The shortest side of any cell, in layout units.
     */
    public float getMinRelativelySize() {
        // Starting from the full layout size means an empty list gives that size back.
        float min = CollageConfig.LayoutSize;
        for (ImageLayout layout : imageLayouts) {
            RectF r = layout.getLayoutRect();
            min = Math.min(min, Math.min(r.width(), r.height()));
        }
        return min;
    }

    /**
     * Places the cells in a width x height pixel area. An edge inside the area moves in by half
     * the spacing, so neighbouring cells end spacing pixels apart; an edge on the border stays.
     */
    public void layout(float width, float height, float spacing) {
        float size = CollageConfig.LayoutSize;
        float half = spacing / 2;
        RectF show = new RectF();
        for (ImageLayout layout : imageLayouts) {
            RectF r = layout.getLayoutRect();
            // For a cell whose left edge is half the layout size, in an area 800 wide with spacing
            // 10, left becomes 400 + 5 = 405; a right edge equal to the layout size stays at 800,
            // since only inner edges give up half the spacing.
            show.set(r.left * width / size + (r.left > 0 ? half : 0),
                    r.top * height / size + (r.top > 0 ? half : 0),
                    r.right * width / size - (r.right < size ? half : 0),
                    r.bottom * height / size - (r.bottom < size ? half : 0));
            layout.setShowLocationRect(show);
        }
    }
}
