package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.List;

/**
 * The text layer of the collage. For now it only holds the typefaces that the application loads
 * at start for every text view to choose from.
 */
public class InstaTextView extends FrameLayout {
    private static List<Typeface> tfList;

    public InstaTextView(Context context) {
        super(context);
    }

    public InstaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setTfList(List<Typeface> list) {
        tfList = list;
    }

    public static List<Typeface> getTfList() {
        return tfList;
    }
}
