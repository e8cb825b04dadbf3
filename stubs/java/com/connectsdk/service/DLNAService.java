// Stand-in for Connect SDK (not served by any registry here): only the class is named (a log tag).
package com.connectsdk.service;

import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

public class DLNAService extends DeviceService {

    public DLNAService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
    }

    @Override
    protected void updateCapabilities() {
    }
}
