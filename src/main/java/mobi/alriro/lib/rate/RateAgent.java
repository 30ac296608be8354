/*
 * Counts app uses in private shared preferences and shows a rating dialog once enough have passed.
 * Two values are stored, a use count and a done flag. active reads both, raises the count and
 * builds the dialog, and the dialog's buttons either set the flag or reset the count.
 */
package mobi.alriro.lib.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import mobi.alriro.lib.otherapp.OtherApp;

/**
 * The rating prompt. Each active call counts one use; once the count reaches the limit the prompt
 * shows. Rate and Feedback end it for good, Later starts the count again.
 */
public class RateAgent {
    private static final String PREFS = "rate_agent";
    private static final String KEY_COUNT = "count";
    private static final String KEY_DONE = "done";
    /**
     * Kept in memory only, so setLimit affects this process alone; a value of 1 or less shows the
     * dialog on the first counted call.
     */
    private static int limit = 3;

    public static void setLimit(int n) {
        limit = n;
    }

    public static void active(final Activity activity, final Feedback feedback) {
        final SharedPreferences sp = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (sp.getBoolean(KEY_DONE, false)) {
            return;
        }
        int count = sp.getInt(KEY_COUNT, 0) + 1;
        // The count is saved before the checks, so calls on a finishing activity still count. With
        // limit 3, calls one and two return, and the third shows the dialog unless the activity is
        // finishing.
        sp.edit().putInt(KEY_COUNT, count).apply();
        if (count < limit || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Rate us")
                .setMessage("Enjoying the app? Please rate it or tell us what to improve.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sp.edit().putBoolean(KEY_DONE, true).apply();
                        OtherApp.openInMarket(activity, activity.getPackageName());
                    }
                })
                .setNeutralButton("Feedback", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sp.edit().putBoolean(KEY_DONE, true).apply();
                        if (feedback != null) {
                            feedback.startFeedback();
                        }
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Later sets the count to 0, so the dialog comes back after limit more
                        // calls. Closing the dialog without a button leaves the count at or above
                        // the limit, and the next call shows it again.
                        sp.edit().putInt(KEY_COUNT, 0).apply();
                    }
                })
                .show();
    }
}
