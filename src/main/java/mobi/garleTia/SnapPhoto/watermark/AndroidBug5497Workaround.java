/*
 * Listens to every global layout of the activity's content view and compares the window's visible
 * height with the last one seen. When it changes, it sets the content's height to the visible
 * height while a keyboard-sized gap shows, or back to MATCH_PARENT otherwise, and requests a new
 * layout.
 */
package mobi.garleTia.SnapPhoto.watermark;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Full screen windows are not resized for the soft keyboard (Android issue 5497). This sets the
 * content's height to the part of the window the keyboard leaves visible, so the views at the
 * bottom, such as the watermark editor's text field, stay above it.
 */
public class AndroidBug5497Workaround {

    private View content;
    /**
     * Starts at 0, so the first layout pass always sets the height.
     */
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
        content = frame.getChildAt(0);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeContent();
            }
        });
    }

    private void resizeContent() {
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        int usableHeight = r.bottom - r.top;
        // Nothing changes when the height is the same, which also stops the layout it requests
        // from starting another resize.
        if (usableHeight == usableHeightPrevious) return;
        usableHeightPrevious = usableHeight;
        int fullHeight = content.getRootView().getHeight();
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        // A gap of more than a quarter of the window is taken as the keyboard.
        lp.height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        content.requestLayout();
    }
}
