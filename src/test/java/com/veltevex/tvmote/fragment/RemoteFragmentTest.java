/*
 * Robolectric tests of the remote page: each test switches StartApp to loopback, starts a
 * TvStandIn that records what reaches the TV, builds MainActivity and takes its RemoteFragment and
 * button grid, then stops the TV afterwards. Devices are handed to deviceConnected; actions reads
 * the grid adapter's Button items back as action strings, and press clicks the button built for
 * one action. Tests compare the whole slot layout or wait for the TV to log the keys it received.
 */
package com.veltevex.tvmote.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.widget.GridView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.IrisService;
import com.connectsdk.service.SamsungV1Service;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.veltevex.tvmote.Button;
import com.veltevex.tvmote.MainActivity;
import com.veltevex.tvmote.R;
import com.veltevex.tvmote.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import tvstandin.TvStandIn;

/**
 * The remote page of the main screen: which buttons a device's capabilities give, in which slots,
 * and what the digit and input buttons send to the TV.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteFragmentTest {

    private TvStandIn tv;
    private RemoteFragment remote;
    private GridView grid;

    @Before
    public void setUp() {
        StartApp.useLoopback();
        tv = TvStandIn.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RemoteFragment) {
                remote = (RemoteFragment) fragment;
            }
        }
        grid = (GridView) remote.getView().findViewById(R.id.buttongridview);
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    private static ServiceDescription description(String serviceId, String ip) {
        ServiceDescription description = new ServiceDescription();
        description.setServiceID(serviceId);
        description.setIpAddress(ip);
        // The UUID is the IP address, so a ConnectableDevice built from this description gets the
        // IP as its id.
        description.setUUID(ip);
        return description;
    }

    /** The grid's actions, "_" for a blank slot. */
    private String[] actions() {
        String[] actions = new String[grid.getAdapter().getCount()];
        for (int i = 0; i < actions.length; i++) {
            Button button = (Button) grid.getAdapter().getItem(i);
            actions[i] = button.isEmpty() ? "_" : button.getAction();
        }
        return actions;
    }

    private void press(String action) {
        int position = Arrays.asList(actions()).indexOf(action);
        // The view is built straight from the adapter with no recycled view, so the grid needs no
        // layout before its button is clicked.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.button).performClick();
    }

    @Test
    public void buttonsFollowTheCapabilitiesInFixedSlots() {
        // Samsung and Iris together have every capability the page asks for.
        ConnectableDevice all = new ConnectableDevice();
        all.addService(new SamsungV1Service(description(SamsungV1Service.ID, TvStandIn.SAMSUNG_OLD), new ServiceConfig()));
        all.addService(new IrisService(description(IrisService.ID, TvStandIn.IRIS), new ServiceConfig()));
        // Traced: 35 slots, a power row of 3, 12 digit slots with 0 between blanks, a 12-slot pad
        // of volume, arrow and channel keys, 6 media keys and the input pair.
        remote.deviceConnected(all);
        assertArrayEquals(new String[]{
                "_", "_", "PowerControl.Off",
                "1", "2", "3", "4", "5", "6", "7", "8", "9", "_", "0", "_",
                "VolumeControl.Up", "KeyControl.Up", "TVControl.Channel.Up",
                "KeyControl.Left", "KeyControl.OK", "KeyControl.Right",
                "VolumeControl.UpDown", "KeyControl.Down", "TVControl.Channel.Down",
                "KeyControl.Back", "_", "KeyControl.Home",
                "MediaControl.Rewind", "MediaControl.Play", "MediaControl.FastForward",
                "PlaylistControl.Previous", "MediaControl.Pause", "PlaylistControl.Next",
                "TVControl.sources", "TVControl.nextsource"}, actions());

        // A device with few capabilities: no power or digit groups, blanks keep the pad's slots,
        // the volume-down capability alone brings both volume keys, the input list takes no blank.
        ConnectableDevice few = new ConnectableDevice();
        few.addService(new DeviceService(description("Few", "127.0.0.99"), new ServiceConfig()) {
            {
                // The initializer runs after the DeviceService constructor and sets the three
                // capabilities through the override below.
                updateCapabilities();
            }

            @Override
            protected void updateCapabilities() {
                setCapabilities(Arrays.asList("VolumeControl.UpDown", "KeyControl.OK", "TVControl.sources"));
            }
        });
        remote.deviceConnected(few);
        // Traced over 20 slots: the 12-slot pad keeps only volume up, OK and volume down, the 6
        // media slots stay blank though the device has none of their capabilities, and a blank
        // follows the input list where next-source would be.
        assertArrayEquals(new String[]{
                "VolumeControl.Up", "_", "_", "_", "KeyControl.OK", "_",
                "VolumeControl.UpDown", "_", "_", "_", "_", "_",
                "_", "_", "_", "_", "_", "_",
                "TVControl.sources", "_"}, actions());
    }

    @Test
    public void digitAndInputButtonsReachTheTv() {
        ConnectableDevice samsung = new ConnectableDevice();
        samsung.addService(new SamsungV1Service(description(SamsungV1Service.ID, TvStandIn.SAMSUNG_OLD), new ServiceConfig()));
        remote.deviceConnected(samsung);
        for (int digit = 0; digit <= 9; digit++) {
            // All ten digits are pressed before any is waited for; each waitFor then allows up to
            // 5000 ms for its key to show up in the TV's log.
            press(String.valueOf(digit));
        }
        for (int digit = 0; digit <= 9; digit++) {
            assertTrue("KEY_" + digit, tv.waitFor("Samsung 127.0.0.75: KEY_" + digit, 5000));
        }

        press("TVControl.sources");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The sources button opens a dialog listing four inputs; picking the third, HDMI3, must
        // send KEY_HDMI3.
        assertEquals(4, dialog.getListView().getAdapter().getCount());
        assertEquals("HDMI3", dialog.getListView().getAdapter().getItem(2));
        shadowOf(dialog).clickOnItem(2);
        assertTrue(tv.waitFor("Samsung 127.0.0.75: KEY_HDMI3", 5000));
    }
}
