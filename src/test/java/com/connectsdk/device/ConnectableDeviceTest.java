package com.connectsdk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.connectsdk.service.DeviceService;
import com.connectsdk.service.PansonicVieraService;
import com.connectsdk.service.SamsungV1Service;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.veltevex.tvmote.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import tvstandin.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class ConnectableDeviceTest {

    private TvStandIn tv;

    @Before
    public void setUp() {
        StartApp.useLoopback();
        tv = TvStandIn.start();
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    /** A TV at that address with the old Samsung remote and the Panasonic service. */
    private static ConnectableDevice tvAt(String ip) {
        ConnectableDevice device = new ConnectableDevice();
        for (String id : new String[]{SamsungV1Service.ID, "PanasonicService"}) {
            ServiceDescription description = new ServiceDescription();
            description.setServiceID(id);
            description.setIpAddress(ip);
            description.setUUID(ip);
            device.addService(id.equals(SamsungV1Service.ID)
                    ? new SamsungV1Service(description, new ServiceConfig())
                    : new PansonicVieraService(description, new ServiceConfig()));
        }
        return device;
    }

    /** Connects as the search screen does (the listener added after connect()); returns the calls. */
    private static List<String> connect(ConnectableDevice device) throws InterruptedException {
        final List<String> calls = new ArrayList<>();
        device.connect();
        device.addListener(new ConnectableDeviceListener() {
            @Override
            public void onDeviceReady(ConnectableDevice device) {
                calls.add(Looper.myLooper() == Looper.getMainLooper() ? "ready" : "ready off the main thread");
            }

            @Override
            public void onDeviceDisconnected(ConnectableDevice device) {
            }

            @Override
            public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
            }

            @Override
            public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
            }

            @Override
            public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
                calls.add("failed");
            }
        });
        StartApp.idleFor(1500);
        return calls;
    }

    // Ready only once every connectable service is: the Panasonic service connects at once, the
    // Samsung remote only where a TV answers on port 55000.
    @Test
    public void readyOnlyWhenEveryServiceIsConnected() throws Exception {
        ConnectableDevice nobody = tvAt("127.0.0.76");
        assertTrue(nobody.isConnectable());
        assertEquals(new ArrayList<String>(), connect(nobody));
        assertFalse(nobody.isConnected());

        ConnectableDevice samsung = tvAt(TvStandIn.SAMSUNG_OLD);
        List<String> calls = connect(samsung);
        assertTrue(tv.waitFor("Samsung 127.0.0.75: auth", 2000));
        assertEquals("[ready]", calls.toString());
        assertTrue(samsung.isConnected());
        assertTrue(samsung.getLastConnected() > 0);
    }
}
