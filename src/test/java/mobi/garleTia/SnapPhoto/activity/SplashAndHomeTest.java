/*
 * Follows the app from its launcher entry through the splash to the home screen under Robolectric,
 * advancing the main looper's clock by hand. With no ad filled, the splash hands over to home
 * after three seconds. When a native ad is filled for the next load, the splash shows it with a
 * skip countdown and home then reuses it. Home's buttons are checked through the intents they
 * start and the results fed back to them, with storage permission granted or refused per test. The
 * home helper walks the whole splash path first, so every home test also depends on the 3000 ms
 * hand-off.
 */
package mobi.garleTia.SnapPhoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import mobi.garleTia.SnapPhoto.R;
import mobi.garleTia.SnapPhoto.widget.RecommendDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SplashAndHomeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private LoadingActivity startApp() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent must resolve to LoadingActivity, so each start also checks the
        // manifest's main entry.
        assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
    }

    private static void idle(long ms) {
        // Runs the tasks due within ms of simulated time on the main looper and moves its clock
        // forward by that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private HomeActivity home(boolean granted) {
        LoadingActivity loading = startApp();
        idle(3000);
        if (granted) {
            // Permission is granted after the splash has ended but before home is built, so home
            // is created with it already held.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Home is built from the intent the splash started, so this fails if the splash started
        // nothing.
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(loading).getNextStartedActivity()).setup().get();
    }

    @Test
    public void splashWithNoFillGoesHomeAfterThreeSecondsAndHomeShowsTheBanner() {
        LoadingActivity loading = startApp();
        assertNotNull(((BitmapDrawable) ((ImageView) loading.findViewById(R.id.load_icon)).getDrawable()).getBitmap());
        assertNotNull(((ImageView) loading.findViewById(R.id.load_bottom)).getDrawable());
        idle(2900);
        assertNull(shadowOf(loading).getNextStartedActivity());
        // At 2900 ms nothing has started, and 200 ms later home has, which places the hand-off
        // between 2.9 and 3.1 s.
        idle(200);
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loading.isFinishing());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        ImageView banner = (ImageView) home.findViewById(R.id.img_header);
        assertNotNull(((BitmapDrawable) banner.getDrawable()).getBitmap());
        int width = home.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, banner.getLayoutParams().width);
        // The height keeps a 500:720 ratio to the screen width.
        assertEquals(500 * width / 720, banner.getLayoutParams().height);
        // With no filled ad, the native area stays gone.
        assertEquals(View.GONE, home.findViewById(R.id.native_layout).getVisibility());
    }

    @Test
    public void backOnTheSplashOpensNoHomeAndARestoredHomeShowsTheBanner() {
        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
        idle(1000);
        // Back is pressed at 1 s and the splash is torn down. The further 3000 ms passes the
        // hand-off time, yet nothing may start.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        idle(3000);
        // Checked on the application, so a start from any context would show.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The process was killed in the background: home comes back without the splash.
        LoadingActivity.SNativeManager = null;
        // Home reads the static SNativeManager left by the splash. Nulling it above means home
        // starts with nothing handed over and must show its banner.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNotNull(((ImageView) home.findViewById(R.id.img_header)).getDrawable());
    }

    @Test
    public void splashShowsAHandedInAdWithCountdownAndSkipGoesHomeOnce() {
        // The call-to-action's endless shimmer would make Robolectric's idling jump the clock.
        ShadowChoreographer.setPaused(true);
        // The next native ad load succeeds with these three texts.
        NativeAd.fillNextLoadForTest("Ad title", "Ad body", "Install", null, null);
        LoadingActivity loading = startApp();
        idle(3000);
        assertEquals(View.VISIBLE, loading.findViewById(R.id.native_ad_layout).getVisibility());
        assertEquals("Ad title", ((TextView) loading.findViewById(R.id.native_ad_title)).getText().toString());
        TextView skip = (TextView) loading.findViewById(R.id.skip_ad);
        // The countdown reads 4 s once the ad shows and drops by one each second.
        assertEquals("Skip AD (4s)", skip.getText().toString());
        idle(1000);
        assertEquals("Skip AD (3s)", skip.getText().toString());
        assertNull(shadowOf(loading).getNextStartedActivity());
        skip.performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        // Five more seconds passes the countdown's end, yet no second home start appears, so
        // skipping also stops the countdown's own hand-off.
        idle(5000);
        assertNull(shadowOf(loading).getNextStartedActivity());

        // Home takes the ad from the splash's manager instead of the banner.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.native_layout).getVisibility());
        assertEquals("Ad body", ((TextView) home.findViewById(R.id.native_ad_body)).getText().toString());
    }

    @Test
    public void editAsksForStorageThenPicksAndOpensTheEditor() {
        HomeActivity home = home(false);
        // Refused once before: the tap explains and asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        home.findViewById(R.id.btn_edit).performClick();
        assertEquals("Please give me the permission", ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // The permission request shows up as the platform's REQUEST_PERMISSIONS activity, and
        // nothing else is started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        assertNull(shadowOf(home).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once granted, the same button goes straight to the image picker.
        home.findViewById(R.id.btn_edit).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(TemplateSquareActivity.class.getName(), editor.getComponent().getClassName());
        // The picked URI reaches the editor as a string extra named uri.
        assertEquals(photo.toString(), editor.getStringExtra("uri"));
    }

    @Test
    public void cameraWritesToTheFixedFileAndItsResultOpensTheEditor() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeActivity home = home(true);
        home.findViewById(R.id.btn_camera).performClick();
        Intent capture = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.getPath().endsWith("/.tmpb/quicksquarenew_camera.jpg"));
        // The camera result carries no data, so the editor gets the same output URI that was
        // handed to the camera, as a string.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(TemplateSquareActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(output.toString(), editor.getStringExtra("uri"));
    }

    @Test
    public void collageOpensTheGalleryFollowOpensTheStoreAndARefusalEndsHome() {
        HomeActivity home = home(true);
        home.findViewById(R.id.btn_collage).performClick();
        Intent gallery = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // Reading with a default of 0 separates a missing extra from the required value 1.
        assertEquals(1, gallery.getIntExtra("start_activity_key", 0));

        home.findViewById(R.id.btn_follow).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("com.garleTia.android.instacam"));

        // Calling onRequestPermissionsResult directly with a denial for the storage request code
        // must finish home.
        home.onRequestPermissionsResult(HomeActivity.EXTERNAL_STORAGE_REQ_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(home.isFinishing());
    }

    @Test
    public void recommendDialogShowsItsImageAndInstallCallsTheListener() {
        HomeActivity home = home(true);
        RecommendDialog dialog = new RecommendDialog(home, android.R.style.Theme_Dialog);
        final int[] clicks = {0};
        // The one-element array lets the lambda count clicks. Both the install button and the
        // image call this listener, hence the expected 2.
        dialog.setClickInstallListener(v -> clicks[0]++);
        dialog.show();
        assertNotNull(((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.image_view)).getDrawable()).getBitmap());
        dialog.findViewById(R.id.btn_install).performClick();
        dialog.findViewById(R.id.image_view).performClick();
        assertEquals(2, clicks[0]);
        dialog.findViewById(R.id.btn_back).performClick();
        // The back button dismisses the dialog.
        assertTrue(!dialog.isShowing());
    }
}
