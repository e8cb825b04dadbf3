/*
 * Scans host numbers 75 to 79 under an address prefix on a background thread, checking each
 * address with a 1000 ms reachability test, and records each reachable host as a
 * ServiceDescription in foundServices, keyed by its address. Port 55000 is stored on the
 * description, but the reachability test uses only the address. Hosts that are new, or whose
 * stored name differs, are announced to listeners through Util.runOnUI. stop() raises a volatile
 * flag that the scan thread checks before each host, reports every recorded service as removed,
 * and empties the map; restart and rescan run stop then start. Filters are accepted and ignored.
 */
package com.connectsdk.discovery.provider;

import android.content.Context;

import com.connectsdk.core.Util;
import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.discovery.DiscoveryProvider;
import com.connectsdk.discovery.DiscoveryProviderListener;
import com.connectsdk.discovery.provider.ssdp.Service;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.util.Log;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SamsungV1DiscoveryProvider implements DiscoveryProvider {

    /**
     * Keyed by the address string, which also serves as the UUID, so each host has at most one
     * entry. The scan thread and caller threads both touch it, hence the concurrent map.
     */
    ConcurrentHashMap<String, ServiceDescription> foundServices;
    public List<Service> serviceList = new ArrayList<Service>();
    Service currentService;

    /**
     * Copy-on-write lets the notification loops iterate while listeners are being added or
     * removed, without a ConcurrentModificationException.
     */
    CopyOnWriteArrayList<DiscoveryProviderListener> serviceListeners = new CopyOnWriteArrayList<>();
    /**
     * Set by start() on the caller's thread and cleared only by the scan thread when it exits
     * through the else branch.
     */
    private boolean isRunning = false;
    /**
     * Written by caller threads and read by the scan thread before each host; volatile makes the
     * write visible across those threads.
     */
    private volatile boolean stop = false;
    private Context context = null;

    // @cond INTERNAL
    public SamsungV1DiscoveryProvider() {
        // Initial capacity 8, load factor 0.75 and concurrency level 2, sized for a handful of
        // hosts.
        foundServices = new ConcurrentHashMap<String, ServiceDescription>(8, 0.75f, 2);
    }

    public SamsungV1DiscoveryProvider(Context context) {
        this.context = context;
        foundServices = new ConcurrentHashMap<String, ServiceDescription>(8, 0.75f, 2);
    }

    // @endcond

    @Override
    public void start() {
        // Repeated start() calls during a scan do not launch a second thread. Only the scan thread
        // clears isRunning, once the range is done. Clearing stop lets a scan still running after
        // stop() go on, as restart() asks.
        stop = false;
        if (!isRunning) {
            Log.i(SamsungV1DiscoveryProvider.class.getName(), "Start searching for samsung tvs on " + 55000);
            isRunning=true;

            Thread t = new Thread() {
                @Override
                public void run() {
                    boolean isNew;
                    boolean listUpdateFlag;
                    // Probe hosts 75 to 79 of the tvmote.lan prefix on port 55000 until stop() is called, then mark the scan as finished
                    String lan = System.getProperty("tvmote.lan", "192.168.1.");
                    // The loop has no exit condition of its own; j runs 75 to 79 over five probes,
                    // and at 80 the else branch returns.
                    for (int j = 75; ; j++) {
                        try {
                            // Because stop is checked per host, stop() takes effect only after the
                            // current probe finishes, up to about one second later.
                            if (j < 80 && !stop) {
                                Log.i(SamsungV1DiscoveryProvider.class.getName(), "trying  on : " + lan + j + " port: " + 55000);
                                InetSocketAddress isa = new InetSocketAddress(lan + j, 55000);
                                // isReachable blocks for up to 1000 ms, so a range of five silent
                                // hosts takes about five seconds.
                                if (false == isa.getAddress().isReachable(1000)) {
                                    Log.i(SamsungV1DiscoveryProvider.class.getName(), lan + j + " port: " + 55000 + " is NOT reacheable");
                                }
                                else {
                                    Log.i(SamsungV1DiscoveryProvider.class.getName(), lan + j + " port: " + 55000 + " is reacheable");
                                    String ipAddress = lan + j;
                                    // A prefix that does not form an IPv4 address ends the scan
                                    // thread at the first reachable host.
                                    if (!Util.isIPv4Address(ipAddress)) {
                                        return;
                                    }

                                    String UUID = lan + j;
                                    String serviceId = "SamsungService";
                                    String friendlyName = "Samsung TV";
                                    int port = 55000;

                                    // The lookup decides between a new entry and a known one that
                                    // only gets its timestamp refreshed.
                                    ServiceDescription foundService = foundServices.get(UUID);
                                    isNew = foundService == null;
                                    listUpdateFlag = false;

                                    if (isNew) {
                                        foundService = new ServiceDescription();
                                        foundService.setUUID(UUID);
                                        foundService.setIpAddress(ipAddress);
                                        foundService.setServiceID(serviceId);
                                        foundService.setPort(port);
                                        foundService.setFriendlyName(friendlyName);
                                        listUpdateFlag = true;
                                    }
                                    else if (!foundService.getFriendlyName().equals(friendlyName)) {
                                        foundService.setFriendlyName(friendlyName);
                                        listUpdateFlag = true;
                                    }

                                    if (foundService != null) {
                                        // Every detection, new or known, refreshes the
                                        // last-detection time in milliseconds since the epoch.
                                        foundService.setLastDetection( new Date().getTime());
                                    }
                                    // For a known entry, this stores the same object again.
                                    foundServices.put(UUID, foundService);

                                    Log.i(SamsungV1DiscoveryProvider.class.getName(), "discovered listUpdateFlag :" + listUpdateFlag + " foundService:" + foundService);

                                    // Hosts already in the map are not re-announced on later
                                    // passes; after stop() empties the map, every host is new
                                    // again.
                                    if (listUpdateFlag) {
                                        notifyListenersThatServiceAdded(foundService);
                                    }

                                    Log.i(SamsungV1DiscoveryProvider.class.getName(), "discovered on :" + j);
                                }
                            } else {
                                // Index 80 or stop ends the thread and clears isRunning, so a
                                // later start() can scan the range again.
                                isRunning = false;
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

            // start() returns at once; all probing and notification happens on this thread.
            t.start();
        }
    }

    @Override
    public void stop() {
        // With no scan running the flag stays false, so a later scan is not cut short by an
        // earlier stop().
        if (isRunning) {
            stop = true;
        }

        // Every recorded service is reported lost, including those kept from an earlier completed
        // scan, before the map is emptied.
        for (ServiceDescription serviceDescription : foundServices.values())
            notifyListenersThatServiceLost(serviceDescription);

        foundServices.clear();
    }

    @Override
    public void restart() {
        // start() resets stop to false, so a scan thread that has not yet seen the flag keeps
        // going and re-announces hosts into the now-empty map.
        stop();
        start();
    }

    @Override
    public void rescan() {
        restart();
    }

    @Override
    public void reset() {
        // Clearing first leaves stop() nothing to iterate, so reset() sends no onServiceRemoved
        // calls, unlike stop().
        foundServices.clear();
        stop();
    }

    @Override
    public void addListener(DiscoveryProviderListener listener) {
        Log.i(SamsungV1DiscoveryProvider.class.getName(), "Adding listeber  :" + listener);
        serviceListeners.add(listener);
    }

    @Override
    public void removeListener(DiscoveryProviderListener listener) {
        serviceListeners.remove(listener);
    }

    /**
     * Filters are ignored, so every reachable host in the range is reported.
     */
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
        // True before the first detection and right after stop() or reset().
        return foundServices.isEmpty();
    }

    // @cond INTERNAL
    private void notifyListenersThatServiceAdded(final ServiceDescription serviceDescription) {
        // Listeners are called from a Runnable handed to Util.runOnUI rather than directly on the
        // scan thread.
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                for (DiscoveryProviderListener listener : serviceListeners) {
                    Log.i(SamsungV1DiscoveryProvider.class.getName(), "discovered listener :" + listener + " " + serviceDescription);
                    // Null entries in the listener list are skipped here.
                    if (listener != null) {
                        listener.onServiceAdded(SamsungV1DiscoveryProvider.this, serviceDescription);
                    }
                }
            }
        });
    }

    private void notifyListenersThatServiceLost(final ServiceDescription serviceDescription) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                for (DiscoveryProviderListener listener : serviceListeners)
                    listener.onServiceRemoved(SamsungV1DiscoveryProvider.this, serviceDescription);
            }
        });
    }

    private void notifyListenersThatDiscoveryFailed(final ServiceCommandError error) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                for (DiscoveryProviderListener listener : serviceListeners)
                    listener.onServiceDiscoveryFailed(SamsungV1DiscoveryProvider.this, error);
            }
        });
    }

    // @endcond
}
