/*
 * Holds one shared on-screen collage size and converts lengths between units. layout2screen turns
 * template units into pixels, for the screen or any given side. screen2out turns on-screen pixels
 * into pixels of the saved image.
 */
package mobi.alriro.lib.collage;

/**
 * Units of the collage templates: a template gives its cells in a square of LayoutSize units,
 * which is mapped onto the collage's side on screen or onto the side of the saved image.
 */
public class CollageConfig {

    public static final float LayoutSize = 1000f;

    /**
     * Created on the first getSingleton call and shared by every caller after that.
     */
    private static CollageConfig singleton;

    /**
     * Side in pixels of the collage on screen.
     */
    private float screenSize = LayoutSize;

    public static CollageConfig getSingleton() {
        if (singleton == null) {
            singleton = new CollageConfig();
        }
        return singleton;
    }

    public void setScreenSize(float screenSize) {
        this.screenSize = screenSize;
    }

    /**
     * A length in layout units as pixels of the collage on screen.
     */
    public float layout2screen(float value) {
        return layout2screen(value, screenSize);
    }

    /**
     * A length in layout units as pixels of a collage whose side is size pixels.
     */
    public float layout2screen(float value, float size) {
        // Example: 250 units on a 600-pixel side give 250 * 600 / 1000 = 150 pixels.
        return value * size / LayoutSize;
    }

    /**
     * A length on a screen side of screenSize pixels as pixels of an output side of outSize
     * pixels, e.g. 10 with outSize 1000 and screenSize 500 gives 20.
     */
    public static float screen2out(float value, int outSize, int screenSize) {
        return value * outSize / screenSize;
    }
}
