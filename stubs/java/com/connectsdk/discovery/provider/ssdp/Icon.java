// Stand-in for Connect SDK (not served by any registry here): a device icon.
package com.connectsdk.discovery.provider.ssdp;

public class Icon {

    private String url;

    public Icon() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
