// Stand-in for Connect SDK (not served by any registry here): keeps found devices in the app's private preferences.
package com.connectsdk.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.provider.ssdp.Icon;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One JSON document per device id in the preferences file "connectsdk_devices", holding the
 * device's service descriptions. getDevice rebuilds the services through the service classes that
 * DiscoveryManager registered.
 */
public class DefaultConnectableDeviceStore {

    /**
     * Devices are kept in this preferences file here, whereas the library's store writes them as
     * JSON to a file named StoredDevices in the app's data directory.
     */
    private static final String PREFS = "connectsdk_devices";

    private final SharedPreferences preferences;

    public DefaultConnectableDeviceStore(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void addDevice(ConnectableDevice device) {
        save(device);
    }

    public void updateDevice(ConnectableDevice device) {
        save(device);
    }

    /**
     * The stored device with that id, or null when the id is unknown.
     */
    public ConnectableDevice getDevice(String id) {
        String stored = id != null ? preferences.getString(id, null) : null;
        if (stored == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(stored);
            ConnectableDevice device = new ConnectableDevice();
            JSONArray services = json.getJSONArray("services");
            for (int i = 0; i < services.length(); i++) {
                DeviceService service = createService(toServiceDescription(services.getJSONObject(i)));
                if (service != null) {
                    device.addService(service);
                }
            }
            device.setId(json.getString("id"));
            device.setIpAddress(json.optString("ipAddress", null));
            device.setFriendlyName(json.optString("friendlyName", null));
            device.setLastConnected(json.optLong("lastConnected"));
            device.setLastDetection(json.optLong("lastDetection"));
            device.setLastSeenOnWifi(json.optString("lastSeenOnWifi", null));
            return device;
        } catch (JSONException e) {
            Log.i(DefaultConnectableDeviceStore.class.getName(), "Cannot read device " + id + ": " + e);
            return null;
        }
    }

    /**
     * Each save is committed at once, and this stub never removes or expires a stored device,
     * unlike the library's store, which can remove devices and drops those older than its maximum
     * storage age.
     */
    private void save(ConnectableDevice device) {
        if (device.getId() == null) {
            Log.i(DefaultConnectableDeviceStore.class.getName(), "Device without id not stored: " + device.getIpAddress());
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("id", device.getId());
            json.put("ipAddress", device.getIpAddress());
            json.put("friendlyName", device.getFriendlyName());
            json.put("lastConnected", device.getLastConnected());
            json.put("lastDetection", device.getLastDetection());
            json.put("lastSeenOnWifi", device.getLastSeenOnWifi());
            JSONArray services = new JSONArray();
            for (DeviceService service : device.getServices()) {
                services.put(toJson(service.getServiceDescription()));
            }
            json.put("services", services);
            preferences.edit().putString(device.getId(), json.toString()).commit();
        } catch (JSONException e) {
            Log.i(DefaultConnectableDeviceStore.class.getName(), "Cannot store device " + device.getId() + ": " + e);
        }
    }

    /**
     * Only the description and the first icon's URL are written, with no service config, whereas
     * the library's store also saves each service's config so that pairing data survives a
     * restart.
     */
    private JSONObject toJson(ServiceDescription description) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ipAddress", description.getIpAddress());
        json.put("UUID", description.getUUID());
        json.put("serviceID", description.getServiceID());
        json.put("serviceFilter", description.getServiceFilter());
        json.put("port", description.getPort());
        json.put("friendlyName", description.getFriendlyName());
        json.put("manufacturer", description.getManufacturer());
        json.put("modelName", description.getModelName());
        json.put("modelNumber", description.getModelNumber());
        json.put("version", description.getVersion());
        json.put("lastDetection", description.getLastDetection());
        if (description.getIconList() != null && !description.getIconList().isEmpty()) {
            json.put("icon", description.getIconList().get(0).getUrl());
        }
        return json;
    }

    private ServiceDescription toServiceDescription(JSONObject json) {
        ServiceDescription description = new ServiceDescription();
        description.setIpAddress(json.optString("ipAddress", null));
        description.setUUID(json.optString("UUID", null));
        description.setServiceID(json.optString("serviceID", null));
        description.setServiceFilter(json.optString("serviceFilter", null));
        description.setPort(json.optInt("port"));
        description.setFriendlyName(json.optString("friendlyName", null));
        description.setManufacturer(json.optString("manufacturer", null));
        description.setModelName(json.optString("modelName", null));
        description.setModelNumber(json.optString("modelNumber", null));
        description.setVersion(json.optString("version", null));
        description.setLastDetection(json.optLong("lastDetection"));
        if (json.has("icon")) {
            Icon icon = new Icon();
            icon.setUrl(json.optString("icon", null));
            List<Icon> icons = new ArrayList<Icon>();
            icons.add(icon);
            description.setIconsList(icons);
        }
        return description;
    }

    /**
     * A new instance of the service class DiscoveryManager registered under the description's
     * serviceID, or null.
     */
    private DeviceService createService(ServiceDescription description) {
        DiscoveryManager manager = DiscoveryManager.getInstance();
        Class<? extends DeviceService> serviceClass = manager != null ? manager.getDeviceServiceClass(description.getServiceID()) : null;
        if (serviceClass == null) {
            Log.i(DefaultConnectableDeviceStore.class.getName(), "No service class for " + description.getServiceID());
            return null;
        }
        // Each restored service gets an empty ServiceConfig here, unlike the library, which
        // rebuilds the config it stored.
        try {
            return serviceClass.getConstructor(ServiceDescription.class, ServiceConfig.class)
                    .newInstance(description, new ServiceConfig());
        } catch (Exception e) {
            Log.i(DefaultConnectableDeviceStore.class.getName(), "Cannot create " + serviceClass.getName(), e);
            return null;
        }
    }
}
