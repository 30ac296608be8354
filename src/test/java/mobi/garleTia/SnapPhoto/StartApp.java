/*
 * Each screen is built from the intent the previous one started, and is drawn at 360x640 dp,
 * xhdpi. The loop stops after five screens or when a screen starts nothing.
 */
package mobi.garleTia.SnapPhoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric the way a device does: the manifest's Application, then its
 * launcher activity. Each screen the app reaches is printed and drawn into target/screen-N-Name.png.
 * Run by the README's start command, not by the test command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resolves the manifest's launcher activity. If there is none, the result is null and the
        // loop never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int n = 1; intent != null && n <= 5; n++) {
            // asSubclass fails at once if the named class is not an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // Passing the intent lets its extras reach the screen being built.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            System.out.println("Screen " + n + ": " + cls.getSimpleName());
            screenshot(activity, "target/screen-" + n + "-" + cls.getSimpleName() + ".png");
            // The splash moves on by itself after its timer; let the clock run past it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            // Null when the screen started nothing, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /**
     * Measures the decor view exactly to the display size and lays it out before drawing, so the
     * picture has the display's size whatever the view's earlier layout state.
     */
    private static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // xhdpi is a 2x density, so 360x640 dp gives 720x1280 pixels.
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or the stream fails to open.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
