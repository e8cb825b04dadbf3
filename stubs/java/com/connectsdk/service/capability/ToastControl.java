// Stand-in for Connect SDK (not served by any registry here): short messages shown on the device's screen.
package com.connectsdk.service.capability;

import com.connectsdk.core.AppInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;

import org.json.JSONObject;

public interface ToastControl extends CapabilityMethods {

    String[] Capabilities = {
            "ToastControl.ShowToast",
            "ToastControl.ShowClickableToastForApp",
            "ToastControl.ShowClickableToastForURL"
    };

    ToastControl getToastControl();

    CapabilityPriorityLevel getToastControlCapabilityLevel();

    void showToast(String message, ResponseListener<Object> listener);

    void showToast(String message, String iconData, String iconExtension, ResponseListener<Object> listener);

    void showClickableToastForApp(String message, AppInfo appInfo, JSONObject params, ResponseListener<Object> listener);

    void showClickableToastForApp(String message, AppInfo appInfo, JSONObject params, String iconData, String iconExtension, ResponseListener<Object> listener);

    void showClickableToastForURL(String message, String url, ResponseListener<Object> listener);

    void showClickableToastForURL(String message, String url, String iconData, String iconExtension, ResponseListener<Object> listener);
}
