// Stand-in for Connect SDK (not served by any registry here): finds UPnP devices with SSDP M-SEARCH.
package com.connectsdk.discovery.provider;

import android.content.Context;

import com.connectsdk.core.Util;
import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.discovery.DiscoveryProvider;
import com.connectsdk.discovery.DiscoveryProviderListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * While started, a background thread sends an M-SEARCH for each filter's service type to the
 * address in the setting tvmote.ssdp (host:port, default 239.255.255.250:1900), reads the answers
 * for a short window, fetches each answer's LOCATION (a UPnP device description) and reports a
 * ServiceDescription on the main thread. A device already reported (same UUID and serviceID) is
 * not reported again. The search repeats every few seconds until stop().
 */
public class SSDPDiscoveryProvider implements DiscoveryProvider {

    private static final String DEFAULT_ADDRESS = "239.255.255.250:1900";
    private static final int DEFAULT_PORT = 1900;
    private static final int MX = 2;
    private static final int ANSWER_WINDOW = 2000;
    private static final int SEARCH_INTERVAL = 5000;
    private static final int HTTP_TIMEOUT = 3000;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Context context;
    private final CopyOnWriteArrayList<DiscoveryFilter> filters = new CopyOnWriteArrayList<DiscoveryFilter>();
    private final CopyOnWriteArrayList<DiscoveryProviderListener> serviceListeners = new CopyOnWriteArrayList<DiscoveryProviderListener>();
    private final ConcurrentHashMap<String, ServiceDescription> foundServices = new ConcurrentHashMap<String, ServiceDescription>();
    private volatile Thread searchThread;

    public SSDPDiscoveryProvider(Context context) {
        this.context = context;
    }

