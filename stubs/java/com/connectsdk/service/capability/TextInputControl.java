// Stand-in for Connect SDK (not served by any registry here): typing text on the device.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceSubscription;

public interface TextInputControl extends CapabilityMethods {

    String[] Capabilities = {
            "TextInputControl.SendText",
            "TextInputControl.SendEnter",
            "TextInputControl.SendDelete",
            "TextInputControl.Status"
    };

    /**
     * Results arrive as Object in this stub, unlike Connect SDK's
     * ResponseListener<TextInputStatusInfo>.
     */
    interface TextInputStatusListener extends ResponseListener<Object> {
    }

    TextInputControl getTextInputControl();

    CapabilityPriorityLevel getTextInputControlCapabilityLevel();

    ServiceSubscription<TextInputStatusListener> subscribeTextInputStatus(TextInputStatusListener listener);

    void sendText(String input);

    void sendEnter();

    void sendDelete();
}
