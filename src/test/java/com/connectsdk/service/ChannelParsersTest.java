/*
 * Checks three channel-list parsers against literal box replies: MeoChannelParser on a JSON list,
 * VodafoneChannelParser on a JSON list it must order, and IrisChannelParser on an entity-escaped
 * list nested in a SOAP envelope. Each test first feeds a well-formed reply and checks id, number,
 * name and icon URL per entry. It then feeds broken or unrelated text and expects an empty list,
 * not an exception. A fresh parser is built for each call, so nothing carries over between inputs.
 */
package com.connectsdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.connectsdk.core.ChannelInfo;
import com.connectsdk.service.iris.IrisChannelParser;
import com.connectsdk.service.mediaroom.MeoChannelParser;
import com.connectsdk.service.mediaroom.VodafoneChannelParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The channel lists of the Meo, Vodafone and Iris boxes (job 13), on good and on broken input. */
@RunWith(RobolectricTestRunner.class)
public class ChannelParsersTest {

    @Test
    public void meoReadsTunerPositionNameAndImage() {
        // The tuner position serves as both id and number, so "5" must come back from getId and
        // getNumber alike. Entries keep the reply's order (5 before 2) rather than being sorted.
        List<ChannelInfo> channels = new MeoChannelParser().parse("{\"GetDetailedChannelListResponse\":"
                + "{\"GetDetailedChannelListResult\":{\"Channel\":["
                + "{\"TunerPosition\":\"5\",\"Name\":\"RTP1\",\"Image\":\"http://img/rtp1.png\"},"
                + "{\"TunerPosition\":\"2\",\"Name\":\"SIC\",\"Image\":\"http://img/sic.png\"}]}}}");
        assertEquals(2, channels.size());
        assertEquals("5", channels.get(0).getId());
        assertEquals("5", channels.get(0).getNumber());
        assertEquals("RTP1", channels.get(0).getName());
        assertEquals("http://img/rtp1.png", channels.get(0).getChannelIconUrl());
        assertEquals("SIC", channels.get(1).getName());

        // A response without a result object, and an HTML error page that is not JSON, must both
        // give an empty list.
        assertTrue(new MeoChannelParser().parse("{\"GetDetailedChannelListResponse\":{}}").isEmpty());
        assertTrue(new MeoChannelParser().parse("<html>Service Unavailable</html>").isEmpty());
    }

    @Test
    public void vodafoneReadsChannelsSortedByNumberAndKeepsThoseBeforeABrokenEntry() {
        // Entries arrive as 10, 2, 1 and must come out as One, Two, Ten, so the order is numeric.
        // A string sort would give One, Ten, Two and fail the checks on indexes 1 and 2.
        List<ChannelInfo> channels = new VodafoneChannelParser().parse("{\"result\":{\"channels\":["
                + "{\"id\":\"a10\",\"channelNumber\":\"10\",\"name\":\"Ten\"},"
                + "{\"id\":\"a2\",\"channelNumber\":\"2\",\"name\":\"Two\"},"
                + "{\"id\":\"a1\",\"channelNumber\":\"1\",\"name\":\"One\"}]}}");
        assertEquals(3, channels.size());
        assertEquals("One", channels.get(0).getName());
        assertEquals("Two", channels.get(1).getName());
        assertEquals("Ten", channels.get(2).getName());
        assertEquals("a10", channels.get(2).getId());
        assertEquals("10", channels.get(2).getNumber());
        // The icon URL is built from the id; only the "chanid=a10&" fragment is checked, not the
        // whole URL.
        assertTrue(channels.get(2).getChannelIconUrl().contains("chanid=a10&"));

        // The third entry has no channelNumber. Reading stops there, so only the two entries
        // before it are kept and then sorted (9, 3 become Three, Nine). The valid fourth entry is
        // never read.
        List<ChannelInfo> partial = new VodafoneChannelParser().parse("{\"result\":{\"channels\":["
                + "{\"id\":\"b\",\"channelNumber\":\"9\",\"name\":\"Nine\"},"
                + "{\"id\":\"c\",\"channelNumber\":\"3\",\"name\":\"Three\"},"
                + "{\"id\":\"d\",\"name\":\"No number\"},"
                + "{\"id\":\"e\",\"channelNumber\":\"1\",\"name\":\"Never read\"}]}}");
        assertEquals(2, partial.size());
        assertEquals("Three", partial.get(0).getName());
        // Text that is not JSON at all also gives an empty list.
        assertTrue(new VodafoneChannelParser().parse("not json").isEmpty());
    }

    @Test
    public void irisReadsEachEscapedEntryAndNothingFromOtherText() {
        // Each CD entry sits as escaped text (&lt; and &gt;) inside ChannelDetails, with its
        // locator, name and logoURI. Two entries must be read from it, in document order.
        String reply = "<?xml version=\"1.0\"?><s:Envelope><s:Body><u:GetChannelDetailsResponse>\n"
                + "<ChannelDetails>&lt;CDs&gt;\n"
                + "&lt;CD&gt;&lt;locator&gt;dvb://1&lt;/locator&gt;&lt;name&gt;RTP1&lt;/name&gt;&lt;logoURI&gt;rtp1.png&lt;/logoURI&gt;&lt;/CD&gt;\n"
                + "&lt;CD&gt;&lt;locator&gt;dvb://2&lt;/locator&gt;&lt;name&gt;SIC&lt;/name&gt;&lt;logoURI&gt;sic.png&lt;/logoURI&gt;&lt;/CD&gt;\n"
                + "&lt;/CDs&gt;</ChannelDetails></u:GetChannelDetailsResponse></s:Body></s:Envelope>";
        List<ChannelInfo> channels = new IrisChannelParser().parse(reply);
        assertEquals(2, channels.size());
        assertEquals("RTP1", channels.get(0).getName());
        // The relative logoURI comes back prefixed with a fixed base URL, as the expected value
        // shows.
        assertEquals("http://file.com/rtp1.png", channels.get(0).getChannelIconUrl());
        assertEquals("SIC", channels.get(1).getName());

        // An unrelated XML error and an empty string both give an empty list.
        assertTrue(new IrisChannelParser().parse("<error>box busy</error>").isEmpty());
        assertTrue(new IrisChannelParser().parse("").isEmpty());
    }
}
