/*
 * Drives a set-top box by turning most control calls into one remote key press, sent by
 * executeCommand over a new socket to port 8082 at the box's IP address from serviceDescription.
 * setChannel types a channel number digit by digit through NUMBERS_MAP, and launchAppWithInfo
 * reuses that path by treating an app's id as a channel number. getChannelList is the one HTTP
 * path: serviceDescription.getVersion() picks the URL, method and parser, and sendCommand runs the
 * request in the background and posts the body or an error to the listener. Many interface methods
 * have empty bodies or return null.
 */
package com.connectsdk.service;

import android.graphics.PointF;

import com.connectsdk.core.AppInfo;
import com.connectsdk.core.ChannelInfo;
import com.connectsdk.core.ExternalInputInfo;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.Util;
import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.helper.HttpConnection;
import com.connectsdk.service.capability.ExternalInputControl;
import com.connectsdk.service.capability.KeyControl;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.MouseControl;
import com.connectsdk.service.capability.PlaylistControl;
import com.connectsdk.service.capability.PowerControl;
import com.connectsdk.service.capability.TVControl;
import com.connectsdk.service.capability.TextInputControl;
import com.connectsdk.service.capability.ToastControl;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommand;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.command.URLServiceSubscription;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.mediaroom.MeoChannelParser;
import com.connectsdk.service.mediaroom.VodafoneChannelParser;
import com.connectsdk.service.sessions.LaunchSession;
import com.connectsdk.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Controls a MediaRoom set-top box by sending remote key codes over a plain socket.
 */
public class MediaRoomService extends DeviceService implements Launcher, MediaControl, MediaPlayer, TVControl, VolumeControl, ExternalInputControl, MouseControl, TextInputControl, PowerControl, KeyControl, PlaylistControl, ServiceCommand.ServiceCommandProcessor
{

    /**
     * discoveryFilter passes this value as both arguments of the DiscoveryFilter.
     */
    public static final String ID = "MediaRoomService";
    /**
     * Compared with serviceDescription.getVersion() in getChannelList to choose the channel-list
     * URL, the HTTP method and the parser; any other version string matches neither branch.
     */
    public static final String VODAFONE = "vodafone";
    public static final String MEO = "meo";
    /**
     * This constant and those below are the key code strings that executeCommand writes after
     * "key="; AV and TVSTB hold the same value, so they send the same key.
     */
    private static final String AV = "0";
    private static final String Mute = "173";
    private static final String Red = "140";
    private static final String Guia = "112";
    private static final String Menu = "36";
    private static final String FAV = "113";
    private static final String Grav = "115";
    private static final String Back = "8";
    private static final String Switch = "156";
    private static final String Info = "159";
    private static final String REC = "225";
    private static final String Green = "141";
    private static final String Yellow = "142";
    private static final String Blue = "143";
    private static final String TVSTB = "0";
    private static final String Screen = "27";
    private static final String OK = "13";
    private static final String Options = "157";
    private static final String Up = "38";
    private static final String Down = "40";
    private static final String ChannelUp = "33";
    private static final String Left = "37";
    private static final String Right = "39";
    private static final String VolumeUp = "175";
    private static final String VolumeDown = "174";
    private static final String ChannelDown = "34";
    private static final String Rewind = "118";
    private static final String PlayPause = "119";
    private static final String FastForward = "121";
    private static final String Search = "106";
    private static final String VOD = "114";
    private static final String Stop = "123";
    private static final String Previous = "117";
    private static final String Enter = "43";
    private static final String PowerOff = "233";
    private static final String Next = "122";
    /**
     * The ten digit constants feed both NUMBERS_MAP, for setChannel, and the switch in
     * sendKeyCode, for numeric key codes.
     */
    private static final String Number0 = "48";
    private static final String Number1 = "49";
    private static final String Number2 = "50";
    private static final String Number3 = "51";
    private static final String Number4 = "52";
    private static final String Number5 = "53";
    private static final String Number6 = "54";
    private static final String Number7 = "55";
    private static final String Number8 = "56";
    private static final String Number9 = "57";

