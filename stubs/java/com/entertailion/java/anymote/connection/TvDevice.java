// Stand-in for the Anymote client library (not served by any registry here): a device to connect to, by name and address.
package com.entertailion.java.anymote.connection;

import java.net.Inet4Address;

/**
 * A device by name and IPv4 address.
 */
public class TvDevice {

    private final String name;
    private final Inet4Address address;

    public TvDevice(String name, Inet4Address address) {
        this.name = name;
        this.address = address;
    }

    public Inet4Address getAddress() {
        return address;
    }
}
