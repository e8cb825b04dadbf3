/*
 * Robolectric tests of the channel list fragment inside a freshly built MainActivity, covering
 * favourite order and the star, icon reuse, and search with the empty state. rows measures and
 * lays out the fragment's RecyclerView so its rows exist, and shown and starRow read and click
 * those rows by displayed position. Favourites are stored as PreferencesUtility booleans keyed
 * id-number-name, which the tests set and read directly.
 */
package com.veltevex.tvmote.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.connectsdk.core.ChannelInfo;
import com.veltevex.tvmote.MainActivity;
import com.veltevex.tvmote.R;
import com.veltevex.tvmote.StartApp;
import com.veltevex.tvmote.util.PreferencesUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The channels page: favourites first, the star kept per channel, the search box and the empty
 * list.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelListFragmentTest {

    private MainActivity main;
    private ChannelListFragment channels;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChannelListFragment) {
                channels = (ChannelListFragment) fragment;
            }
        }
    }

    /** Fresh channels, as each list from a TV is. */
    private static List<ChannelInfo> list(String... names) {
        List<ChannelInfo> list = new ArrayList<>();
        // Ids and numbers come from the position: list("News", "Sports") gives News id 1 and
        // number 10, and Sports id 2 and number 20, so the Sports preference key is 2-20-Sports.
        for (int i = 0; i < names.length; i++) {
            ChannelInfo channel = new ChannelInfo();
            channel.setId(String.valueOf(i + 1));
            channel.setNumber(String.valueOf(10 * (i + 1)));
            channel.setName(names[i]);
            list.add(channel);
        }
        return list;
    }

    private RecyclerView rows() {
        RecyclerView list = (RecyclerView) channels.getView().findViewById(R.id.list);
        // RecyclerView binds rows only during layout, so without this pass
        // findViewHolderForAdapterPosition gives null; the height fits the four rows the tests
        // show at most.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private List<String> shown() {
        RecyclerView list = rows();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.content)).getText().toString());
        }
        return names;
    }

    private void starRow(int position) {
        rows().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.favourite).performClick();
    }

    @Test
    public void favouritesComeFirstAndTheStarIsKeptPerChannel() {
        PreferencesUtility.setBooleanProperty(main, "2-20-Sports", true);
        PreferencesUtility.setBooleanProperty(main, "3-30-Movies", true);
        // Traced: News stays put, Sports goes to the top, then Movies goes above it, and the plain
        // News and Kids follow in their order.
        channels.showChannelList(list("News", "Sports", "Movies", "Kids"));
        // Each favourite goes to the top as it comes, so the later one leads.
        assertEquals(Arrays.asList("Movies", "Sports", "News", "Kids"), shown());

        // The shown order is Movies, Sports, News, Kids, so position 2 stars News.
        starRow(2);
        assertTrue(PreferencesUtility.getBooleanProperty(main, "1-10-News"));
        // Position 0 must still be Movies, so starring News may not move rows until the list is
        // shown again.
        starRow(0);
        assertFalse(PreferencesUtility.getBooleanProperty(main, "3-30-Movies"));

        // New ChannelInfo objects carry no favourite flag, so this order comes only from the
        // stored keys: Sports and News now, Movies no longer.
        channels.showChannelList(list("News", "Sports", "Movies", "Kids"));
        assertEquals(Arrays.asList("Sports", "News", "Movies", "Kids"), shown());
    }

    @Test
    public void aRowReusedForAChannelWithoutIconShowsNoIcon() {
        List<ChannelInfo> withIcon = list("News");
        withIcon.get(0).setChannelIconUrl("http://127.0.0.1:1/news.png");
        channels.showChannelList(withIcon);
        assertNotNull(icon());
        // The one row is bound again for a channel without an icon URL, and its image must be
        // cleared rather than keep the News icon.
        channels.showChannelList(list("Sports"));
        assertNull(icon());
    }

    private Object icon() {
        return ((ImageView) rows().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image)).getDrawable();
    }

    @Test
    public void searchFiltersByNameAndAnEmptyListShowsTheStatus() throws Exception {
        EditText search = (EditText) channels.getView().findViewById(R.id.searchbox);
        TextView status = (TextView) channels.getView().findViewById(R.id.status);
        channels.showChannelList(list("News", "Sports One", "Movies", "Kids News"));
        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals(View.GONE, status.getVisibility());

        // Matching ignores case, so NEWS keeps News and Kids News; the 300 ms wait lets a delayed
        // filter run before the rows are read.
        search.setText("NEWS");
        StartApp.idleFor(300);
        assertEquals(Arrays.asList("News", "Kids News"), shown());
        search.setText("");
        StartApp.idleFor(300);
        assertEquals(Arrays.asList("News", "Sports One", "Movies", "Kids News"), shown());

        channels.showChannelList(new ArrayList<ChannelInfo>());
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals("There are no channels available for this device", status.getText().toString());
        assertEquals(0, rows().getAdapter().getItemCount());
    }
}
