// Stand-in for Crashlytics Answers (not served by any registry here): events are written to the log; nothing leaves the device.
package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Writes each event's content name and type to the log.
 */
public class Answers {

    private static Answers instance;

    public static synchronized Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    public void logContentView(ContentViewEvent event) {
        Log.i(Answers.class.getName(), "logContentView name: " + event.contentName + " type: " + event.contentType);
    }
}
