// Stand-in for Connect SDK (not served by any registry here): one device on the network with its services.
package com.connectsdk.device;

import com.connectsdk.core.Util;
import com.connectsdk.discovery.provider.ssdp.Icon;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.CapabilityMethods;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceDescription;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A device holds its services by service ID and is each service's listener. Its id, address and
 * name come from its services' descriptions unless they were set, its model from the
 * descriptions. Listeners are called on the main thread.
 */
public class ConnectableDevice implements DeviceService.DeviceServiceListener {

    private final Map<String, DeviceService> services = new LinkedHashMap<String, DeviceService>();
    private final CopyOnWriteArrayList<ConnectableDeviceListener> listeners = new CopyOnWriteArrayList<ConnectableDeviceListener>();

    private String id;
    private String ipAddress;
    private String friendlyName;
    private long lastConnected;
    private long lastDetection;
    private String lastSeenOnWifi;
    private boolean prefered;
    private DeviceService.PairingType pairingType;
    // Set by connect(), cleared when onDeviceReady has been sent for it.
    private boolean readyPending;

    public ConnectableDevice() {
    }

    // Services

    public void addService(DeviceService service) {
        synchronized (services) {
            // The id is fixed by the first service, so a later description with another UUID
            // does not change it.
            if (id == null && service.getServiceDescription() != null) {
                id = service.getServiceDescription().getUUID();
            }
            // Connect SDK's addService also tells the device's listeners which capabilities the
            // new service adds; this stub calls no listener here.
            services.put(service.getServiceName(), service);
        }
        service.setListener(this);
    }

    public void removeService(String serviceId) {
        synchronized (services) {
            services.remove(serviceId);
        }
    }

    public Collection<DeviceService> getServices() {
        synchronized (services) {
            return new ArrayList<DeviceService>(services.values());
        }
    }

    public ServiceDescription getServiceDescription() {
        for (DeviceService service : getServices()) {
            return service.getServiceDescription();
        }
        return null;
    }

    public String getConnectedServiceNames() {
        StringBuilder names = new StringBuilder();
        synchronized (services) {
            for (String serviceId : services.keySet()) {
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(serviceId);
            }
        }
        return names.toString();
    }

    // Capabilities

    public List<String> getCapabilities() {
        List<String> capabilities = new ArrayList<String>();
        for (DeviceService service : getServices()) {
            for (String capability : service.getCapabilities()) {
                if (!capabilities.contains(capability)) {
                    capabilities.add(capability);
                }
            }
        }
        return capabilities;
    }

    public boolean hasCapability(String capability) {
        return getCapabilities().contains(capability);
    }

    public boolean hasAnyCapability(String... capabilities) {
        List<String> own = getCapabilities();
        for (String capability : capabilities) {
            if (own.contains(capability)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first service that implements the interface, or null.
     */
    public <T extends CapabilityMethods> T getCapability(Class<T> controllerClass) {
        // The first service in insertion order wins; Connect SDK instead picks, among the services
        // offering the capability, the one with the highest priority level.
        for (DeviceService service : getServices()) {
            if (controllerClass.isInstance(service)) {
                return controllerClass.cast(service);
            }
        }
        return null;
    }

    // Connection

    public boolean isConnectable() {
        for (DeviceService service : getServices()) {
            if (service.isConnectable()) {
                return true;
            }
        }
        return false;
    }

    public boolean isConnected() {
        for (DeviceService service : getServices()) {
            if (service.isConnectable() && !service.isConnected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Connects every connectable service not yet connected. Once all are, the listeners get
     * onDeviceReady on the main thread, posted so that a listener added just after connect()
     * hears it too.
     */
    public void connect() {
        synchronized (this) {
            readyPending = true;
        }
        for (DeviceService service : getServices()) {
            if (service.isConnectable() && !service.isConnected()) {
                service.connect();
            }
        }
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                notifyReadyIfConnected();
            }
        });
    }

    private void notifyReadyIfConnected() {
        synchronized (this) {
            if (!readyPending || !isConnected()) {
                return;
            }
            readyPending = false;
            lastConnected = System.currentTimeMillis();
        }
        for (ConnectableDeviceListener listener : listeners) {
            listener.onDeviceReady(this);
        }
    }

    @Override
    public void onConnectionSuccess(DeviceService service) {
        // Services call this from their own threads.
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                notifyReadyIfConnected();
            }
        });
    }

    @Override
    public void onConnectionFailure(DeviceService service, final ServiceCommandError error) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                for (ConnectableDeviceListener listener : listeners) {
                    listener.onConnectionFailed(ConnectableDevice.this, error);
                }
            }
        });
    }

    public void setPairingType(DeviceService.PairingType pairingType) {
        // The type is only stored in this stub; Connect SDK's setPairingType hands it to each of
        // the device's services.
        this.pairingType = pairingType;
    }

    public void sendPairingKey(String pairingKey) {
        for (DeviceService service : getServices()) {
            service.sendPairingKey(pairingKey);
        }
    }

    public void addListener(ConnectableDeviceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    // Properties

    public String getId() {
        if (id != null) {
            return id;
        }
        ServiceDescription description = getServiceDescription();
        return description != null ? description.getUUID() : null;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIpAddress() {
        if (ipAddress != null) {
            return ipAddress;
        }
        for (DeviceService service : getServices()) {
            if (service.getServiceDescription() != null && service.getServiceDescription().getIpAddress() != null) {
                return service.getServiceDescription().getIpAddress();
            }
        }
        return null;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getFriendlyName() {
        if (friendlyName != null) {
            return friendlyName;
        }
        for (DeviceService service : getServices()) {
            if (service.getServiceDescription() != null && service.getServiceDescription().getFriendlyName() != null) {
                return service.getServiceDescription().getFriendlyName();
            }
        }
        return null;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getModelName() {
        for (DeviceService service : getServices()) {
            if (service.getServiceDescription() != null && service.getServiceDescription().getModelName() != null) {
                return service.getServiceDescription().getModelName();
            }
        }
        return null;
    }

    public String getModelNumber() {
        for (DeviceService service : getServices()) {
            if (service.getServiceDescription() != null && service.getServiceDescription().getModelNumber() != null) {
                return service.getServiceDescription().getModelNumber();
            }
        }
        return null;
    }

    /**
     * The first icon of the first service description's icon list, or null.
     */
    public Icon getIcon() {
        ServiceDescription description = getServiceDescription();
        if (description == null || description.getIconList() == null || description.getIconList().isEmpty()) {
            return null;
        }
        return description.getIconList().get(0);
    }

    public long getLastConnected() {
        return lastConnected;
    }

    public void setLastConnected(long lastConnected) {
        this.lastConnected = lastConnected;
    }

    public long getLastDetection() {
        return lastDetection;
    }

    public void setLastDetection(long lastDetection) {
        this.lastDetection = lastDetection;
    }

    public String getLastSeenOnWifi() {
        return lastSeenOnWifi;
    }

    public void setLastSeenOnWifi(String lastSeenOnWifi) {
        this.lastSeenOnWifi = lastSeenOnWifi;
    }

    public boolean isPrefered() {
        return prefered;
    }

    public void setPrefered(boolean prefered) {
        this.prefered = prefered;
    }
}
