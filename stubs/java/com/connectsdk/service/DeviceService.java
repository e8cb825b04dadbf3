// Stand-in for Connect SDK (not served by any registry here): the base class of the app's TV services.
package com.connectsdk.service;

import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * One way of talking to a device, found by discovery from a ServiceDescription. Subclasses fill
 * their capability names in updateCapabilities(); the device that holds the service is its
 * listener.
 */
public abstract class DeviceService {

    public interface DeviceServiceListener {
        void onConnectionSuccess(DeviceService service);

        void onConnectionFailure(DeviceService service, ServiceCommandError error);
    }

    public enum PairingType {
        NONE,
        FIRST_SCREEN,
        PIN_CODE
    }

    protected ServiceDescription serviceDescription;
    protected ServiceConfig serviceConfig;
    protected DeviceServiceListener listener;
    protected boolean connected;

    private List<String> capabilities = new ArrayList<String>();

    public DeviceService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        this.serviceDescription = serviceDescription;
        this.serviceConfig = serviceConfig;
    }

    public void setListener(DeviceServiceListener listener) {
        this.listener = listener;
    }

    protected void setCapabilities(List<String> capabilities) {
        this.capabilities = capabilities;
    }

    public List<String> getCapabilities() {
        return capabilities;
    }

    protected abstract void updateCapabilities();

    public boolean isConnectable() {
        return false;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
    }

    public void disconnect() {
    }

    public ServiceDescription getServiceDescription() {
        return serviceDescription;
    }

    public String getServiceName() {
        return serviceDescription.getServiceID();
    }

    public void sendPairingKey(String pairingKey) {
    }
}
