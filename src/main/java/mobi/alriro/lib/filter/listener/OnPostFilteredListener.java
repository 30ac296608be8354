/*
 * Callback through which filtering work hands back its resulting bitmap.
 */
package mobi.alriro.lib.filter.listener;

import android.graphics.Bitmap;

/**
 * Receives a filtered bitmap on the main thread.
 */
public interface OnPostFilteredListener {
    void postFiltered(Bitmap bitmap);
}
