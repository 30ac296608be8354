/*
 * Scans every pixel of a bitmap and groups the pixels into ColorElement buckets through their
 * tolerant equals, counting how many fall in each. It then sorts the buckets by count, averages
 * the top pickerCount and hands them to the listener. Every failure path calls onError instead.
 * The bitmap is locked while it is scanned and recycled afterwards, so the caller gives it up.
 * Each pixel is found by a linear search, so cost grows with pixels times buckets.
 */
package mobi.alriro.imagecolorpicker;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 获取颜色
 */
public class PickerRunnable implements Runnable {
    private Bitmap myBitmap;
    private List<ColorElement> colorList;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * The maximum number of buckets passed to onReturn.
     */
    private int pickerCount = 6;
    private ColorReturnListener colorReturnListener;//颜色返回接口

    public PickerRunnable(Bitmap bitmap,
                          ColorReturnListener colorReturnListener) {
        this.myBitmap = bitmap;
        colorList = new ArrayList<>();
        // A null or recycled bitmap leaves both sizes at 0.
        if (myBitmap != null && !myBitmap.isRecycled()) {
            bitmapWidth = myBitmap.getWidth();
            bitmapHeight = myBitmap.getHeight();
        }
        this.colorReturnListener = colorReturnListener;
    }

    @Override
    public void run() {
        if (myBitmap == null) {
            if (colorReturnListener != null)
                colorReturnListener.onError();
            return;
        }
        // The lock is held while pixels are read and the bitmap is recycled, so other code
        // synchronizing on the same bitmap waits.
        synchronized (myBitmap) {
            if (myBitmap != null && !myBitmap.isRecycled()) {//获取每个像素的颜色
                try {
                    for (int y = 0; y < bitmapHeight; y++) {
                        for (int x = 0; x < bitmapWidth; x++) {
                            int pixelColor = myBitmap.getPixel(x, y);

                            int A = Color.alpha(pixelColor);
                            int R = Color.red(pixelColor);
                            int G = Color.green(pixelColor);
                            int B = Color.blue(pixelColor);

                            ColorElement newColorElement = new ColorElement(A, R, G, B);
                            // The first stored bucket within tolerance wins, so bucket boundaries
                            // depend on scan order, from the top-left, row by row.
                            int index = colorList.indexOf(newColorElement);

                            // A colour with no matching bucket starts a new one with count 1.
                            if (index == -1) {//新的颜色
                                newColorElement.addCount();
                                colorList.add(newColorElement);
                            } else {
                                ColorElement colorElement = colorList.get(index);
                                colorElement.addCount();
                                // indexOf asked the new element, so the kept one records the pixel.
                                colorElement.equals(newColorElement);
                            }
                        }
                    }

                    // After a successful scan the bitmap is recycled here and the reference
                    // cleared, so a second run() reports onError.
                    if (!myBitmap.isRecycled()) {
                        myBitmap.recycle();
                        myBitmap = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (colorReturnListener != null)
                        colorReturnListener.onError();
                    return;
                }
            } else {
                if (colorReturnListener != null)
                    colorReturnListener.onError();
                return;
            }
        }

        try {//排序
            Comparator<ColorElement> comparator = new Comparator<ColorElement>() {
                @Override
                public int compare(ColorElement lhs, ColorElement rhs) {
                    // Sorts by count, highest first. Collections.sort is stable, so buckets with
                    // equal counts keep their first-seen order.
                    return (lhs.getCount() > rhs.getCount()) ? -1 : (lhs.getCount() < rhs.getCount()) ? 1 : 0;
                }
            };
            List<ColorElement> returnColors = new ArrayList<>();
            Collections.sort(colorList, comparator);
            for (int i = 0; i < pickerCount && i < colorList.size(); i++) {
                ColorElement colorElement = colorList.get(i);
                // Only the returned buckets are averaged.
                colorElement.calculateAverageColor();
                returnColors.add(colorElement);
            }
            colorList.clear();
            colorList = null;
            if (colorReturnListener != null)
                colorReturnListener.onReturn(returnColors);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (colorReturnListener != null)
                colorReturnListener.onError();
        }
    }
}
