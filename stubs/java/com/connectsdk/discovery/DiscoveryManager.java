// Stand-in for Connect SDK (not served by any registry here): finds the app's devices through its discovery providers.
package com.connectsdk.discovery;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.connectsdk.core.Util;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.provider.AndroidTVDiscoveryProvider;
import com.connectsdk.discovery.provider.IrisDiscoveryProvider;
import com.connectsdk.discovery.provider.MediaRoomDiscoveryProvider;
import com.connectsdk.discovery.provider.SSDPDiscoveryProvider;
import com.connectsdk.discovery.provider.SamsungV1DiscoveryProvider;
import com.connectsdk.service.AndroidTvService;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.IrisService;
import com.connectsdk.service.MediaRoomService;
import com.connectsdk.service.PansonicVieraService;
import com.connectsdk.service.SamsungV1Service;
import com.connectsdk.service.SamsungV2Service;
import com.connectsdk.service.SonyBraviaService;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The singleton that owns the discovery providers. Each service description a provider reports
 * becomes an instance of the service class registered under its serviceID, held by the
 * ConnectableDevice for its IP address. Listeners are called on the main thread.
 */
public class DiscoveryManager implements DiscoveryProviderListener {

    public enum PairingLevel {
        OFF,
        ON
    }

    private static DiscoveryManager instance;

    private final Context context;
    private final Map<String, Class<? extends DeviceService>> deviceClasses = new HashMap<String, Class<? extends DeviceService>>();
    private final List<DiscoveryProvider> providers = new ArrayList<DiscoveryProvider>();
    private final Map<String, ConnectableDevice> devices = new LinkedHashMap<String, ConnectableDevice>();
    private final CopyOnWriteArrayList<DiscoveryManagerListener> listeners = new CopyOnWriteArrayList<DiscoveryManagerListener>();
    /**
     * Only set in this stub and read nowhere, while in the library services consult the manager's
     * pairing level to decide whether to pair.
     */
    private PairingLevel pairingLevel = PairingLevel.OFF;

    public static synchronized void init(Context context) {
        // A second init replaces the manager; the old one's providers are stopped first.
        if (instance != null) {
            instance.stop();
        }
        instance = new DiscoveryManager(context);
    }

    public static synchronized DiscoveryManager getInstance() {
        return instance;
    }

    /**
     * The service set is fixed here, and the constructor sets up no device store, network-change
     * receiver or multicast lock, as the library's manager does.
     */
    private DiscoveryManager(Context context) {
        this.context = context;

        registerDeviceService(SamsungV1Service.class, SamsungV1Service.discoveryFilter(), new SamsungV1DiscoveryProvider(context));
        registerDeviceService(IrisService.class, IrisService.discoveryFilter(), new IrisDiscoveryProvider(context));
        registerDeviceService(MediaRoomService.class, MediaRoomService.discoveryFilter(), new MediaRoomDiscoveryProvider(context));
        registerDeviceService(AndroidTvService.class, AndroidTvService.discoveryFilter(), new AndroidTVDiscoveryProvider(context));

        SSDPDiscoveryProvider ssdpProvider = new SSDPDiscoveryProvider(context);
        registerDeviceService(SonyBraviaService.class, SonyBraviaService.discoveryFilter(), ssdpProvider);
        registerDeviceService(PansonicVieraService.class, PansonicVieraService.discoveryFilter(), ssdpProvider);
        registerDeviceService(SamsungV2Service.class, SamsungV2Service.discoveryFilter(), ssdpProvider);
    }

    private void registerDeviceService(Class<? extends DeviceService> deviceClass, DiscoveryFilter filter, DiscoveryProvider provider) {
        deviceClasses.put(filter.getServiceId(), deviceClass);
        provider.addDeviceFilter(filter);
        if (!providers.contains(provider)) {
            providers.add(provider);
            provider.addListener(this);
        }
    }

    /**
     * The service class registered under a serviceID, or null.
     */
    public Class<? extends DeviceService> getDeviceServiceClass(String serviceId) {
        return deviceClasses.get(serviceId);
    }

    public Context getContext() {
        return context;
    }

    public void setPairingLevel(PairingLevel pairingLevel) {
        this.pairingLevel = pairingLevel;
    }

