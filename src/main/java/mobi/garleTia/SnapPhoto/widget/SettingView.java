/*
 * A FrameLayout inflated from XML; its constructor only passes the context and attributes to
 * FrameLayout, so every declared text, image, bitmap and activity field starts out null.
 */
package mobi.garleTia.SnapPhoto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class SettingView extends FrameLayout {

    private TextView versionText;
    private Bitmap logoBitmap;
    private Bitmap bgBitmap;
    private ImageView logoView;
    private ImageView bgView;
    private Activity activity;

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
