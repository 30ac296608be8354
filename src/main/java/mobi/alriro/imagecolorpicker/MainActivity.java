/*
 * An Activity whose onCreate only calls the superclass; it sets no content view, so colorLayout
 * stays null.
 */
package mobi.alriro.imagecolorpicker;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

public class MainActivity extends Activity {
    Handler handler = new Handler();
    LinearLayout colorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
