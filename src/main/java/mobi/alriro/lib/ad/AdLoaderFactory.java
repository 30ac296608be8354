/*
 * Hands every caller the same AdLoader, created once when the class loads.
 */
package mobi.alriro.lib.ad;

/**
 * Gives out the ad loader the app uses.
 */
public class AdLoaderFactory {
    private static final AdLoader DEFAULT = new AdLoader();

    public static AdLoader getDefaultAdLoader() {
        return DEFAULT;
    }
}
