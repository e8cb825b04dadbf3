/*
 * Drives a Samsung TV as a Connect SDK device service: key, volume, channel, input source and
 * media transport actions are each mapped to a Command string and sent through executeCommand,
 * text goes through sendText, and toasts are posted to the TV as a SOAP AddMessage request over
 * HTTP. Each of these network actions runs on a new thread, so the public methods return at once
 * and the TV's answer, if any, arrives later. executeCommand and sendText build a fresh Client for
 * every call from the TV's IP address, the phone's Wi-Fi MAC address and the device model, so no
 * socket is held between calls. connect runs its own handshake on port 55000 and sets the shared
 * connected flag that isConnected reads. The capability list is built once in the constructor by
 * updateCapabilities.
 */
package com.connectsdk.service;

import android.content.Context;
import android.graphics.PointF;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.connectsdk.core.AppInfo;
import com.connectsdk.core.ChannelInfo;
import com.connectsdk.core.ExternalInputInfo;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.Util;
import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.helper.HttpConnection;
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
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.samsung.Client;
import com.connectsdk.service.samsung.Command;
import com.connectsdk.service.samsung.RequestBuilder;
import com.connectsdk.service.sessions.LaunchSession;
import com.connectsdk.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Methods that reach the TV go through one of four threaded paths: executeCommand for single key
 * actions, sendText for text, connect for the handshake, and showToast for the SOAP message.
 */
