// Stand-in for Connect SDK (not served by any registry here): moving through a playlist on the device.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

public interface PlaylistControl extends CapabilityMethods {

    String[] Capabilities = {
            "PlaylistControl.Previous",
            "PlaylistControl.Next",
            "PlaylistControl.JumpToTrack",
            "PlaylistControl.SetPlayMode"
    };

    enum PlayMode {
        NORMAL, SHUFFLE, REPEAT_ONE, REPEAT_ALL
    }

    PlaylistControl getPlaylistControl();

    CapabilityPriorityLevel getPlaylistControlCapabilityLevel();

    void previous(ResponseListener<Object> listener);

    void next(ResponseListener<Object> listener);

    void jumpToTrack(long index, ResponseListener<Object> listener);

    void setPlayMode(PlayMode playMode, ResponseListener<Object> listener);
}
