// Stand-in for Crashlytics Answers (not served by any registry here): a content view event with a name and a type.
package com.crashlytics.android.answers;

/**
 * A content view event, built by chained calls.
 */
public class ContentViewEvent {

    String contentName;
    String contentType;

    public ContentViewEvent() {
    }

    public ContentViewEvent putContentName(String contentName) {
        this.contentName = contentName;
        return this;
    }

    public ContentViewEvent putContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }
}
