// Stand-in for the Anymote client library (not served by any registry here): the device selection and pairing callbacks.
package com.entertailion.java.anymote.client;

import com.entertailion.java.anymote.connection.TvDevice;

import java.util.List;

/**
 * Asked to choose a device and, where pairing is needed, a PIN.
 */
public interface InputListener {

    void onDiscoveringDevices();

    void onSelectDevice(List<TvDevice> devices, DeviceSelectListener listener);

    void onPinRequired(PinListener pinListener);
}
