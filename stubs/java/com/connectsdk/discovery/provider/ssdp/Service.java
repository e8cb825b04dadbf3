// Stand-in for Connect SDK (not served by any registry here): one service entry of a device description.
package com.connectsdk.discovery.provider.ssdp;

public class Service {

    public String serviceId;
    public String serviceType;

    public Service() {
    }
}
