// Stand-in for Connect SDK (not served by any registry here): channels, programmes, inputs and 3D of a TV.
package com.connectsdk.service.capability;

import com.connectsdk.core.ChannelInfo;
import com.connectsdk.core.ProgramInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceSubscription;

import java.util.List;

public interface TVControl extends CapabilityMethods {

    // "TVControl.nextsource" is not here: a service that has it adds it by name.
    String[] Capabilities = {
            "TVControl.Channel.Up",
            "TVControl.Channel.Down",
            "TVControl.Channel.Set",
            "TVControl.Channel.Get",
            "TVControl.Channel.List",
            "TVControl.Program.Get",
            "TVControl.Program.List",
            "TVControl.3D.Get",
            "TVControl.3D.Set",
            "TVControl.sources"
    };

    interface ChannelListListener extends ResponseListener<List<ChannelInfo>> {
    }

    interface ChannelListener extends ResponseListener<ChannelInfo> {
    }

    interface ProgramInfoListener extends ResponseListener<ProgramInfo> {
    }

    interface ProgramListListener extends ResponseListener<List<ProgramInfo>> {
    }

    interface State3DModeListener extends ResponseListener<Boolean> {
    }

    TVControl getTVControl();

    /**
     * A service that does not override this gets null in this stub. In Connect SDK this method has
     * no default body, so every implementing service returns its own priority level.
     */
    default CapabilityPriorityLevel getTVControlCapabilityLevel() {
        return null;
    }

    void nextSource(ResponseListener<Object> listener);

    void setSource(String source, ResponseListener<Object> listener);

    List<String> getSources();

    void channelUp(ResponseListener<Object> listener);

    void channelDown(ResponseListener<Object> listener);

    void setChannel(ChannelInfo channelInfo, ResponseListener<Object> listener);

    void getCurrentChannel(ChannelListener listener);

    ServiceSubscription<ChannelListener> subscribeCurrentChannel(ChannelListener listener);

    void getChannelList(ChannelListListener listener);

    void getProgramInfo(ProgramInfoListener listener);

    ServiceSubscription<ProgramInfoListener> subscribeProgramInfo(ProgramInfoListener listener);

    void getProgramList(ProgramListListener listener);

    ServiceSubscription<ProgramListListener> subscribeProgramList(ProgramListListener listener);

    void get3DEnabled(State3DModeListener listener);

    void set3DEnabled(boolean enabled, ResponseListener<Object> listener);

    ServiceSubscription<State3DModeListener> subscribe3DEnabled(State3DModeListener listener);
}
