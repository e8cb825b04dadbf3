package com.connectsdk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.connectsdk.service.PansonicVieraService;
import com.connectsdk.service.SamsungV1Service;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.veltevex.tvmote.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    // Ready only once every connectable service is: the Panasonic service connects at once, the
    // Samsung remote only where a TV answers on port 55000; elsewhere its failure is reported.
    @Test
    public void readyOnlyWhenEveryServiceIsConnected() throws Exception {
        ConnectableDevice nobody = tvAt("127.0.0.76");
        assertTrue(nobody.isConnectable());
        assertEquals("[failed]", StartApp.connect(nobody).toString());
        assertFalse(nobody.isConnected());

        ConnectableDevice samsung = tvAt(TvStandIn.SAMSUNG_OLD);
        List<String> calls = StartApp.connect(samsung);
        assertTrue(tv.waitFor("Samsung 127.0.0.75: auth", 2000));
        assertEquals("[ready]", calls.toString());
        assertTrue(samsung.isConnected());
        assertTrue(samsung.getLastConnected() > 0);
    }
}
