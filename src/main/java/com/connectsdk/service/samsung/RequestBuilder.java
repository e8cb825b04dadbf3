package com.connectsdk.service.samsung;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Builds the packets of the Samsung remote protocol (port 55000). A packet is
 * [type:1][appLen:2][app][payloadLen:2][payload], lengths 16-bit little-endian. Packets are
 * Strings whose chars are the bytes (one char per byte, ISO-8859-1).
 */
public class RequestBuilder {

    static final String APP = "iphone.iapp.samsung";

    private final String macAddress;
    private final String model;
    private final String ipAddress;

    public RequestBuilder(String macAddress, String model, String ipAddress) {
        this.macAddress = macAddress;
        this.model = model;
        this.ipAddress = ipAddress;
    }

    /**
     * The authentication packet: base64 of the phone's IP address, MAC address and model name.
     */
    public String getFirstPart() {
        return packet(0x00, "\u0064\u0000" + field(ipAddress) + field(macAddress) + field(model));
    }

    /**
     * The packet that follows the authentication packet.
     */
    public String getSecondPart() {
        return packet(0x00, "\u00c8\u0000");
    }

    /**
     * The packet carrying one key name (e.g. "KEY_VOLUP").
     */
    static String keyPacket(String key) {
        return packet(0x00, "\u0000\u0000\u0000" + field(key));
    }

    /**
     * The packet carrying a text to type on the TV.
     */
    static String textPacket(String text) {
        return packet(0x01, field(text));
    }

    private static String packet(int type, String payload) {
        return (char) type + length(APP) + APP + length(payload) + payload;
    }

    // base64 (no line breaks) of the value's UTF-8 bytes, preceded by its length
    private static String field(String value) {
        String encoded = Base64.encodeToString(String.valueOf(value).getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
        return length(encoded) + encoded;
    }

    private static String length(String s) {
        int n = s.length();
        return "" + (char) (n & 0xff) + (char) ((n >> 8) & 0xff);
    }
}
