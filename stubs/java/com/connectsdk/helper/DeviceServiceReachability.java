// Stand-in for Connect SDK (not served by any registry here): checks in the background whether an address still answers.
package com.connectsdk.helper;

import com.connectsdk.core.Util;

import java.io.IOException;
import java.net.InetAddress;

/**
 * While running, checks the address every few seconds with InetAddress.isReachable and tells the
 * listener on the main thread after each check.
 */
public class DeviceServiceReachability {

    public interface DeviceServiceReachabilityListener {
        void onLoseReachability(DeviceServiceReachability reachability);

        void onStillHasReachability(DeviceServiceReachability reachability);
    }

    private static final int TIMEOUT = 1000;
    private static final int INTERVAL = 5000;

    private final String ipAddress;
    private final DeviceServiceReachabilityListener listener;
    private volatile Thread thread;

    private DeviceServiceReachability(String ipAddress, DeviceServiceReachabilityListener listener) {
        this.ipAddress = ipAddress;
        this.listener = listener;
    }

    public static DeviceServiceReachability getReachability(String ipAddress, DeviceServiceReachabilityListener listener) {
        return new DeviceServiceReachability(ipAddress, listener);
    }

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new Thread("reachability-" + ipAddress) {
            @Override
            public void run() {
                while (thread == this) {
                    boolean reachable;
                    try {
                        reachable = InetAddress.getByName(ipAddress).isReachable(TIMEOUT);
                    } catch (IOException e) {
                        reachable = false;
                    }
                    if (thread != this) {
                        return;
                    }
                    final boolean stillReachable = reachable;
                    Util.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            if (stillReachable) {
                                listener.onStillHasReachability(DeviceServiceReachability.this);
                            } else {
                                listener.onLoseReachability(DeviceServiceReachability.this);
                            }
                        }
                    });
                    try {
                        Thread.sleep(INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    public boolean isRunning() {
        return thread != null;
    }

    public synchronized void stop() {
        Thread running = thread;
        thread = null;
        if (running != null) {
            running.interrupt();
        }
    }
}
