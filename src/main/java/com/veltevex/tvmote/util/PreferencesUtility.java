/*
 * Keeps app settings in one private SharedPreferences file and stores a selected TV device for
 * each wifi network. Device keys are a base name, a dot and the SSID from
 * DiscoveryManager.getCurrentSsid, so each network has its own id, IP and name entries. Readers
 * rebuild a device only when all three entries exist for the network asked about, and
 * getWifiPlaces recovers the SSIDs from the id keys. Writes use commit(), which saves before
 * returning.
 */
package com.veltevex.tvmote.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PreferencesUtility {

    private static final String DB_PREFS = "any_preftvmote";
    public static final String SELECTEDDEVIDEID = "selecteddeviceid";
    public static final String SELECTEDDEVIDEIP = "selecteddeviceip";
    public static final String SELECTEDDEVIDENAME = "selecteddevicename";

    public static void setBooleanProperty(Context context, String prop, boolean value){
        SharedPreferences pref = context.getSharedPreferences(DB_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(prop, value);
        editor.commit();
    }

    /**
     * A property never set reads as false.
     */
    public static boolean getBooleanProperty(Context context, String prop){
        SharedPreferences pref = context.getSharedPreferences(DB_PREFS, Context.MODE_PRIVATE);
        return pref.getBoolean(prop, false);
    }

    public static void setProperty(Context context ,String prop, String value){
        SharedPreferences pref = context.getSharedPreferences(DB_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(prop, value);
        editor.commit();
    }

    /**
     * Writes all three entries for the current SSID in one commit, which replaces any earlier
     * choice on that network and leaves other networks untouched. SharedPreferences treats
     * putString with null as a removal, so a null IP leaves no complete record to read back.
     */
    public static void setSelectedDevice(Context context, ConnectableDevice device){
        SharedPreferences pref = context.getSharedPreferences(DB_PREFS, Context.MODE_PRIVATE);
        String wifi = DiscoveryManager.getCurrentSsid(context);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(getNameWithSSID(SELECTEDDEVIDEID, wifi), device.getId());
        editor.putString(getNameWithSSID(SELECTEDDEVIDEIP, wifi), device.getIpAddress());
        editor.putString(getNameWithSSID(SELECTEDDEVIDENAME, wifi), device.getFriendlyName());
        editor.commit();
    }

    /**
     * Base selecteddeviceid and SSID HomeNet give selecteddeviceid.HomeNet; a null SSID becomes
     * the text null through string concatenation.
     */
    private static String getNameWithSSID(String name, String wifiName) {
        return name + "." + wifiName;
    }

    public static ConnectableDevice getSelectedDevice(Context context){
        return getSelectedDevice(context, null);
    }

    public static boolean hasSelectedDevice(Context context){
        return getSelectedDevice(context, null) != null;
    }

    public static ConnectableDevice getSelectedDevice(Context context, String wifi){
        if (wifi == null) {
            wifi = DiscoveryManager.getCurrentSsid(context);
        }

        SharedPreferences pref = context.getSharedPreferences(DB_PREFS, Context.MODE_PRIVATE);
        ConnectableDevice ret = null;
        // All three entries must exist for this SSID, or null is returned. The result is a fresh
        // object that holds only id, IP and name.
        if (pref.contains(getNameWithSSID(SELECTEDDEVIDEID, wifi)) && pref.contains(getNameWithSSID(SELECTEDDEVIDEIP, wifi)) && pref.contains(getNameWithSSID(SELECTEDDEVIDENAME, wifi))) {
            ret = new ConnectableDevice();
            ret.setId(pref.getString(getNameWithSSID(SELECTEDDEVIDEID, wifi), ""));
            ret.setIpAddress(pref.getString(getNameWithSSID(SELECTEDDEVIDEIP, wifi), ""));
            ret.setFriendlyName(pref.getString(getNameWithSSID(SELECTEDDEVIDENAME, wifi), ""));
        }
        return ret;
    }

    public static String getSelectedDeviceName(Context context){
        SharedPreferences pref = context.getSharedPreferences(DB_PREFS, Context.MODE_PRIVATE);
        String ret = "";
        String wifi = DiscoveryManager.getCurrentSsid(context);
        // Uses the same three-entry test as getSelectedDevice, so a partial record yields an empty
        // name rather than a stray one.
        if (pref.contains(getNameWithSSID(SELECTEDDEVIDEID, wifi)) && pref.contains(getNameWithSSID(SELECTEDDEVIDEIP, wifi)) && pref.contains(getNameWithSSID(SELECTEDDEVIDENAME, wifi))) {
            ret = pref.getString(getNameWithSSID(SELECTEDDEVIDENAME, wifi), "");
        }
        return ret;
    }

    public static List<String> getWifiPlaces(Context context){
        SharedPreferences pref = context.getSharedPreferences(DB_PREFS, Context.MODE_PRIVATE);

        List<String> wiFis = new ArrayList<>();
        Map<String, ?> allEntries = pref.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            // Only id keys are scanned, so each network with a saved choice appears once; the ip
            // and name keys do not start with this prefix.
            if (entry.getKey().startsWith(SELECTEDDEVIDEID)) {
                // split only at the first dot, the SSID itself may contain dots
                String[] splited = entry.getKey().split("\\.", 2);
                if (splited.length > 1) {
                    // The key selecteddeviceid.My.Net splits into selecteddeviceid and My.Net, so
                    // the full SSID is kept.
                    String wifi = splited[1];
                    wiFis.add(wifi);
                }
            }
        }
        return wiFis;
    }

    public static boolean isTheSelectedSevice(Context context, ConnectableDevice device) {
        SharedPreferences pref = context.getSharedPreferences(DB_PREFS, Context.MODE_PRIVATE);
        String wifi = DiscoveryManager.getCurrentSsid(context);

        // True only if an IP is saved for the current SSID and it equals the device's IP. A null
        // device gives false, and contains is checked first so getString cannot return null here.
        return pref.contains(getNameWithSSID(SELECTEDDEVIDEIP, wifi)) && (device != null && pref.getString(getNameWithSSID(SELECTEDDEVIDEIP, wifi), null).equals(device.getIpAddress()));
    }
}
