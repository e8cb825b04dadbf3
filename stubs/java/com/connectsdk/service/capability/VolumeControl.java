// Stand-in for Connect SDK (not served by any registry here): volume and mute.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceSubscription;

public interface VolumeControl extends CapabilityMethods {

    String[] Capabilities = {
            "VolumeControl.Up",
            "VolumeControl.UpDown",
            "VolumeControl.Set",
            "VolumeControl.Get",
            "VolumeControl.Mute.Set",
            "VolumeControl.Mute.Get"
    };

    interface VolumeListener extends ResponseListener<Float> {
    }

    interface MuteListener extends ResponseListener<Boolean> {
    }

    VolumeControl getVolumeControl();

    /**
     * A service that does not override this gets null here. In Connect SDK each implementing
     * service must return its own level.
     */
    default CapabilityPriorityLevel getVolumeControlCapabilityLevel() {
        return null;
    }

    void volumeUp(ResponseListener<Object> listener);

    void volumeDown(ResponseListener<Object> listener);

    void setVolume(float volume, ResponseListener<Object> listener);

    void getVolume(VolumeListener listener);

    void setMute(boolean isMute, ResponseListener<Object> listener);

    void getMute(MuteListener listener);

    ServiceSubscription<VolumeListener> subscribeVolume(VolumeListener listener);

    ServiceSubscription<MuteListener> subscribeMute(MuteListener listener);
}
