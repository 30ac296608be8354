/*
 * Lists the choices of the filter bar in declared order, so ordinal() runs from NOFILTER at 0
 * through the tones.
 */
package mobi.alriro.lib.filter.gpu;

/**
 * The filters offered in the filter bar: NOFILTER keeps the photo as it is, each TONE_* type gives
 * the colour look its name says.
 */
public enum GPUFilterType {
    NOFILTER,
    TONE_YOUNG, TONE_WARM, TONE_NATURAL, TONE_ROMANCE, TONE_PURE, TONE_TIME, TONE_MORNING,
    TONE_ONCE, TONE_CUPCAKE, TONE_FROYO, TONE_ECLAIR, TONE_APPLE, TONE_CHERRY, TONE_COCONUT,
    TONE_PINK, TONE_YELLOW, TONE_HULK, TONE_BLUE
}