public class SamsungV1Service extends DeviceService implements Launcher, MediaControl, MediaPlayer, TVControl, VolumeControl
, ExternalInputControl, MouseControl, TextInputControl, PowerControl, KeyControl, ToastControl {
	/**
	 * Service ID that discoveryFilter pairs with the MultiScreenService URN, so a device
	 * advertising that service type is matched under this ID.
	 */
	public static final String ID = "SamsungService";



    public SamsungV1Service(ServiceDescription serviceDescription,
                            ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
        // Runs right after super so the capability list is in place as soon as the object exists.
        updateCapabilities();
    }



    public static DiscoveryFilter discoveryFilter() {
        // Matches devices advertising the MultiScreenService:1 service type and tags them with ID.
        return new DiscoveryFilter(ID, "urn:samsung.com:service:MultiScreenService:1");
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
        // Sends the power-off key through executeCommand on a background thread, so the call
        // returns before the TV has received it.
        executeCommand(Command.KEY_POWER_OFF.getCommand(), serviceDescription.getIpAddress());
    }

    @Override
    protected void updateCapabilities () {
        // Starts from each interface's full capability array, then adjusts it: KeyControl.SendKey
        // and TVControl.nextsource are added explicitly and TVControl.Channel.List is removed.
        List<String> capabilities = new ArrayList<String>();

        Collections.addAll(capabilities, PowerControl.Capabilities);
        Collections.addAll(capabilities, KeyControl.Capabilities);
        Collections.addAll(capabilities, MediaPlayer.Capabilities);
        Collections.addAll(capabilities, VolumeControl.Capabilities);
        Collections.addAll(capabilities, Launcher.Capabilities);
        Collections.addAll(capabilities, TVControl.Capabilities);
        Collections.addAll(capabilities, ToastControl.Capabilities);
        Collections.addAll(capabilities,
                "KeyControl.SendKey"
        );
        Collections.addAll(capabilities, MediaControl.Capabilities);
        Collections.addAll(capabilities, "TVControl.nextsource");
        // Must come after TVControl.Capabilities is added, or there is nothing yet to remove;
        // List.remove(Object) drops only the first matching entry.
        capabilities.remove("TVControl.Channel.List");
        // The finished list is handed over in one call, so the service's capabilities are set as a
        // whole rather than piece by piece.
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
    public void move(PointF vector) {

    }

    @Override
    public void scroll(double dx, double dy) {

    }

    @Override
    public void scroll(PointF vector) {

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
        // Delegates to the two-argument overload, reading the TV's IP address from
        // serviceDescription at call time.
        sendText(input,
                serviceDescription.getIpAddress());
    }

    public boolean isConnectable() {
        // Always true, so callers may go ahead and call connect.
        return true;
    }

    public boolean isConnected() {

        // Holds the value connect sets after the TV allows this remote; it is false until that
        // handshake has succeeded on its background thread.
        return connected;
    }

    /**
     * Runs the handshake on a new thread so the caller is never blocked by the socket connect. On
     * any exception, or when the TV does not allow this remote, the stack trace is printed,
     * connected stays false and the listener gets onConnectionFailure.
     */
    public void connect() {
        new Thread() {
            public void run() {
                // The WifiManager comes from the DiscoveryManager singleton's application context,
                // so DiscoveryManager must already hold a context before connect runs.
                WifiManager wifiManager = (WifiManager) DiscoveryManager.getInstance().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // Formatter.formatIpAddress turns WifiInfo's little-endian int into dotted form:
                // 0x0100A8C0 has bytes C0, A8, 00, 01 and so becomes 192.168.0.1.
                RequestBuilder builder = new RequestBuilder(wifiInfo.getMacAddress(), Build.MODEL, Formatter.formatIpAddress(wifiInfo.getIpAddress()));
                Socket socket = null;

                try {
                    // The socket is created inside try so the finally block can close it whether
                    // the connect, a write or the wait fails.
                    socket = new Socket();

                    // authentication handshake on the TV's remote control port
                    socket.connect(new InetSocketAddress(serviceDescription.getIpAddress(),
                            55000), 500);


                    // The two request parts must be written in order, first then second;
                    // ISO-8859-1 maps each char to exactly one byte.
                    OutputStream outputStream = socket.getOutputStream();

                    String first = builder.getFirstPart();
                    Log.i(SamsungV1Service.class.getName(), first);
                    outputStream.write(first.getBytes("ISO-8859-1"));

                    String second = builder.getSecondPart();
                    Log.i(SamsungV1Service.class.getName(), second);
                    outputStream.write(second.getBytes("ISO-8859-1"));

                    // Waits for the TV to allow this remote; a denial or silence throws.
                    Client.awaitAllowed(socket);

                    // connected is set only after the TV allowed this remote, and before the
                    // listener is told.
                    connected = true;

                    // Called directly on this background thread, not on the caller's thread.
                    listener.onConnectionSuccess(SamsungV1Service.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The error carries code 0 and the exception's message, which can be null for
                    // exceptions created without a message.
                    listener.onConnectionFailure(SamsungV1Service.this, new ServiceCommandError(0, e.getMessage(), null));
                } finally {
                    // The socket is closed after success too, so the handshake leaves no open
                    // connection; later commands build their own Client.
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }.start();

    }

    public void disconnect() {

    }

    @Override
    public void sendEnter() {
        // Sends KEY_ENTER, the same key that ok sends.
        executeCommand(Command.KEY_ENTER.getCommand(), serviceDescription.getIpAddress());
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
        // One key press per call, sent asynchronously through executeCommand like the other key
        // actions.
        executeCommand(Command.KEY_VOLUME_UP.getCommand(),
                serviceDescription.getIpAddress());
    }

    @Override
    public void volumeDown(ResponseListener<Object> listener) {
        // Mirrors volumeUp with the down key; repeated calls each start their own thread.
        executeCommand(Command.KEY_VOLUME_DOWN.getCommand(),
                serviceDescription.getIpAddress());
    }

    @Override
    public void setVolume(float volume, ResponseListener<Object> listener) {

    }

    @Override
    public void getVolume(VolumeListener listener) {

    }

    @Override
    public void setMute(boolean isMute, ResponseListener<Object> listener) {
        // isMute is not read: the same KEY_MUTE command is sent for true and for false.
        executeCommand(Command.KEY_MUTE.getCommand(),
                serviceDescription.getIpAddress());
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
        // Sends the literal string HDMI rather than the value of a Command constant's getCommand.
        executeCommand("HDMI", serviceDescription.getIpAddress());
    }

    @Override
    public void setSource(String source, ResponseListener<Object> listener) {
        // source is expected to be one of the names getSources returns; Command.getCommand(source)
        // turns that name into the command string that executeCommand sends.
        executeCommand(Command.getCommand(source), serviceDescription.getIpAddress());
    }

    @Override
    public List<String> getSources() {
        // Builds a fixed list of four input names from the toString values of Command.HDMI1 to
        // HDMI4; a new list is returned on each call, so callers may change it freely.
        List<String> sources = new ArrayList<String>();
        sources.add(Command.HDMI1.toString());
        sources.add(Command.HDMI2.toString());
        sources.add(Command.HDMI3.toString());
        sources.add(Command.HDMI4.toString());
        return sources;
    }

    @Override
    public void channelUp(ResponseListener<Object> listener) {
        // Channel keys follow the same one-press-per-call pattern as the volume keys.
        executeCommand(Command.KEY_CHANNEL_UP.getCommand(),
                serviceDescription.getIpAddress());
    }

    @Override
    public void channelDown(ResponseListener<Object> listener) {
        executeCommand(Command.KEY_CHANNEL_DOWN.getCommand(),
                serviceDescription.getIpAddress());
    }

    @Override
    public void setChannel(ChannelInfo channelInfo, ResponseListener<Object> listener) {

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
        // Answers at once on the caller's thread with an empty list, matching the removal of
        // TVControl.Channel.List from the capabilities.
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
        // Each direction key maps to its Command constant and goes through executeCommand on a new
        // thread.
        executeCommand(Command.KEY_UP.getCommand(),
                serviceDescription.getIpAddress());
    }

    @Override
    public void down(ResponseListener<Object> listener) {
        executeCommand(Command.KEY_DOWN.getCommand(),
                serviceDescription.getIpAddress());
    }

    @Override
    public void left(ResponseListener<Object> listener) {
        executeCommand(Command.KEY_LEFT.getCommand(),
                serviceDescription.getIpAddress());
    }

    @Override
    public void right(ResponseListener<Object> listener) {
        executeCommand(Command.KEY_RIGHT.getCommand(),
                serviceDescription.getIpAddress());
    }

    @Override
    public void ok(ResponseListener<Object> listener) {
        // Same key as sendEnter.
        executeCommand(Command.KEY_ENTER.getCommand(),
                serviceDescription.getIpAddress());
    }

    @Override
    public void back(ResponseListener<Object> listener) {
        // The back action is sent as KEY_RETURN.
        executeCommand(Command.KEY_RETURN.getCommand(),
                serviceDescription.getIpAddress());
    }

    @Override
    public void home(ResponseListener<Object> listener) {
        // The home action is sent as KEY_RSS.
        executeCommand(Command.KEY_RSS.getCommand(),
                serviceDescription.getIpAddress());
    }

    @Override
    public void sendKeyCode(KeyCode keycode, ResponseListener<Object> listener) {
        Log.i(SamsungV1Service.class.getName(), "Keycode:" + keycode.getCode());

        // Codes 0 to 9 are swapped for the matching NUMBER_ command below; any other code keeps
        // this decimal string, so a KeyCode with code 5 sends Command.NUMBER_5.getCommand() while
        // code 12 sends the text 12.
        String action = String.valueOf(keycode.getCode());

        switch (keycode.getCode()) {
            case 0:
                action = Command.NUMBER_0.getCommand();
                break;
            case 1:
                action = Command.NUMBER_1.getCommand();
                break;
            case 2:
                action = Command.NUMBER_2.getCommand();
                break;
            case 3:
                action = Command.NUMBER_3.getCommand();
                break;
            case 4:
                action = Command.NUMBER_4.getCommand();
                break;
            case 5:
                action = Command.NUMBER_5.getCommand();
                break;
            case 6:
                action = Command.NUMBER_6.getCommand();
                break;
            case 7:
                action = Command.NUMBER_7.getCommand();
                break;
            case 8:
                action = Command.NUMBER_8.getCommand();
                break;
            case 9:
                action = Command.NUMBER_9.getCommand();
                break;

            // Codes outside 0 to 9 fall through with action still set to their decimal string.
            default:
                break;
        }

        // The chosen action goes out asynchronously like every other key.
        executeCommand(action, serviceDescription.getIpAddress());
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
    public void launchAppWithInfo(AppInfo app, AppLaunchListener listener) {

    }

    @Override
    public void launchAppWithInfo(AppInfo app, Object params, AppLaunchListener listener) {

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
        // Play, pause, stop, rewind and fast forward each send one remote key through
        // executeCommand.
        executeCommand(Command.KEY_PLAY.getCommand(), serviceDescription.getIpAddress());
    }

    @Override
    public void pause(ResponseListener<Object> listener) {
        executeCommand(Command.KEY_PAUSE.getCommand(), serviceDescription.getIpAddress());
    }

    @Override
    public void stop(ResponseListener<Object> listener) {
        executeCommand(Command.KEY_STOP.getCommand(), serviceDescription.getIpAddress());
    }

    @Override
    public void rewind(ResponseListener<Object> listener) {
        executeCommand(Command.KEY_REWIND.getCommand(),
                serviceDescription.getIpAddress());
    }

    @Override
    public void fastForward(ResponseListener<Object> listener) {
        executeCommand(Command.KEY_FAST_FORWARD.getCommand(),
                serviceDescription.getIpAddress());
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

    /**
     * Each call starts its own thread, so commands issued in quick succession can reach the TV in
     * any order; ip is a parameter, and the callers here all pass serviceDescription's address.
     */
    public void executeCommand(final String action, final String ip) {
        new Thread() {
            public void run() {
                Log.i(SamsungV1Service.class.getName(), "action:" + action);

                // Same requirement as connect: DiscoveryManager must hold a context, or this
                // lookup fails on the worker thread.
                WifiManager wifiManager = (WifiManager) DiscoveryManager.getInstance().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // A new Client is built for every command from the target ip, the phone's Wi-Fi
                // MAC address and the device model.
                Client client = new Client(ip,
                        wifiInfo.getMacAddress(), Build.MODEL);
                client.sendCommand(action);
            }

            ;
        }.start();
    }

    /**
     * Follows the same pattern as executeCommand, but passes the whole input string to
     * Client.sendText instead of a key command.
     */
    public void sendText(final String input, final String ip) {
        new Thread() {
            public void run() {

                WifiManager wifiManager = (WifiManager) DiscoveryManager.getInstance().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // Built with the same three values as in executeCommand, so the TV sees the same
                // MAC address and model for keys and for text.
                Client client = new Client(ip,
                        wifiInfo.getMacAddress(), Build.MODEL);
                client.sendText(input);
            }

            ;
        }.start();
    }

    @Override
    public ToastControl getToastControl() {
        // Returns this, since showToast is implemented directly in this class.
        return this;
    }

    @Override
    public CapabilityPriorityLevel getToastControlCapabilityLevel() {
        return null;
    }

    @Override
    public void showToast(final String message, final ResponseListener<Object> listener) {
        new Thread() {
            public void run() {

                // HTML-encodes the message so characters such as < and & cannot break the XML
                // envelope; for example a < b becomes a &lt; b. A null message stays null, and
                // string concatenation then inserts the text null into the Body element.
                String escapedMessage = message == null ? null : TextUtils.htmlEncode(message);

                // Fixed SOAP AddMessage envelope in which only the Body element varies, carrying
                // the escaped message.
                String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" +
                        "      <u:AddMessage xmlns:u=\"urn:samsung.com:service:MessageBoxService:1\">" +
                        "    <MessageType>text/xml</MessageType>" +
                        "      <MessageID>MessageId</MessageID>" +
                        "<Message><Category>SMS</Category><DisplayType>Maximum</DisplayType><ReceiveTime><Date>2000-12-12</Date><Time>12:12:12</Time></ReceiveTime>" +
                        "<Receiver><Number>123456</Number><Name>my name</Name></Receiver><Sender><Number>321654</Number><Name>sender</Name></Sender><Body>" + escapedMessage + "</Body></Message>" +
                        "</u:AddMessage>" +
                        "</s:Body></s:Envelope>";


                try {
                    // Posts to the MessageBoxService control path on port 52235 of the TV's IP
                    // address.
                    HttpConnection connection = HttpConnection.newInstance(URI.create("http://" +
                            serviceDescription.getIpAddress() + ":52235/PMR/control/MessageBoxService"));
                    connection.setHeader("User-Agent", "ConnectSDK MediaControl/1.0");
                    connection.setHeader("Content-Type", "text/xml; charset=\"utf-8\"");
                    // The SOAPACTION value names the same service URN and action as the
                    // u:AddMessage element in the envelope.
                    connection.setHeader("SOAPACTION", "urn:samsung.com:service:MessageBoxService:1#AddMessage");
                    connection.setPayload(request);
                    connection.setMethod(HttpConnection.Method.POST);

                    // execute sends the request; the response code and body are read only after it
                    // returns.
                    connection.execute();

                    // A non-success code does not throw here; the listener hears it as an error.
                    int code = connection.getResponseCode();

                    Log.i(SamsungV1Service.class.getName(), " Toast sent code:" + code);
                    // Only exactly 200 counts as success, and then the response body string goes
                    // to the listener; any other code, such as 500, is turned into an error by
                    // ServiceCommandError.getError(code).
                    if (code == 200)
                        Util.postSuccess(listener, connection.getResponseString());
                    else
                        Util.postError(listener, ServiceCommandError.getError(code));
                } catch (IOException e) {

                    e.printStackTrace();
                    // I/O failures reach the listener as code 0 with the exception's message,
                    // through the same Util.postError path as a non-200 response.
                    Util.postError(listener, new ServiceCommandError(0, e.getMessage(), null));
                }


            }

            ;
        }.start();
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
}