    @Override
    public synchronized void start() {
        if (searchThread != null) {
            return;
        }
        // This stub only sends active M-SEARCH rounds and joins no multicast group, so it hears no
        // NOTIFY messages, which the library's provider also listens for.
        searchThread = new Thread("ssdp-search") {
            @Override
            public void run() {
                while (searchThread == this) {
                    search();
                    try {
                        Thread.sleep(SEARCH_INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        searchThread.setDaemon(true);
        searchThread.start();
    }

    @Override
    public synchronized void stop() {
        Thread thread = searchThread;
        searchThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void restart() {
        stop();
        start();
    }

    @Override
    public void rescan() {
        restart();
    }

    @Override
    public void reset() {
        stop();
        foundServices.clear();
    }

    @Override
    public void addListener(DiscoveryProviderListener listener) {
        serviceListeners.add(listener);
    }

    @Override
    public void removeListener(DiscoveryProviderListener listener) {
        serviceListeners.remove(listener);
    }

    @Override
    public void addDeviceFilter(DiscoveryFilter filter) {
        filters.add(filter);
    }

    @Override
    public void removeDeviceFilter(DiscoveryFilter filter) {
        filters.remove(filter);
    }

    @Override
    public void setFilters(List<DiscoveryFilter> filters) {
        this.filters.clear();
        this.filters.addAll(filters);
    }

    @Override
    public boolean isEmpty() {
        return foundServices.isEmpty();
    }

    /**
     * One round: an M-SEARCH per filter, then the answers read until the window closes.
     */
    private void search() {
        String setting = System.getProperty("tvmote.ssdp", DEFAULT_ADDRESS);
        String host = setting;
        int port = DEFAULT_PORT;
        int colon = setting.lastIndexOf(':');
        if (colon > 0) {
            host = setting.substring(0, colon);
            port = Integer.parseInt(setting.substring(colon + 1));
        }

        List<Map<String, String>> answers = new ArrayList<Map<String, String>>();
        DatagramSocket socket = null;
        try {
            InetAddress address = InetAddress.getByName(host);
            socket = new DatagramSocket();
            for (DiscoveryFilter filter : filters) {
                String search = "M-SEARCH * HTTP/1.1\r\n"
                        + "HOST: " + host + ":" + port + "\r\n"
                        + "MAN: \"ssdp:discover\"\r\n"
                        + "MX: " + MX + "\r\n"
                        + "ST: " + filter.getServiceFilter() + "\r\n"
                        + "\r\n";
                byte[] data = search.getBytes(UTF8);
                socket.send(new DatagramPacket(data, data.length, address, port));
            }

            long end = System.currentTimeMillis() + ANSWER_WINDOW;
            byte[] buffer = new byte[8192];
            while (true) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                socket.setSoTimeout((int) left);
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                Map<String, String> answer = parseHeaders(new String(packet.getData(), 0, packet.getLength(), UTF8));
                answer.put("SOURCE", packet.getAddress().getHostAddress());
                answers.add(answer);
            }
        } catch (IOException e) {
            Log.i(SSDPDiscoveryProvider.class.getName(), "SSDP search failed: " + e);
            notifyListenersThatDiscoveryFailed(new ServiceCommandError(0, e.toString(), null));
            return;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }

        for (Map<String, String> answer : answers) {
            for (DiscoveryFilter filter : filters) {
                if (filter.getServiceFilter().equals(answer.get("ST"))) {
                    handleAnswer(filter, answer);
                }
            }
        }
    }

    /**
     * Header names are upper-cased; the first line (status line) is skipped.
     */
    private Map<String, String> parseHeaders(String message) {
        Map<String, String> headers = new HashMap<String, String>();
        String[] lines = message.split("\r?\n");
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim().toUpperCase(), lines[i].substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private void handleAnswer(DiscoveryFilter filter, Map<String, String> answer) {
        String location = answer.get("LOCATION");
        if (location == null) {
            Log.i(SSDPDiscoveryProvider.class.getName(), "SSDP answer without LOCATION from " + answer.get("SOURCE"));
            return;
        }
        try {
            URL url = new URL(location);
            Map<String, String> description = fetchDescription(url);

            String uuid = description.get("UDN");
            if (uuid == null) {
                uuid = answer.get("USN");
            }
            String key = uuid + "|" + filter.getServiceId();
            // A found service stays in foundServices until reset and is never reported removed,
            // unlike the library's provider, which drops services not seen within its timeout and
            // reports them through onServiceRemoved.
            if (foundServices.containsKey(key)) {
                return;
            }

            ServiceDescription serviceDescription = new ServiceDescription();
            serviceDescription.setServiceID(filter.getServiceId());
            serviceDescription.setServiceFilter(filter.getServiceFilter());
            serviceDescription.setIpAddress(answer.get("SOURCE"));
            serviceDescription.setPort(url.getPort() != -1 ? url.getPort() : url.getDefaultPort());
            serviceDescription.setUUID(uuid);
            serviceDescription.setFriendlyName(description.get("friendlyName"));
            serviceDescription.setManufacturer(description.get("manufacturer"));
            serviceDescription.setModelName(description.get("modelName"));
            serviceDescription.setModelNumber(description.get("modelNumber"));
            serviceDescription.setLastDetection(System.currentTimeMillis());

            foundServices.put(key, serviceDescription);
            Log.i(SSDPDiscoveryProvider.class.getName(), "Found " + filter.getServiceId() + " at " + serviceDescription.getIpAddress() + " (" + serviceDescription.getFriendlyName() + ")");
            notifyListenersThatServiceAdded(serviceDescription);
        } catch (Exception e) {
            Log.i(SSDPDiscoveryProvider.class.getName(), "Cannot read " + location + ": " + e);
        }
    }

    /**
     * The first friendlyName, manufacturer, modelName, modelNumber and UDN of the document.
     */
    private Map<String, String> fetchDescription(URL url) throws Exception {
        // Only these five values are read, while the library's provider also keeps the device's
        // service list, the response headers and the description XML.
        Map<String, String> values = new HashMap<String, String>();
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(HTTP_TIMEOUT);
        connection.setReadTimeout(HTTP_TIMEOUT);
        InputStream in = connection.getInputStream();
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            String tag = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (eventType == XmlPullParser.TEXT && tag != null) {
                    if (("friendlyName".equals(tag) || "manufacturer".equals(tag) || "modelName".equals(tag)
                            || "modelNumber".equals(tag) || "UDN".equals(tag)) && !values.containsKey(tag)) {
                        values.put(tag, parser.getText().trim());
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    tag = null;
                }
                eventType = parser.next();
            }
        } finally {
            in.close();
            connection.disconnect();
        }
        return values;
    }

    private void notifyListenersThatServiceAdded(final ServiceDescription serviceDescription) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                for (DiscoveryProviderListener listener : serviceListeners) {
                    listener.onServiceAdded(SSDPDiscoveryProvider.this, serviceDescription);
                }
            }
        });
    }

    private void notifyListenersThatDiscoveryFailed(final ServiceCommandError error) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                for (DiscoveryProviderListener listener : serviceListeners) {
                    listener.onServiceDiscoveryFailed(SSDPDiscoveryProvider.this, error);
                }
            }
        });
    }
}
