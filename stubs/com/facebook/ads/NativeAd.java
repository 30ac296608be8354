// Stand-in for the Facebook Audience Network SDK's NativeAd (com.facebook.ads). It does no network:
// a load ends in the listener's onError with AdError.NO_FILL, posted to the main thread, unless a
// test has called fillNextLoadForTest.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A native ad: texts and images that the app binds into its own views.
 */
public class NativeAd implements Ad {
    /**
     * Test hook shared by every NativeAd and NativeAdsManager: the first load after
     * fillNextLoadForTest takes it, whichever class runs it.
     */
    private static NativeAd testFill;

    private final String placementId;
    private AdListener listener;
    private String title, body, callToAction;
    private Image icon = new Image(null), cover = new Image(null);
    private final List<View> registeredViews = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /**
     * Test-only hook: the next load of a NativeAd or a NativeAdsManager succeeds with an ad that
     * carries these values instead of ending in no fill. Used once; off by default. Icon and cover
     * may be null (nothing is drawn for them); a null title turns the hook off again.
     */
    public static void fillNextLoadForTest(String title, String body, String callToAction,
                                           Bitmap icon, Bitmap cover) {
        if (title == null) {
            testFill = null;
            return;
        }
        testFill = new NativeAd(null, "test");
        testFill.title = title;
        testFill.body = body;
        testFill.callToAction = callToAction;
        testFill.icon = new Image(icon);
        testFill.cover = new Image(cover);
    }

    /** Takes the ad a test handed in, or null when there is none. */
    static NativeAd takeTestFill() {
        NativeAd ad = testFill;
        testFill = null;
        return ad;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // The fill is taken now, not in the posted callback, so it is used up even if no listener
        // is set when the callback runs.
        final NativeAd fill = takeTestFill();
        Log.i("NativeAd", "load " + placementId + (fill == null ? ": no network, no fill" : ": test ad"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (fill == null) {
                    listener.onError(NativeAd.this, AdError.NO_FILL);
                } else {
                    title = fill.title;
                    body = fill.body;
                    callToAction = fill.callToAction;
                    icon = fill.icon;
                    cover = fill.cover;
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public Image getAdIcon() {
        return icon;
    }

    public Image getAdCoverImage() {
        return cover;
    }

    /**
     * Draws the image into the view. Nothing is downloaded: only an image a test handed in is
     * shown.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image != null && image.bitmap != null) {
            imageView.setImageBitmap(image.bitmap);
        }
    }

    /**
     * Makes the view and every view inside it clickable for this ad.
     */
    public void registerViewForInteraction(View view) {
        List<View> views = new ArrayList<>();
        collect(view, views);
        registerViewForInteraction(view, views);
    }

    /**
     * Makes the given views clickable for this ad; a click is logged.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        unregisterView();
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only logs, unlike the SDK, where a click opens the ad's destination.
                Log.i("NativeAd", "click on ad " + title);
            }
        };
        for (View v : clickableViews) {
            v.setOnClickListener(click);
            registeredViews.add(v);
        }
    }

    /**
     * Removes the click listeners that registerViewForInteraction set.
     */
    public void unregisterView() {
        for (View v : registeredViews) {
            v.setOnClickListener(null);
        }
        registeredViews.clear();
    }

    /** Lets go of the listener and the registered views. */
    public void destroy() {
        unregisterView();
        listener = null;
    }

    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * An ad image; its bitmap is null unless a test handed one in.
     */
    public static class Image {
        final Bitmap bitmap;

        Image(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public int getWidth() {
            // Gives 0 without a test bitmap, where the SDK reports the size carried in the ad's
            // data.
            return bitmap == null ? 0 : bitmap.getWidth();
        }

        public int getHeight() {
            return bitmap == null ? 0 : bitmap.getHeight();
        }
    }
}
