/*
 * Turns a filter type into a colour-matrix filter and runs it on one shared worker thread. The
 * result is posted to the listener on the main thread. Jobs run in call order on that single
 * thread and are posted in the same order, so results arrive in the order they were asked for.
 * Each type is built by tone, which chains saturation, contrast, and a per-channel gain and offset
 * into one ColorMatrix. A failed apply still reaches the listener, with null.
 */
package mobi.alriro.instafilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.listener.OnPostFilteredListener;

/**
 * Runs filters off the main thread, one job at a time, and hands each result back on the main
 * thread. The source bitmap is never changed or recycled; the result is always a new bitmap (null
 * when the source could not be read).
 */
public class GPUFilter {

    /**
     * A daemon thread, so the queue never keeps the process alive; one thread serves every caller
     * for as long as the class is loaded.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "filter");
        t.setDaemon(true);
        return t;
    });

    public static void asyncFilterForType(Context context, Bitmap src, GPUFilterType type, OnPostFilteredListener listener) {
        asyncFilterForFilter(src, createFilterForType(type), listener);
    }

    public static void asyncFilterForFilter(final Bitmap src, final GPUImageFilter filter, final OnPostFilteredListener listener) {
        // Bound to the main looper, so callers may be on any thread and the listener still runs on
        // the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        worker.execute(() -> {
            Bitmap result = null;
            try {
                result = filter.apply(src);
            } catch (RuntimeException e) {
                // A null or recycled source, e.g. a bar disposed while its icons were still made.
                e.printStackTrace();
            }
            // Copied into a final local so the posted lambda can capture it.
            final Bitmap filtered = result;
            main.post(() -> listener.postFiltered(filtered));
        });
    }

    /**
     * The colour look of each type: saturation, contrast round mid grey, then a gain and an offset
     * (0..255) per red, green and blue channel.
     */
    private static GPUImageFilter createFilterForType(GPUFilterType type) {
        switch (type) {
            case TONE_YOUNG:    return tone(1.3f, 1.05f, 1.05f, 1.05f, 1.05f, 12, 12, 12);   // bright and vivid
            case TONE_WARM:     return tone(1.1f, 1f, 1.15f, 1.02f, 0.85f, 10, 4, -10);       // red up, blue down
            case TONE_NATURAL:  return tone(1.05f, 1.12f, 0.98f, 1.04f, 0.98f, 0, 4, 0);      // a little crisper and greener
            case TONE_ROMANCE:  return tone(0.9f, 0.92f, 1.1f, 0.92f, 1.05f, 14, 0, 10);      // soft and rosy
            case TONE_PURE:     return tone(0.8f, 0.9f, 1f, 1.02f, 1.06f, 26, 28, 32);        // light, clean, cool
            case TONE_TIME:     return tone(0f, 1f, 1.08f, 0.92f, 0.7f, 10, 4, -6);           // old photo sepia
            case TONE_MORNING:  return tone(1f, 0.85f, 1.05f, 1.03f, 0.92f, 22, 18, 6);       // soft golden light
            case TONE_ONCE:     return tone(0.6f, 0.75f, 1f, 1f, 1f, 30, 28, 26);             // faded
            case TONE_CUPCAKE:  return tone(0.75f, 0.9f, 1.05f, 0.98f, 1.02f, 28, 18, 24);    // pastel
            case TONE_FROYO:    return tone(0.85f, 1f, 0.95f, 1.05f, 1.08f, 8, 18, 22);       // cool mint
            case TONE_ECLAIR:   return tone(0.7f, 1.1f, 1f, 0.85f, 0.7f, -5, -12, -20);       // dark chocolate brown
            case TONE_APPLE:    return tone(1.4f, 1.1f, 1.04f, 1.08f, 0.95f, 0, 6, -6);       // crisp, strong colours
            case TONE_CHERRY:   return tone(1.2f, 1.05f, 1.2f, 0.85f, 0.9f, 10, -8, -4);      // deep red
            case TONE_COCONUT:  return tone(0.5f, 0.85f, 1f, 0.99f, 0.96f, 40, 38, 34);       // milky white
            case TONE_PINK:     return tone(1f, 1f, 1.1f, 0.9f, 1.05f, 30, 0, 20);
            case TONE_YELLOW:   return tone(1f, 1f, 1.08f, 1.06f, 0.8f, 18, 16, -10);
            case TONE_HULK:     return tone(1f, 1f, 0.8f, 1.2f, 0.8f, -10, 30, -10);
            case TONE_BLUE:     return tone(1f, 1f, 0.85f, 0.95f, 1.2f, -10, 0, 30);
            // Any type not listed, NOFILTER among them, falls back to the no-argument
            // GPUImageFilter.
            default:            return new GPUImageFilter();
        }
    }

    private static GPUImageFilter tone(float saturation, float contrast, float r, float g, float b,
                                       float ro, float go, float bo) {
        ColorMatrix m = new ColorMatrix();
        // Saturation 0 turns the image grey; TONE_TIME relies on this before its warm gains tint
        // the grey to sepia.
        m.setSaturation(saturation);
        // Contrast pivots on 128: out = c * in + 128 * (1 - c), so 128 stays 128. With contrast
        // 1.1, 200 becomes 220 - 12.8 = 207.2 and 50 becomes 42.2.
        float t = 128 * (1 - contrast);
        // Rows are red, green, blue and alpha, with the fifth column an offset. postConcat applies
        // this after the saturation step, and alpha passes through unchanged.
        m.postConcat(new ColorMatrix(new float[]{
                contrast, 0, 0, 0, t, 0, contrast, 0, 0, t, 0, 0, contrast, 0, t, 0, 0, 0, 1, 0}));
        // Applied last: each channel becomes gain * in + offset. For TONE_WARM, a red of 100 after
        // the earlier steps becomes 1.15 * 100 + 10 = 125.
        m.postConcat(new ColorMatrix(new float[]{
                r, 0, 0, 0, ro, 0, g, 0, 0, go, 0, 0, b, 0, bo, 0, 0, 0, 1, 0}));
        return new GPUImageFilter(m);
    }
}
