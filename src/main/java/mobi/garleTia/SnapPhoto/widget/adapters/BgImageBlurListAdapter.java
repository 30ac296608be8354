/*
 * Binds one ImageLayout per cell and shows a 96 pixel centre-cropped thumbnail, keeping it so
 * dispose can recycle it. A tap crops the photo to BLUR_SIZE on the main thread, blurs the crop on
 * a new thread, and posts back to the main looper. There the blurred bitmap goes to
 * clickBlurListener, and then endLoading closes what startLoading opened.
 */
package mobi.garleTia.SnapPhoto.widget.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.garleTia.SnapPhoto.utils.TryFastBlurFilter;
import mobi.garleTia.SnapPhoto.view.CollageOperationView;

/**
 * The collage's photos, one square thumbnail per cell. A tap blurs that cell's photo, cut to its
 * centre square, off the main thread and hands the result to the ClickBlurListener; the loading
 * listener hears the work start and end.
 */
public class BgImageBlurListAdapter extends RecyclerView.Adapter<BgImageBlurListAdapter.Holder> {

    private static final int BLUR_SIZE = 256, BLUR_RADIUS = 24;

    public interface ClickBlurListener {
        void onBlurClick(Bitmap blurred);
    }

    private final Context context;
    private final List<ImageLayout> layouts;
    private final CollageOperationView.CollageLoadingListener loadingListener;
    /**
     * Every thumbnail made by onBindViewHolder, recycled together by dispose.
     */
    private final List<Bitmap> thumbs = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ClickBlurListener clickBlurListener;

    /**
     * layouts may be null: the list is then empty. loadingListener may be null.
     */
    public BgImageBlurListAdapter(Context context, List<ImageLayout> layouts, CollageOperationView.CollageLoadingListener loadingListener) {
        this.context = context;
        this.layouts = layouts;
        this.loadingListener = loadingListener;
    }

    public void setClickBlurListener(ClickBlurListener clickBlurListener) {
        this.clickBlurListener = clickBlurListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        int size = ScreenInfoUtil.dip2px(context, 40), pad = ScreenInfoUtil.dip2px(context, 4);
        view.setPadding(pad, pad, pad, pad);
        // A 40dp image inside 4dp padding on each side, so each cell is 48dp square.
        view.setLayoutParams(new RecyclerView.LayoutParams(size + 2 * pad, size + 2 * pad));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Bitmap image = layouts.get(position).getImage();
        ImageView view = (ImageView) holder.itemView;
        // A reused cell would otherwise keep the previous photo's thumbnail and click action.
        if (image == null || image.isRecycled()) {
            view.setImageDrawable(null);
            view.setOnClickListener(null);
            return;
        }
        Bitmap thumb = ThumbnailUtils.extractThumbnail(image, 96, 96);
        thumbs.add(thumb);
        view.setImageBitmap(thumb);
        view.setOnClickListener(v -> blur(image));
    }

    private void blur(final Bitmap image) {
        // The photo may have been recycled between binding and the tap; then nothing starts and no
        // loading is reported.
        if (image.isRecycled()) {
            return;
        }
        // The crop is taken here, before the thread starts, so the thread reads only the crop.
        final Bitmap square = ThumbnailUtils.extractThumbnail(image, BLUR_SIZE, BLUR_SIZE);
        if (loadingListener != null) {
            loadingListener.startLoading();
        }
        new Thread(() -> {
            final Bitmap blurred = TryFastBlurFilter.blur(square, BLUR_RADIUS, false);
            // The crop is freed once blurred, but not when it is the collage's own photo object.
            if (square != image) {
                square.recycle();
            }
            // The result and loading calls run on the main thread, the listener before endLoading.
            handler.post(() -> {
                if (clickBlurListener != null) {
                    clickBlurListener.onBlurClick(blurred);
                }
                if (loadingListener != null) {
                    loadingListener.endLoading();
                }
            });
        }).start();
    }

    @Override
    public int getItemCount() {
        return layouts == null ? 0 : layouts.size();
    }

    /**
     * Recycles the thumbnails; the list must not be shown afterwards.
     */
    public void dispose() {
        for (Bitmap thumb : thumbs) {
            thumb.recycle();
        }
        thumbs.clear();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView view) {
            super(view);
        }
    }
}
