/*
 * Checks the remote view screen against the old TV that TvStandIn runs, found by a real
 * SamsungV1DiscoveryProvider reporting to the DiscoveryManager singleton. The first test waits for
 * discovery, opens the screen with the TV's ip extra and reads the grid. It waits for the
 * handshake and greeting lines the TV records, then destroys the screen and reconnects the device
 * to check that no second greeting follows. The second test opens the screen with an address no
 * device has and expects it to finish at once.
 */
package com.veltevex.tvmote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.provider.SamsungV1DiscoveryProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tvstandin.TvStandIn;

/**
 * The remote view screen for the old Samsung TV of the stand-in, found by the Samsung discovery
 * feeding the DiscoveryManager.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteViewActivityTest {

    private TvStandIn tv;
    /**
     * Kept so tearDown can stop it; it stays null in the test that does not search.
     */
    private SamsungV1DiscoveryProvider samsungDiscovery;

    @Before
    public void setUp() {
        StartApp.useLoopback();
        tv = TvStandIn.start();
    }

    @After
    public void tearDown() {
        if (samsungDiscovery != null) {
            samsungDiscovery.stop();
        }
        tv.stop();
    }

    @Test
    public void showsTheGridConnectsAndGreetsTheTv() throws Exception {
        samsungDiscovery = new SamsungV1DiscoveryProvider(RuntimeEnvironment.getApplication());
        samsungDiscovery.addListener(DiscoveryManager.getInstance());
        samsungDiscovery.start();
        // Polls up to 50 times, each turn running the main looper for 100 ms, so discovery results
        // are delivered within about five seconds.
        for (int i = 0; i < 50 && DiscoveryManager.getInstance().getDeviceByIpAddress(TvStandIn.SAMSUNG_OLD) == null; i++) {
            StartApp.idleFor(100);
        }
        assertNotNull(DiscoveryManager.getInstance().getDeviceByIpAddress(TvStandIn.SAMSUNG_OLD));

        ActivityController<RemoteViewActivity> controller = Robolectric.buildActivity(RemoteViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RemoteViewActivity.class).putExtra("ip", TvStandIn.SAMSUNG_OLD)).setup();
        RemoteViewActivity view = controller.get();
        GridView grid = (GridView) view.findViewById(R.id.buttongridview);
        // Two blanks, power and the digits 1 to 9.
        assertEquals(12, grid.getAdapter().getCount());
        // Item 2 is power, right after the two blanks, and items 3 through 11 hold the digits 1 to
        // 9, so item 11 is 9.
        assertEquals("PowerControl.Off", ((Button) grid.getAdapter().getItem(2)).getAction());
        assertEquals("9", ((Button) grid.getAdapter().getItem(11)).getAction());

        // Once connected (the handshake reaches the TV) it sends the toast.
        for (int i = 0; i < 50 && !tv.waitFor("Samsung 127.0.0.75: toast WOW ", 100); i++) {
            StartApp.idleFor(100);
        }
        // A timeout of 0: these lines must already be recorded.
        assertTrue(tv.waitFor("Samsung 127.0.0.75: auth", 0));
        assertTrue(tv.waitFor("Samsung 127.0.0.75: toast WOW ", 0));

        // Closed, the screen no longer hears the device: connecting it again sends no toast.
        controller.pause().stop().destroy();
        StartApp.connect(DiscoveryManager.getInstance().getDeviceByIpAddress(TvStandIn.SAMSUNG_OLD));
        StartApp.idleFor(1000);
        // Counts every greeting the TV received over the whole test, so exactly one means the
        // reconnection reached no screen.
        int toasts = 0;
        for (String line : tv.received()) {
            toasts += line.contains("toast WOW ") ? 1 : 0;
        }
        assertEquals(1, toasts);
    }

    @Test
    public void anAddressTheDiscoveryManagerDoesNotHoldClosesTheScreen() {
        RemoteViewActivity view = Robolectric.buildActivity(RemoteViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RemoteViewActivity.class).putExtra("ip", "127.0.0.99")).setup().get();
        // setup runs onCreate, which must call finish when the DiscoveryManager holds no device
        // for the address.
        assertTrue(view.isFinishing());
    }
}