    /**
     * Keys are one-character strings "0" to "9", so setChannel can look up each character of a
     * channel number; "7" gives Number7, "55". Any other string, such as "-" or "", gives null
     * from get.
     */
    static final Map<String, String> NUMBERS_MAP = new HashMap<String, String>() {
        {
            put("0", Number0);
            put("1", Number1);
            put("2", Number2);
            put("3", Number3);
            put("4", Number4);
            put("5", Number5);
            put("6", Number6);
            put("7", Number7);
            put("8", Number8);
            put("9", Number9);
        }
    };

    List<URLServiceSubscription<?>> subscriptions = new ArrayList<>();

    /**
     * Capabilities are registered during construction, after the superclass has stored the
     * description and config, so they are known before any command is sent.
     */
    public MediaRoomService(ServiceDescription serviceDescription, ServiceConfig serviceConfig)
    {
        super(serviceDescription, serviceConfig);

        updateCapabilities();
    }

    /**
     * Discovery matches this service by ID alone.
     */
    public static DiscoveryFilter discoveryFilter()
    {
        return new DiscoveryFilter(ID, ID);
    }

    @Override
    public PowerControl getPowerControl() {
        return null;
    }

    @Override
    public CapabilityPriorityLevel getPowerControlCapabilityLevel()
    {
        return null;
    }

    /**
     * The listener is not passed on, so the caller hears nothing back about whether the key press
     * reached the box.
     */
    @Override
    public void powerOff(ResponseListener<Object> listener)
    {
        executeCommand(PowerOff, serviceDescription.getIpAddress());
    }


    /**
     * The list is assembled from the Capabilities arrays of several capability interfaces plus one
     * literal, then handed to setCapabilities as a whole, replacing whatever was set before.
     */
    @Override
    protected void updateCapabilities()
    {
        List<String> capabilities = new ArrayList<>();

        Collections.addAll(capabilities, PowerControl.Capabilities);
        Collections.addAll(capabilities, KeyControl.Capabilities);
        Collections.addAll(capabilities, MediaPlayer.Capabilities);
        Collections.addAll(capabilities, VolumeControl.Capabilities);
        Collections.addAll(capabilities, TVControl.Capabilities);
        Collections.addAll(capabilities, ToastControl.Capabilities);
        // The literal string is added on its own, next to the KeyControl.Capabilities added above.
        Collections.addAll(capabilities, "KeyControl.SendKey");
        Collections.addAll(capabilities, MediaControl.Capabilities);
        Collections.addAll(capabilities, PlaylistControl.Capabilities);


        setCapabilities(capabilities);
    }

    @Override
    public void powerOn(ResponseListener<Object> listener) {



    }

    @Override
    public MouseControl getMouseControl() {
        return null;
    }

    @Override
    public CapabilityPriorityLevel getMouseControlCapabilityLevel() {
        return null;
    }

    @Override
    public void connectMouse() {

    }

