/*
 * Robolectric tests for two shared helpers: a rating prompt and a launcher for another app.
 * RateAgent counts calls to active and shows a dialog when the count reaches the limit set by
 * setLimit. After either the rate button or the feedback button is pressed, no further dialog is
 * built. OpenIntentOrInMarket picks its target in a fixed order: the installed app's own component
 * first, then a market: link if some activity handles it, and otherwise the web store page.
 */
package mobi.alriro.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import mobi.alriro.lib.otherapp.OtherApp;
import mobi.alriro.lib.rate.RateAgent;

@RunWith(RobolectricTestRunner.class)
public class RateAndOtherAppTest {
    /**
     * The package starts out not installed; the last stage of the third test installs it.
     */
    private static final String PKG = "com.example.other";
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the prompt dialogs have
        // a resumed host.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void rateShowsAtLimitAndNeverAfterRate() {
        // With a limit of 2, the first call only counts, and the second reaches the limit and
        // shows the dialog.
        RateAgent.setLimit(2);
        RateAgent.active(activity, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        RateAgent.active(activity, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so anything the click posted runs before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // No activity handles market: links here, so the rate button falls back to the web store
        // page for this app's own package.
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                store.getDataString());
        for (int i = 0; i < 3; i++) {
            RateAgent.active(activity, null);
        }
        // If the count simply went on, these calls would pass the limit again; the same old dialog
        // still being the latest shows that rating ended the prompt for good.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void feedbackButtonStartsFeedbackOnce() {
        // The one-element array lets the lambda count calls, because captured locals must be
        // effectively final.
        final int[] feedbacks = {0};
        RateAgent.setLimit(1);
        RateAgent.active(activity, () -> feedbacks[0]++);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button runs the feedback callback that was passed to active.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, feedbacks[0]);
        // After feedback, even a limit of 1 builds no new dialog.
        RateAgent.active(activity, null);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void otherAppStartsInstalledAppElseStorePage() {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // The same package manager goes through three stages: nothing installed and no store, then
        // a store that takes market: links, then the package installed.
        assertFalse(OtherApp.isInstalled(activity, PKG));
        OtherApp.openIntentOrInMarket(activity, PKG, PKG + ".Main");
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + PKG),
                shadowOf(activity).getNextStartedActivity().getData());

        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        pm.addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter matches VIEW intents with the market scheme in the default category, so
        // resolving a market: URI now finds this activity.
        pm.addIntentFilterForActivity(store, filter);
        OtherApp.openIntentOrInMarket(activity, PKG, PKG + ".Main");
        assertEquals("market://details?id=" + PKG,
                shadowOf(activity).getNextStartedActivity().getDataString());

        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        pm.installPackage(info);
        assertTrue(OtherApp.isInstalled(activity, PKG));
        // Once the package is installed, the intent names a component in that package and carries
        // no data URI.
        OtherApp.openIntentOrInMarket(activity, PKG, PKG + ".Main");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PKG, started.getComponent().getPackageName());
        assertNull(started.getData());
    }
}
