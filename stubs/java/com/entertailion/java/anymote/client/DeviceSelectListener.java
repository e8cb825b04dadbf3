// Stand-in for the Anymote client library (not served by any registry here): the answer to a device selection.
package com.entertailion.java.anymote.client;

/**
 * Handed to InputListener.onSelectDevice.
 */
public interface DeviceSelectListener {
}
