/*
 * Exercises the settings screen under Robolectric: each test clicks a row by id and checks the
 * intent started, the dialog shown or the preference written. The screen is opened the way the
 * system opens app preferences, so every test also checks that the manifest maps
 * ACTION_APPLICATION_PREFERENCES to SetingActivity. Started intents are taken from the activity's
 * shadow one at a time, so each click's intent is read before the next click.
 */
package mobi.garleTia.SnapPhoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.garleTia.SnapPhoto.R;

@RunWith(RobolectricTestRunner.class)
public class SetingActivityTest {
    /**
     * Field initialisers run in order for each test instance. app must be set before open() uses
     * it, so swapping these two fields would hand open() a null app.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SetingActivity activity = open();

    /** Opens the screen the way the system does: the APPLICATION_PREFERENCES intent, resolved from the manifest. */
    private SetingActivity open() {
        Intent intent = new Intent(Intent.ACTION_APPLICATION_PREFERENCES).setPackage(app.getPackageName());
        // resolveActivity returns null when no manifest entry handles the action, so a missing
        // filter fails on the next line.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(SetingActivity.class.getName(), info.activityInfo.name);
        // With this explicit component, the built activity gets exactly the intent the system
        // would deliver.
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return Robolectric.buildActivity(SetingActivity.class, intent).setup().get();
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        // Returns null when the click started nothing. Each call consumes one started intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void followRowsAimAtInstalledAppElseAnyHandler() {
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Installing a package under that name is what makes the first follow row target that app
        // instead of any handler.
        shadowOf(app.getPackageManager()).installPackage(instagram);

        Intent ins = click(R.id.follow_us);
        assertEquals("com.instagram.android", ins.getPackage());
        assertEquals("http://instagram.com/_u/example_account", ins.getDataString());

        Intent fb = click(R.id.follow_facebook);
        // No package is installed for this row, so the intent names no package and any handler of
        // the link may open it.
        assertNull(fb.getPackage());
        assertEquals("https://www.facebook.com/example.page", fb.getDataString());
    }

    @Test
    public void rateRowShowsRateDialogThatOpensStorePage() {
        activity.findViewById(R.id.rate_5_stars).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.rate_title), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.rate_dismiss),
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals(app.getString(R.string.rate_ok),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled after the positive click, so work posted behind the button runs
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the suffix is checked: the store page must name this app's package id.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                .endsWith("details?id=" + app.getPackageName()));
    }

    @Test
    public void feedbackAndLocalizationRowsOpenMailChooser() {
        // Without phone-state permission getInfo's reads of the device and subscriber ids throw;
        // the mail opens anyway.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // The row starts a chooser, and the mail itself is the chooser's EXTRA_INTENT.
        Intent mail = click(R.id.feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("message/rfc822", mail.getType());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The text carries the device model and brand and ends with the Feedback: prompt, so the
        // user's words follow the device details.
        assertTrue(text, text.contains(Build.MODEL) && text.contains(Build.BRAND) && text.endsWith("Feedback:"));

        mail = click(R.id.iocalization).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Iocalization", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("message/rfc822", mail.getType());
    }

    @Test
    public void legalRowOpensLegalTextWithBack() {
        Intent legal = click(R.id.legal);
        assertEquals(LegalActivity.class.getName(), legal.getComponent().getClassName());
        // LegalActivity is built from the intent the row started, so it sees whatever extras the
        // row sets.
        LegalActivity screen = Robolectric.buildActivity(LegalActivity.class, legal).setup().get();
        assertEquals(app.getString(R.string.legal_content),
                ((TextView) screen.findViewById(R.id.legal_body)).getText().toString());
        screen.findViewById(R.id.legal_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void hashtagToggleSavesYesNoAndSelectedFollows() {
        View toggle = activity.findViewById(R.id.btn_hashtag);
        // On the fresh storage each Robolectric test gets, the preference reads y and the toggle
        // starts selected.
        assertEquals("y", PreferencesUtil.get(app, "sysconfig", "hashtag"));
        assertTrue(toggle.isSelected());
        toggle.performClick();
        assertEquals("n", PreferencesUtil.get(app, "sysconfig", "hashtag"));
        assertFalse(toggle.isSelected());

        // A second screen opened after the change must show the toggle unselected. That proves the
        // state is loaded from the saved "n" and is not kept only in the old view.
        toggle = open().findViewById(R.id.btn_hashtag);
        assertFalse(toggle.isSelected());
        assertEquals("n", PreferencesUtil.get(app, "sysconfig", "hashtag"));
        toggle.performClick();
        assertEquals("y", PreferencesUtil.get(app, "sysconfig", "hashtag"));
        assertTrue(toggle.isSelected());
    }

    @Test
    public void versionFromManifestAndBack() {
        // The displayed version must equal the manifest's versionName.
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.version_text)).getText().toString());
        activity.findViewById(R.id.seting_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