    /**
     * A listener added after devices were found is told of each of them.
     */
    public void addListener(final DiscoveryManagerListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        for (final ConnectableDevice device : getDevices()) {
            Util.runOnUI(new Runnable() {
                @Override
                public void run() {
                    listener.onDeviceAdded(DiscoveryManager.this, device);
                }
            });
        }
    }

    public void removeListener(DiscoveryManagerListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        for (DiscoveryProvider provider : providers) {
            provider.start();
        }
    }

    public void stop() {
        for (DiscoveryProvider provider : providers) {
            provider.stop();
        }
    }

    public ConnectableDevice getDeviceByIpAddress(String ipAddress) {
        synchronized (devices) {
            return devices.get(ipAddress);
        }
    }

    private List<ConnectableDevice> getDevices() {
        synchronized (devices) {
            return new ArrayList<ConnectableDevice>(devices.values());
        }
    }

    /**
     * The current Wi-Fi's SSID without the quotes Android puts around it; null when unknown.
     */
    public static String getCurrentSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null || wifiInfo.getSSID() == null) {
            return null;
        }
        String ssid = wifiInfo.getSSID();
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    @Override
    public void onServiceAdded(DiscoveryProvider provider, ServiceDescription serviceDescription) {
        Class<? extends DeviceService> deviceClass = deviceClasses.get(serviceDescription.getServiceID());
        if (deviceClass == null) {
            Log.i(DiscoveryManager.class.getName(), "No service registered for " + serviceDescription.getServiceID());
            return;
        }
        DeviceService service;
        try {
            // A fresh ServiceConfig for every found service, where the library's manager uses the
            // config from its device store when it has one.
            service = deviceClass.getConstructor(ServiceDescription.class, ServiceConfig.class)
                    .newInstance(serviceDescription, new ServiceConfig());
        } catch (Exception e) {
            Log.i(DiscoveryManager.class.getName(), "Cannot create " + deviceClass.getName(), e);
            return;
        }

        final ConnectableDevice device;
        final boolean isNew;
        synchronized (devices) {
            ConnectableDevice known = devices.get(serviceDescription.getIpAddress());
            isNew = known == null;
            if (isNew) {
                known = new ConnectableDevice();
                // The device keeps its address after its last service is gone: onDeviceRemoved
                // listeners find their rows by it.
                known.setIpAddress(serviceDescription.getIpAddress());
                devices.put(serviceDescription.getIpAddress(), known);
            }
            device = known;
        }
        device.setLastDetection(System.currentTimeMillis());
        device.setLastSeenOnWifi(getCurrentSsid(context));
        device.addService(service);
        Log.i(DiscoveryManager.class.getName(), "Service " + service.getServiceName() + " on " + serviceDescription.getIpAddress() + (isNew ? " (new device)" : ""));

        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                for (DiscoveryManagerListener listener : listeners) {
                    if (isNew) {
                        listener.onDeviceAdded(DiscoveryManager.this, device);
                    } else {
                        listener.onDeviceUpdated(DiscoveryManager.this, device);
                    }
                }
            }
        });
    }

    @Override
    public void onServiceRemoved(DiscoveryProvider provider, ServiceDescription serviceDescription) {
        final ConnectableDevice device;
        final boolean gone;
        synchronized (devices) {
            device = devices.get(serviceDescription.getIpAddress());
            if (device == null) {
                return;
            }
            device.removeService(serviceDescription.getServiceID());
            gone = device.getServices().isEmpty();
            if (gone) {
                devices.remove(serviceDescription.getIpAddress());
            }
        }

        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                for (DiscoveryManagerListener listener : listeners) {
                    if (gone) {
                        listener.onDeviceRemoved(DiscoveryManager.this, device);
                    } else {
                        listener.onDeviceUpdated(DiscoveryManager.this, device);
                    }
                }
            }
        });
    }

    @Override
    public void onServiceDiscoveryFailed(DiscoveryProvider provider, final ServiceCommandError error) {
        Log.i(DiscoveryManager.class.getName(), "Discovery failed: " + error);
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                for (DiscoveryManagerListener listener : listeners) {
                    listener.onDiscoveryFailed(DiscoveryManager.this, error);
                }
            }
        });
    }
}
