/*
 * Declares a DeviceService registered under the ID "AndroidTvService". On construction it builds a
 * capability list from seven capability interfaces' name arrays plus "KeyControl.SendKey". Every
 * void command method shown has an empty body, so the listeners passed in are never called, and
 * every method returning a value returns null.
 */
package com.connectsdk.service;

import android.graphics.PointF;

import com.connectsdk.core.AppInfo;
import com.connectsdk.core.ChannelInfo;
import com.connectsdk.core.ExternalInputInfo;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.service.capability.ExternalInputControl;
import com.connectsdk.service.capability.KeyControl;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.MouseControl;
import com.connectsdk.service.capability.PowerControl;
import com.connectsdk.service.capability.TVControl;
import com.connectsdk.service.capability.TextInputControl;
import com.connectsdk.service.capability.ToastControl;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.sessions.LaunchSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements ten capability interfaces, each through the method bodies below.
 */
public class AndroidTvService extends DeviceService implements Launcher, MediaControl, MediaPlayer, TVControl, VolumeControl,
        ExternalInputControl, MouseControl, TextInputControl, PowerControl, KeyControl {

    /**
     * Used as the service ID in discoveryFilter().
     */
    public static final String ID = "AndroidTvService";

    public AndroidTvService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        // updateCapabilities runs right after the base constructor, so the list is in place before
        // the service is returned to the caller.
        super(serviceDescription, serviceConfig);
        updateCapabilities();
    }

    public static DiscoveryFilter discoveryFilter() {
        // Both arguments are the same string as ID.
        return new DiscoveryFilter(ID, "AndroidTvService");
    }

    /**
     * Returns null rather than this, so a caller that reaches power control through this accessor
     * gets no object.
     */
    @Override
    public PowerControl getPowerControl() {
        return null;
    }

    @Override
    public void powerOff(ResponseListener<Object> listener) {

    }

    @Override
    public void powerOn(ResponseListener<Object> listener) {

    }

    @Override
    public CapabilityPriorityLevel getPowerControlCapabilityLevel() {
        return null;
    }

    /**
     * Returns null, like every other capability accessor in this class.
     */
    @Override
    public KeyControl getKeyControl() {
        return null;
    }

    @Override
    public void left(ResponseListener<Object> listener) {

    }

    @Override
    public void right(ResponseListener<Object> listener) {

    }

    @Override
    public void down(ResponseListener<Object> listener) {

    }

    @Override
    public void up(ResponseListener<Object> listener) {

    }

    @Override
    public void ok(ResponseListener<Object> listener) {

    }

    @Override
    public void back(ResponseListener<Object> listener) {

    }

    @Override
    public void home(ResponseListener<Object> listener) {

    }

    @Override
    protected void updateCapabilities() {
        // Collections.addAll appends each array in the order below and keeps duplicates; the
        // finished list goes to setCapabilities unchanged.
        List<String> capabilities = new ArrayList<>();

        // Only these seven arrays contribute; the capability names of MediaControl,
        // ExternalInputControl, MouseControl and TextInputControl are not added, even though the
        // class implements those interfaces.
        Collections.addAll(capabilities, PowerControl.Capabilities);
        Collections.addAll(capabilities, KeyControl.Capabilities);
        Collections.addAll(capabilities, MediaPlayer.Capabilities);
        Collections.addAll(capabilities, VolumeControl.Capabilities);
        Collections.addAll(capabilities, Launcher.Capabilities);
        Collections.addAll(capabilities, TVControl.Capabilities);
        Collections.addAll(capabilities, ToastControl.Capabilities);

        // This name is added as a separate literal after all the arrays, so it is last in the
        // list.
        Collections.addAll(capabilities,
                "KeyControl.SendKey");

        setCapabilities(capabilities);
    }

    /**
     * The body is empty, so no key is sent and the listener gets neither a success nor an error
     * callback.
     */
    @Override
    public void sendKeyCode(KeyCode keyCode, ResponseListener<Object> listener) {

    }

    @Override
    public CapabilityPriorityLevel getKeyControlCapabilityLevel() {
        return null;
    }

    /**
     * Returns null, so launcher calls made through this accessor have no target.
     */
    @Override
    public Launcher getLauncher() {
        return null;
    }

    @Override
    public void launchAppWithInfo(AppInfo appInfo, AppLaunchListener listener) {
    }

    @Override
    public void launchAppWithInfo(AppInfo appInfo, Object params, AppLaunchListener listener) {
    }

    @Override
    public void launchApp(String appId, AppLaunchListener listener) {

    }

    @Override
    public void closeApp(LaunchSession launchSession, ResponseListener<Object> listener) {

    }

    /**
     * The listener is never called, so a caller waiting on the app list gets no reply.
     */
    @Override
    public void getAppList(final AppListListener listener) {

    }


    @Override
    public void getRunningApp(final AppInfoListener listener) {

    }

    @Override
    public CapabilityPriorityLevel getLauncherCapabilityLevel() {
        return null;
    }

    @Override
    public void getAppState(LaunchSession launchSession, AppStateListener listener) {

    }

    @Override
    public ServiceSubscription<AppStateListener> subscribeAppState(LaunchSession launchSession, AppStateListener listener) {
        return null;
    }

    @Override
    public ServiceSubscription<AppInfoListener> subscribeRunningApp(AppInfoListener listener) {
        return null;
    }

    @Override
    public void launchBrowser(String url, AppLaunchListener appLaunchListener) {

    }

    @Override
    public void launchYouTube(String contentId, AppLaunchListener appLaunchListener) {

    }

    @Override
    public void launchYouTube(String contentId, float startTime, AppLaunchListener appLaunchListener) {

    }

    @Override
    public void launchNetflix(String contentId, AppLaunchListener appLaunchListener) {

    }

    @Override
    public void launchHulu(String contentId, AppLaunchListener appLaunchListener) {

    }

    @Override
    public void launchAppStore(String appId, AppLaunchListener appLaunchListener) {

    }

    /**
     * Returns null, as does getMediaPlayerCapabilityLevel below.
     */
    @Override
    public MediaPlayer getMediaPlayer() {
        return null;
    }

    @Override
    public CapabilityPriorityLevel getMediaPlayerCapabilityLevel() {
        return null;
    }

    @Override
    public void getMediaInfo(MediaInfoListener listener) {

    }

    @Override
    public ServiceSubscription<MediaInfoListener> subscribeMediaInfo(MediaInfoListener listener) {
        return null;
    }

    @Override
    public void displayImage(MediaInfo mediaInfo, LaunchListener listener) {

    }

    @Override
    public void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener) {

    }

    @Override
    public void closeMedia(LaunchSession launchSession, ResponseListener<Object> listener) {

    }

    @Override
    public void displayImage(String url, String mimeType, String title, String description, String iconSrc, LaunchListener listener) {

    }

    @Override
    public void playMedia(String url, String mimeType, String title, String description, String iconSrc, boolean shouldLoop, LaunchListener listener) {

    }

    /**
     * Returns null, as does getMediaControlCapabilityLevel below.
     */
    @Override
    public MediaControl getMediaControl() {
        return null;
    }

    @Override
    public CapabilityPriorityLevel getMediaControlCapabilityLevel() {
        return null;
    }

    @Override
    public void play(ResponseListener<Object> listener) {

    }

    @Override
    public void pause(ResponseListener<Object> listener) {

    }

    @Override
    public void stop(ResponseListener<Object> listener) {

    }

    @Override
    public void rewind(ResponseListener<Object> listener) {

    }

    @Override
    public void fastForward(ResponseListener<Object> listener) {

    }

    @Override
    public void previous(ResponseListener<Object> listener) {

    }

    @Override
    public void next(ResponseListener<Object> listener) {

    }

    @Override
    public void seek(long position, ResponseListener<Object> listener) {

    }

    @Override
    public void getDuration(DurationListener listener) {

    }

    @Override
    public void getPosition(PositionListener listener) {

    }

    @Override
    public void getPlayState(PlayStateListener listener) {

    }

    /**
     * Returns null, so callers must handle a missing subscription object.
     */
    @Override
    public ServiceSubscription<PlayStateListener> subscribePlayState(PlayStateListener listener) {
        return null;
    }

    /**
     * Returns null, as does getExternalInputControlPriorityLevel below.
     */
    @Override
    public ExternalInputControl getExternalInput() {
        return null;
    }

    @Override
    public void launchInputPicker(AppLaunchListener listener) {

    }

    @Override
    public void closeInputPicker(LaunchSession launchSessionm, ResponseListener<Object> listener) {

    }

    @Override
    public void getExternalInputList(ExternalInputListListener listener) {

    }

    @Override
    public void setExternalInput(ExternalInputInfo input, ResponseListener<Object> listener) {

    }

    @Override
    public CapabilityPriorityLevel getExternalInputControlPriorityLevel() {
        return null;
    }

    /**
     * Returns null; the volume and mute calls below have empty bodies and never call their
     * listeners.
     */
    @Override
    public VolumeControl getVolumeControl() {
        return null;
    }

    @Override
    public void volumeUp(ResponseListener<Object> listener) {

    }

    @Override
    public void volumeDown(ResponseListener<Object> listener) {

    }

    @Override
    public void setVolume(float volume, ResponseListener<Object> listener) {

    }

    @Override
    public void getVolume(VolumeListener listener) {

    }

    @Override
    public void setMute(boolean isMute, ResponseListener<Object> listener) {

    }

    @Override
    public void getMute(MuteListener listener) {

    }

    @Override
    public ServiceSubscription<VolumeListener> subscribeVolume(VolumeListener listener) {
        return null;
    }

    @Override
    public ServiceSubscription<MuteListener> subscribeMute(MuteListener listener) {
        return null;
    }

    /**
     * Returns null; the mouse connect, move, click and scroll methods below have empty bodies.
     */
    @Override
    public MouseControl getMouseControl() {
        return null;
    }

    @Override
    public void connectMouse() {

    }

    @Override
    public void disconnectMouse() {

    }

    @Override
    public CapabilityPriorityLevel getMouseControlCapabilityLevel() {
        return null;
    }

    @Override
    public void click() {

    }

    @Override
    public void move(double dx, double dy) {

    }

    @Override
    public void move(PointF distance) {

    }

    @Override
    public void scroll(double dx, double dy) {

    }

    @Override
    public void scroll(PointF distance) {

    }

    /**
     * Returns null, as do the text-input subscription and capability level below.
     */
    @Override
    public TextInputControl getTextInputControl() {
        return null;
    }

    @Override
    public ServiceSubscription<TextInputStatusListener> subscribeTextInputStatus(TextInputStatusListener listener) {
        return null;
    }

    @Override
    public void sendText(String input) {

    }

    @Override
    public void sendEnter() {

    }

    @Override
    public void sendDelete() {

    }

    @Override
    public CapabilityPriorityLevel getTextInputControlCapabilityLevel() {
        return null;
    }

    /**
     * Returns null; the channel, source, program and 3D methods below have empty bodies or return
     * null.
     */
    @Override
    public TVControl getTVControl() {
        return null;
    }

    @Override
    public void getChannelList(ChannelListListener listener) {

    }

    @Override
    public void channelUp(ResponseListener<Object> listener) {

    }

    @Override
    public void channelDown(ResponseListener<Object> listener) {

    }

    @Override
    public void setChannel(ChannelInfo channelInfo, ResponseListener<Object> listener) {

    }

    @Override
    public void nextSource(ResponseListener<Object> listener) {

    }

    @Override
    public void setSource(String id, ResponseListener<Object> listener) {

    }

    /**
     * Returns null rather than an empty list, so callers must null-check before iterating.
     */
    @Override
    public List<String> getSources() {
        return null;
    }

    @Override
    public void getProgramInfo(ProgramInfoListener listener) {

    }

    @Override
    public void getProgramList(ProgramListListener listener) {

    }

    @Override
    public void get3DEnabled(State3DModeListener listener) {

    }

    @Override
    public void set3DEnabled(boolean enabled, ResponseListener<Object> listener) {

    }

    @Override
    public ServiceSubscription<ProgramInfoListener> subscribeProgramInfo(ProgramInfoListener listener) {
        return null;
    }

    @Override
    public ServiceSubscription<ProgramListListener> subscribeProgramList(ProgramListListener listener) {
        return null;
    }

    @Override
    public ServiceSubscription<State3DModeListener> subscribe3DEnabled(State3DModeListener listener) {
        return null;
    }

    @Override
    public void getCurrentChannel(ChannelListener listener) {

    }

    @Override
    public ServiceSubscription<ChannelListener> subscribeCurrentChannel(ChannelListener listener) {
        return null;
    }

    /**
     * The body is empty, so disconnecting changes nothing in this class.
     */
    @Override
    public void disconnect() {

    }
}
