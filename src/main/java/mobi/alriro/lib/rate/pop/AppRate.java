/*
 * Shows a one-off rate dialog built from texts set beforehand; unlike RateAgent it keeps no count.
 */
package mobi.alriro.lib.rate.pop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import mobi.alriro.lib.otherapp.OtherApp;

/**
 * A dialog asking to rate the app; OK opens the app's store page, cancel closes it.
 */
public class AppRate {
    private Activity activity;
    private String message;
    private String btOkText;
    private String btCancelText;
    private String title;

    public AppRate(Activity activity) {
        this.activity = activity;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setBtOkText(String btOkText) {
        this.btOkText = btOkText;
    }

    public void setBtCandelText(String btCancelText) {
        this.btCancelText = btCancelText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Reads the fields at call time, so the setters must run first. Each call builds and shows a
     * new dialog, and the cancel button's null listener only dismisses it.
     */
    public void showRate() {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(btOkText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's own store page through OtherApp, which falls back to
                        // the web page.
                        OtherApp.openInMarket(activity, activity.getPackageName());
                    }
                })
                .setNegativeButton(btCancelText, null)
                .show();
    }
}
