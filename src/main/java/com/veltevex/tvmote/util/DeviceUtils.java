/*
 * Looks up the device saved for the current wifi network, then returns the Connect SDK device
 * store's entry with the same id. It returns null when nothing is saved or the store has no such
 * id.
 */
package com.veltevex.tvmote.util;

import android.content.Context;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.DefaultConnectableDeviceStore;
import com.connectsdk.util.Log;
import com.veltevex.tvmote.MainActivity;

public class DeviceUtils {


    public static ConnectableDevice getCurrentDevice(Context ctx) {

        ConnectableDevice currentDevice = PreferencesUtility.getSelectedDevice(ctx);

        if (currentDevice != null) {
            Log.i(MainActivity.class.getName(), "selected device is :" + currentDevice.getId() + " " + currentDevice.getFriendlyName());
            DefaultConnectableDeviceStore store = new DefaultConnectableDeviceStore(ctx);
            // The preference copy holds only id, IP and name, so the fuller stored record replaces
            // it.
            if (store.getDevice(currentDevice.getId()) != null) {
                currentDevice = store.getDevice(currentDevice.getId());
                return currentDevice;
            }
        }
        return null;
    }
}
