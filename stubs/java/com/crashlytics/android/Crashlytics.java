// Stand-in for Crashlytics (not served by any registry here): a kit handed to Fabric.with; it reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The crash reporting kit; the stand-in does nothing.
 */
public class Crashlytics extends Kit {

    public Crashlytics() {
    }
}
