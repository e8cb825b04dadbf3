/*
 * Turns calls on the control interfaces into remote-key commands for a TV matched by the DIAL
 * receiver device type. Pairing, started by connect, opens a TCP socket to port 55000 on the TV,
 * writes the two registration parts from RequestBuilder, waits for the TV's approval and only then
 * sets the inherited connected flag. Key methods pass a Command string and the TV address from
 * serviceDescription to executeCommand. executeCommand hands them to a fresh Client on its own
 * thread, along with the phone's Wi-Fi MAC address and Build.MODEL. Toasts take a separate path: a
 * SOAP AddMessage request posted over HTTP to port 52235.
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
 * Drives the TV through one-shot network requests on background threads. Key results are never
 * reported back through the listeners passed to the control methods; a toast's result is.
 */
public class SamsungV2Service extends DeviceService implements Launcher, MediaControl, MediaPlayer, TVControl,
		VolumeControl, ExternalInputControl, MouseControl, TextInputControl, PowerControl, KeyControl, ToastControl {
	/**
	 * Service identifier shared by the discovery filter below, so devices found through that
	 * filter are tied to this service type.
	 */
	public static final String ID = "SamsungServicev2";

	/**
	 * Matches devices that advertise the DIAL multiscreen receiver device type and files them
	 * under ID.
	 */
	public static DiscoveryFilter discoveryFilter() {
		return new DiscoveryFilter(ID, "urn:dial-multiscreen-org:device:dialreceiver:1");
	}

	public SamsungV2Service(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
		super(serviceDescription, serviceConfig);

		// Capabilities are set while the object is built, so they are in place before connect has
		// run.
		updateCapabilities();
	}

	@Override
	public PowerControl getPowerControl() {
		return null;
	}

	public CapabilityMethods.CapabilityPriorityLevel getPowerControlCapabilityLevel() {
		return null;
	}

	public void powerOff(ResponseListener<Object> listener) {
		// The address is read from serviceDescription when the call is made, not when the thread
		// runs; the power-off key goes through the same path as every other key.
		executeCommand(Command.KEY_POWER_OFF.getCommand(), serviceDescription.getIpAddress());
	}

	@Override
	protected void updateCapabilities() {
		// Every capability array is added as it stands, and the single extra send-key capability
		// string is appended after KeyControl's own list.
		List<String> capabilities = new ArrayList<String>();
		Collections.addAll(capabilities, PowerControl.Capabilities);
		Collections.addAll(capabilities, KeyControl.Capabilities);
		Collections.addAll(capabilities, MediaPlayer.Capabilities);
		Collections.addAll(capabilities, VolumeControl.Capabilities);
		Collections.addAll(capabilities, Launcher.Capabilities);
		Collections.addAll(capabilities, TVControl.Capabilities);
		Collections.addAll(capabilities, ToastControl.Capabilities);
		Collections.addAll(capabilities, "KeyControl.SendKey");
		Collections.addAll(capabilities, MediaControl.Capabilities);

		// List.remove(Object) drops only the first matching entry. It runs after all arrays are
		// added, so nothing added above can put the channel-list capability back.
		capabilities.remove("TVControl.Channel.List");
		setCapabilities(capabilities);
	}

	public void powerOn(ResponseListener<Object> listener) {
		// Nothing
	}

	@Override
	public MouseControl getMouseControl() {
		return null;
	}

	public CapabilityMethods.CapabilityPriorityLevel getMouseControlCapabilityLevel() {
		return null;
	}

	public void connectMouse() {
	}

	public void disconnectMouse() {
	}

	public void click() {
	}

	public void move(double dx, double dy) {
	}

	public void move(PointF distance) {
	}

	public void scroll(double dx, double dy) {
	}

	public void scroll(PointF distance) {
	}

	@Override
	public TextInputControl getTextInputControl() {
		return null;
	}

	public CapabilityMethods.CapabilityPriorityLevel getTextInputControlCapabilityLevel() {
		return null;
	}

	public ServiceSubscription<TextInputStatusListener> subscribeTextInputStatus(TextInputStatusListener listener) {
		return null;
	}

	public void sendText(String input) {
		// Nothing
	}

	/**
	 * The Wi-Fi lookup and the Client call both run on a new thread, so this returns at once and
	 * the text goes to whatever ip the caller gave, not necessarily serviceDescription's address.
	 */
	public void sendText(final String input, final String ip) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// The context comes from the DiscoveryManager singleton, so it must already hold a
				// context when this thread runs.
				WifiInfo wifiInfo = ((WifiManager) DiscoveryManager.getInstance().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
				new Client(ip, wifiInfo.getMacAddress(), Build.MODEL).sendText(input);
			}
		};
		thread.start();
	}

	@Override
	public boolean isConnectable() {
		// Returning true marks this service as one that goes through the connect pairing below.
		return true;
	}

	@Override
	public boolean isConnected() {
		// In this class the flag is set to true only inside connect's worker thread, after the TV
		// has allowed the remote.
		return connected;
	}

	@Override
	public void connect() {
		// Pairing blocks on network I/O, so it runs on its own thread, and connect returns before
		// the outcome is known.
		Thread thread = new Thread() {

			public void run() {
				WifiManager wifiManager = (WifiManager) DiscoveryManager.getInstance().getContext()
						.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				RequestBuilder builder = new RequestBuilder(wifiInfo.getMacAddress(), Build.MODEL,
						Formatter.formatIpAddress(wifiInfo.getIpAddress()));
				Socket socket = null;
				try {
					socket = new Socket();
					// Waits at most 500 ms for the TCP handshake. An unreachable TV throws, which
					// lands in the catch and reaches the listener as a connection failure.
					socket.connect(new InetSocketAddress(serviceDescription.getIpAddress(), 55000), 500);
					OutputStream out = socket.getOutputStream();
					String msg = builder.getFirstPart();
					Log.i(SamsungV2Service.class.getName(), msg);
					// ISO-8859-1 turns each character of the request into exactly one byte; a
					// character above 255 would be written as '?'.
					out.write(msg.getBytes("ISO-8859-1"));

					// The second part goes out on the same socket straight after the first,
					// keeping the order the builder produced.
					msg = builder.getSecondPart();
					Log.i(SamsungV2Service.class.getName(), msg);
					out.write(msg.getBytes("ISO-8859-1"));

					// Waits for the TV to allow this remote; a denial or silence throws.
					Client.awaitAllowed(socket);
					connected = true;
					// Reached only after the TV allowed this remote. On any failure the flag stays
					// unchanged, the catch prints the trace and the listener hears of the failure.
					listener.onConnectionSuccess(SamsungV2Service.this);
				} catch (Exception e) {
					e.printStackTrace();
					// Error code 0 carries the exception's message, which may be null. Unlike the
					// toast result, this listener is called directly on the worker thread.
					listener.onConnectionFailure(SamsungV2Service.this, new ServiceCommandError(0, e.getMessage(), null));
				} finally {
					// The socket closes on success as well, so it serves only the pairing
					// exchange; key commands never reuse it and go through their own Client
					// instead.
					if (socket != null)
						try {
							socket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			}
		};
		thread.start();
	}

	public void disconnect() {
		// Nothing
	}

	public void sendEnter() {
		// Sends the same command as ok below.
		executeCommand(Command.KEY_ENTER.getCommand(), serviceDescription.getIpAddress());
	}

	public void sendDelete() {
	}

	@Override
	public ExternalInputControl getExternalInput() {
		return null;
	}

	public CapabilityMethods.CapabilityPriorityLevel getExternalInputControlPriorityLevel() {
		return null;
	}

	public void launchInputPicker(AppLaunchListener listener) {
	}

	public void closeInputPicker(LaunchSession launchSessionm, ResponseListener<Object> listener) {
	}

	public void getExternalInputList(ExternalInputListListener listener) {
	}

	public void setExternalInput(ExternalInputInfo input, ResponseListener<Object> listener) {
	}

	@Override
	public VolumeControl getVolumeControl() {
		return null;
	}

	public CapabilityMethods.CapabilityPriorityLevel getVolumeControlCapabilityLevel() {
		return null;
	}

	public void volumeUp(ResponseListener<Object> listener) {
		// Each call sends one volume-up key press; there is no level to read or set here.
		executeCommand(Command.KEY_VOLUME_UP.getCommand(), serviceDescription.getIpAddress());
	}

	public void volumeDown(ResponseListener<Object> listener) {
		executeCommand(Command.KEY_VOLUME_DOWN.getCommand(), serviceDescription.getIpAddress());
	}

	public void setVolume(float volume, ResponseListener<Object> listener) {
	}

	public void getVolume(VolumeListener listener) {
	}

	public void setMute(boolean isMute, ResponseListener<Object> listener) {
		// The command sent does not depend on isMute; every call sends the same mute key.
		executeCommand(Command.KEY_MUTE.getCommand(), serviceDescription.getIpAddress());
	}

	public void getMute(MuteListener listener) {
	}

	public ServiceSubscription<VolumeControl.VolumeListener> subscribeVolume(VolumeListener listener) {
		return null;
	}

	public ServiceSubscription<VolumeControl.MuteListener> subscribeMute(MuteListener listener) {
		return null;
	}

	@Override
	public TVControl getTVControl() {
		return null;
	}

	public CapabilityMethods.CapabilityPriorityLevel getTVControlCapabilityLevel() {
		return null;
	}

	public void nextSource(ResponseListener<Object> listener) {
	}

	public void setSource(String source, ResponseListener<Object> listener) {
	}

	public List<String> getSources() {
		return null;
	}

	public void channelUp(ResponseListener<Object> listener) {
		// One channel step per call; channelDown below is the mirror case.
		executeCommand(Command.KEY_CHANNEL_UP.getCommand(), serviceDescription.getIpAddress());
	}

	public void channelDown(ResponseListener<Object> listener) {
		executeCommand(Command.KEY_CHANNEL_DOWN.getCommand(), serviceDescription.getIpAddress());
	}

	public void setChannel(ChannelInfo channelInfo, ResponseListener<Object> listener) {
	}

	public void getCurrentChannel(ChannelListener listener) {
	}

	public ServiceSubscription<ChannelListener> subscribeCurrentChannel(ChannelListener listener) {
		return null;
	}

	public void getChannelList(ChannelListListener listener) {
	}

	public void getProgramInfo(ProgramInfoListener listener) {
	}

	public ServiceSubscription<ProgramInfoListener> subscribeProgramInfo(ProgramInfoListener listener) {
		return null;
	}

	public void getProgramList(ProgramListListener listener) {
	}

	public ServiceSubscription<ProgramListListener> subscribeProgramList(ProgramListListener listener) {
		return null;
	}

	public void get3DEnabled(State3DModeListener listener) {
	}

	public void set3DEnabled(boolean enabled, ResponseListener<Object> listener) {
	}

	public ServiceSubscription<State3DModeListener> subscribe3DEnabled(State3DModeListener listener) {
		return null;
	}

	@Override
	public KeyControl getKeyControl() {
		return null;
	}

	public CapabilityMethods.CapabilityPriorityLevel getKeyControlCapabilityLevel() {
		return null;
	}

	public void up(ResponseListener<Object> listener) {
		// Direction keys map one-to-one onto Command constants and go out through executeCommand,
		// like the other keys.
		executeCommand(Command.KEY_UP.getCommand(), serviceDescription.getIpAddress());
	}

	public void down(ResponseListener<Object> listener) {
		executeCommand(Command.KEY_DOWN.getCommand(), serviceDescription.getIpAddress());
	}

	public void left(ResponseListener<Object> listener) {
		executeCommand(Command.KEY_LEFT.getCommand(), serviceDescription.getIpAddress());
	}

	public void right(ResponseListener<Object> listener) {
		executeCommand(Command.KEY_RIGHT.getCommand(), serviceDescription.getIpAddress());
	}

	public void ok(ResponseListener<Object> listener) {
		executeCommand(Command.KEY_ENTER.getCommand(), serviceDescription.getIpAddress());
	}

	public void back(ResponseListener<Object> listener) {
		executeCommand(Command.KEY_RETURN.getCommand(), serviceDescription.getIpAddress());
	}

	public void home(ResponseListener<Object> listener) {
		// Home is sent as the KEY_RSS command.
		executeCommand(Command.KEY_RSS.getCommand(), serviceDescription.getIpAddress());
	}

	/**
	 * Codes 0 to 9 are translated into the NUMBER_0 to NUMBER_9 commands; any other code is sent
	 * as its decimal text. For example, code 5 sends NUMBER_5's command, while code 27 sends the
	 * string "27" unchanged.
	 */
	public void sendKeyCode(KeyCode keycode, ResponseListener<Object> listener) {
		Log.i(SamsungV2Service.class.getName(), "Keycode:" + keycode.getCode());
		// Serves as the default for codes outside 0 to 9, which the switch leaves untouched.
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

		default:
			break;
		}
		// Both mapped and passed-through codes go to the TV address read at call time.
		executeCommand(action, serviceDescription.getIpAddress());
	}

	@Override
	public Launcher getLauncher() {
		return null;
	}

	public CapabilityMethods.CapabilityPriorityLevel getLauncherCapabilityLevel() {
		return null;
	}

	public void launchAppWithInfo(AppInfo appInfo, AppLaunchListener listener) {
	}

	public void launchAppWithInfo(AppInfo appInfo, Object params, AppLaunchListener listener) {
	}

	public void launchApp(String appId, AppLaunchListener listener) {
	}

	public void closeApp(LaunchSession launchSession, ResponseListener<Object> listener) {
	}

	public void getAppList(AppListListener listener) {
	}

	public void getRunningApp(AppInfoListener listener) {
	}

	public ServiceSubscription<AppInfoListener> subscribeRunningApp(AppInfoListener listener) {
		return null;
	}

	public void getAppState(LaunchSession launchSession, AppStateListener listener) {
	}

	public ServiceSubscription<AppStateListener> subscribeAppState(LaunchSession launchSession, AppStateListener listener) {
		return null;
	}

	public void launchBrowser(String url, AppLaunchListener listener) {
	}

	public void launchYouTube(String contentId, AppLaunchListener listener) {
	}

	public void launchYouTube(String contentId, float startTime, AppLaunchListener listener) {
	}

	public void launchNetflix(String contentId, AppLaunchListener listener) {
	}

	public void launchHulu(String contentId, AppLaunchListener listener) {
	}

	public void launchAppStore(String appId, AppLaunchListener listener) {
	}

	@Override
	public MediaPlayer getMediaPlayer() {
		return null;
	}

	public CapabilityMethods.CapabilityPriorityLevel getMediaPlayerCapabilityLevel() {
		return null;
	}

	public void getMediaInfo(MediaInfoListener listener) {
	}

	public ServiceSubscription<MediaInfoListener> subscribeMediaInfo(MediaInfoListener listener) {
		return null;
	}

	public void displayImage(MediaInfo mediaInfo, LaunchListener listener) {
	}

	public void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener) {
	}

	public void closeMedia(LaunchSession launchsession, ResponseListener<Object> listener) {
	}

	@Override
	public void displayImage(String url, String mimeType, String title, String description, String iconSrc,
			LaunchListener listener) {
	}

	@Override
	public void playMedia(String url, String mimeType, String title, String description, String iconSrc, boolean shouldLoop,
			LaunchListener listener) {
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
		// Playback keys reuse the key path, so play, pause, stop, rewind and fast-forward each
		// send a single key.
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
		executeCommand(Command.KEY_REWIND.getCommand(), serviceDescription.getIpAddress());
	}

	@Override
	public void fastForward(ResponseListener<Object> listener) {
		executeCommand(Command.KEY_FAST_FORWARD.getCommand(), serviceDescription.getIpAddress());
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
	 * Each call starts its own thread and Client. Two quick calls, such as volumeUp then
	 * channelUp, may therefore reach the TV in either order.
	 */
	public void executeCommand(final String action, final String ip) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Wi-Fi info is fetched anew on every command, so a change of network between
				// calls is picked up by the next command.
				WifiInfo wifiInfo = ((WifiManager) DiscoveryManager.getInstance().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
				new Client(ip, wifiInfo.getMacAddress(), Build.MODEL).sendCommand(action);
			}
		};

		thread.start();
	}

	@Override
	public ToastControl getToastControl() {
		// Returns this service itself as the toast controller.
		return this;
	}

	@Override
	public CapabilityPriorityLevel getToastControlCapabilityLevel() {
		return null;
	}

	@Override
	public void showToast(final String message, final ResponseListener<Object> listener) {
		Thread thread = new Thread() {
			public void run() {
				StringBuilder sb = new StringBuilder();
				// The envelope and the fixed message fields are constant text; only the Body
				// element below changes from call to call.
				sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>      <u:AddMessage xmlns:u=\"urn:samsung.com:service:MessageBoxService:1\">    <MessageType>text/xml</MessageType>      <MessageID>MessageId</MessageID>");
				sb.append("<Message><Category>SMS</Category><DisplayType>Maximum</DisplayType>");
				sb.append("<ReceiveTime><Date>2000-12-12</Date><Time>12:12:12</Time></ReceiveTime>");
				sb.append("<Receiver><Number>123456</Number><Name>my name</Name></Receiver>");
				sb.append("<Sender><Number>321654</Number><Name>sender</Name></Sender><Body>");
				// htmlEncode escapes markup characters so the text cannot break the XML; for
				// example, "a<b" becomes "a&lt;b". A null message reaches StringBuilder.append as
				// a null String, which writes the four characters null.
				sb.append(message != null ? TextUtils.htmlEncode(message) : null);
				sb.append("</Body></Message></u:AddMessage></s:Body></s:Envelope>");

				try {
					// The URI is built from the TV address at the time the thread runs, on port
					// 52235 with the message-box control path.
					HttpConnection connection = HttpConnection.newInstance(URI.create("http://"
							+ serviceDescription.getIpAddress() + ":52235/PMR/control/MessageBoxService"));
					connection.setHeader("User-Agent", "ConnectSDK MediaControl/1.0");
					// The charset in the header is quoted and matches the utf-8 declared in the
					// XML prolog.
					connection.setHeader("Content-Type", "text/xml; charset=" + '"' + "utf-8" + '"');
					// The SOAP action names the same service URN and AddMessage operation that the
					// body's element uses.
					connection.setHeader("SOAPACTION", "urn:samsung.com:service:MessageBoxService:1#AddMessage");

					connection.setPayload(sb.toString());
					connection.setMethod(HttpConnection.Method.POST);
					// execute must finish before the response code and string below are read.
					connection.execute();
					// The response code is logged, and the listener hears success only for 200.
					int code = connection.getResponseCode();
					Log.i(SamsungV2Service.class.getName(), " Toast sent code:" + code);
					// Success carries the response body as its result; any other status becomes an
					// error through ServiceCommandError.getError, for example a 500.
					if (code == 200)
						Util.postSuccess(listener, connection.getResponseString());
					else
						Util.postError(listener, ServiceCommandError.getError(code));

				} catch (IOException e) {
					e.printStackTrace();
					// Only IOException is caught here. It is reported with code 0 and the
					// exception message.
					Util.postError(listener, new ServiceCommandError(0, e.getMessage(), null));
				}
			};
		};
		// The thread is started last, after it is fully built; showToast returns at once, before
		// the request is sent.
		thread.start();
	}

	@Override
	public void showToast(String message, String iconData, String iconExtension, ResponseListener<Object> listener) {
	}

	@Override
	public void showClickableToastForApp(String message, AppInfo appInfo, JSONObject params, ResponseListener<Object> listener) {
	}

	@Override
	public void showClickableToastForApp(String message, AppInfo appInfo, JSONObject params, String iconData, String iconExtension,
			ResponseListener<Object> listener) {
	}

	@Override
	public void showClickableToastForURL(String message, String url, ResponseListener<Object> listener) {
	}

	@Override
	public void showClickableToastForURL(String message, String url, String iconData, String iconExtension,
			ResponseListener<Object> listener) {
	}
}
