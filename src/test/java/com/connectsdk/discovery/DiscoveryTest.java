package com.connectsdk.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.provider.AndroidTVDiscoveryProvider;
import com.connectsdk.discovery.provider.IrisDiscoveryProvider;
import com.connectsdk.discovery.provider.MediaRoomDiscoveryProvider;
import com.connectsdk.service.IrisService;
import com.connectsdk.service.MediaRoomService;
import com.connectsdk.service.capability.KeyControl;
import com.connectsdk.service.capability.TVControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceDescription;
import com.entertailion.java.anymote.client.AnymoteSender;
import com.entertailion.java.anymote.connection.TvDevice;
import com.veltevex.tvmote.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tvstandin.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    private TvStandIn tv;

    @Before
    public void setUp() {
        StartApp.useLoopback();
        tv = TvStandIn.start();
    }

    @After
    public void tearDown() {
        DiscoveryManager.getInstance().stop();
        tv.stop();
    }

    /** Writes each callback as "added 127.0.0.64"; fails on a callback off the main thread. */
    private static class Recorder implements DiscoveryManagerListener {
        final List<String> calls = new ArrayList<>();

        private void record(String what, ConnectableDevice device) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                calls.add("off the main thread");
            }
            calls.add(what + " " + device.getIpAddress());
        }

        @Override
        public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
            record("added", device);
        }

        @Override
        public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
            record("updated", device);
        }

        @Override
        public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
            record("removed", device);
        }

        @Override
        public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
            calls.add("failed");
        }
    }

    /** Writes each provider callback as "added 127.0.1.65" and keeps the added descriptions. */
    private static class ProviderRecorder implements DiscoveryProviderListener {
        final List<String> calls = new ArrayList<>();
        final List<ServiceDescription> added = new ArrayList<>();

        @Override
        public void onServiceAdded(DiscoveryProvider provider, ServiceDescription description) {
            calls.add("added " + description.getIpAddress());
            added.add(description);
        }

        @Override
        public void onServiceRemoved(DiscoveryProvider provider, ServiceDescription description) {
            calls.add("removed " + description.getIpAddress());
        }

        @Override
        public void onServiceDiscoveryFailed(DiscoveryProvider provider, ServiceCommandError error) {
            calls.add("failed");
        }
    }

    private static int count(List<String> calls, String call) {
        int n = 0;
        for (String c : calls) {
            n += c.equals(call) ? 1 : 0;
        }
        return n;
    }

    // The MediaRoom probe (the box answering "hello" on 127.0.0.64:8082), the Iris document and the
    // SSDP search each become a device with its service and capabilities, told on the main thread.
    @Test
    public void eachProviderReportBecomesADevice() throws Exception {
        DiscoveryManager manager = DiscoveryManager.getInstance();
        Recorder recorder = new Recorder();
        manager.addListener(recorder);
        manager.start();
        // A second SSDP round (5 s after the first; answers are read for 2 s) reports nothing again.
        String search = "SSDP 127.0.0.1: M-SEARCH urn:schemas-sony-com:service:IRCC:1";
        for (int i = 0; i < 300 && count(tv.received(), search) < 2; i++) {
            StartApp.idleFor(50);
        }
        assertEquals(2, count(tv.received(), search));
        StartApp.idleFor(3000);
        List<String> calls = recorder.calls;
        assertFalse(calls.toString(), calls.contains("off the main thread"));
        for (String ip : new String[]{TvStandIn.MEDIAROOM, TvStandIn.IRIS_BOX, TvStandIn.SONY, TvStandIn.SAMSUNG_NEW, TvStandIn.PANASONIC, TvStandIn.SAMSUNG_OLD}) {
            assertEquals(calls.toString(), 1, count(calls, "added " + ip));
            assertEquals(calls.toString(), 0, count(calls, "updated " + ip));
        }

        ConnectableDevice box = manager.getDeviceByIpAddress(TvStandIn.MEDIAROOM);
        assertEquals(MediaRoomService.ID, box.getConnectedServiceNames());
        assertTrue(box.getCapability(KeyControl.class) instanceof MediaRoomService);
        assertTrue(box.hasCapability("KeyControl.SendKey"));
        assertFalse(box.isConnectable());
        // The network's ISP, asked of the stand-in's IP-info service, picks the box's channel guide.
        assertEquals(MediaRoomService.MEO, box.getServiceDescription().getVersion());

        ConnectableDevice iris = manager.getDeviceByIpAddress(TvStandIn.IRIS_BOX);
        assertTrue(iris.getCapability(TVControl.class) instanceof IrisService);
        assertEquals("Iris box", iris.getModelName());

        ConnectableDevice sony = manager.getDeviceByIpAddress(TvStandIn.SONY);
        assertEquals("SonyBraviaService", sony.getConnectedServiceNames());
        assertEquals("Sony Bravia TV", sony.getFriendlyName());
        assertEquals("Bravia TV", sony.getModelName());
        assertEquals("KDL-40", sony.getModelNumber());
        assertEquals(8080, sony.getServiceDescription().getPort());
        assertTrue(sony.getId().contains("7e1e0000-0000-4000-8000-000000000081"));

        // A listener added later is told of the devices already found.
        Recorder late = new Recorder();
        manager.addListener(late);
        StartApp.idleFor(100);
        assertEquals(1, count(late.calls, "added " + TvStandIn.SONY));

        // Stopped, the Samsung provider reports its TV lost: the device goes.
        manager.stop();
        StartApp.idleFor(100);
        assertEquals(1, count(calls, "removed " + TvStandIn.SAMSUNG_OLD));
        assertNull(manager.getDeviceByIpAddress(TvStandIn.SAMSUNG_OLD));
    }

    // The MediaRoom probe halts on stop, gives a silent host up after 5 s, closes its sockets,
    // reports the box lost at stop and gives each report a service list of its own.
    @Test
    public void mediaRoomProbeStopsClosesAndReportsTheBoxLost() throws Exception {
        System.setProperty("tvmote.lan", "127.0.1.");
        ServerSocket silent = new ServerSocket(8082, 5, InetAddress.getByName("127.0.1.64"));
        ServerSocket box = new ServerSocket(8082, 5, InetAddress.getByName("127.0.1.65"));
        try {
            silent.setSoTimeout(3000);
            box.setSoTimeout(1000);
            MediaRoomDiscoveryProvider provider = new MediaRoomDiscoveryProvider();
            ProviderRecorder recorder = new ProviderRecorder();
            provider.addListener(recorder);

            provider.start();
            Socket first = silent.accept();
            provider.stop();
            first.close();
            try {
                box.accept();
                fail("probed on after stop");
            } catch (SocketTimeoutException expected) {
                // the scan ended
            }

            box.setSoTimeout(8000);
            for (int round = 0; round < 2; round++) {
                provider.start();
                Socket quiet = silent.accept();
                if (round == 1) {
                    quiet.close();
                }
                Socket answered = box.accept();
                answered.getOutputStream().write("hello\n".getBytes("US-ASCII"));
                answered.setSoTimeout(3000);
                assertEquals(-1, answered.getInputStream().read());
                if (round == 0) {
                    quiet.setSoTimeout(1000);
                    assertEquals(-1, quiet.getInputStream().read());
                }
                StartApp.idleFor(200);
            }
            assertEquals(1, recorder.added.get(1).getServiceList().size());
            provider.stop();
            StartApp.idleFor(100);
            assertEquals(Arrays.asList("added 127.0.1.65", "added 127.0.1.65", "removed 127.0.1.65"), recorder.calls);
        } finally {
            silent.close();
            box.close();
            StartApp.useLoopback();
        }
    }

    // Each Iris report gets a service list of its own, and stop reports the box lost.
    @Test
    public void irisReportsKeepTheirOwnListAndAreLostAtStop() throws Exception {
        IrisDiscoveryProvider provider = new IrisDiscoveryProvider();
        ProviderRecorder recorder = new ProviderRecorder();
        provider.addListener(recorder);
        provider.start();
        StartApp.idleFor(1000);
        provider.start();
        StartApp.idleFor(1000);
        assertEquals(1, recorder.added.get(1).getServiceList().size());
        provider.stop();
        StartApp.idleFor(100);
        assertEquals(Arrays.asList("added 127.0.0.91", "added 127.0.0.91", "removed 127.0.0.91"), recorder.calls);
    }

    @Test
    public void androidTvProviderConnectsToTheTv() throws Exception {
        final CountDownLatch connected = new CountDownLatch(1);
        final List<TvDevice> tried = new ArrayList<>();
        AndroidTVDiscoveryProvider provider = new AndroidTVDiscoveryProvider(RuntimeEnvironment.getApplication()) {
            @Override
            public void onConnected(AnymoteSender sender) {
                connected.countDown();
            }

            @Override
            public void attemptToConnect(TvDevice device) {
                tried.add(device);
            }
        };
        provider.start();
        assertTrue(connected.await(5, TimeUnit.SECONDS));
        assertTrue(tv.waitFor("AndroidTV 127.0.0.147: connected", 2000));
        // A device the Anymote service discovers is the one connected to.
        TvDevice found = new TvDevice("tv", (Inet4Address) InetAddress.getByName("127.0.1.147"));
        provider.onSelectDevice(Collections.singletonList(found), null);
        assertSame(found, tried.get(1));
    }
}
