// Stand-in for Connect SDK (not served by any registry here): the base of every capability interface.
package com.connectsdk.service.capability;

public interface CapabilityMethods {

    enum CapabilityPriorityLevel {
        VERY_LOW, LOW, NORMAL, HIGH, VERY_HIGH
    }
}
