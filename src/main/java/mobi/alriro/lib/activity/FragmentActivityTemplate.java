/*
 * Keeps at most one progress dialog for the activity: it is created when shown and dropped when
 * dismissed. Both steps go through runOnUiThread, so callers on worker threads can use them.
 */
package mobi.alriro.lib.activity;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

/**
 * A FragmentActivity with a modal progress dialog. Both calls may come from any thread; the work
 * is done on the UI thread.
 */
public class FragmentActivityTemplate extends FragmentActivity {

    private ProgressDialog processDialog;

    public void showProcessDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips a finishing activity, which can no longer show a window, and skips when a
                // dialog is already up, so repeated calls show only one.
                if (isFinishing() || (processDialog != null && processDialog.isShowing())) return;
                processDialog = new ProgressDialog(FragmentActivityTemplate.this);
                // Back cannot dismiss it; only dismissProcessDialog does.
                processDialog.setCancelable(false);
                processDialog.show();
            }
        });
    }

    public void dismissProcessDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (processDialog == null) return;
                try {
                    processDialog.dismiss();
                } catch (Exception e) {
                    // The window is already gone when the activity was destroyed first.
                }
                // Cleared even when dismiss threw, so the next show builds a fresh dialog.
                processDialog = null;
            }
        });
    }
}
