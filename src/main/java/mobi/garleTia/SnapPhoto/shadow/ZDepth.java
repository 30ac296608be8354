package mobi.garleTia.SnapPhoto.shadow;

/**
 * Shadow depths: each gives a top and a bottom shadow layer, with its black alpha, its downward
 * offset in dp and its blur radius in dp. The top layer is the wide soft one, the bottom layer
 * the narrow dark one.
 */
public enum ZDepth {
    Depth3(48, 60, 6, 6, 10, 3);

    final int alphaTopShadow;
    final int alphaBottomShadow;
    final float offsetYTopShadowDp;
    final float offsetYBottomShadowDp;
    final float blurTopShadowDp;
    final float blurBottomShadowDp;

    ZDepth(int alphaTopShadow, int alphaBottomShadow, float offsetYTopShadowDp,
           float offsetYBottomShadowDp, float blurTopShadowDp, float blurBottomShadowDp) {
        this.alphaTopShadow = alphaTopShadow;
        this.alphaBottomShadow = alphaBottomShadow;
        this.offsetYTopShadowDp = offsetYTopShadowDp;
        this.offsetYBottomShadowDp = offsetYBottomShadowDp;
        this.blurTopShadowDp = blurTopShadowDp;
        this.blurBottomShadowDp = blurBottomShadowDp;
    }
}
