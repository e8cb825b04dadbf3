/*
 * Drives a TV as a remote-control device service. Volume, channel, navigation, playback and power
 * calls each become one named key, and sendCommand wraps that key in a SOAP X_SendKey envelope. It
 * then posts the envelope as raw HTTP over a socket on a fresh background thread. The capability
 * list is built once in the constructor through updateCapabilities, and connect only sets the
 * inherited connected flag and notifies the listener, with no network contact. Each send reads the
 * address and port from the inherited serviceDescription at send time; the outcome is only logged,
 * and the ResponseListener arguments of the key-sending methods are not invoked.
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

@SuppressWarnings("unused")
public class SonyBraviaService extends DeviceService implements Launcher, MediaControl, MediaPlayer, TVControl, VolumeControl, ExternalInputControl, MouseControl, TextInputControl, PowerControl, KeyControl, ToastControl {
    /**
     * Shared with discoveryFilter, so the filter carries the same identifier as this service.
     */
    public static final String ID = "SonyBraviaService";
    
    /**
     * Key names handed to sendCommand, which sends each as NRC_<name>-ONOFF inside the envelope;
     * D0 to D9 are the digit keys that sendKeyCode picks for codes 0 to 9.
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
    private static final String PAUSE = "PAUSE";
    private static final String STOP = "STOP";
    private static final String SKIP_NEXT = "SKIP_NEXT";
    private static final String SKIP_PREV = "SKIP_PREV";
    private static final String REW = "REW";
    private static final String FF = "FF";
    private static final String REC = "REC";
    private static final String PLAY = "PLAY";
    private static final String MUTE = "MUTE";
    private static final String VOLUP = "VOLUP";
    private static final String VOLDOWN = "VOLDOWN";
    private static final String POWER = "POWER";
    private static final String LEFT = "LEFT";
    private static final String RIGHT = "RIGHT";
    private static final String DOWN = "DOWN";
    private static final String ENTER = "ENTER";
    private static final String RETURN = "RETURN";
    private static final String CANCEL = "CANCEL";
    private static final String MENU = "MENU";
    private static final String UP = "UP";
    private static final String CH_UP = "CH_UP";
    private static final String CH_DOWN = "CH_DOWN";

    /**
     * updateCapabilities runs here, right after the superclass is set up, so the capability list
     * exists as soon as construction finishes.
     */
    public SonyBraviaService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
        updateCapabilities();
    }

    /**
     * Pairs the service ID with the IRCC service type string that discovery matches devices
     * against.
     */
    public static DiscoveryFilter discoveryFilter() {
        return new DiscoveryFilter(ID, "urn:schemas-sony-com:service:IRCC:1");
    }

    @Override
    public PowerControl getPowerControl() {
        return null;
    }

    @Override
    public CapabilityPriorityLevel getPowerControlCapabilityLevel() {
        return null;
    }

    @Override
    public void powerOff(ResponseListener<Object> listener) {
        // Sends the single POWER key; the call returns as soon as the worker thread is started, so
        // the listener is given no result.
        sendCommand(POWER);
    }

    @Override
    public void powerOn(ResponseListener<Object> listener) {

    }

    @Override
    protected void updateCapabilities() {   
        // Collects the capability strings of each listed interface into one list; a list rather
        // than a set is used, so a name added by two interfaces appears twice.
        List<String> capabilities = new ArrayList<>();

        Collections.addAll(capabilities, PowerControl.Capabilities);
        Collections.addAll(capabilities, KeyControl.Capabilities);
        Collections.addAll(capabilities, MediaPlayer.Capabilities);
        Collections.addAll(capabilities, VolumeControl.Capabilities);
        Collections.addAll(capabilities, Launcher.Capabilities);
        Collections.addAll(capabilities, TVControl.Capabilities);
        Collections.addAll(capabilities, ToastControl.Capabilities);
        // Adds the single SendKey capability name on its own, next to the full KeyControl set.
        Collections.addAll(capabilities, new String[]{"KeyControl.SendKey"});
        Collections.addAll(capabilities, MediaControl.Capabilities);
        
        // Must run after every addAll so that no later addition puts the channel-list capability
        // back; getChannelList still answers callers, but only with an empty list.
        capabilities.remove("TVControl.Channel.List");
        
        setCapabilities(capabilities);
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
    public ServiceSubscription<TextInputStatusListener> subscribeTextInputStatus(TextInputStatusListener listener) {
        return null;
    }

    @Override
    public void sendText(String input) {

    }

    @Override
    public boolean isConnectable() {
        return true;
    }

    @Override
    public boolean isConnected() {
        // Reports the connected field inherited from DeviceService; connect() sets it.
        return connected;
    }

    @Override
    public void connect() {
        // The flag is set before the callback so isConnected already reports true inside
        // onConnectionSuccess; the inherited listener is used without a null check, so it must be
        // set before connect is called.
        connected = true;
        listener.onConnectionSuccess(this);
    }

    @Override
    public void disconnect() {

    }

    @Override
    public void sendEnter() {
        // Sends the same ENTER key as ok.
        sendCommand(ENTER);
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
        sendCommand(VOLUP);
    }

    @Override
    public void volumeDown(ResponseListener<Object> listener) {
        sendCommand(VOLDOWN);
    }

    @Override
    public void setVolume(float volume, ResponseListener<Object> listener) {

    }

    @Override
    public void getVolume(VolumeListener listener) {

    }

    @Override
    public void setMute(boolean isMute, ResponseListener<Object> listener) {
        // isMute is not read: each call sends the one MUTE key, so whether sound ends up muted
        // depends on the TV's state before the call.
        sendCommand(MUTE);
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
    public void nextSource(ResponseListener<Object> responseListener) {

    }

    @Override
    public void setSource(String source, ResponseListener<Object> responseListener) {

    }

    @Override
    public List<String> getSources() {
        return null;
    }

    @Override
    public void channelUp(ResponseListener<Object> listener) {
        // Channel stepping is a key press only; no channel number is tracked or returned.
        sendCommand(CH_UP);
    }

    @Override
    public void channelDown(ResponseListener<Object> listener) {
        sendCommand(CH_DOWN);
    }

    @Override
    public void setChannel(ChannelInfo channelNumber, ResponseListener<Object> listener) {

    }

    @Override
    public void getCurrentChannel(ChannelListener listener) {

    }

    @Override
    public ServiceSubscription<ChannelListener> subscribeCurrentChannel(ChannelListener listener) {
        return null;
    }

    @Override
    public void getChannelList(ChannelListListener listener) {
        // Answers synchronously on the caller's thread with a new empty list, in line with the
        // channel-list capability being removed in updateCapabilities.
        listener.onSuccess(new ArrayList<ChannelInfo>());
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
    public void get3DEnabled(State3DModeListener listener) {

    }

    @Override
    public void set3DEnabled(boolean enabled, ResponseListener<Object> listener) {

    }

    @Override
    public ServiceSubscription<State3DModeListener> subscribe3DEnabled(State3DModeListener listener) {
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
        sendCommand(RETURN);
    }

    @Override
    public void home(ResponseListener<Object> listener) {
        // Home is sent as the MENU key; there is no HOME name among the key constants.
        sendCommand(MENU);
    }

    @Override
    public void sendKeyCode(KeyCode keycode, ResponseListener<Object> listener) {
        // keycode must be non-null, since getCode is called here before anything else.
        Log.i(PansonicVieraService.class.getName(), "Keycode:" + keycode.getCode());
        // Default for codes outside 0 to 9: the decimal text of the code becomes the key name, so
        // code 12 becomes 12 and goes out as NRC_12-ONOFF.
        String command = String.valueOf(keycode.getCode());
        // Codes 0 to 9 are replaced by the digit key names; for example code 7 becomes D7 and is
        // sent as NRC_D7-ONOFF.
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
        // Every code reaches sendCommand, including those with no named key; nothing here rejects
        // a code.
        sendCommand(command);
    }

    @Override
    public Launcher getLauncher() {
        return null;
    }

    @Override
    public CapabilityPriorityLevel getLauncherCapabilityLevel() {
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

    @Override
    public void getAppList(AppListListener listener) {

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

    @Override
    public void play(ResponseListener<Object> listener) {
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

    @Override
    public ServiceSubscription<PlayStateListener> subscribePlayState(PlayStateListener listener) {
        return null;
    }

    @Override
    public ToastControl getToastControl() {
        return this;
    }

    @Override
    public CapabilityPriorityLevel getToastControlCapabilityLevel() {
        return null;
    }

    @Override
    public void showToast(String message, ResponseListener<Object> listener) {

    }

    @Override
    public void showToast(String message, String iconData, String iconExtension, ResponseListener<Object> listener) {

    }

    @Override
    public void showClickableToastForApp(String message, AppInfo appInfo, JSONObject params, ResponseListener<Object> listener) {

    }

    @Override
    public void showClickableToastForApp(String message, AppInfo appInfo, JSONObject params, String iconData, String iconExtension, ResponseListener<Object> listener) {

    }

    @Override
    public void showClickableToastForURL(String message, String url, ResponseListener<Object> listener) {

    }

    @Override
    public void showClickableToastForURL(String message, String url, String iconData, String iconExtension, ResponseListener<Object> listener) {

    }

    // Sends the key as a SOAP X_SendKey request over a raw socket on a background thread
    private void sendCommand( final String command )
    {
        // A new thread per command keeps socket work off the caller's thread. Separate calls open
        // separate sockets and run concurrently, so two quick commands can reach the TV in either
        // order.
        Thread thread = new Thread() {
            @Override public void run() {
                String soaprequest;

                // Names starting with HDMI are sent as NRC_<name> with no suffix, so HDMI1 gives
                // NRC_HDMI1. The trailing carriage return belongs to the body and is counted in
                // its length.
                if(command.startsWith("HDMI")) {
                    soaprequest = String.format("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:X_SendKey xmlns:u=" +
                                            "\"urn:panasonic-com:service:p00NetworkControl:1\"><X_KeyEvent>NRC_%s</X_KeyEvent>" +
                                            "</u:X_SendKey></s:Body></s:Envelope>\r", command);
                } else {
                    // All other names get -ONOFF appended before formatting, so VOLUP gives
                    // <X_KeyEvent>NRC_VOLUP-ONOFF</X_KeyEvent>.
                    soaprequest = String.format("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:X_SendKey xmlns:u=" +
                                            "\"urn:panasonic-com:service:p00NetworkControl:1\"><X_KeyEvent>NRC_%s</X_KeyEvent>" +
                                            "</u:X_SendKey></s:Body></s:Envelope>\r", command+"-ONOFF");
                }
                // With a null or empty address no socket is opened and nothing is sent; the else
                // branch only logs and the thread ends.
                if((serviceDescription.getIpAddress() != null) && (!serviceDescription.getIpAddress().isEmpty())) {
                    Socket client = null;
                    try {
                        // Opens a TCP connection to the discovered address and port. An unknown
                        // host or refused connection throws IOException, and a port outside 0 to
                        // 65535 throws IllegalArgumentException, which the second handler catches.
                        client = new Socket(serviceDescription.getIpAddress(), serviceDescription.getPort());

                        // Encodes the request as UTF-8, the charset declared in the Content-Type
                        // header below.
                        BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(client.getOutputStream(), "UTF8"));

                        // Request line, headers and body are built as one string with CRLF line
                        // ends as HTTP/1.1 requires; the path and SOAP action stay the same for
                        // every command.
                        String request = "POST /nrc/control_0/ HTTP/1.1\r\n";
                        request += "Host: " + serviceDescription.getIpAddress() + ":" + serviceDescription.getPort() + "\r\n";
                        request += "SOAPACTION: \"urn:panasonic-com:service:p00NetworkControl:1#X_SendKey\"\r\n";
                        request += "Content-Type: text/xml; charset=\"utf-8\"\r\n";
                        // length() counts chars, which equals the UTF-8 byte count here because
                        // the envelope and every key name built in this class are ASCII.
                        request += "Content-Length: " + soaprequest.length() + "\r\n";
                        // The empty line ends the headers; the SOAP body follows directly.
                        request += "\r\n";
                        request += soaprequest;

                        Log.i(PansonicVieraService.class.getName(), "Request send to TV with IP " + serviceDescription.getIpAddress() + ": " + request);

                        wr.write(request);
                        // Flush pushes the buffered text onto the socket; without it the request
                        // could sit in the writer while readLine below waits for a reply that
                        // never comes.
                        wr.flush();

                        InputStream inFromServer = client.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inFromServer));
                        // Reads only the first line, normally the HTTP status line, and ignores
                        // the rest of the reply. readLine blocks this worker thread until a line
                        // arrives and returns null if the TV closes the stream first.
                        String response = reader.readLine();
                        // The socket is closed after the status line is read, or in finally on an error.
                        client.close();

                        Log.i(PansonicVieraService.class.getName(), "TV Response from " + serviceDescription.getIpAddress() + ": " + response);

                    } catch (IOException e) {
                        // IOException covers host lookup, connect, write and read failures; the
                        // error is only logged, so callers never learn of it.
                        Log.i(PansonicVieraService.class.getName(), "Exception during communication to the TV: " + e.getStackTrace());
                    } catch (Exception e) {
                        // Any other exception, such as a bad port from the Socket constructor, is
                        // caught here and logged instead of ending the worker thread with an
                        // uncaught error.
                        Log.i(PansonicVieraService.class.getName(), "Exception in binding during execution of command: " + e.getStackTrace());
                    } finally {
                        // The socket is closed on the error paths too.
                        if (client != null) try { client.close(); } catch (IOException e) { }
                    }
                } else {
                    Log.i(PansonicVieraService.class.getName(), "TV is is invalid, leaving");
                }
            }
        };
        // start returns at once, so sendCommand and every public method that calls it return
        // without waiting for the request to go out.
        thread.start();
    }
}
