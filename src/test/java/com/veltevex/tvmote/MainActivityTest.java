/*
 * Runs the main screen under Robolectric against a TvStandIn started on loopback before each test
 * and stopped after. mainWithBox registers a MediaRoom service description with the
 * DiscoveryManager, lets the main screen start its device search, and answers that search with the
 * box's address. Each test then reads one page — the button grid, the channel list, the app list
 * or the device info — taps a row or button, and waits for the lines TvStandIn records. page,
 * laidOut and rowText find a fragment's view and force a layout so that RecyclerView rows exist to
 * read and click.
 */
package com.veltevex.tvmote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.IrisService;
import com.connectsdk.service.MediaRoomService;
import com.connectsdk.service.config.ServiceDescription;
import com.veltevex.tvmote.fragment.AppListFragment;
import com.veltevex.tvmote.fragment.ChannelListFragment;
import com.veltevex.tvmote.fragment.DeviceInfoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tvstandin.TvStandIn;

/**
 * The main screen with the stand-in's MediaRoom box chosen in the search: its four pages and what
 * a tap on each sends to the box.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Created in setUp and stopped in tearDown, so each test talks to its own instance.
     */
    private TvStandIn tv;

    @Before
    public void setUp() {
        // The properties are set before anything of the app starts, so the addresses it reads
        // already point at this machine.
        StartApp.useLoopback();
        tv = TvStandIn.start();
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    /**
     * Starts the main screen and hands it the box's address as the search does, the box described
     * as MediaRoomDiscoveryProvider describes it for the stand-in's ISP (MEO).
     */
    private MainActivity mainWithBox() throws Exception {
        ServiceDescription description = new ServiceDescription();
        description.setIpAddress(TvStandIn.MEDIAROOM);
        description.setUUID(TvStandIn.MEDIAROOM);
        description.setServiceID(MediaRoomService.ID);
        description.setFriendlyName("Meo Box");
        description.setModelName("Meo Box");
        description.setVersion(MediaRoomService.MEO);
        // Handing the description straight to onServiceAdded makes the box known to the
        // DiscoveryManager without any network search; the provider argument is null because no
        // provider took part.
        DiscoveryManager.getInstance().onServiceAdded(null, description);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no device chosen yet, setup() has already started the search screen for a result.
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DeviceSearchActivity.class.getName(), search.intent.getComponent().getClassName());
        // The result carries only the "ip" extra, the same address given to the description above.
        shadowOf(main).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("ip", TvStandIn.MEDIAROOM));
        // Gives connecting and page loading half a second of main-looper time before the tests
        // read the screen.
        StartApp.idleFor(500);
        return main;
    }

    /**
     * Returns the view of the first fragment of the given type and fails the test when the main
     * screen holds none; a fragment with no view yet gives null.
     */
    static View page(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The list's rows after a layout pass. */
    static RecyclerView laidOut(View page) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.list);
        // A RecyclerView creates no view holders until it is measured and laid out; 480 by 1600
        // pixels gives the rows the tests read their holders, so findViewHolderForAdapterPosition
        // does not return null for them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    static String rowText(RecyclerView list, int position) {
        // Throws a NullPointerException if the row at that position was not laid out.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void remotePageShowsTheBoxButtonsAndSendsTheirKeys() throws Exception {
        MainActivity main = mainWithBox();
        GridView grid = (GridView) main.findViewById(R.id.buttongridview);
        List<String> actions = new ArrayList<>();
        // Collects the action of each item in adapter order, so indexOf later maps an action back
        // to its grid position.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            actions.add(((Button) grid.getAdapter().getItem(i)).getAction());
        }
        // The box has every capability but the next-source key: its slot stays blank.
        assertEquals(35, actions.size());
        assertTrue(actions.containsAll(Arrays.asList("PowerControl.Off", "0", "9", "KeyControl.OK", "PlaylistControl.Next", "TVControl.sources")));
        assertFalse(actions.contains("TVControl.nextsource"));

        int volumeUp = actions.indexOf("VolumeControl.Up");
        // getView builds the cell for that position afresh; clicking its button sends the key as a
        // tap on the grid would.
        grid.getAdapter().getView(volumeUp, null, grid).findViewById(R.id.button).performClick();
        // waitFor polls for up to five seconds for the line TvStandIn records when the key
        // arrives.
        assertTrue(tv.waitFor("MediaRoom 127.0.0.64: key=175", 5000));
    }

    @Test
    public void channelRowTapTunesTheBox() throws Exception {
        MainActivity main = mainWithBox();
        // The channel page gets an extra second beyond mainWithBox's wait before its rows are
        // read.
        StartApp.idleFor(1000);
        RecyclerView list = laidOut(page(main, ChannelListFragment.class));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Desporto", rowText(list, 2));

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Channel 34 is typed digit by digit.
        assertTrue(tv.waitFor("MediaRoom 127.0.0.64: key=51", 5000));
        assertTrue(tv.waitFor("MediaRoom 127.0.0.64: key=52", 5000));
    }

    @Test
    public void appRowTapTunesTheBoxToTheAppsChannel() throws Exception {
        MainActivity main = mainWithBox();
        RecyclerView list = laidOut(page(main, AppListFragment.class));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Disney Movies on Demand", rowText(list, 1));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // App id 52 is typed digit by digit.
        assertTrue(tv.waitFor("MediaRoom 127.0.0.64: key=53", 5000));
        assertTrue(tv.waitFor("MediaRoom 127.0.0.64: key=50", 5000));
    }

    @Test
    public void anotherDeviceClearsTheLastDevicesApps() throws Exception {
        MainActivity main = mainWithBox();
        // The Iris box never answers for its apps.
        ServiceDescription iris = new ServiceDescription();
        iris.setIpAddress(TvStandIn.IRIS_BOX);
        iris.setUUID(TvStandIn.IRIS_BOX);
        iris.setServiceID(IrisService.ID);
        DiscoveryManager.getInstance().onServiceAdded(null, iris);
        // Choosing the search menu item starts the search screen again for a result, as at
        // startup.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("ip", TvStandIn.IRIS_BOX));
        StartApp.idleFor(500);

        View page = page(main, AppListFragment.class);
        // Zero rows plus the empty-list text show that choosing another device drops the old list
        // instead of keeping it until a reply comes.
        assertEquals(0, laidOut(page).getAdapter().getItemCount());
        assertTrue(StartApp.texts(page).contains("There are no apps available for this device"));
    }

    @Test
    public void devicePageShowsTheBoxAndItsReachability() throws Exception {
        MainActivity main = mainWithBox();
        View page = page(main, DeviceInfoFragment.class);
        StartApp.idleFor(1000);
        String texts = StartApp.texts(page);
        // texts ends each view's text with a newline, so matching with it pins the end of the
        // shown line.
        assertTrue(texts, texts.contains("Meo Box\n"));
        assertTrue(texts, texts.contains("127.0.0.64\n"));
        assertTrue(texts, texts.contains("MediaRoomService\n"));
        assertTrue(texts, texts.contains("Meo Box - null\n"));
        assertEquals("Conected", ((TextView) page.findViewById(R.id.devicestatus)).getText().toString());

        // An address the check cannot reach (a port is no part of an address).
        ConnectableDevice gone = new ConnectableDevice();
        gone.setIpAddress("127.0.0.1:1");
        // Calls deviceConnected on the page directly, which shows a device without connecting to
        // it.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeviceInfoFragment) {
                ((DeviceInfoFragment) fragment).deviceConnected(gone);
            }
        }
        StartApp.idleFor(1000);
        // The address is shown exactly as given, port included.
        assertEquals("127.0.0.1:1", ((TextView) page.findViewById(R.id.ip)).getText().toString());
        assertEquals("Disconnected", ((TextView) page.findViewById(R.id.devicestatus)).getText().toString());
        // Each device shown replaces the page's reachability check, one running at a time.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeviceInfoFragment) {
                ((DeviceInfoFragment) fragment).deviceConnected(gone);
            }
        }
        StartApp.idleFor(1000);
        // Counts live threads by name; the check's thread is named "reachability-" plus the
        // address, so after two calls for the same device a count of 1 shows that the first check
        // was replaced.
        int checks = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            checks += thread.getName().equals("reachability-127.0.0.1:1") ? 1 : 0;
        }
        assertEquals(1, checks);
    }
}
