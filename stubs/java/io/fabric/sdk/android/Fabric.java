// Stand-in for Fabric (not served by any registry here): Fabric.with keeps its kits; nothing leaves the device.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Keeps the kits it was set up with.
 */
public class Fabric {

    private static Fabric instance;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        instance = new Fabric(kits);
        return instance;
    }
}
