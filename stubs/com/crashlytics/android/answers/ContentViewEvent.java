// Stand-in for Crashlytics Answers' ContentViewEvent (com.crashlytics.android.answers). It does no
// network.
package com.crashlytics.android.answers;

/**
 * A viewed piece of content, logged by Answers.logContentView.
 */
public class ContentViewEvent {
    private String contentType;

    public ContentViewEvent putContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    @Override
    public String toString() {
        return "content view: " + contentType;
    }
}
