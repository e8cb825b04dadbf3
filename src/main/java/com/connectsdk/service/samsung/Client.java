package com.connectsdk.service.samsung;

import com.connectsdk.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * Sends one key or one text to a Samsung TV on port 55000: each call opens a connection, writes
 * the authentication packet and then the key or text packet, and closes. Failures of a send are
 * logged, never thrown; awaitAllowed throws, for the services' own handshake.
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

    /**
     * Reads the TV's answers to a handshake on the socket. The TV answers with a packet of the
     * same form: a payload of 0x64 0x00 0x01 allows this remote, 0x0a means the TV asks its user
     * and answers later, and anything else denies. Waits at most 30 s for each answer.
     */
    public static void awaitAllowed(Socket socket) throws IOException {
        socket.setSoTimeout(30000);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] reply;
        do {
            in.readByte();
            in.readFully(new byte[in.readUnsignedByte() | in.readUnsignedByte() << 8]);
            reply = new byte[in.readUnsignedByte() | in.readUnsignedByte() << 8];
            in.readFully(reply);
        } while (reply.length > 0 && reply[0] == 0x0a);
        if (reply.length < 3 || reply[0] != 0x64 || reply[2] != 0x01) {
            throw new IOException("the TV did not allow this remote");
        }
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