    @Override
    public void disconnectMouse() {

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

    @Override
    public TextInputControl getTextInputControl() {
        return null;
    }

    @Override
    public CapabilityPriorityLevel getTextInputControlCapabilityLevel() {
        return null;
    }

    @Override
    public ServiceSubscription<TextInputControl.TextInputStatusListener> subscribeTextInputStatus(TextInputStatusListener listener) {
        return null;
    }

    @Override
    public void sendText(String input) {

    }

    /**
     * Sends the same OK key as ok(), so text entry and remote navigation confirm in the same way.
     */
    @Override
    public void sendEnter() {

        executeCommand(OK, serviceDescription.getIpAddress());

    }

    @Override
    public void sendDelete() {

    }

    @Override
    public ExternalInputControl getExternalInput() {
        return null;
    }

    @Override
    public CapabilityPriorityLevel getExternalInputControlPriorityLevel() {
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
    public VolumeControl getVolumeControl() {
        return null;
    }

    @Override
    public CapabilityPriorityLevel getVolumeControlCapabilityLevel() {
        return null;
    }

    @Override
    public void volumeUp(ResponseListener<Object> listener) {

        executeCommand(VolumeUp, serviceDescription.getIpAddress());

    }

    @Override
    public void volumeDown(ResponseListener<Object> listener) {

        executeCommand(VolumeDown, serviceDescription.getIpAddress());

    }

    @Override
    public void setVolume(float volume, ResponseListener<Object> listener) {

    }

    @Override
    public void getVolume(VolumeListener listener) {

    }

    /**
     * The Mute key is sent whatever the value of isMute.
     */
    @Override
    public void setMute(boolean isMute, ResponseListener<Object> listener) {
        executeCommand(Mute, serviceDescription.getIpAddress());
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

    @Override
    public TVControl getTVControl() {
        return null;
    }

    @Override
    public CapabilityPriorityLevel getTVControlCapabilityLevel() {
        return null;
    }

    @Override
    public void nextSource(ResponseListener<Object> listener) {

    }

    @Override
    public void setSource(String source, ResponseListener<Object> listener) {

    }

    @Override
    public List<String> getSources() {
        return null;
    }

    @Override
    public void channelUp(ResponseListener<Object> listener) {

        executeCommand(ChannelUp, serviceDescription.getIpAddress());

    }

    @Override
    public void channelDown(ResponseListener<Object> listener) {
        executeCommand(ChannelDown, serviceDescription.getIpAddress());
    }

    /**
     * The digits run on a background thread because the loop sleeps between keys;
     * channelNumber.getNumber() must be non-null, and each of its characters is sent as a separate
     * key press.
     */
    @Override
    public void setChannel(final ChannelInfo channelNumber, ResponseListener<Object> listener) {

        // Sends the channel number digit by digit, pausing between key presses
        Util.runInBackground(new Runnable() {

            @Override
            public void run() {
                Log.i(MediaRoomService.class.getName(), "setChannel :" + channelNumber.getNumber());
                // One iteration per character; for "52" the box receives Number5, "53", then
                // Number2, "50", about 400 ms apart.
                for(int i =0; i < channelNumber.getNumber().length(); i++) {
                    Log.i(MediaRoomService.class.getName(), "setChannel :" + channelNumber.getNumber() + " " + channelNumber.getNumber().charAt(i) + " " + NUMBERS_MAP.get(String.valueOf(channelNumber.getNumber().charAt(i))));
                    // A character outside 0 to 9 yields null from NUMBERS_MAP, and that null is
                    // handed on to executeCommand as is.
                    executeCommand(NUMBERS_MAP.get(String.valueOf(channelNumber.getNumber().charAt(i))), serviceDescription.getIpAddress());
                    try {
                        // Each executeCommand call opens its own thread and socket, so nothing
                        // else keeps the digits in order; this pause between starts is what spaces
                        // them out.
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        // An interrupt is only logged; the loop goes on and sends the remaining
                        // digits.
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    public void getCurrentChannel(ChannelListener listener) {

    }

    @Override
    public ServiceSubscription<ChannelListener> subscribeCurrentChannel(ChannelListener listener) {
        return null;
    }

    /**
     * Builds a ServiceCommand, lets sendCommand fetch the list over HTTP, and parses the response
     * body inside the listener defined here.
     */
    @Override
    public void getChannelList(final ChannelListListener listener) {

        ResponseListener<Object> responseListener = new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object response) {
                Log.i(MediaRoomService.class.getName(), "onSuccess :" + serviceDescription.getVersion());
                // sendCommand posts the response string on success, which is why this cast holds.
                String answer = (String) response;
                List<ChannelInfo> list = new ArrayList<>();
                Log.i(MediaRoomService.class.getName(), "onSuccess :" + answer);
                Log.i(MediaRoomService.class.getName(), "parse start :");
                // The parser matches the version string; for any other version the list stays
                // empty, and the listener still gets a success with an empty list.
                if(MEO.equals(serviceDescription.getVersion())) {
                    MeoChannelParser parser = new MeoChannelParser();
                    list = parser.parse(answer);
                } else if(VODAFONE.equals(serviceDescription.getVersion())) {
                    VodafoneChannelParser parser = new VodafoneChannelParser();
                    list = parser.parse(answer);
                }
                // Posted through Util so the caller's listener gets the parsed list the same way
                // it would get an error from onError.
                Util.postSuccess(listener, list);
            }

            @Override
            public void onError(ServiceCommandError error) {
                Log.i(MediaRoomService.class.getName(), "error :" + error);
                Util.postError(listener, error);
            }
        };

        // These defaults stay in force when the version matches neither constant; in that case no
        // HTTP method is set on the request either.
        boolean payloadFlag = false;
        String serviceURI = "http://services.sapo.pt/EPG/GetChannelList";
        String payload = null;

        if(MEO.equals(serviceDescription.getVersion())) {
            payloadFlag = false;
            // The base URL can be overridden through a system property; when the property is
            // unset, the default base is joined to the path and query shown.
            serviceURI = System.getProperty("tvmote.epg.meo", "https://services.sapo.pt") + "/EPG/GetDetailedChannelList?" +
                    "ESBToken=YOUR_ESB_TOKEN";

        } else if(VODAFONE.equals(serviceDescription.getVersion())) {
            payloadFlag = false;
            serviceURI = System.getProperty("tvmote.epg.vodafone", "https://tvnetvoz.vodafone.pt") + "/sempre-consigo/datajson/epg/channels.jsp";
        }

        Log.i(MediaRoomService.class.getName(), "requestURL:" + serviceURI + " payload:" + payload);

        // This service is passed in as the command's processor, with a null payload.
        ServiceCommand<ResponseListener<Object>> request = new ServiceCommand<>(this, serviceURI, null, responseListener);
        // payloadFlag stays false in every branch above, so setPayload is skipped and the command
        // keeps its null payload.
        if(payloadFlag) {
            request.setPayload(payload);
        }

        if(MEO.equals(serviceDescription.getVersion())) {
            request.setHttpMethod("GET");
        } else if (VODAFONE.equals(serviceDescription.getVersion())) {
            // POST with a form-encoded content type; sendCommand copies getType() into the
            // Content-type header.
            request.setHttpMethod("POST");
            request.setType("application/x-www-form-urlencoded");
        }


        Log.i(MediaRoomService.class.getName(), "syarting request :" + request);
        request.send();
        Log.i(MediaRoomService.class.getName(), "syarting sent");

    }

    @Override
    public void getProgramInfo(ProgramInfoListener listener) {

    }

    @Override
    public ServiceSubscription<ProgramInfoListener> subscribeProgramInfo(ProgramInfoListener listener) {
        return null;
    }

    @Override
    public void getProgramList(ProgramListListener listener) {

    }

    @Override
    public ServiceSubscription<ProgramListListener> subscribeProgramList(ProgramListListener listener) {
        return null;
    }

    @Override
    public void get3DEnabled(TVControl.State3DModeListener listener) {

    }

    @Override
    public void set3DEnabled(boolean enabled, ResponseListener<Object> listener) {

    }

    @Override
    public ServiceSubscription<TVControl.State3DModeListener> subscribe3DEnabled(TVControl.State3DModeListener listener) {
        return null;
    }

    @Override
    public KeyControl getKeyControl() {
        return null;
    }

    @Override
    public CapabilityPriorityLevel getKeyControlCapabilityLevel() {
        return null;
    }

    @Override
    public void up(ResponseListener<Object> listener) {

        executeCommand(Up, serviceDescription.getIpAddress());

    }

    @Override
    public void down(ResponseListener<Object> listener) {

        executeCommand(Down, serviceDescription.getIpAddress());

    }

    @Override
    public void left(ResponseListener<Object> listener) {

        executeCommand(Left, serviceDescription.getIpAddress());

    }

    @Override
    public void right(ResponseListener<Object> listener) {

        executeCommand(Right, serviceDescription.getIpAddress());

    }

    @Override
    public void ok(ResponseListener<Object> listener) {

        executeCommand(OK, serviceDescription.getIpAddress());

    }

    @Override
    public void back(ResponseListener<Object> listener) {

        executeCommand(Back, serviceDescription.getIpAddress());

    }

    @Override
    public void home(ResponseListener<Object> listener) {

        executeCommand(Menu, serviceDescription.getIpAddress());

    }

    /**
     * Codes 0 to 9 are turned into the digit key strings; every other code is sent as its own
     * decimal value, so code 5 sends "53" while code 38 sends "38".
     */
    @Override
    public void sendKeyCode(KeyControl.KeyCode keycode, ResponseListener<Object> listener){

        Log.i(MediaRoomService.class.getName(),"Keycode:" + keycode.getCode());
        String key = String.valueOf(keycode.getCode());

        switch (keycode.getCode()) {
            case 0:
                key = Number0;
                break;
            case 1:
                key = Number1;
                break;
            case 2:
                key = Number2;
                break;
            case 3:
                key = Number3;
                break;
            case 4:
                key = Number4;
                break;
            case 5:
                key = Number5;
                break;
            case 6:
                key = Number6;
                break;
            case 7:
                key = Number7;
                break;
            case 8:
                key = Number8;
                break;
            case 9:
                key = Number9;
                break;
            // Leaves key as String.valueOf(code), set above the switch.
            default:

                break;
        }


        executeCommand(key, serviceDescription.getIpAddress());

    }
    @Override

    public Launcher getLauncher() {
        return null;
    }

    @Override
    public CapabilityPriorityLevel getLauncherCapabilityLevel() {
        return null;
    }

    /**
     * The app id becomes a channel number, so an id of "52" makes setChannel send Number5 and then
     * Number2; the listener is not used, and null goes to setChannel in its place.
     */
    @Override
    public void launchAppWithInfo(AppInfo appInfo, AppLaunchListener listener) {
        // An app's id is the box's channel number of that service, so launching it tunes there.
        ChannelInfo channel = new ChannelInfo();
        channel.setNumber(appInfo.getId());
        setChannel(channel, null);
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
     * Returns the same three fixed entries on every call, whose ids are channel numbers for
     * launchAppWithInfo; onSuccess is called directly on the caller's thread, unlike the
     * Util.postSuccess used elsewhere.
     */
    @Override
    public void getAppList(final AppListListener listener) {
        List<AppInfo> appList = new ArrayList<>();

        AppInfo appInfo = new AppInfo();
        appInfo.setName("Dicas e Novidades");
        appInfo.setId("11");
        appInfo.setIcon("http://www.vodafone.pt/NR/rdonlyres/8232D7D9-7E79-4E74-ADE2-106F9AED2142/0/canal_canalpromo_75x65.png");
        appList.add(appInfo);

        AppInfo appInfo2 = new AppInfo();
        appInfo2.setName("Disney Movies on Demand");
        appInfo2.setId("52");
        appInfo2.setIcon("http://www.vodafone.pt/NR/rdonlyres/EF79AC40-441A-4B0C-B66B-16D1A1FD9850/0/canal_disney_movies_on_demand_75x65.png");
        appList.add(appInfo2);

        AppInfo appInfo3 = new AppInfo();
        appInfo3.setName("Playtime TV");
        appInfo3.setId("63");
        appInfo3.setIcon("http://www.vodafone.pt/NR/rdonlyres/B43CD7D0-E493-449D-A965-97C64296241A/0/canal_playtime_tv_75x65.png");
        appList.add(appInfo3);

        listener.onSuccess(appList);

    }

    @Override
    public void getRunningApp(AppInfoListener listener) {

    }

    @Override
    public ServiceSubscription<AppInfoListener> subscribeRunningApp(AppInfoListener listener) {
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
    public void launchBrowser(String url, AppLaunchListener listener) {

    }

    @Override
    public void launchYouTube(String contentId, AppLaunchListener listener) {

    }

    @Override
    public void launchYouTube(String contentId, float startTime, AppLaunchListener listener) {

    }

    @Override
    public void launchNetflix(String contentId, AppLaunchListener listener) {

    }

    @Override
    public void launchHulu(String contentId, AppLaunchListener listener) {

    }

    @Override
    public void launchAppStore(String appId, AppLaunchListener listener) {

    }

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

    @Override
    public MediaControl getMediaControl() {
        return null;
    }

    @Override
    public CapabilityPriorityLevel getMediaControlCapabilityLevel() {
        return null;
    }

    /**
     * play and pause both send the single PlayPause key, so each press has the same effect on the
     * box.
     */
    @Override
    public void play(ResponseListener<Object> listener) {

        executeCommand(PlayPause, serviceDescription.getIpAddress());

    }

    @Override
    public void pause(ResponseListener<Object> listener) {

        executeCommand(PlayPause, serviceDescription.getIpAddress());

    }

    @Override
    public void stop(ResponseListener<Object> listener) {

        executeCommand(Stop, serviceDescription.getIpAddress());

    }

    @Override
    public void rewind(ResponseListener<Object> listener) {

        executeCommand(Rewind, serviceDescription.getIpAddress());
    }

    @Override
    public void fastForward(ResponseListener<Object> listener) {
        executeCommand(FastForward, serviceDescription.getIpAddress());
    }

    @Override
    public void previous(ResponseListener<Object> listener) {
        executeCommand(Previous, serviceDescription.getIpAddress());
    }

    @Override
    public void next(ResponseListener<Object> listener) {
        executeCommand(Next, serviceDescription.getIpAddress());
    }

    @Override
    public PlaylistControl getPlaylistControl() {
        return null;
    }

    @Override
    public CapabilityPriorityLevel getPlaylistControlCapabilityLevel() {
        return null;
    }

    @Override
    public void jumpToTrack(long index, ResponseListener<Object> listener) {

    }

    @Override
    public void setPlayMode(PlayMode playMode, ResponseListener<Object> listener) {

    }

    @Override
    public void seek(long position, ResponseListener<Object> listener) {
        executeCommand(MediaControl.Seek, serviceDescription.getIpAddress());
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

    @Override
    public ServiceSubscription<PlayStateListener> subscribePlayState(PlayStateListener listener) {
        return null;
    }

    /**
     * Runs the HTTP request for a command built by getChannelList on a background thread and
     * reports the outcome only through the command's response listener.
     */
    @Override
    public void sendCommand(final ServiceCommand<?> mCommand) {

        Util.runInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                // Unchecked cast; it assumes every command sent here carries a
                // ResponseListener<Object>, as the one built in getChannelList does.
                ServiceCommand<ResponseListener<Object>> command = (ServiceCommand<ResponseListener<Object>>) mCommand;

                Object payload = command.getPayload();

                try
                {
                    HttpConnection connection = HttpConnection.newInstance(URI.create(command.getTarget()));
                    connection.setHeader("User-Agent", "UDAP/2.0");
                    connection.setHeader("Content-type", command.getType());
                    // POST and a body are set only when a payload exists and the method is POST;
                    // the short-circuit means getHttpMethod() is read only when the payload is
                    // non-null.
                    if (payload != null && command.getHttpMethod().equalsIgnoreCase("POST")) {
                        connection.setMethod(HttpConnection.Method.POST);
                        connection.setPayload(payload.toString());
                    }

                    connection.execute();

                    int code = connection.getResponseCode();

                    Log.d(MediaRoomService.class.getName(), "RESP " + code);

                    // Only status 200 counts as success, with the whole response body as the
                    // result; any other status, redirects included, becomes an error from
                    // ServiceCommandError.getError(code).
                    if (code == 200) {
                        Util.postSuccess(command.getResponseListener(), connection.getResponseString());
                    } else {
                        Util.postError(command.getResponseListener(), ServiceCommandError.getError(code));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Connection or read failures are reported as error code 0 carrying the
                    // exception's message.
                    Util.postError(command.getResponseListener(), new ServiceCommandError(0, e.getMessage(), null));
                }
            }
        });
    }


    /**
     * Sends a remote key code to the set-top box on port 8082 once it greets with "hello".
     */
    public void executeCommand(final String action, final String ip) {
        // Each call gets a fresh thread and connection and returns at once, so two calls can reach
        // the box in either order and failures never come back to the caller.
        new Thread() {
            public void run() {
                Socket soc = null;
                PrintWriter out = null;
                BufferedReader in = null;

                try {
                    Log.i(MediaRoomService.class.getName(), "Sending command:" + action + " for " + ip);
                    // A failed connect throws IOException, which is only logged; nothing is
                    // retried.
                    soc = new Socket(ip, 8082);
                    out = new PrintWriter(soc.getOutputStream(), true);
                    in = new BufferedReader(new InputStreamReader(soc.getInputStream()));
                    // Blocks until the box sends one line; if it closes first, readLine returns
                    // null, which is not "hello", so no key is written.
                    String status = in.readLine();
                    if ("hello".equals(status)) {
                        Log.i(MediaRoomService.class.getName(), "writing ");
                        out.write("key=" + action + "\n");
                        Log.i(MediaRoomService.class.getName(), "flushing ");
                        // The PrintWriter's autoflush fires only on println, printf and format,
                        // not on write, so without this flush the key could stay buffered until
                        // close.
                        out.flush();
                        Log.i(MediaRoomService.class.getName(), "done ");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {

                    // Each stream and the socket is checked and closed on its own, so whatever was
                    // opened before a failure is still closed; close errors are only logged.
                    if (out != null) {
                        out.close();
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (soc != null) {
                        try {
                            soc.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }
}
