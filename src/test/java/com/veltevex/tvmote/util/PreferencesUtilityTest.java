/*
 * Robolectric tests of PreferencesUtility's device selection, kept apart for each Wi-Fi network.
 * joinWifi makes the WifiManager report a connection with the given SSID, and device builds a
 * ConnectableDevice whose id, address and name are set directly, so none of them comes from a
 * service.
 */
package com.veltevex.tvmote.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.connectsdk.device.ConnectableDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.HashSet;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PreferencesUtilityTest {

    /**
     * Robolectric gives each test a fresh application, so a selection stored in one test is not
     * seen in the other.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // The per-Wi-Fi assertions hold only if PreferencesUtility takes the current network from
        // this connection info.
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private static ConnectableDevice device(String id, String ip, String name) {
        ConnectableDevice device = new ConnectableDevice();
        device.setId(id);
        device.setIpAddress(ip);
        device.setFriendlyName(name);
        return device;
    }

    // Job 14: each Wi-Fi keeps its own selected device, and the places list names each Wi-Fi whole.
    @Test
    public void selectionIsKeptPerWifi() {
        ConnectableDevice livingRoom = device("id-75", "127.0.0.75", "Samsung TV");
        ConnectableDevice office = device("id-81", "127.0.0.81", "Sony Bravia TV");
        joinWifi("Home");
        assertNull(PreferencesUtility.getSelectedDevice(context));
        assertFalse(PreferencesUtility.hasSelectedDevice(context));
        // With nothing selected, the name is the empty string rather than null.
        assertEquals("", PreferencesUtility.getSelectedDeviceName(context));
        PreferencesUtility.setSelectedDevice(context, livingRoom);

        joinWifi("Office.5G.net");
        assertNull(PreferencesUtility.getSelectedDevice(context));
        PreferencesUtility.setSelectedDevice(context, office);
        assertEquals("Sony Bravia TV", PreferencesUtility.getSelectedDeviceName(context));
        assertTrue(PreferencesUtility.isTheSelectedSevice(context, office));
        assertFalse(PreferencesUtility.isTheSelectedSevice(context, livingRoom));

        joinWifi("Home");
        // The selection is checked field by field: id, address and name must all survive storage.
        ConnectableDevice selected = PreferencesUtility.getSelectedDevice(context);
        assertEquals("id-75", selected.getId());
        assertEquals("127.0.0.75", selected.getIpAddress());
        assertEquals("Samsung TV", selected.getFriendlyName());
        // The two-argument form reads the selection of a named Wi-Fi without joining it.
        assertEquals("127.0.0.81", PreferencesUtility.getSelectedDevice(context, "Office.5G.net").getIpAddress());
        assertEquals(new HashSet<>(Arrays.asList("Home", "Office.5G.net")),
                new HashSet<>(PreferencesUtility.getWifiPlaces(context)));
    }

    @Test
    public void isTheSelectedDeviceWithNoSelectionOrNoDevice() {
        joinWifi("Home");
        assertFalse(PreferencesUtility.isTheSelectedSevice(context, device("id-75", "127.0.0.75", "Samsung TV")));
        PreferencesUtility.setSelectedDevice(context, device("id-75", "127.0.0.75", "Samsung TV"));
        // A null device does not match the stored selection.
        assertFalse(PreferencesUtility.isTheSelectedSevice(context, null));
        // The same address with another id and name still matches, so in this test the match goes
        // by IP address.
        assertTrue(PreferencesUtility.isTheSelectedSevice(context, device("other", "127.0.0.75", "Other")));
    }
}
