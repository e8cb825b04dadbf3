// Stand-in for Connect SDK (not served by any registry here): a service's configuration (holds nothing the app uses).
package com.connectsdk.service.config;

public class ServiceConfig {

    public ServiceConfig() {
    }
}
