// Stand-in for Connect SDK (not served by any registry here): an app on the device (name, id, icon URL).
package com.connectsdk.core;

public class AppInfo {

    private String name;
    private String id;
    private String icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
