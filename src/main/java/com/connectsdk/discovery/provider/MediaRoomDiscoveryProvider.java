/*
 * Probes five hosts on the local network (prefix plus 64 through 68) on TCP port 8082, looking for
 * one that sends the line "hello". It stops at the first host that answers. That host becomes a
 * ServiceDescription whose name, icon and version come from an internet-provider lookup over HTTP.
 * The result is stored in foundServices, keyed by address, and announced through Util.runOnUI. The
 * probe runs on a background thread that shares the isRunning and volatile stop flags with
 * callers. stop() reports the stored box as lost and clears the map.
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

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class MediaRoomDiscoveryProvider implements DiscoveryProvider {

    public List<Service> serviceList = new ArrayList<>();
    /**
     * Overwritten with a new Service for each box found. Since the scan stops at the first box, it
     * holds at most that one.
     */
    Service currentService;
    ConcurrentHashMap<String, ServiceDescription> foundServices = new ConcurrentHashMap<String, ServiceDescription>();
    CopyOnWriteArrayList<DiscoveryProviderListener> serviceListeners = new CopyOnWriteArrayList<DiscoveryProviderListener>();
    private boolean isRunning = false;
    private volatile boolean stop = false;

    private Context context = null;

    public MediaRoomDiscoveryProvider(){

    }

    public MediaRoomDiscoveryProvider(Context context){
        this.context = context;
    }

    @Override
    public void start() {

        // isRunning keeps a second probe thread from starting. The thread clears it once the loop
        // ends, whether or not a box answered. Clearing stop lets a probe thread still running after
        // stop() go on, as restart() asks.
        stop = false;
        if (!isRunning){
            Log.i(MediaRoomDiscoveryProvider.class.getName(),"Looking for boxes "+this);
            isRunning = true;

            new Thread() {
                public void run() {
                    // The LAN prefix comes from the tvmote.lan system property, with a built-in
                    // default, and the host number i is appended to it.
                    String lan = System.getProperty("tvmote.lan", "192.168.1.");
                    // The loop covers i = 64 to 68, five hosts. Because stop is tested before each
                    // host, stop() ends the scan after the probe in progress.
                    for (int i=64;i<69 && !stop ;i++){
                        Log.i(MediaRoomDiscoveryProvider.class.getName(), "trying  on :" + i);

                        // This constructor connects with no timeout of its own; readLine() gives
                        // up after 5000 ms, so a silent host holds up the scan that long. The
                        // socket is closed when the try ends.
                        try (Socket socket = new Socket(lan + i, 8082)) {
                            socket.setSoTimeout(5000);
                            BufferedReader in = new BufferedReader(new InputStreamReader(
                                    socket.getInputStream()));
                            // The box counts as found only if its first line is exactly "hello".
                            // Any other line, or end of stream (null), moves the scan to the next
                            // host.
                            String greeting = in.readLine();

                            if ("hello".equals(greeting)){

                                // The provider lookup makes a blocking HTTP request on this probe
                                // thread before the entry is built.
                                String provider = getMediaRoomProvider();

                                String address = lan + i;
                                ServiceDescription service = new ServiceDescription();
                                service.setFriendlyName("TV Box");

                                service.setIpAddress(lan + i);
                                service.setServiceID("MediaRoomService");
                                List<Icon> icons = new ArrayList<>();
                                Icon oneIcon = new Icon();
                                // When the lookup returns its first tag, the first icon and name
                                // are used. Every other result, including the "IPTV Box" fallback,
                                // gets the second set.
                                if(provider.equals("vodafone")){
                                    oneIcon.setUrl("http://www.recursosvdf.pt/ds/core/assets/img/vf-logo.png");
                                    service.setFriendlyName("Vodafone Box");
                                    service.setModelName("Vodafone Box");
                                }else{
                                    oneIcon.setUrl("https://conteudos.meo.pt/Style%20Library/consumo/images/logo_meo_white_small.png");
                                    service.setFriendlyName("Meo Box");
                                    service.setModelName("Meo Box");
                                }

                                icons.add(oneIcon);
                                service.setIconsList(icons);
                                // The UUID is the address itself, so the same box found again
                                // keeps the same UUID and map key.
                                service.setUUID(address);
                                service.setVersion(provider);

                                currentService = new Service();

                                currentService.serviceId = "mediaroom:serviceId:"+i+":"+provider;
                                currentService.serviceType = "mediaroom:service:"+i+":"+provider;

                                serviceList = new ArrayList<>();
                                serviceList.add(currentService);

                                service.setServiceList(serviceList);
                                foundServices.put(address, service);

                                notifyListenersThatServiceAdded(service);

                                Log.i(MediaRoomDiscoveryProvider.class.getName(), "discovered on :" + i + " " + greeting);
                                // The break ends the scan at the first box that answers, so a scan
                                // reports at most one box.
                                break;
                            }
                        } catch (IOException e) {
                            // A refused connection, an unreachable host or a read timeout is only
                            // logged, and the scan moves on to the next host.
                            e.printStackTrace();
                        }

                    }
                    // Reached whether or not a box answered, which allows the next start() to
                    // launch a new probe.
                    isRunning = false;
                }
            }.start();
        }else{
            Log.i(MediaRoomDiscoveryProvider.class.getName(),"is running");
        }

    }

    /**
     * Returns "vodafone" or "meo" when the lowercased isp field of the JSON reply contains that
     * word. Any other ISP, a missing isp key or any exception during the request or parsing gives
     * "IPTV Box".
     */
    private String getMediaRoomProvider(){
        HttpURLConnection urlConnection = null;
        StringBuilder result = new StringBuilder();

        try {
            // The base URL comes from the tvmote.ipinfo system property, and "/json" is appended
            // to it.
            URL url = new URL(System.getProperty("tvmote.ipinfo", "http://ip-api.com") + "/json");
            urlConnection = (HttpURLConnection) url.openConnection();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }

            JSONObject object = new JSONObject(result.toString());
            String provider = object.getString("isp");
            if(provider != null){
                if (provider.toLowerCase().contains("vodafone")){
                    return "vodafone";
                }else if (provider.toLowerCase().contains("meo")){
                    return "meo";
                }
            }
            return "IPTV Box";
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            urlConnection.disconnect();

        }
        return "IPTV Box";
    }

    @Override
    public void stop() {
        // The flag is raised only while the probe thread runs. The thread itself clears isRunning
        // once its loop ends.
        if(isRunning){
            stop = true;
        }
        // The stored box is reported lost, then the map is emptied, so a later scan announces it
        // again as added.
        for (ServiceDescription service : foundServices.values()) {
            notifyListenersThatServiceLost(service);
        }
        foundServices.clear();
    }

    @Override
    public void restart() {
        stop();
        // If the probe thread is still running, this start() only lets it go on and logs "is running".
        start();
    }

    @Override
    public void rescan() {
        restart();
    }

    @Override
    public void reset() {
        // Emptying the map first leaves stop() nothing to report, so reset sends no
        // onServiceRemoved callbacks.
        foundServices.clear();
        stop();
    }

    @Override
    public void addListener(DiscoveryProviderListener listener) {
        Log.i(MediaRoomDiscoveryProvider.class.getName(), "Adding listeber  :" +listener );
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
        return foundServices.isEmpty();
    }

    /**
     * Dispatch goes through Util.runOnUI. The loop walks a snapshot of the copy-on-write list, so
     * listener changes made during the callbacks do not disturb it.
     */
    private void notifyListenersThatServiceAdded(final ServiceDescription service) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                for (DiscoveryProviderListener listener : serviceListeners) {
                    listener.onServiceAdded(MediaRoomDiscoveryProvider.this, service);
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
                    listener.onServiceRemoved(MediaRoomDiscoveryProvider.this, service);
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
                    listener.onServiceDiscoveryFailed(MediaRoomDiscoveryProvider.this, error);
                }
            }
        });
    }

}
