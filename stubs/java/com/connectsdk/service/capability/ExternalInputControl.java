// Stand-in for Connect SDK (not served by any registry here): the device's external inputs (HDMI and the like).
package com.connectsdk.service.capability;

import com.connectsdk.core.ExternalInputInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.sessions.LaunchSession;

import java.util.List;

public interface ExternalInputControl extends CapabilityMethods {

    String[] Capabilities = {
            "ExternalInputControl.LaunchInputPicker",
            "ExternalInputControl.CloseInputPicker",
            "ExternalInputControl.List",
            "ExternalInputControl.Set"
    };

    // The picker's listener is Launcher.AppLaunchListener; it is not declared again here.
    interface ExternalInputListListener extends ResponseListener<List<ExternalInputInfo>> {
    }

    ExternalInputControl getExternalInput();

    CapabilityPriorityLevel getExternalInputControlPriorityLevel();

    void launchInputPicker(Launcher.AppLaunchListener listener);

    void closeInputPicker(LaunchSession launchSession, ResponseListener<Object> listener);

    void getExternalInputList(ExternalInputListListener listener);

    void setExternalInput(ExternalInputInfo input, ResponseListener<Object> listener);
}
