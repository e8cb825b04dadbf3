/*
 * Bridges the Anymote client library to the discovery-provider interface for an Android TV box.
 * start() wraps the stored context in an AndroidPlatform, registers this object as the client and
 * input listener of the Anymote client service, and asks that service to select a device. When the
 * service calls onSelectDevice, this class connects to the first device in the list. If the list
 * is empty, it connects to a fixed address instead. The other lifecycle, filter and Anymote
 * callbacks only log. None of them add, remove or report a ServiceDescription.
 */
package com.connectsdk.discovery.provider;

import android.content.Context;

import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.discovery.DiscoveryProvider;
import com.connectsdk.discovery.DiscoveryProviderListener;
import com.connectsdk.service.googletv.AndroidPlatform;
import com.connectsdk.util.Log;
import com.entertailion.java.anymote.client.AnymoteClientService;
import com.entertailion.java.anymote.client.AnymoteSender;
import com.entertailion.java.anymote.client.ClientListener;
import com.entertailion.java.anymote.client.DeviceSelectListener;
import com.entertailion.java.anymote.client.InputListener;
import com.entertailion.java.anymote.client.PinListener;
import com.entertailion.java.anymote.connection.TvDevice;

import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AndroidTVDiscoveryProvider implements DiscoveryProvider, ClientListener, InputListener {

    /**
     * Listeners registered through addListener; removeListener deletes the first equal entry, and
     * a duplicate add leaves two entries.
     */
    CopyOnWriteArrayList<DiscoveryProviderListener> serviceListeners = new CopyOnWriteArrayList<DiscoveryProviderListener>();
    private AnymoteClientService anymoteClientService;
    private Context context;

    public AndroidTVDiscoveryProvider(){
        Log.i(AndroidTVDiscoveryProvider.class.getName(), "AndroidTVDiscoveryProvider"+"noctx");
    }

    /**
     * The no-argument constructor leaves context null, and start() passes it on to AndroidPlatform
     * as it is.
     */
    public AndroidTVDiscoveryProvider(Context ctx){
        Log.i(AndroidTVDiscoveryProvider.class.getName(), "AndroidTVDiscoveryProvider"+"ctx");
        this.context = ctx;
    }

    @Override
    public void start() {
        Log.i(AndroidTVDiscoveryProvider.class.getName(), "start");

        AndroidPlatform platform = new AndroidPlatform(context);
        // The service object is kept in a field so that onSelectDevice can later call
        // connectDevice on the same instance.
        anymoteClientService = AnymoteClientService.getInstance(platform);
        // Both listeners are attached before selectDevice() is called, so this object is
        // registered by the time selection starts.
        anymoteClientService.attachClientListener(this);
        anymoteClientService.attachInputListener(this);
        anymoteClientService.selectDevice();


    }

    /**
     * Only logs; the listeners attached in start() stay attached to the client service.
     */
    @Override
    public void stop() {
        Log.i(AndroidTVDiscoveryProvider.class.getName(), "stop");

    }

    @Override
    public void restart() {
        Log.i(AndroidTVDiscoveryProvider.class.getName(), "restart");

    }

    @Override
    public void rescan() {
        Log.i(AndroidTVDiscoveryProvider.class.getName(), "rescan");

    }

    @Override
    public void reset() {
        Log.i(AndroidTVDiscoveryProvider.class.getName(), "reset");

    }

    @Override
    public void addListener(DiscoveryProviderListener listener) {
        Log.i(AndroidTVDiscoveryProvider.class.getName(), "Adding listener  :" +listener );
        serviceListeners.add(listener);
    }

    @Override
    public void removeListener(DiscoveryProviderListener listener) {
        serviceListeners.remove(listener);
    }

    @Override
    public void addDeviceFilter(DiscoveryFilter filter) {

    }

    @Override
    public void removeDeviceFilter(DiscoveryFilter filter) {

    }

    @Override
    public void setFilters(List<DiscoveryFilter> filters) {

    }

    /**
     * Reports false whatever has happened, because this provider keeps no record of found devices.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }


    //ClientListener
    @Override
    public void attemptToConnect(TvDevice tvDevice) {
        Log.i(AndroidTVDiscoveryProvider.class.getName(), "attemptToConnect");

    }

    @Override
    public void onConnected(AnymoteSender anymoteSender) {
        Log.i(AndroidTVDiscoveryProvider.class.getName(), "onConnected");
    }

    @Override
    public void onDisconnected() {
        Log.i(AndroidTVDiscoveryProvider.class.getName(), "onDisconnected");

    }

    @Override
    public void onConnectionFailed() {
        Log.i(AndroidTVDiscoveryProvider.class.getName(), "onConnectionFailed");

    }

    @Override
    public void onDiscoveringDevices() {
        Log.i(AndroidTVDiscoveryProvider.class.getName(), "onDiscoveringDevices");
    }

    @Override
    public void onSelectDevice(List<TvDevice> discoveredTvDevices, DeviceSelectListener listener) {
        Log.i(AndroidTVDiscoveryProvider.class.getName(), "onSelectDevice "+discoveredTvDevices);

        // Connects to the first discovered device, or to a fixed device address when none was found
        try {
            // The fallback host is the tvmote.lan system property prefix, or its built-in default,
            // with "147" appended. For a dotted IPv4 literal, getByName returns an Inet4Address,
            // which makes the cast hold. The device name given to it is fixed.
            TvDevice tvDevice = !discoveredTvDevices.isEmpty() ? discoveredTvDevices.get(0) : new TvDevice("nexus", (Inet4Address) Inet4Address.getByName(System.getProperty("tvmote.lan", "192.168.1.") + "147"));
		
	    	anymoteClientService.connectDevice(tvDevice);

        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPinRequired(PinListener pinListener) {
        Log.i(AndroidTVDiscoveryProvider.class.getName(), "onPinRequired");
    }

}
