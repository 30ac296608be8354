/*
 * Callback through which PickerRunnable delivers the most frequent colour buckets or signals
 * failure.
 */
package mobi.alriro.imagecolorpicker;

import java.util.List;

/**
 * Color 返回接口
 */
public interface ColorReturnListener {
    void onReturn(List<ColorElement> topColorElementList);

    void onError();
}
