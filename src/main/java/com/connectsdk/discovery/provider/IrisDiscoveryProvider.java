/*
 * Fetches an XML device list from one HTTP endpoint on a background thread and turns each pollUrl
 * element into a ServiceDescription. Results are kept in foundServices, keyed by IP address.
 * start() launches the fetch, run() reads the body and hands it to parseXML, and parseXML builds
 * the entries and announces each one. The isRunning and volatile stop flags are shared between
 * callers and that thread: isRunning blocks a second fetch, and stop ends parsing early. stop()
 * reports every stored entry as lost and empties the map. All listener callbacks are dispatched
 * through Util.runOnUI.
 */
package com.connectsdk.discovery.provider;

import android.content.Context;

import com.connectsdk.core.Util;
import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.discovery.DiscoveryProvider;
import com.connectsdk.discovery.DiscoveryProviderListener;
import com.connectsdk.discovery.provider.ssdp.Icon;
import com.connectsdk.discovery.provider.ssdp.Service;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class IrisDiscoveryProvider implements DiscoveryProvider {

    /**
     * Replaced by a fresh one-element list for each pollUrl entry, so it only ever holds the most
     * recently parsed service.
     */
    public List<Service> serviceList = new ArrayList<>();
    Service currentService;
    /**
     * Keyed by IP address, so a second entry with the same IP replaces the first in the map,
     * although both were announced as added.
     */
    ConcurrentHashMap<String, ServiceDescription> foundServices = new ConcurrentHashMap<String, ServiceDescription>();
    CopyOnWriteArrayList<DiscoveryProviderListener> serviceListeners = new CopyOnWriteArrayList<DiscoveryProviderListener>();
    private boolean isRunning = false;
    private volatile boolean stop = false;

    private Context context = null;

    public IrisDiscoveryProvider(){

    }

    public IrisDiscoveryProvider(Context context){
        this.context = context;
    }

    @Override
    public void start() {

        // isRunning keeps a second fetch thread from starting while one is in flight. The thread
        // clears it whatever the outcome, because every exception is caught inside run(). Clearing
        // stop lets a fetch still running after stop() go on, as restart() asks.
        stop = false;
        if (!isRunning){
            Log.i(IrisDiscoveryProvider.class.getName(),"Looking for boxes "+this);
            isRunning = true;

            new Thread() {
                public void run() {
                    try {
                        // The host comes from the tvmote.iris.discovery system property, with a
                        // built-in default, and the path and query are fixed. A malformed host
                        // lands in the MalformedURLException catch below.
                        URL url = new URL("http://" + System.getProperty("tvmote.iris.discovery", "iris-box.example") + "/mainhandler.ashx?function=discovery&temp=/stb.xml");
                        Log.w(IrisDiscoveryProvider.class.getName(), "URL TO CALL : "+url.toString());
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("GET");
                        // Each of the connect and read phases gives up after 5000 ms. The
                        // resulting exception reaches the generic catch and is reported to
                        // listeners as a discovery failure.
                        urlConnection.setConnectTimeout(5000);
                        urlConnection.setReadTimeout(5000);
                        urlConnection.setDoOutput(false);
                        urlConnection.connect();

                        // readLine drops line breaks, so the XML arrives as one line. That does
                        // not change how the pull parser reads tags.
                        String body = getStringFromInputStream(urlConnection.getInputStream());
                        Log.w(IrisDiscoveryProvider.class.getName(), "Response:"+body);

                        try {
                            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
                            XmlPullParser myParser = parserFactory.newPullParser();
                            myParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                            // The bytes use the platform default charset. Passing a null encoding
                            // to setInput leaves the parser to work out the encoding itself.
                            InputStream stream = new ByteArrayInputStream(body.getBytes());
                            myParser.setInput(stream, null);
                            parseXML(myParser);

                        } catch (XmlPullParserException e1) {
                            e1.printStackTrace();
                            // A malformed document becomes a ServiceCommandError with code 0 and
                            // the exception text. Entries parsed before the error have already
                            // been announced.
                            notifyListenersThatDiscoveryFailed(new ServiceCommandError(0, e1.toString(), null));
                        } catch (IOException e) {
                            e.printStackTrace();
                            notifyListenersThatDiscoveryFailed(new ServiceCommandError(0, e.toString(), null));
                        }
                    } catch (MalformedURLException me){
                        Log.e(IrisDiscoveryProvider.class.getName(), "ERROR : " +me);
                        notifyListenersThatDiscoveryFailed(new ServiceCommandError(0, me.toString(), null));

                    } catch (Exception e) {
                        Log.e(IrisDiscoveryProvider.class.getName(), "ERROR : " +e);
                        notifyListenersThatDiscoveryFailed(new ServiceCommandError(0, e.toString(), null));
                    }
                    // Every exception is caught above, so this line runs on each path and a later
                    // start() can launch a new fetch.
                    isRunning = false;
                }
            }.start();
        }
    }

    /**
     * Walks every parser event, until stop is set, but acts only on START_TAG events named pollUrl.
     * The event that follows is taken as that element's text.
     */
    private void parseXML(XmlPullParser parser) throws XmlPullParserException, IOException {

        String text = null;

        int eventType = parser.getEventType();
        // Checking stop on every event lets stop() cut parsing short. Entries announced before
        // that point are not withdrawn by the parser.
        while (eventType != XmlPullParser.END_DOCUMENT && !stop){
            String name = null;
            switch (eventType){
                case XmlPullParser.START_TAG:
                    name = parser.getName();

                    if ("pollUrl".equals(name)){
                        // Moves to the event after the start tag, which is expected to be the
                        // element's text. The loop's own next() then moves past it.
                        parser.next();
                        text = parser.getText();

                        String[] splitted = text.split("/");

                        ServiceDescription service = new ServiceDescription();
                        service.setFriendlyName("Iris box");
                        service.setModelName("Iris box");
                        service.setIpAddress(splitted[4]);
                        service.setServiceID("IrisService");
                        service.setVersion(splitted[2]);
                        // A new random UUID is made on each parse, so the same entry fetched again
                        // gets a different UUID under the same IP key.
                        service.setUUID(UUID.randomUUID().toString());
                        List<Icon> icons = new ArrayList<>();
                        Icon oneIcon = new Icon();
                        oneIcon.setUrl("https://youzz.net/files/com_677/images/C727%20ZON%20Online/ZON%20Online%20(3).png");
                        icons.add(oneIcon);
                        service.setIconsList(icons);

                        currentService = new Service();

                        // The full pollUrl text is embedded in both the service ID and the service
                        // type, so each entry's Service is distinct.
                        currentService.serviceId = "iris:serviceId:0:"+text;
                        currentService.serviceType = "iris:service:0:"+text;

                        // Each entry gets a list of its own, holding only its service.
                        serviceList = new ArrayList<>();
                        serviceList.add(currentService);

                        service.setServiceList(serviceList);
                        foundServices.put(service.getIpAddress(), service);

                        notifyListenersThatServiceAdded(service);

                    }

                    break;
            }
            eventType = parser.next();
        }

    }

    @Override
    public void stop() {
        // The stop flag is raised only while a fetch thread is running. When the thread is idle
        // there is nothing to interrupt.
        if(isRunning){
            stop = true;
        }
        // Each stored entry is reported lost before the map is cleared. The loss notices are
        // queued through Util.runOnUI, which may run them after this method returns.
        for (ServiceDescription service : foundServices.values()) {
            notifyListenersThatServiceLost(service);
        }
        foundServices.clear();
    }

    @Override
    public void restart() {
        // If the previous fetch thread is still running, isRunning is still true and this start()
        // only lets it go on.
        stop();
        start();
    }

    @Override
    public void rescan() {
        restart();
    }

    @Override
    public void reset() {
        // Clearing the map before stop() means stop() finds nothing to report, so reset sends no
        // onServiceRemoved callbacks.
        foundServices.clear();
        stop();
    }

    @Override
    public void addListener(DiscoveryProviderListener listener) {
        Log.i(IrisDiscoveryProvider.class.getName(), "Adding listeber  :" +listener );
        serviceListeners.add(listener);
    }

    @Override
    public void removeListener(DiscoveryProviderListener listener) {
        serviceListeners.remove(listener);
    }

    @Override
    public void addDeviceFilter(DiscoveryFilter filter) {

    }

    @Override
    public void removeDeviceFilter(DiscoveryFilter filter) {

    }

    @Override
    public void setFilters(List<DiscoveryFilter> filters) {

    }

    @Override
    public boolean isEmpty() {
        // Returns true before the first pollUrl entry is stored, and again after stop() or
        // reset().
        return foundServices.isEmpty();
    }

    /**
     * The service is captured as final for the Runnable. Iterating the CopyOnWriteArrayList walks
     * a snapshot, so listeners added or removed during dispatch do not disturb the loop.
     */
    private void notifyListenersThatServiceAdded(final ServiceDescription service) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                for (DiscoveryProviderListener listener : serviceListeners) {
                    listener.onServiceAdded(IrisDiscoveryProvider.this, service);
                }
            }
        });
    }

    /**
     * Notifies listeners that a service was lost.
     */
    private void notifyListenersThatServiceLost(final ServiceDescription service) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                for (DiscoveryProviderListener listener : serviceListeners) {
                    listener.onServiceRemoved(IrisDiscoveryProvider.this, service);
                }
            }
        });
    }

    /** Notifies listeners that service discovery failed. */
    private void notifyListenersThatDiscoveryFailed(final ServiceCommandError error) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                for (DiscoveryProviderListener listener : serviceListeners) {
                    listener.onServiceDiscoveryFailed(IrisDiscoveryProvider.this, error);
                }
            }
        });
    }



    /**
     * Reads the stream line by line and joins the lines without separators. If an IOException
     * occurs, the text read so far is returned. Closing the reader in finally also closes the
     * wrapped stream.
     */
    private static String getStringFromInputStream(InputStream stream) {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            br = new BufferedReader(new InputStreamReader(stream));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

}
