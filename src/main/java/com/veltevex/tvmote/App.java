/*
 * Application subclass that sets up Connect SDK device discovery and then starts Crashlytics crash
 * reporting through Fabric.
 */
package com.veltevex.tvmote;

import android.app.Application;

import com.connectsdk.discovery.DiscoveryManager;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class App extends Application {

    @Override
    public void onCreate() {
        // Runs once per process, before any activity such as DeviceSearchActivity calls
        // DiscoveryManager.getInstance().
        DiscoveryManager.init(getApplicationContext());
        //Init Connect SDK
        super.onCreate();
        Fabric.with(this, new Crashlytics());
    }

}
