/*
 * A colour bucket used to group similar pixels. equals matches any colour within ±15 on every ARGB
 * channel and, as a side effect, appends the other colour's R, G and B to per-channel lists seeded
 * with this bucket's own values. calculateAverageColor replaces each channel by the mean of its
 * list and drops the lists, and getColor triggers that lazily. Alpha is compared but never
 * averaged, and the pixel count is kept separately through addCount.
 */
package mobi.alriro.imagecolorpicker;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class ColorElement {
    private int A;
    private int R;
    private int G;
    private int B;
    private long count;//此颜色出现次数

    /**
     * The bounds are inclusive, so a bucket with R = 100 accepts R from 85 to 115.
     */
    private static int COLOR_OFFSET = 15;//颜色判定秤正
    private boolean averagedFlag;//颜色同类只允许提取平均值一次
    /**
     * These lists exist only between a match and the next averaging; their first entry is this
     * bucket's own channel value at the first match.
     */
    private List<Integer> rList;
    private List<Integer> gList;
    private List<Integer> bList;

    public ColorElement(int A, int R, int G, int B) {
        this.A = A;
        this.R = R;
        this.G = G;
        this.B = B;
    }

    public void addCount() {
        count++;
    }

    public long getCount() {
        return count;
    }

    public int getColor() {
        if (!averagedFlag)
            calculateAverageColor();
        return Color.argb(A, R, G, B);
    }

    public void calculateAverageColor() {
        if (rList != null) {
            double colorR = 0;
            for (int r : rList)
                colorR += r;
            // The mean truncates toward zero: values 100, 110 and 111 give 321 / 3 = 107.
            R = (int) (colorR / rList.size());
            rList.clear();
            rList = null;
            if (!averagedFlag)
                averagedFlag = true;
        }

        if (gList != null) {
            double colorG = 0;
            for (int g : gList)
                colorG += g;
            G = (int) (colorG / gList.size());
            gList.clear();
            gList = null;
            if (!averagedFlag)
                averagedFlag = true;
        }

        if (bList != null) {
            double colorB = 0;
            for (int b : bList)
                colorB += b;
            B = (int) (colorB / bList.size());
            bList.clear();
            bList = null;
            if (!averagedFlag)
                averagedFlag = true;
        }
    }

    /**
     * This equality is tolerant and mutating. Each true result records o's channels and clears
     * averagedFlag, so comparing twice with the same colour counts it twice in the average.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ColorElement) {
            ColorElement c = (ColorElement) o;
            if (c.A <= A + COLOR_OFFSET
                    && c.A >= A - COLOR_OFFSET
                    && c.B <= B + COLOR_OFFSET
                    && c.B >= B - COLOR_OFFSET
                    && c.G <= G + COLOR_OFFSET
                    && c.G >= G - COLOR_OFFSET
                    && c.R <= R + COLOR_OFFSET
                    && c.R >= R - COLOR_OFFSET) {
                if (averagedFlag)//出现同类颜色，重置为false以便重新求平均值
                    averagedFlag = false;

                if (rList == null) {
                    rList = new ArrayList<>();
                    rList.add(R);
                    rList.add(c.R);
                } else
                    rList.add(c.R);

                if (gList == null) {
                    gList = new ArrayList<>();
                    gList.add(G);
                    gList.add(c.G);
                } else
                    gList.add(c.G);

                if (bList == null) {
                    bList = new ArrayList<>();
                    bList.add(B);
                    bList.add(c.B);
                } else
                    bList.add(c.B);

                return true;
            }
        }

        // Outside the tolerance, only identity counts as equal.
        return this == o;
    }

    @Override
    public String toString() {
        return "#" + A + " " + R + " " + G + " " + B + " SUM " + count;
    }
}
