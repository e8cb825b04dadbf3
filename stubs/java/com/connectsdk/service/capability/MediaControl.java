// Stand-in for Connect SDK (not served by any registry here): play, pause, seek and the like for the media playing on the device.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceSubscription;

public interface MediaControl extends CapabilityMethods {

    String Seek = "MediaControl.Seek";

    String[] Capabilities = {
            "MediaControl.Play",
            "MediaControl.Pause",
            "MediaControl.Stop",
            "MediaControl.Rewind",
            "MediaControl.FastForward",
            Seek,
            "MediaControl.Duration",
            "MediaControl.Position",
            "MediaControl.PlayState"
    };

    interface DurationListener extends ResponseListener<Long> {
    }

    interface PositionListener extends ResponseListener<Long> {
    }

    /**
     * Results arrive as Object in this stub, unlike Connect SDK, where this listener is a
     * ResponseListener<PlayStateStatus> and gets a play state value.
     */
    interface PlayStateListener extends ResponseListener<Object> {
    }

    MediaControl getMediaControl();

    CapabilityPriorityLevel getMediaControlCapabilityLevel();

    void play(ResponseListener<Object> listener);

    void pause(ResponseListener<Object> listener);

    void stop(ResponseListener<Object> listener);

    void rewind(ResponseListener<Object> listener);

    void fastForward(ResponseListener<Object> listener);

    void previous(ResponseListener<Object> listener);

    void next(ResponseListener<Object> listener);

    void seek(long position, ResponseListener<Object> listener);

    void getDuration(DurationListener listener);

    void getPosition(PositionListener listener);

    void getPlayState(PlayStateListener listener);

    ServiceSubscription<PlayStateListener> subscribePlayState(PlayStateListener listener);
}
