// Stand-in for the Anymote client library (not served by any registry here): device selection
// (no mDNS: it knows no devices) and a TCP connection to the device on the Anymote port 9551;
// no pairing and no protocol beyond that.
package com.entertailion.java.anymote.client;

import com.entertailion.java.anymote.connection.TvDevice;
import com.entertailion.java.anymote.util.Log;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The client service of one platform: it tells its input listeners about device selection and its
 * client listeners about the connection.
 */
public class AnymoteClientService {

    private static final int PORT = 9551;
    private static final int CONNECT_TIMEOUT = 2000;

    private static AnymoteClientService instance;

    private final Platform platform;
    private final List<ClientListener> clientListeners = new CopyOnWriteArrayList<ClientListener>();
    private final List<InputListener> inputListeners = new CopyOnWriteArrayList<InputListener>();

    private AnymoteClientService(Platform platform) {
        this.platform = platform;
    }

    /**
     * One service per platform: a new platform gets a new service.
     */
    public static synchronized AnymoteClientService getInstance(Platform platform) {
        if (instance == null || instance.platform != platform) {
            instance = new AnymoteClientService(platform);
        }
        return instance;
    }

    public void attachClientListener(ClientListener listener) {
        clientListeners.add(listener);
    }

    public void attachInputListener(InputListener listener) {
        inputListeners.add(listener);
    }

    /**
     * Tells the input listeners that discovery runs, then asks them to select a device from the
     * devices known (none: the stand-in does no mDNS).
     */
    public void selectDevice() {
        List<TvDevice> devices = new ArrayList<TvDevice>();
        DeviceSelectListener selectListener = new DeviceSelectListener() {
        };
        for (InputListener listener : inputListeners) {
            listener.onDiscoveringDevices();
        }
        for (InputListener listener : inputListeners) {
            listener.onSelectDevice(devices, selectListener);
        }
    }

    /**
     * Tells the client listeners attemptToConnect, then opens a TCP connection to the device on
     * port 9551 in the background and reports onConnected or onConnectionFailed.
     */
    public void connectDevice(final TvDevice device) {
        for (ClientListener listener : clientListeners) {
            listener.attemptToConnect(device);
        }
        new Thread() {
            @Override
            public void run() {
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(device.getAddress(), PORT), CONNECT_TIMEOUT);
                } catch (Exception e) {
                    Log.i(AnymoteClientService.class.getName(), "connection to " + device.getAddress() + " failed: " + e);
                    try {
                        socket.close();
                    } catch (Exception closeError) {
                        Log.i(AnymoteClientService.class.getName(), "close failed: " + closeError);
                    }
                    for (ClientListener listener : clientListeners) {
                        listener.onConnectionFailed();
                    }
                    return;
                }
                AnymoteSender sender = new AnymoteSender(device, socket);
                for (ClientListener listener : clientListeners) {
                    listener.onConnected(sender);
                }
            }
        }.start();
    }
}
