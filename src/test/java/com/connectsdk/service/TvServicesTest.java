/*
 * Drives each TV service class against a TvStandIn that is started before each test and stopped
 * after it. The classes are SamsungV1Service, SamsungV2Service, SonyBraviaService,
 * PansonicVieraService, IrisService and MediaRoomService. Commands go through the services' public
 * capability methods. lines() reads back what the TV received as text per address; it waits for an
 * expected last line and strips the address prefix. Connecting goes through a ConnectableDevice
 * and StartApp.connect, and asynchronous listeners are polled with StartApp.idleFor in 50 ms steps
 * for up to 5 s. A loopback address where nothing listens is used to check the failure paths.
 */
package com.connectsdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.connectsdk.core.AppInfo;
import com.connectsdk.core.ChannelInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.capability.KeyControl.KeyCode;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.TVControl;
import com.connectsdk.service.capability.ToastControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceDescription;
import com.veltevex.tvmote.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tvstandin.TvStandIn;

/** Job 13: each TV protocol through its service, against the TV stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class TvServicesTest {

    /**
     * Started fresh for each test; lines() and waitFor read its log of received lines.
     */
    private TvStandIn tv;

    @Before
    public void setUp() {
        StartApp.useLoopback();
        tv = TvStandIn.start();
    }

    @After
    public void tearDown() {
        // Runs even after a failed assertion, because JUnit always calls @After methods.
        tv.stop();
    }

    @Test
    public void oldSamsungShakesHandsThenSendsKeysDigitsInputsAndToast() throws Exception {
        // ready() must hear "ready" from connecting, and the TV must then log an "auth " line
        // within 5 s.
        SamsungV1Service samsung = new SamsungV1Service(description(SamsungV1Service.ID, TvStandIn.SAMSUNG_OLD), null);
        assertTrue(ready(samsung));
        assertTrue(samsung.isConnected());
        assertTrue(tv.waitFor("auth ", 5000));

        samsung.volumeUp(null);
        // lines() waits for KEY_VOLUP, then returns every line for this address, oldest first.
        List<String> got = lines(TvStandIn.SAMSUNG_OLD, "KEY_VOLUP");
        // Every key goes on its own connection, after the authentication packet.
        assertTrue(got.get(got.indexOf("KEY_VOLUP") - 1).startsWith("auth "));
        // Exactly two auth packets: one from connecting and one sent ahead of this single key.
        assertEquals(2, count(got, "auth "));
        // The handshake's bytes arrive as written (one byte per char).
        assertEquals(0, count(got, "bad packet") + count(got, "unknown packet"));

        // Index i must hold NUM_i, because the loop expects "KEY_" + i for digits[i].
        KeyCode[] digits = {KeyCode.NUM_0, KeyCode.NUM_1, KeyCode.NUM_2, KeyCode.NUM_3, KeyCode.NUM_4,
                KeyCode.NUM_5, KeyCode.NUM_6, KeyCode.NUM_7, KeyCode.NUM_8, KeyCode.NUM_9};
        for (int i = 0; i < 10; i++) {
            // Each digit is sent and checked before the next one, so each lines() call waits for
            // that key alone.
            samsung.sendKeyCode(digits[i], null);
            assertTrue(lines(TvStandIn.SAMSUNG_OLD, "KEY_" + i).contains("KEY_" + i));
        }

        // The old Samsung reports exactly these four HDMI inputs, in this order; setSource sends
        // the matching KEY_ name.
        assertEquals(Arrays.asList("HDMI1", "HDMI2", "HDMI3", "HDMI4"), samsung.getSources());
        samsung.setSource("HDMI3", null);
        assertTrue(lines(TvStandIn.SAMSUNG_OLD, "KEY_HDMI3").contains("KEY_HDMI3"));

        // The message, markup and ampersand included, must reach the TV unchanged after "toast ",
        // and the listener must report success.
        assertEquals(Arrays.asList("shown"), toast(samsung, "Hi <b> & co"));
        assertTrue(lines(TvStandIn.SAMSUNG_OLD, "toast").contains("toast Hi <b> & co"));

        // A TV that does not answer on 55000 never becomes ready.
        SamsungV1Service silent = new SamsungV1Service(description(SamsungV1Service.ID, "127.0.0.76"), null);
        // With nothing answering, connecting must not report ready and isConnected stays false. A
        // toast still calls its listener, with an error.
        assertFalse(ready(silent));
        assertFalse(silent.isConnected());
        assertEquals(Arrays.asList("failed"), toast(silent, "Hi"));
    }

    @Test
    public void newSamsungShakesHandsAndSendsKeys() throws Exception {
        SamsungV2Service samsung = new SamsungV2Service(description(SamsungV2Service.ID, TvStandIn.SAMSUNG_NEW), null);
        assertTrue(ready(samsung));
        samsung.volumeUp(null);
        List<String> got = lines(TvStandIn.SAMSUNG_NEW, "KEY_VOLUP");
        // As with the old model, the line just before the key must be an auth packet.
        assertTrue(got.get(got.indexOf("KEY_VOLUP") - 1).startsWith("auth "));
        samsung.sendKeyCode(KeyCode.NUM_7, null);
        assertTrue(lines(TvStandIn.SAMSUNG_NEW, "KEY_7").contains("KEY_7"));
        samsung.setMute(true, null);
        assertTrue(lines(TvStandIn.SAMSUNG_NEW, "KEY_MUTE").contains("KEY_MUTE"));
        // sendText is given the TV's address as its second argument; the typed text arrives as
        // "text abc".
        samsung.sendText("abc", TvStandIn.SAMSUNG_NEW);
        assertTrue(lines(TvStandIn.SAMSUNG_NEW, "text abc").contains("text abc"));
        assertEquals(Arrays.asList("shown"), toast(samsung, "Hi"));
        assertTrue(lines(TvStandIn.SAMSUNG_NEW, "toast").contains("toast Hi"));
    }

    @Test
    public void samsungConnectFailsWhenTheTvDeniesTheRemoteOrIsAway() throws Exception {
        // While tvstandin.samsung is "deny", connecting either Samsung service must produce
        // exactly one callback, "failed", and never "ready".
        System.setProperty("tvstandin.samsung", "deny");
        try {
            assertEquals(Arrays.asList("failed"), calls(new SamsungV1Service(description(SamsungV1Service.ID, TvStandIn.SAMSUNG_OLD), null)));
            assertEquals(Arrays.asList("failed"), calls(new SamsungV2Service(description(SamsungV2Service.ID, TvStandIn.SAMSUNG_NEW), null)));
        } finally {
            // Cleared in finally, so a failed assertion cannot leave later tests facing a denying
            // TV.
            System.clearProperty("tvstandin.samsung");
        }
        // Where nothing answers, the result is the same single "failed".
        assertEquals(Arrays.asList("failed"), calls(new SamsungV1Service(description(SamsungV1Service.ID, "127.0.0.76"), null)));
        assertEquals(Arrays.asList("failed"), calls(new SamsungV2Service(description(SamsungV2Service.ID, "127.0.0.76"), null)));
    }

    @Test
    public void sonyAndPanasonicBecomeReadyAndGetTheirKeysOverHttp() throws Exception {
        // Both services map volume up and digit 5 to the same NRC_ key names, so one loop checks
        // both.
        DeviceService[] services = {
                new SonyBraviaService(description(SonyBraviaService.ID, TvStandIn.SONY), null),
                new PansonicVieraService(description(PansonicVieraService.ID, TvStandIn.PANASONIC), null)};
        for (DeviceService service : services) {
            String ip = service.getServiceDescription().getIpAddress();
            // The address is the assertion message, so a failure names the TV that broke. Each
            // service must also implement VolumeControl and KeyControl, or the casts below throw.
            assertTrue(ip, ready(service));
            ((com.connectsdk.service.capability.VolumeControl) service).volumeUp(null);
            assertTrue(ip, lines(ip, "NRC_VOLUP-ONOFF").contains("NRC_VOLUP-ONOFF"));
            ((com.connectsdk.service.capability.KeyControl) service).sendKeyCode(KeyCode.NUM_5, null);
            assertTrue(ip, lines(ip, "NRC_D5-ONOFF").contains("NRC_D5-ONOFF"));
        }
    }

    @Test
    public void irisSendsKeysListsChannelsAndTypesChannelDigits() throws Exception {
        // As IrisDiscoveryProvider makes it: the box's path segment as its address.
        ServiceDescription box = description(IrisService.ID, TvStandIn.IRIS_BOX);
        // No connect step: the Iris service sends keys and lists channels without ready() having
        // been called.
        IrisService iris = new IrisService(box, null);
        iris.volumeUp(null);
        assertTrue(lines(TvStandIn.IRIS, "key 57347").contains("key 57347"));

        final List<ChannelInfo> channels = new ArrayList<ChannelInfo>();
        // onError is ignored here, so a failed request shows up only as a wrong size after the
        // wait.
        iris.getChannelList(new TVControl.ChannelListListener() {
            @Override
            public void onSuccess(List<ChannelInfo> list) {
                channels.addAll(list);
            }

            @Override
            public void onError(ServiceCommandError error) {
            }
        });
        // Idles in 50 ms steps, at most 100 times (5 s), and stops once onSuccess has filled the
        // list.
        for (int i = 0; i < 100 && channels.isEmpty(); i++) {
            StartApp.idleFor(50);
        }
        // TvStandIn serves three channels, which must keep their order.
        assertEquals(3, channels.size());
        assertEquals("Channel One", channels.get(0).getName());
        assertEquals("Channel Three", channels.get(2).getName());

        iris.setChannel(channel("12"), null);
        List<String> got = lines(TvStandIn.IRIS, "key 58114");
        // setChannel types the number digit by digit, so the two key lines must arrive in this
        // order.
        assertTrue(got.indexOf("key 58113") >= 0 && got.indexOf("key 58113") < got.indexOf("key 58114"));

        // With the box gone the list request fails, and the listener hears of it.
        tv.stop();
        final List<ServiceCommandError> errors = new ArrayList<ServiceCommandError>();
        iris.getChannelList(new TVControl.ChannelListListener() {
            @Override
            public void onSuccess(List<ChannelInfo> list) {
            }

            @Override
            public void onError(ServiceCommandError error) {
                errors.add(error);
            }
        });
        for (int i = 0; i < 100 && errors.isEmpty(); i++) {
            StartApp.idleFor(50);
        }
        // The loop stops at the first error, so a count of one only rules out duplicate errors
        // that arrived before that moment.
        assertEquals(1, errors.size());
    }

    @Test
    public void mediaRoomSendsKeysTypesChannelDigitsAndListsItsApps() throws Exception {
        ServiceDescription box = description(MediaRoomService.ID, TvStandIn.MEDIAROOM);
        // The version is set on the description before the service is built from it.
        box.setVersion(MediaRoomService.MEO);
        MediaRoomService mediaRoom = new MediaRoomService(box, null);
        mediaRoom.volumeUp(null);
        assertTrue(lines(TvStandIn.MEDIAROOM, "key=175").contains("key=175"));

        // lines() returns everything sent to this address. So the list must be exactly the earlier
        // volume key, then one key per digit of "123" in order, with nothing else.
        mediaRoom.setChannel(channel("123"), null);
        List<String> got = lines(TvStandIn.MEDIAROOM, "key=51");
        assertEquals(Arrays.asList("key=175", "key=49", "key=50", "key=51"), got);

        final List<AppInfo> apps = new ArrayList<AppInfo>();
        // There is no polling before the check, so the listener must already have been called when
        // getAppList returns.
        mediaRoom.getAppList(new Launcher.AppListListener() {
            @Override
            public void onSuccess(List<AppInfo> list) {
                apps.addAll(list);
            }

            @Override
            public void onError(ServiceCommandError error) {
            }
        });
        assertEquals(3, apps.size());
        assertEquals("Dicas e Novidades", apps.get(0).getName());
        // The apps keep the box's order: the first name is checked, and the third app's id must be
        // "63".
        assertEquals("63", apps.get(2).getId());
    }

    /**
     * Sets only the service id, the address, port 8080 and a UUID built from the address ("uuid-"
     * plus the ip). Different addresses therefore give different UUIDs.
     */
    private static ServiceDescription description(String serviceId, String ip) {
        ServiceDescription description = new ServiceDescription();
        description.setServiceID(serviceId);
        description.setIpAddress(ip);
        description.setPort(8080);
        description.setUUID("uuid-" + ip);
        return description;
    }

    /**
     * Only the number is set; setChannel needs nothing more to type the digits.
     */
    private static ChannelInfo channel(String number) {
        ChannelInfo channel = new ChannelInfo();
        channel.setNumber(number);
        return channel;
    }

    /** Connects the service through its device as the app does; true once onDeviceReady came. */
    private static boolean ready(DeviceService service) throws InterruptedException {
        // Any other outcome, such as "failed" or no callback at all, gives false.
        return calls(service).contains("ready");
    }

    /** What the device's listener heard ("ready", "failed") when connected as the app does. */
    private static List<String> calls(DeviceService service) throws InterruptedException {
        // A new device for each call, so services never share device state between connections.
        ConnectableDevice device = new ConnectableDevice();
        device.addService(service);
        return StartApp.connect(device);
    }

    /** What showToast's listener heard within 5 s: "shown" or "failed". */
    private static List<String> toast(ToastControl control, String message) throws InterruptedException {
        // Final, so the anonymous listener can add to it.
        final List<String> heard = new ArrayList<String>();
        control.showToast(message, new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object object) {
                heard.add("shown");
            }

            @Override
            public void onError(ServiceCommandError error) {
                heard.add("failed");
            }
        });
        // Stops as soon as either callback has fired, so a later second callback is not seen.
        for (int i = 0; i < 100 && heard.isEmpty(); i++) {
            StartApp.idleFor(50);
        }
        return heard;
    }

    /** What the TV at ip received, oldest first, once a line containing last arrived (or 5 s passed). */
    private List<String> lines(String ip, String last) {
        // The result of waitFor is ignored: on a timeout, lines() still returns what arrived, and
        // the caller's assertion fails.
        tv.waitFor(ip + ": " + last, 5000);
        List<String> lines = new ArrayList<String>();
        for (String line : tv.received()) {
            // Logged lines look like "<name> <ip>: <text>". The leading space stops an address
            // from matching the tail of a longer one.
            if (line.contains(" " + ip + ": ")) {
                // Keeps the text after the first ": ", so "<name> <ip>: KEY_VOLUP" becomes
                // "KEY_VOLUP".
                lines.add(line.substring(line.indexOf(": ") + 2));
            }
        }
        return lines;
    }

    /**
     * Counts the lines that start with prefix; an empty list gives 0.
     */
    private static int count(List<String> lines, String prefix) {
        int n = 0;
        for (String line : lines) {
            n += line.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }
}
