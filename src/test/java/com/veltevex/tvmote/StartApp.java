/*
 * Serves as the shared toolkit for the screen tests and as a runnable walk through the app.
 * useLoopback sets the system properties the app reads for its fixed addresses, and idleFor drains
 * the main looper while real threads work. texts flattens a view tree into lines of visible text,
 * and connect follows the search screen's connect-then-listen order. The start test opens the main
 * screen, chooses the TV in the search and presses volume up. It then opens the remote view,
 * searches again for the MediaRoom box and prints every line TvStandIn received; it asserts
 * nothing.
 */
package com.veltevex.tvmote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import org.robolectric.fakes.RoboMenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.connectsdk.discovery.DiscoveryManager;
import java.util.List;
import java.util.ArrayList;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.DeviceService;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.device.ConnectableDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import tvstandin.TvStandIn;

/**
 * The start: runs the app under Robolectric against the TV stand-in on loopback and prints what each
 * screen shows. Not part of the test run; start it with {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Points every fixed address of the app at the TV stand-in on this machine. */
    public static void useLoopback() {
        // Each caller runs this before TvStandIn.start and before building any activity.
        System.setProperty("tvmote.lan", "127.0.0.");
        System.setProperty("tvmote.iris.host", "127.0.0.90:8090");
        System.setProperty("tvmote.iris.discovery", "127.0.0.90:8090");
        System.setProperty("tvmote.ssdp", "127.0.0.1:1900");
        System.setProperty("tvmote.ipinfo", "http://127.0.0.70:8080");
        System.setProperty("tvmote.epg.meo", "http://127.0.0.70:8080");
        System.setProperty("tvmote.epg.vodafone", "http://127.0.0.70:8080");
    }

    /** Runs the main looper for the given time, so that background results reach the screens. */
    public static void idleFor(long millis) throws InterruptedException {
        // Uses wall-clock time because the background threads run for real; only the main looper
        // is under Robolectric's control.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The 50 ms sleep lets those threads post results between drains.
            Thread.sleep(50);
        }
        // One last drain after the deadline runs work posted during the final sleep; with millis
        // of 0 it is the only drain.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a user sees on the view, one line each, list rows included. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out, "  ");
        return out.toString();
    }

    private static void collect(View view, StringBuilder out, String indent) {
        // A view that is not VISIBLE is skipped along with all its children, as a user would not
        // see them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ListView) {
            // ListView rows are not created here on their own; populateItems builds them so that
            // their texts are collected.
            shadowOf((ListView) view).populateItems();
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Index 1 is the top compound drawable: a text view with an icon above it prints
            // (icon) instead of its text or hint.
            if (((TextView) view).getCompoundDrawables()[1] != null) {
                out.append(indent).append("(icon)\n");
            } else if (text != null && text.length() > 0) {
                out.append(indent).append(text).append('\n');
            } else if (hint != null) {
                // An empty text with a hint prints the hint in parentheses, so empty input fields
                // still show up.
                out.append(indent).append('(').append(hint).append(")\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // A view whose parent is an AdapterView or RecyclerView is a row; its children and
            // everything below them get a "| " mark, which sets each row's content apart.
            boolean row = view.getParent() instanceof AdapterView || view.getParent() instanceof android.support.v7.widget.RecyclerView;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out, row ? indent + "| " : indent);
            }
        }
    }

    static void show(String title, Activity activity) {
        System.out.println("=== " + title + " (" + activity.getClass().getSimpleName() + ") ===");
        // Other screens print their whole content view; the main screen prints page by page, since
        // its content sits in fragments.
        if (!(activity instanceof MainActivity)) {
            System.out.print(texts(activity.findViewById(android.R.id.content)));
            return;
        }
        for (Fragment page : ((MainActivity) activity).getSupportFragmentManager().getFragments()) {
            System.out.println("--- page " + page.getClass().getSimpleName() + " ---");
            // A fragment that has no view yet prints only its header line.
            if (page.getView() != null) {
                System.out.print(texts(page.getView()));
            }
        }
    }

    @Test
    public void start() throws Exception {
        useLoopback();
        TvStandIn tv = TvStandIn.start();
        try {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            show("Start", main.get());

            // Fifteen seconds of search let discovery on loopback find the TV before its row is
            // tapped.
            choose(main.get(), "127.0.0.75", 15000);

            System.out.println("Pressing volume up on the remote page");
            GridView grid = (GridView) main.get().findViewById(R.id.buttongridview);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // Clicks every cell with that action, building each cell view afresh.
                if ("VolumeControl.Up".equals(((Button) grid.getAdapter().getItem(i)).getAction())) {
                    grid.getAdapter().getView(i, null, grid).findViewById(R.id.button).performClick();
                }
            }
            idleFor(2000);

            main.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_remote_view));
            // The remote view is started without a result, so getNextStartedActivity reads it;
            // Robolectric does not launch started activities, so the screen is built from that
            // intent by hand.
            Intent remote = shadowOf(main.get()).getNextStartedActivity();
            ActivityController<RemoteViewActivity> remoteView = Robolectric.buildActivity(RemoteViewActivity.class, remote).setup();
            idleFor(3000);
            show("Remote view", remoteView.get());

            // Devices, then the MediaRoom box, whose channels come from the stand-in's guide.
            main.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
            choose(main.get(), "127.0.0.64", 3000);

            System.out.println("=== The TV stand-in received ===");
            for (String line : tv.received()) {
                System.out.println("  " + line);
            }
        } finally {
            // Runs in finally, so discovery is stopped and the TV shut down even when a step
            // throws.
            DiscoveryManager.getInstance().stop();
            tv.stop();
        }
    }

    /** Opens the search the main screen started, taps the device's row, hands back the result. */
    private static void choose(MainActivity main, String ip, long searchMillis) throws InterruptedException {
        // Relies on the main screen having just started the search for a result; if none was
        // started, next is null and the next line throws.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        System.out.println("Opened: " + next.intent.getComponent().getClassName());
        ActivityController<DeviceSearchActivity> search = Robolectric.buildActivity(DeviceSearchActivity.class, next.intent).setup();
        idleFor(searchMillis);
        show("Device search", search.get());

        ListView list = (ListView) search.get().findViewById(R.id.deviceslist);
        // Stays -1 when no row has the address; when several do, the last one wins.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (ip.equals(((ConnectableDevice) list.getAdapter().getItem(i)).getIpAddress())) {
                row = i;
            }
        }
        System.out.println("Tapping row " + row);
        list.performItemClick(null, row, row);
        idleFor(3000);
        ShadowActivity searchShadow = shadowOf(search.get());
        System.out.println("Search result: " + searchShadow.getResultCode() + " ip=" + (searchShadow.getResultIntent() == null ? null : searchShadow.getResultIntent().getStringExtra("ip")));
        // The search screen's result code and intent are handed back by hand, since Robolectric
        // does not link the two activities.
        shadowOf(main).receiveResult(next.intent, searchShadow.getResultCode(), searchShadow.getResultIntent());
        idleFor(5000);
        show("Main screen", main);
    }

    /** Connects as the search screen does (the listener added after connect()); returns the calls. */
    public static List<String> connect(ConnectableDevice device) throws InterruptedException {
        final List<String> calls = new ArrayList<>();
        // connect() runs before addListener, the order the search screen uses, so a callback fired
        // during connect itself is not recorded.
        device.connect();
        device.addListener(new ConnectableDeviceListener() {
            @Override
            public void onDeviceReady(ConnectableDevice device) {
                // Records whether readiness was reported on the main thread.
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
        // The list holds the callbacks that arrived within 1.5 seconds; later ones still append to
        // it after the method returns.
        idleFor(1500);
        return calls;
    }
}
