package com.connectsdk.service.samsung;

import com.connectsdk.util.Log;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * Sends one key or one text to a Samsung TV on port 55000: each call opens a connection, writes
 * the authentication packet and then the key or text packet, and closes. Failures are logged,
 * never thrown.
 */
public class Client {

    private static final int PORT = 55000;
    private static final int CONNECT_TIMEOUT = 1000;

    private final String ip;
    private final String macAddress;
    private final String model;

    public Client(String ip, String macAddress, String model) {
        this.ip = ip;
        this.macAddress = macAddress;
        this.model = model;
    }

    public void sendCommand(String action) {
        Log.i(Client.class.getName(), "sendCommand " + action + " to " + ip);
        send(RequestBuilder.keyPacket(action));
    }

    public void sendText(String text) {
        Log.i(Client.class.getName(), "sendText to " + ip);
        send(RequestBuilder.textPacket(text));
    }

    private void send(String packet) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(ip, PORT), CONNECT_TIMEOUT);
            // The phone's address in the authentication packet is the one this connection uses.
            RequestBuilder builder = new RequestBuilder(macAddress, model, socket.getLocalAddress().getHostAddress());
            Charset latin1 = Charset.forName("ISO-8859-1");
            OutputStream out = socket.getOutputStream();
            out.write(builder.getFirstPart().getBytes(latin1));
            out.write(packet.getBytes(latin1));
            out.flush();
        } catch (Exception e) {
            Log.e(Client.class.getName(), "sending to " + ip + ":" + PORT + " failed: " + e);
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
                Log.e(Client.class.getName(), "close failed: " + e);
            }
        }
    }
}
