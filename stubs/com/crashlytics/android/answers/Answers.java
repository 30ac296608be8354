// Stand-in for Crashlytics Answers (com.crashlytics.android.answers), the analytics kit. It does no
// network: every event goes to android.util.Log.
package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Records analytics events; here each one is written to the log under the tag "Answers".
 */
public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }

    public void logShare(ShareEvent event) {
        Log.i("Answers", event.toString());
    }

    public void logContentView(ContentViewEvent event) {
        Log.i("Answers", event.toString());
    }
}
