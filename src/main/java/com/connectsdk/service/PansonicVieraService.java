/*
 * Drives a Panasonic Viera TV over the network by sending it remote-control key presses as SOAP
 * requests. Discovery matches the p00NetworkControl service type, and connect() marks the service
 * connected without contacting the TV. The capability list is fixed when the object is built.
 * Navigation, volume, channel, media and power-off methods pass one key name to sendCommand.
 * sendCommand builds the SOAP envelope on its own thread, writes an HTTP POST over a new socket
 * and logs the first response line. Most other interface methods return without acting or return
 * null, and none of them calls the ResponseListener it is given.
 */
package com.connectsdk.service;

import android.graphics.PointF;

import com.connectsdk.core.AppInfo;
import com.connectsdk.core.ChannelInfo;
import com.connectsdk.core.ExternalInputInfo;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.service.capability.CapabilityMethods;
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
import com.connectsdk.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * getToastControl is the only control getter that returns this object; every other get...Control
 * getter returns null, so callers who reach a capability through those getters get nothing to
 * call.
 */
public class PansonicVieraService extends DeviceService implements Launcher, MediaControl, MediaPlayer, TVControl, VolumeControl,
        ExternalInputControl, MouseControl, TextInputControl, PowerControl, KeyControl, ToastControl {

    /**
     * ID is passed to the DiscoveryFilter together with the network-control service type below.
     */
    public static final String ID = "PanasonicService";

    /**
     * Key names: sendCommand puts NRC_ in front of each and, unless the name starts with HDMI,
     * adds -ONOFF after it, so POWER goes on the wire as NRC_POWER-ONOFF.
     */
    private static final String POWER = "POWER";

    private static final String MENU = "MENU";
    private static final String RETURN = "RETURN";
    private static final String UP = "UP";
    private static final String DOWN = "DOWN";
    private static final String LEFT = "LEFT";
    private static final String RIGHT = "RIGHT";
    private static final String ENTER = "ENTER";
    private static final String CANCEL = "CANCEL";

    /**
     * Digit keys that sendKeyCode picks for numeric codes 0 through 9.
     */
    private static final String D0 = "D0";
    private static final String D1 = "D1";
    private static final String D2 = "D2";
    private static final String D3 = "D3";
    private static final String D4 = "D4";
    private static final String D5 = "D5";
    private static final String D6 = "D6";
    private static final String D7 = "D7";
    private static final String D8 = "D8";
    private static final String D9 = "D9";

    /**
     * Channel and volume step keys; each call sends exactly one press.
     */
    private static final String CH_UP = "CH_UP";
    private static final String CH_DOWN = "CH_DOWN";
    private static final String VOLUP = "VOLUP";
    private static final String VOLDOWN = "VOLDOWN";
    private static final String MUTE = "MUTE";

    /**
     * Transport keys; play, pause, stop, rewind and fastForward each send one of them.
     */
    private static final String REC = "REC";
    private static final String PLAY = "PLAY";
    private static final String REW = "REW";
    private static final String FF = "FF";
    private static final String PAUSE = "PAUSE";
    private static final String STOP = "STOP";
    private static final String SKIP_PREV = "SKIP_PREV";
    private static final String SKIP_NEXT = "SKIP_NEXT";


    /**
     * Matches devices that advertise the same service type URN that sendCommand names in its SOAP
     * body and SOAPACTION header.
     */
    public static DiscoveryFilter discoveryFilter() {
        return new DiscoveryFilter(ID, "urn:panasonic-com:service:p00NetworkControl:1");
    }

    public PansonicVieraService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
        // Built right after the superclass constructor from fixed interface lists only, so it
        // never depends on anything the device reports.
        updateCapabilities();
    }

    @Override
    protected void updateCapabilities() {
        // Takes in the full lists of Launcher, MediaPlayer and ToastControl, even though their
        // methods in this class return without acting.
        List<String> capabilities = new ArrayList<String>();
        Collections.addAll(capabilities, PowerControl.Capabilities);
        Collections.addAll(capabilities, KeyControl.Capabilities);
        Collections.addAll(capabilities, MediaPlayer.Capabilities);
        Collections.addAll(capabilities, VolumeControl.Capabilities);
        Collections.addAll(capabilities, Launcher.Capabilities);
        Collections.addAll(capabilities, TVControl.Capabilities);
        Collections.addAll(capabilities, ToastControl.Capabilities);
        // Adds this one string on its own; an ArrayList keeps duplicates, so it appears twice if
        // KeyControl.Capabilities already holds it.
        Collections.addAll(capabilities,
                new String[]{"KeyControl.SendKey"});
        Collections.addAll(capabilities, MediaControl.Capabilities);

        // List.remove(Object) drops only the first matching entry; channel-list support is
        // withdrawn even though getChannelList still answers with an empty list.
        capabilities.remove("TVControl.Channel.List");

        setCapabilities(capabilities);
    }

    /**
     * Left empty: no key is sent and the listener is never called.
     */
    @Override
    public void powerOn(ResponseListener<Object> listener) {
    }

    @Override
    public void powerOff(ResponseListener<Object> listener) {
        // The request carries a key press, not an explicit off state.
        sendCommand(POWER);
    }

    @Override
    public boolean isConnectable() {
        // Reports the service as connectable even though connect() opens nothing; a socket is
        // opened for each command in sendCommand instead.
        return true;
    }

    @Override
    public boolean isConnected() {
        // connect() sets the flag, and disconnect() leaves it as DeviceService holds it.
        return connected;
    }

    @Override
    public void connect() {
        // There is no handshake with the TV. The flag is set and success is reported at once, so a
        // TV that is off or unreachable still appears connected, and failures show only in
        // sendCommand's log.
        connected = true;
        listener.onConnectionSuccess(this);
    }

    @Override
    public void disconnect() {
    }

    @Override
    public void sendEnter() {
        // Sends the same ENTER key as ok().
        sendCommand(ENTER);
    }

    /**
     * No key is mapped for delete, so nothing is sent.
     */
    @Override
    public void sendDelete() {
    }

    @Override
    public void up(ResponseListener<Object> listener) {
        // The listener is ignored here and in the other navigation methods; the key is sent in the
        // background and no result is reported back.
        sendCommand(UP);
    }

    @Override
    public void down(ResponseListener<Object> listener) {
        sendCommand(DOWN);
    }

    @Override
    public void left(ResponseListener<Object> listener) {
        sendCommand(LEFT);
    }

    @Override
    public void right(ResponseListener<Object> listener) {
        sendCommand(RIGHT);
    }

    @Override
    public void ok(ResponseListener<Object> listener) {
        sendCommand(ENTER);
    }

    @Override
    public void back(ResponseListener<Object> listener) {
        // Back is mapped to the RETURN key.
        sendCommand(RETURN);
    }

    @Override
    public void home(ResponseListener<Object> listener) {
        // Home is mapped to the MENU key.
        sendCommand(MENU);
    }

    @Override
    public void sendKeyCode(KeyCode keycode, ResponseListener<Object> listener) {
        // getCode() is called without a check, so a null keycode throws here before anything is
        // sent.
        Log.i(PansonicVieraService.class.getName(), "Keycode:" + keycode.getCode());
        String command;
        // For codes outside 0..9 the command stays the decimal text of the code; code 13, for
        // example, gives "13" and goes out as NRC_13-ONOFF.
        command = String.valueOf(keycode.getCode());
        // Only the digits 0..9 are remapped, to D0..D9; code 5, for example, becomes D5 and is
        // sent as NRC_D5-ONOFF.
        switch (keycode.getCode()) {
            case 0:
                command = D0;
                break;
            case 1:
                command = D1;
                break;
            case 2:
                command = D2;
                break;
            case 3:
                command = D3;
                break;
            case 4:
                command = D4;
                break;
            case 5:
                command = D5;
                break;
            case 6:
                command = D6;
                break;
            case 7:
                command = D7;
                break;
            case 8:
                command = D8;
                break;
            case 9:
                command = D9;
                break;
        }
        sendCommand(command);
    }

    @Override
    public TextInputControl getTextInputControl() {
        // Text input is not offered: this getter returns null, sendText discards its input, and
        // the status subscription is null.
        return null;
    }

    @Override
    public void sendText(String input) {
        return;
    }

    @Override
    public ServiceSubscription<TextInputControl.TextInputStatusListener> subscribeTextInputStatus(TextInputControl.TextInputStatusListener listener) {
        return null;
    }

    /**
     * Every capability priority-level getter in this class returns null rather than a level.
     */
    @Override
    public CapabilityMethods.CapabilityPriorityLevel getTextInputControlCapabilityLevel() {
        return null;
    }

    @Override
    public MouseControl getMouseControl() {
        // Mouse control is not offered; each mouse method below returns without sending anything.
        return null;
    }

    @Override
    public void connectMouse() {
        return;
    }

    @Override
    public void disconnectMouse() {
        return;
    }

    @Override
    public void move(double dx, double dy) {
        return;
    }

    @Override
    public void move(PointF distance) {
        return;
    }

    @Override
    public void scroll(double dx, double dy) {
        return;
    }

    @Override
    public void scroll(PointF distance) {
        return;
    }

    @Override
    public void click() {
        return;
    }

    @Override
    public CapabilityMethods.CapabilityPriorityLevel getMouseControlCapabilityLevel() {
        return null;
    }

    @Override
    public CapabilityMethods.CapabilityPriorityLevel getPowerControlCapabilityLevel() {
        return null;
    }

    @Override
    public PowerControl getPowerControl() {
        return null;
    }

    @Override
    public VolumeControl getVolumeControl() {
        return null;
    }

    @Override
    public CapabilityMethods.CapabilityPriorityLevel getVolumeControlCapabilityLevel() {
        return null;
    }

    @Override
    public void volumeUp(ResponseListener<Object> listener) {
        // Volume changes only in single key-press steps; setVolume and getVolume below neither
        // send nor report a level.
        sendCommand(VOLUP);
    }

    @Override
    public void volumeDown(ResponseListener<Object> listener) {
        sendCommand(VOLDOWN);
    }

    @Override
    public void setVolume(float volume, ResponseListener<Object> listener) {
        return;
    }

    @Override
    public void getVolume(VolumeListener listener) {
        return;
    }

    @Override
    public void setMute(boolean isMute, ResponseListener<Object> listener) {
        // isMute is not read: true and false both send the same MUTE key, so this call cannot ask
        // for a specific mute state.
        sendCommand(MUTE);
    }

    @Override
    public void getMute(MuteListener listener) {
        return;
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
    public CapabilityMethods.CapabilityPriorityLevel getTVControlCapabilityLevel() {
        return null;
    }

    @Override
    public void nextSource(ResponseListener<Object> listener) {
        // Input selection, the source list, direct channel setting, program info and 3D state are
        // not implemented; these methods return without acting or return null.
        return;
    }

    @Override
    public void setSource(String source, ResponseListener<Object> listener) {
        return;
    }

    @Override
    public List<String> getSources() {

        return null;
    }

    @Override
    public void channelUp(ResponseListener<Object> listener) {
        // Channel changes only by single steps; setChannel below sends nothing.
        sendCommand(CH_UP);
    }

    @Override
    public void channelDown(ResponseListener<Object> listener) {
        sendCommand(CH_DOWN);
    }

    @Override
    public void setChannel(ChannelInfo channelInfo, ResponseListener<Object> listener) {
        return;
    }

    @Override
    public void getCurrentChannel(ChannelListener listener) {
        return;
    }

    @Override
    public ServiceSubscription<ChannelListener> subscribeCurrentChannel(ChannelListener listener) {
        return null;
    }

    @Override
    public void getChannelList(final ChannelListListener listener) {
        // Calls onSuccess on the caller's thread with a new empty list, so callers get zero
        // channels instead of an error; a null listener throws NullPointerException.
        List<ChannelInfo> channelList = new ArrayList<ChannelInfo>();

        listener.onSuccess(channelList);

    }

    @Override
    public void getProgramInfo(ProgramInfoListener listener) {
        return;
    }

    @Override
    public ServiceSubscription<ProgramInfoListener> subscribeProgramInfo(ProgramInfoListener listener) {
        return null;
    }

    @Override
    public void getProgramList(ProgramListListener listener) {
        return;
    }

    @Override
    public ServiceSubscription<ProgramListListener> subscribeProgramList(ProgramListListener listener) {
        return null;
    }

    @Override
    public void get3DEnabled(State3DModeListener listener) {
        return;
    }

    @Override
    public void set3DEnabled(boolean enabled, ResponseListener<Object> listener) {
        return;
    }

    @Override
    public ServiceSubscription<State3DModeListener> subscribe3DEnabled(State3DModeListener listener) {
        return null;
    }

    /**
     * Launching apps, browsers and stores is not implemented: the methods below return without
     * calling their listeners.
     */
    @Override
    public Launcher getLauncher() {
        return null;
    }

    @Override
    public CapabilityMethods.CapabilityPriorityLevel getLauncherCapabilityLevel() {
        return null;
    }

    @Override
    public void launchAppWithInfo(AppInfo appInfo, AppLaunchListener listener) {
        return;
    }

    @Override
    public void launchAppWithInfo(AppInfo appInfo, Object params, AppLaunchListener listener) {
        return;
    }

    @Override
    public void launchApp(String appId, AppLaunchListener listener) {
        return;
    }

    @Override
    public void closeApp(LaunchSession launchSession, ResponseListener<Object> listener) {
        return;
    }

    @Override
    public void getAppList(AppListListener listener) {
        return;
    }

    @Override
    public void getRunningApp(AppInfoListener listener) {
        return;
    }

    @Override
    public ServiceSubscription<AppInfoListener> subscribeRunningApp(AppInfoListener listener) {
        return null;
    }

    @Override
    public void getAppState(LaunchSession launchSession, AppStateListener listener) {
        return;
    }

    @Override
    public ServiceSubscription<AppStateListener> subscribeAppState(LaunchSession launchSession, AppStateListener listener) {
        return null;
    }

    @Override
    public void launchBrowser(String target, AppLaunchListener listener) {
        return;
    }

    @Override
    public void launchYouTube(String contentId, AppLaunchListener listener) {
        return;
    }

    @Override
    public void launchYouTube(String contentId, float startTime, AppLaunchListener listener) {
        return;
    }

    @Override
    public void launchNetflix(String contentId, AppLaunchListener listener) {
        return;
    }

    @Override
    public void launchHulu(String contentId, AppLaunchListener listener) {
        return;
    }

    @Override
    public void launchAppStore(String appId, AppLaunchListener listener) {
        return;
    }

    @Override
    public void launchInputPicker(AppLaunchListener listener) {
        return;
    }

    @Override
    public void closeInputPicker(LaunchSession launchSession, ResponseListener<Object> listener) {
        return;
    }

    /**
     * External inputs cannot be listed or chosen; both methods below return without calling their
     * listeners.
     */
    @Override
    public ExternalInputControl getExternalInput() {
        return null;
    }

    @Override
    public CapabilityMethods.CapabilityPriorityLevel getExternalInputControlPriorityLevel() {
        return null;
    }

    @Override
    public void getExternalInputList(ExternalInputListListener listener) {
        return;
    }

    @Override
    public void setExternalInput(ExternalInputInfo input, ResponseListener<Object> listener) {
        return;
    }

    /**
     * Media playback and image display are not implemented; the methods below return at once, and
     * getMediaInfo never answers.
     */
    @Override
    public MediaPlayer getMediaPlayer() {
        return null;
    }

    @Override
    public CapabilityMethods.CapabilityPriorityLevel getMediaPlayerCapabilityLevel() {
        return null;
    }

    @Override
    public void displayImage(String url, String mimeType, String title, String description,
                             String iconSrc, LaunchListener listener) {
        return;
    }

    @Override
    public void playMedia(String url, String mimeType, String title, String description,
                          String iconSrc, boolean shouldLoop, LaunchListener listener) {
        return;
    }

    @Override
    public void getMediaInfo(MediaInfoListener listener) {
        return;
    }

    @Override
    public void closeMedia(LaunchSession launchSession, ResponseListener<Object> listener) {
        return;
    }

    @Override
    public ServiceSubscription<MediaInfoListener> subscribeMediaInfo(MediaInfoListener listener) {
        return null;
    }

    @Override
    public void displayImage(MediaInfo mediaInfo, LaunchListener listener) {
        return;
    }

    @Override
    public void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener) {
        return;
    }

    @Override
    public MediaControl getMediaControl() {
        return null;
    }

    @Override
    public CapabilityMethods.CapabilityPriorityLevel getMediaControlCapabilityLevel() {
        return null;
    }

    @Override
    public void play(ResponseListener<Object> listener) {
        // The transport methods send one key press each and report no result to the listener.
        sendCommand(PLAY);
    }

    @Override
    public void pause(ResponseListener<Object> listener) {
        sendCommand(PAUSE);
    }

    @Override
    public void stop(ResponseListener<Object> listener) {
        sendCommand(STOP);
    }

    @Override
    public void rewind(ResponseListener<Object> listener) {
        sendCommand(REW);
    }

    @Override
    public void fastForward(ResponseListener<Object> listener) {
        sendCommand(FF);
    }

    @Override
    public void previous(ResponseListener<Object> listener) {
        // previous, next and seek send nothing, and the duration, position and play-state queries
        // never answer.
        return;
    }

    @Override
    public void next(ResponseListener<Object> listener) {
        return;
    }

    @Override
    public void seek(long position, ResponseListener<Object> listener) {
        return;
    }

    @Override
    public void getDuration(DurationListener listener) {
        return;
    }

    @Override
    public void getPosition(PositionListener listener) {
        return;
    }

    @Override
    public void getPlayState(PlayStateListener listener) {
        return;
    }

    @Override
    public ServiceSubscription<PlayStateListener> subscribePlayState(PlayStateListener listener) {
        return null;
    }

    @Override
    public CapabilityMethods.CapabilityPriorityLevel getKeyControlCapabilityLevel() {
        return null;
    }

    @Override
    public KeyControl getKeyControl() {
        return null;
    }

    @Override
    public ToastControl getToastControl() {
        // Returns this service, yet each showToast and clickable-toast variant below returns
        // without displaying anything.
        return this;
    }

    @Override
    public void showToast(String message, ResponseListener<Object> listener) {
        return;
    }

    @Override
    public void showToast(String message, String iconData, String iconExtension, ResponseListener<Object> listener) {
        return;
    }

    @Override
    public void showClickableToastForApp(String message, AppInfo appInfo, JSONObject params, ResponseListener<Object> listener) {
        return;
    }

    @Override
    public void showClickableToastForApp(String message, AppInfo appInfo, JSONObject params, String iconData, String iconExtension, ResponseListener<Object> listener) {
        return;
    }

    @Override
    public void showClickableToastForURL(String message, String url, ResponseListener<Object> listener) {
        return;
    }

    @Override
    public void showClickableToastForURL(String message, String url, String iconData, String iconExtension, ResponseListener<Object> listener) {
        return;
    }

    @Override
    public CapabilityMethods.CapabilityPriorityLevel getToastControlCapabilityLevel() {
        return null;
    }

    /*
     * Sends the key as a SOAP X_SendKey request to the TV over a raw socket on a background thread.
     */
    private void sendCommand(final String command) {
        // Each call starts its own thread, so the method returns at once. Two quick calls may
        // reach the TV in either order, because there is no queue or shared connection.
        new Thread() {
            @Override
            public void run() {
                String soaprequest;
                // Commands starting with HDMI are sent as NRC_ plus the command with no suffix.
                // All others get -ONOFF, so VOLUP, for example, becomes NRC_VOLUP-ONOFF.
                if (command.startsWith("HDMI")) {
                    soaprequest = String.format("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:X_SendKey xmlns:u=\"urn:panasonic-com:service:p00NetworkControl:1\"><X_KeyEvent>NRC_%s</X_KeyEvent></u:X_SendKey></s:Body></s:Envelope>\r", command);
                } else {
                    soaprequest = String.format("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:X_SendKey xmlns:u=\"urn:panasonic-com:service:p00NetworkControl:1\"><X_KeyEvent>NRC_%s</X_KeyEvent></u:X_SendKey></s:Body></s:Envelope>\r", command + "-ONOFF");
                }

                // This check runs inside the thread after the body is built, so a missing or empty
                // address ends the thread with only a log entry.
                if (serviceDescription.getIpAddress() == null || serviceDescription.getIpAddress().isEmpty()) {
                    Log.i(PansonicVieraService.class.getName(), "TV is is invalid, leaving");
                    return;
                }

                Socket client = null;
                try {
                    // A new socket is opened for each command, to the host and port from the
                    // service description; no timeout is set on it.
                    client = new Socket(serviceDescription.getIpAddress(), serviceDescription.getPort());
                    BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(client.getOutputStream(), "UTF8"));
                    // A minimal HTTP/1.1 request is written by hand: the request line, Host, a
                    // SOAPACTION naming X_SendKey, the content type and length, a blank line, then
                    // the body.
                    String request = "POST /nrc/control_0/ HTTP/1.1\r\n";
                    request += "Host: " + serviceDescription.getIpAddress() + ":" + serviceDescription.getPort() + "\r\n";
                    request += "SOAPACTION: \"urn:panasonic-com:service:p00NetworkControl:1#X_SendKey\"\r\n";
                    request += "Content-Type: text/xml; charset=\"utf-8\"\r\n";
                    // Content-Length counts the characters of the body, including its trailing \r.
                    // The envelope and key names here are ASCII, so this equals the UTF-8 byte
                    // count.
                    request += "Content-Length: " + soaprequest.length() + "\r\n";
                    request += "\r\n";
                    request += soaprequest;
                    Log.i(PansonicVieraService.class.getName(), "Request send to TV with IP " + serviceDescription.getIpAddress() + ": " + request);
                    wr.write(request);
                    // The flush is needed because BufferedWriter holds the request until then;
                    // without it the read below would wait for a reply to a request the TV never
                    // received.
                    wr.flush();

                    InputStream inFromServer = client.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inFromServer));
                    // readLine blocks until the TV sends a full line or closes the stream. Only
                    // that first line, the HTTP status line, is read and logged, and it is not
                    // checked for success.
                    String response = reader.readLine();
                    client.close();
                    Log.i(PansonicVieraService.class.getName(), "TV Response from " + serviceDescription.getIpAddress() + ": " + response);
                } catch (IOException e) {
                    // Network failures are only logged; the thread ends and no caller is told.
                    Log.i(PansonicVieraService.class.getName(), "Exception during communication to the TV: " + e.getStackTrace());
                } catch (Exception e) {
                    // Any other exception is also caught and logged, so nothing escapes the
                    // background thread.
                    Log.i(PansonicVieraService.class.getName(), "Exception in binding during execution of command: " + e.getStackTrace());
                } finally {
                    // The socket is closed on the error paths too.
                    if (client != null) try { client.close(); } catch (IOException e) { }
                }

            }
        }.start();


    }

}
