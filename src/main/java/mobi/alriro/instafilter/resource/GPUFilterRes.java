/*
 * Holds one filter entry's settings and makes its preview icon lazily. getAsyncIconBitmap filters
 * the current source through GPUFilter and caches the result, and later calls hand the cache back
 * at once. The cache belongs to the source it was made from, so setSRC with another bitmap or
 * dispose clears it. A result that arrives after the source changed still goes to its listener but
 * is not kept.
 */
package mobi.alriro.instafilter.resource;

import android.graphics.Bitmap;

import mobi.alriro.instafilter.GPUFilter;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBAsyncPostIconListener;
import mobi.alriro.lib.resource.WBImageRes;

/**
 * A filter entry: its type, and the label shown over its icon. With a source set by setSRC, its
 * icon is that source run through the filter. Light leaks use the image file as their overlay.
 */
public class GPUFilterRes extends WBImageRes {

    /**
     * Starts as NOFILTER, so an entry whose type is never set is filtered as that type.
     */
    private GPUFilterType filterType = GPUFilterType.NOFILTER;
    private boolean isShowText;
    private String showText;
    private int textColor;
    private Bitmap src;
    private Bitmap icon;

    public GPUFilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
    }

    public boolean getIsShowText() {
        return isShowText;
    }

    public void setIsShowText(boolean isShowText) {
        this.isShowText = isShowText;
    }

    public String getShowText() {
        return showText;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * The bitmap the icon is made from; it stays the caller's. A new source drops the old icon.
     */
    public void setSRC(Bitmap src) {
        if (src != this.src) {
            // The old icon is only dropped, not recycled, so a bitmap already handed to a listener
            // stays usable.
            icon = null;
        }
        this.src = src;
    }

    /**
     * Hands over the filtered icon: at once when it is already made, otherwise on the main thread
     * once the filter has run; null without a source. The icon is kept until dispose.
     */
    public void getAsyncIconBitmap(final WBAsyncPostIconListener listener) {
        // A cached icon that was recycled elsewhere is made again rather than handed out.
        if (icon != null && !icon.isRecycled()) {
            listener.postIcon(icon);
            return;
        }
        // Captures the source at call time, so the callback can tell whether setSRC or dispose
        // changed it in the meantime.
        final Bitmap from = src;
        if (from == null) {
            listener.postIcon(null);
            return;
        }
        GPUFilter.asyncFilterForType(context, from, filterType, bitmap -> {
            // Caches only if the source is unchanged. Two calls made before the first result
            // arrives each run the filter, and the later result is the one kept.
            if (from == src) {
                icon = bitmap;
            }
            listener.postIcon(bitmap);
        });
    }

    /**
     * Recycles the icon and lets go of the source.
     */
    public void dispose() {
        if (icon != null && !icon.isRecycled()) {
            icon.recycle();
        }
        icon = null;
        src = null;
    }
}
