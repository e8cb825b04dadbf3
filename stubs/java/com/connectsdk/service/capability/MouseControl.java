// Stand-in for Connect SDK (not served by any registry here): a pointer on the device's screen.
package com.connectsdk.service.capability;

import android.graphics.PointF;

public interface MouseControl extends CapabilityMethods {

    String[] Capabilities = {
            "MouseControl.Connect",
            "MouseControl.Disconnect",
            "MouseControl.Click",
            "MouseControl.Move",
            "MouseControl.Scroll"
    };

    MouseControl getMouseControl();

    CapabilityPriorityLevel getMouseControlCapabilityLevel();

    void connectMouse();

    void disconnectMouse();

    void click();

    void move(double dx, double dy);

    void move(PointF distance);

    void scroll(double dx, double dy);

    void scroll(PointF distance);
}
