// Stand-in for the Anymote client library (not served by any registry here): the sender of an open connection to a device.
package com.entertailion.java.anymote.client;

import com.entertailion.java.anymote.connection.TvDevice;

import java.net.Socket;

/**
 * Holds the open connection to a device, as reported to ClientListener.onConnected.
 */
public class AnymoteSender {

    private final TvDevice device;
    private final Socket socket;

    AnymoteSender(TvDevice device, Socket socket) {
        this.device = device;
        this.socket = socket;
    }
}
