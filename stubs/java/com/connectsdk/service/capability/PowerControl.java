// Stand-in for Connect SDK (not served by any registry here): switching the device off and on.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

public interface PowerControl extends CapabilityMethods {

    String[] Capabilities = {
            "PowerControl.Off",
            "PowerControl.On"
    };

    PowerControl getPowerControl();

    CapabilityPriorityLevel getPowerControlCapabilityLevel();

    void powerOff(ResponseListener<Object> listener);

    void powerOn(ResponseListener<Object> listener);
}
