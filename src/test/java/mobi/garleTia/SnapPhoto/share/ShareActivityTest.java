/*
 * Tests the share screen under Robolectric: setUp saves a 40x40 JPEG into the media store under
 * Pictures/quicksquare/ and opens ShareActivity with that content uri, and each test taps buttons
 * and reads back the intents the screen starts. The helper open builds and resumes the activity,
 * and click taps a view; both then drain the main looper. click also pops the next started intent,
 * or null when nothing was started, so every started intent is consumed in order. The Instagram
 * test depends on the "sysconfig"/"hashtag" preference and on text kept across activity instances.
 */
package mobi.garleTia.SnapPhoto.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.time.Duration;

import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.garleTia.SnapPhoto.R;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private Application app;
    private Uri uri;
    /**
     * Some tests replace this with a freshly opened screen, and click always taps the one
     * currently held here.
     */
    private ShareActivity activity;

    /** An image saved into the media store, and the share screen opened on it as the square editor does. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "shared.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/quicksquare/");
        // The returned content uri is what every share, viewer and mail intent below must carry
        // back unchanged.
        uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Real JPEG bytes are written so the screen has an image to decode;
        // showsImageAndTapOpensViewer expects a drawable in save_image.
        try (OutputStream out = resolver.openOutputStream(uri)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Here the image arrives as the "save_uri" string extra;
        // saveShowsFilePathWhenImageCameAsIntentData covers the same image passed as intent data.
        activity = open(new Intent(app, ShareActivity.class).putExtra("save_uri", uri.toString())
                .putExtra("save_poolen_flag", false));
    }

    private ShareActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked.
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // Work the screen posts, such as the InterstitialAd stub's onError, runs here, before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This removes the oldest started intent, so two calls in a row see two different starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(ShareActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsImageAndTapOpensViewer() {
        assertNotNull(((ImageView) activity.findViewById(R.id.save_image)).getDrawable());
        Intent viewer = click(R.id.save_image);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(uri, viewer.getData());
        assertEquals("image/*", viewer.getType());
    }

    @Test
    public void saveShowsFilePathThenRatingPromptWithMailFeedbackAndInterstitial() {
        // Saving starts no activity; it only fills save_done and queues the rating prompt.
        assertNull(click(R.id.btn_share_save));
        String path = text(activity, R.id.save_done);
        // A file path, not the content uri, is expected, and it may be any file whose name begins
        // with "shared" in that folder.
        assertTrue(path, path.startsWith("/") && path.contains("Pictures/quicksquare/shared"));
        // The InterstitialAd stub logs every load under this tag, so a log entry shows that saving
        // asked for an ad.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").size() > 0);

        // The rating prompt appears on a delayed post, so the looper's clock is moved ahead by 100
        // ms first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The neutral button starts a chooser, and the feedback mail is the intent wrapped inside
        // it.
        Intent feedback = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, feedback.getAction());
        assertEquals("support@feedback.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("message/rfc822", feedback.getType());
    }

    @Test
    public void saveShowsFilePathWhenImageCameAsIntentData() {
        activity = open(new Intent(app, ShareActivity.class).setData(uri).putExtra("save_poolen_flag", true));
        click(R.id.btn_share_save);
        String path = text(activity, R.id.save_done);
        assertTrue(path, path.startsWith("/") && path.contains("Pictures/quicksquare/shared"));
    }

    @Test
    public void instagramCopiesEditedTagsFirstWhileHashtagUnsetOrYesAndNextShareShowsThem() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The three passes run in this order on purpose: the preference and the last copied text
        // carry from one pass to the next.
        String[] hashtag = {null, "y", "n"};
        for (String value : hashtag) {
            if (value != null) {
                // On the first pass nothing is saved, which tests the behaviour while the
                // preference is unset.
                PreferencesUtil.save(app, "sysconfig", "hashtag", value);
            }
            Intent chooser = click(R.id.btn_share_ins);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // While the preference is unset or "y", the tap opens ShareCopyDialog and holds the
            // chooser back until the copy button is pressed.
            if (!"n".equals(value)) {
                assertNull(chooser);
                assertTrue(dialog instanceof ShareCopyDialog && dialog.isShowing());
                EditText edit = (EditText) dialog.findViewById(R.id.copy_edit_text);
                // The default text is checked only on the unset pass, because later passes may
                // show the text edited before.
                if (value == null) {
                    assertTrue(edit.getText().toString().startsWith("#selfie"));
                }
                edit.setText("#mine " + value);
                dialog.findViewById(R.id.copy_button).performClick();
                assertFalse(dialog.isShowing());
                assertEquals("#mine " + value, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
                // The chooser is started only after copying, so it is popped here rather than from
                // the tap.
                chooser = shadowOf(activity).getNextStartedActivity();
            } else {
                // With "n" no new dialog opens, so the latest dialog is still the one dismissed on
                // the "y" pass.
                assertFalse(dialog.isShowing());
            }
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("com.instagram.android", share.getPackage());
            assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        }

        PreferencesUtil.save(app, "sysconfig", "hashtag", "y");
        // The ins_no button goes straight to Instagram even while the preference says "y".
        Intent share = click(R.id.btn_share_ins_no).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", share.getPackage());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The "n" pass edited nothing, so a new screen is expected to offer "#mine y", the text
        // copied on the "y" pass.
        activity = open(new Intent(app, ShareActivity.class).putExtra("save_uri", uri.toString()));
        click(R.id.btn_share_ins);
        EditText edit = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.copy_edit_text);
        assertEquals("#mine y", edit.getText().toString());
    }

    @Test
    public void facebookTwitterWhatsAppSendToTheirAppOrToast() {
        int[] buttons = {R.id.btn_share_twitter, R.id.btn_share_whatsapp, R.id.btn_share_facebook};
        String[] packages = {"com.twitter.android", "com.whatsapp", "com.facebook.katana"};
        for (int i = 0; i < buttons.length; i++) {
            // Before its package is installed, each button starts nothing and only shows a toast.
            assertNull(click(buttons[i]));
            assertNotNull(ShadowToast.getLatestToast());
            // The toast is cleared so the next button's check cannot pass on this one.
            ShadowToast.reset();
            PackageInfo info = new PackageInfo();
            info.packageName = packages[i];
            shadowOf(app.getPackageManager()).installPackage(info);
            // With the package installed, the tap sends ACTION_SEND directly to that app, with no
            // chooser in between.
            Intent send = click(buttons[i]);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(packages[i], send.getPackage());
            assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
            // Only Twitter and WhatsApp, indexes 0 and 1, are checked for the "#SnapPhoto" text;
            // the Facebook intent's text is not checked.
            if (i < 2) {
                assertEquals("#SnapPhoto", send.getStringExtra(Intent.EXTRA_TEXT));
            }
        }
    }

    @Test
    public void mailWithNoMailAppInTheChooserMoreAndBack() throws Exception {
        // A device with no mail app still has the system's chooser.
        ComponentName system = new ComponentName("android", "ChooserActivity");
        IntentFilter choose = new IntentFilter(Intent.ACTION_CHOOSER);
        choose.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(system);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(system, choose);
        // With checking on, Robolectric throws ActivityNotFoundException for any intent that
        // nothing resolves, so the mail and "more" taps only work through the chooser registered
        // above.
        shadowOf(app).checkActivities(true);
        // The mail goes inside a chooser, and its stream extra is a list whose first entry is the
        // saved image.
        Intent mail = click(R.id.btn_share_mail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(uri, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
        assertEquals("message/rfc822", mail.getType());

        Intent chooser = click(R.id.btn_share_more);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent any = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, any.getAction());
        // The "more" share names no package, so any app that takes ACTION_SEND may receive it.
        assertNull(any.getPackage());
        assertEquals(uri, any.getParcelableExtra(Intent.EXTRA_STREAM));

        click(R.id.save_back);
        assertTrue(activity.isFinishing());
    }
}
