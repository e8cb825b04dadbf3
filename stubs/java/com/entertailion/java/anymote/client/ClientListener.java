// Stand-in for the Anymote client library (not served by any registry here): the connection callbacks.
package com.entertailion.java.anymote.client;

import com.entertailion.java.anymote.connection.TvDevice;

/**
 * Told about the connection to a device.
 */
public interface ClientListener {

    void attemptToConnect(TvDevice tvDevice);

    void onConnected(AnymoteSender sender);

    void onDisconnected();

    void onConnectionFailed();
}
