// Stand-in for Crashlytics Answers' ShareEvent (com.crashlytics.android.answers). It does no
// network.
package com.crashlytics.android.answers;

/**
 * A share, logged by Answers.logShare.
 */
public class ShareEvent {
    private String method;

    public ShareEvent putMethod(String method) {
        this.method = method;
        return this;
    }

    @Override
    public String toString() {
        return "share: " + method;
    }
}
