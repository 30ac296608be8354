package mobi.garleTia.SnapPhoto.shadow;

import android.content.Context;

/**
 * A depth's shadow layers in pixels of the screen, ready for a Shadow to draw. The sizes may be
 * rescaled for another output after initZDepth.
 */
public class ZDepthParam {

    public int mAlphaTopShadow;
    public int mAlphaBottomShadow;
    public float mOffsetYTopShadowPx;
    public float mOffsetYBottomShadowPx;
    public float mBlurTopShadowPx;
    public float mBlurBottomShadowPx;

    public void initZDepth(Context context, ZDepth zDepth) {
        float density = context.getResources().getDisplayMetrics().density;
        mAlphaTopShadow = zDepth.alphaTopShadow;
        mAlphaBottomShadow = zDepth.alphaBottomShadow;
        mOffsetYTopShadowPx = zDepth.offsetYTopShadowDp * density;
        mOffsetYBottomShadowPx = zDepth.offsetYBottomShadowDp * density;
        mBlurTopShadowPx = zDepth.blurTopShadowDp * density;
        mBlurBottomShadowPx = zDepth.blurBottomShadowDp * density;
    }
}
