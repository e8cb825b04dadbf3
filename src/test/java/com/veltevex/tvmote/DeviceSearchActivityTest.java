/*
 * Runs MainActivity and DeviceSearchActivity under Robolectric while discovery finds a TvStandIn
 * on loopback. It checks listing, selection, saving, restart and favourites. Devices come either
 * from discovery or from report(), which hands a ServiceDescription straight to the
 * DiscoveryManager singleton. Rows are found by address through rowOf, read as text with
 * StartApp.texts, and waited for by idling the main looper. The DiscoveryManager singleton
 * outlives each test, so tearDown stops it before stopping the TV. Saved devices and preferences
 * are read back through the activity or application context and a new
 * DefaultConnectableDeviceStore.
 */
package com.veltevex.tvmote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.DefaultConnectableDeviceStore;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.config.ServiceDescription;
import com.veltevex.tvmote.util.PreferencesUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import tvstandin.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeviceSearchActivityTest {

    private TvStandIn tv;

    @Before
    public void setUp() {
        StartApp.useLoopback();
        tv = TvStandIn.start();
    }

    @After
    public void tearDown() {
        // Stops the shared discovery that the screens started while the TV is still up, so it does
        // not run into the next test. Stopping also makes the Samsung provider report its TV lost,
        // as the filtering test shows.
        DiscoveryManager.getInstance().stop();
        tv.stop();
    }

    private static ListView list(Activity search) {
        // Rows are adapter positions in this list, not visible child views.
        return (ListView) search.findViewById(R.id.deviceslist);
    }

    /** The row of the device with that address, -1 when none; fails when there are two. */
    private static int rowOf(Activity search, String ip) {
        // Scans every adapter item and compares its getIpAddress with ip.
        ListView list = list(search);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (ip.equals(((ConnectableDevice) list.getAdapter().getItem(i)).getIpAddress())) {
                // A second match fails at once with "one row for <ip>", which enforces one row per
                // address.
                assertEquals("one row for " + ip, -1, row);
                row = i;
            }
        }
        return row;
    }

    private static String rowText(Activity search, String ip) {
        ListView list = list(search);
        // The row is rendered from the adapter with no recycled view, and StartApp.texts collects
        // the texts it shows.
        return StartApp.texts(list.getAdapter().getView(rowOf(search, ip), null, list));
    }

    private static void waitForRows(Activity search, String... ips) throws InterruptedException {
        // Polls up to 300 times at 50 ms (15 s) until every given address has a row. On timeout it
        // fails, listing what was shown.
        for (int i = 0; i < 300; i++) {
            boolean all = true;
            for (String ip : ips) {
                // &= checks every address each round, so rowOf's uniqueness check runs on all of
                // them.
                all &= rowOf(search, ip) >= 0;
            }
            if (all) {
                return;
            }
            StartApp.idleFor(50);
        }
        throw new AssertionError("not listed: " + StartApp.texts(list(search)));
    }

    /** What a provider reports, handed to the DiscoveryManager as a provider does. */
    private static void report(String serviceId, String ip, String uuid, String model) {
        // The model is used as both friendly name and model name; the rows show the friendly name.
        ServiceDescription description = new ServiceDescription();
        description.setServiceID(serviceId);
        description.setIpAddress(ip);
        description.setUUID(uuid);
        description.setFriendlyName(model);
        description.setModelName(model);
        // The provider argument is null; the manager receives only the description.
        DiscoveryManager.getInstance().onServiceAdded(null, description);
    }

    /**
     * Counts the old Samsung's auth lines, so each new connection to it can be measured.
     */
    private static int authCount(TvStandIn tv) {
        int n = 0;
        for (String line : tv.received()) {
            n += line.startsWith("Samsung 127.0.0.75: auth") ? 1 : 0;
        }
        return n;
    }

    // Jobs 1, 4 and 14: no device saved opens the search; a tap connects the TV, saves it for the
    // Wi-Fi and hands "ip" back; started again, the main screen uses the saved device.
    @Test
    public void startChooseDeviceAndStartAgain() throws Exception {
        // With no device saved, setup() alone makes MainActivity start DeviceSearchActivity for a
        // result.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DeviceSearchActivity.class.getName(), next.intent.getComponent().getClassName());

        // Built with the intent MainActivity sent, as Android would start it.
        Activity search = Robolectric.buildActivity(DeviceSearchActivity.class, next.intent).setup().get();
        waitForRows(search, TvStandIn.SAMSUNG_OLD);
        int row = rowOf(search, TvStandIn.SAMSUNG_OLD);
        list(search).performItemClick(null, row, row);
        // Connecting takes time, so this waits up to 5 s for the screen to finish.
        for (int i = 0; i < 100 && !search.isFinishing(); i++) {
            StartApp.idleFor(50);
        }
        assertTrue(tv.waitFor("Samsung 127.0.0.75: auth", 5000));
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals(TvStandIn.SAMSUNG_OLD, shadowOf(search).getResultIntent().getStringExtra("ip"));
        Context app = RuntimeEnvironment.getApplication();
        // The selection is saved in preferences as the device's address and its display name.
        assertEquals(TvStandIn.SAMSUNG_OLD, PreferencesUtility.getSelectedDevice(app).getIpAddress());
        assertEquals("Samsung TV", PreferencesUtility.getSelectedDeviceName(app));

        // Delivers the search screen's result to MainActivity the way Android would.
        shadowOf(main).receiveResult(next.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        StartApp.idleFor(500);
        assertTrue(StartApp.texts(main.findViewById(android.R.id.content)).contains(TvStandIn.SAMSUNG_OLD));

        // Started again: the device comes from a new store instance and connects, without a search.
        int auths = authCount(tv);
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No search is started: the saved device is loaded instead.
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        for (int i = 0; i < 100 && authCount(tv) == auths; i++) {
            StartApp.idleFor(50);
        }
        // Extra idle after the first new auth, so a duplicate handshake would also be counted; the
        // count must rise by exactly one.
        StartApp.idleFor(300);
        assertEquals(auths + 1, authCount(tv));
        String shown = StartApp.texts(again.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains(TvStandIn.SAMSUNG_OLD) && shown.contains("Samsung TV"));
    }

    // Job 2: a device of every provider is listed with its name, services and address; the hint
    // fades in and opens Feedback; a device that cannot connect is handed back at once.
    @Test
    public void listsWhatEachProviderFinds() throws Exception {
        Activity search = Robolectric.buildActivity(DeviceSearchActivity.class).setup().get();
        View hint = search.findViewById(R.id.nodevicetextview);
        // The no-device hint starts hidden.
        assertNotEquals(View.VISIBLE, hint.getVisibility());

        waitForRows(search, TvStandIn.SAMSUNG_OLD, TvStandIn.MEDIAROOM, TvStandIn.IRIS_BOX,
                TvStandIn.SAMSUNG_NEW, TvStandIn.SONY, TvStandIn.PANASONIC);
        // Each row is two lines indented by two spaces: the friendly name, then the service names
        // with the address in parentheses.
        assertEquals("  Samsung TV\n  SamsungService (127.0.0.75)\n", rowText(search, TvStandIn.SAMSUNG_OLD));
        assertEquals("  Sony Bravia TV\n  SonyBraviaService (127.0.0.81)\n", rowText(search, TvStandIn.SONY));
        assertTrue(rowText(search, TvStandIn.IRIS_BOX).contains("IrisService (" + TvStandIn.IRIS_BOX + ")"));
        assertTrue(rowText(search, TvStandIn.MEDIAROOM).contains("MediaRoomService (127.0.0.64)"));
        ListView list = list(search);
        View samsung = list.getAdapter().getView(rowOf(search, TvStandIn.SAMSUNG_OLD), null, list);
        assertEquals(R.drawable.playtv_24dp, resId(samsung.findViewById(R.id.typepicture)));

        // Advancing the main looper by 12 s is enough for the hint to fade in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(View.VISIBLE, hint.getVisibility());
        hint.performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        // There is no idling between click and check: picking a device that cannot connect must
        // finish the screen at once and hand back its address.
        int row = rowOf(search, TvStandIn.MEDIAROOM);
        list.performItemClick(null, row, row);
        assertTrue(search.isFinishing());
        assertEquals(TvStandIn.MEDIAROOM, shadowOf(search).getResultIntent().getStringExtra("ip"));
    }

    // The filtered models are neither listed nor stored; a second service on a known address
    // replaces its row; a lost device's row goes.
    @Test
    public void filtersReplacesAndRemovesByAddress() throws Exception {
        Activity search = Robolectric.buildActivity(DeviceSearchActivity.class).setup().get();
        // The Nexus Player and Eureka Dongle reports get no row and no store entry, while the Meo
        // Box is listed and saved.
        report("MediaRoomService", "127.0.0.60", "id-60", "Nexus Player");
        report("MediaRoomService", "127.0.0.61", "id-61", "Eureka Dongle");
        report("MediaRoomService", "127.0.0.62", "id-62", "Meo Box");
        // A second service with a new UUID on a filtered address is dropped as well.
        report("IrisService", "127.0.0.60", "id-60b", "Nexus Player");
        StartApp.idleFor(200);
        assertEquals(-1, rowOf(search, "127.0.0.60"));
        assertEquals(-1, rowOf(search, "127.0.0.61"));
        // A new store instance reads back what the search saved.
        DefaultConnectableDeviceStore store = new DefaultConnectableDeviceStore(search);
        assertNull(store.getDevice("id-60"));
        assertNull(store.getDevice("id-61"));
        assertEquals("127.0.0.62", store.getDevice("id-62").getIpAddress());

        int row = rowOf(search, "127.0.0.62");
        int count = list(search).getAdapter().getCount();
        // Another service under a new UUID on the Meo Box's address must keep the same row and row
        // count. The row then lists both services, comma-separated, in the order they arrived.
        report("SonyBraviaService", "127.0.0.62", "id-62b", "Meo Box");
        StartApp.idleFor(200);
        assertEquals(row, rowOf(search, "127.0.0.62"));
        assertEquals(count, list(search).getAdapter().getCount());
        assertTrue(rowText(search, "127.0.0.62").contains("MediaRoomService, SonyBraviaService (127.0.0.62)"));

        // Stopping discovery: the Samsung provider reports its TV lost.
        waitForRows(search, TvStandIn.SAMSUNG_OLD);
        // Stopping discovery removes the discovered Samsung row, while the reported device stays
        // listed.
        DiscoveryManager.getInstance().stop();
        StartApp.idleFor(200);
        assertEquals(-1, rowOf(search, TvStandIn.SAMSUNG_OLD));
        assertTrue(rowOf(search, "127.0.0.62") >= 0);
    }

    // A closed search screen no longer hears the DiscoveryManager.
    @Test
    public void aClosedSearchListsNoMoreDevices() throws Exception {
        ActivityController<DeviceSearchActivity> search = Robolectric.buildActivity(DeviceSearchActivity.class).setup();
        // The full lifecycle runs before the report, so the destroyed screen's list must not gain
        // the device.
        search.pause().stop().destroy();
        report("MediaRoomService", "127.0.0.62", "id-62", "Meo Box");
        StartApp.idleFor(200);
        assertEquals(-1, rowOf(search.get(), "127.0.0.62"));
    }

    private static int resId(View image) {
        // Reads which drawable resource the image was created from, through Robolectric's shadow.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /**
     * Renders the row anew on each call, so the star shows the state after any click.
     */
    private static View star(Activity search, String ip) {
        ListView list = list(search);
        return list.getAdapter().getView(rowOf(search, ip), null, list).findViewById(R.id.favourite);
    }

    // Job 3: the star toggles and is kept per device id, also for a new search screen.
    @Test
    public void favouriteStarIsKeptPerDeviceId() throws Exception {
        Activity search = Robolectric.buildActivity(DeviceSearchActivity.class).setup().get();
        report("MediaRoomService", "127.0.0.62", "id-62", "Meo Box");
        report("MediaRoomService", "127.0.0.63", "id-63", "Meo Box");
        StartApp.idleFor(200);
        // A device that was never starred shows the empty star.
        assertEquals(R.drawable.star_not_selected_24dp, resId(star(search, "127.0.0.62")));

        star(search, "127.0.0.62").performClick();
        assertEquals(R.drawable.star_selected_24dp, resId(star(search, "127.0.0.62")));
        assertEquals(R.drawable.star_not_selected_24dp, resId(star(search, "127.0.0.63")));
        // The star is stored as a boolean preference keyed "prefered." plus the device UUID; other
        // devices keep theirs.
        assertTrue(PreferencesUtility.getBooleanProperty(search, "prefered.id-62"));
        assertFalse(PreferencesUtility.getBooleanProperty(search, "prefered.id-63"));

        // A new search screen must show the star saved by the first one.
        Activity again = Robolectric.buildActivity(DeviceSearchActivity.class).setup().get();
        StartApp.idleFor(200);
        assertEquals(R.drawable.star_selected_24dp, resId(star(again, "127.0.0.62")));
        star(again, "127.0.0.62").performClick();
        assertEquals(R.drawable.star_not_selected_24dp, resId(star(again, "127.0.0.62")));
        // Unstarring on the second screen clears the same preference, read here through the first
        // activity's context.
        assertFalse(PreferencesUtility.getBooleanProperty(search, "prefered.id-62"));
    }
}
