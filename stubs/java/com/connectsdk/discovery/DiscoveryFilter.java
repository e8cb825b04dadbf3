// Stand-in for Connect SDK (not served by any registry here): which service a provider looks for.
package com.connectsdk.discovery;

/**
 * serviceId is the ID of the service class that a found device becomes; serviceFilter is what the
 * provider searches for (for SSDP, the search target URN).
 */
public class DiscoveryFilter {

    private String serviceId;
    private String serviceFilter;

    public DiscoveryFilter(String serviceId, String serviceFilter) {
        this.serviceId = serviceId;
        this.serviceFilter = serviceFilter;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceFilter() {
        return serviceFilter;
    }
}
