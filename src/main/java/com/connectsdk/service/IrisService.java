/*
 * Controls a set-top box by sending SOAP requests over HTTP, acting as a device service.
 * Remote-style calls each become a numeric key code. These include power off, volume, mute,
 * channel stepping, arrows, OK, back, menu and digits. executeCommand wraps the code in a SendKey
 * envelope and posts it through a static Volley queue. getChannelList posts a GetChannelDetails
 * envelope on the same queue and passes the XML reply to IrisChannelParser. Both build their
 * endpoint with getUrl, so the host property and the device IP address decide where every request
 * goes. A separate path, sendCommand, runs a generic ServiceCommand through HttpConnection on a
 * background thread.
 */
package com.connectsdk.service;

import android.graphics.PointF;
import android.text.Html;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.connectsdk.core.AppInfo;
import com.connectsdk.core.ChannelInfo;
import com.connectsdk.core.ExternalInputInfo;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.Util;
import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.discovery.DiscoveryManager;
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
import com.connectsdk.service.iris.IrisChannelParser;
import com.connectsdk.service.sessions.LaunchSession;
import com.connectsdk.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only some of the implemented interface methods reach the device. The key and channel methods go
 * through executeCommand and the channel list through getChannelList. The rest return null or have
 * empty bodies.
 */
public class IrisService extends DeviceService implements Launcher, MediaControl, MediaPlayer, TVControl, VolumeControl, ExternalInputControl, MouseControl, TextInputControl, PowerControl, KeyControl, ServiceCommand.ServiceCommandProcessor, PlaylistControl
{
    /**
     * The same string is passed as both arguments of the DiscoveryFilter built in discoveryFilter.
     */
    public static final String ID = "IrisService";
    public static final String DISCOVERUURL="http://iris-host.example/mainhandler.ashx?function=discovery&temp=/stb.xml";
    public static final String HOSTNAME="http://iris-host.example";
    /**
     * The key-code constants from here to Grav are sent as written inside the key element of the
     * SendKey envelope. A method sends exactly one of them per call, apart from setChannel, which
     * sends one per digit.
     */
    private static final String FAV = "57856";
    private static final String PowerOff = "57344";
    private static final String OK = "57345";
    private static final String Back = "57346";
    private static final String VolumeUp = "57347";
    private static final String VolumeDown = "57348";
    private static final String Mute= "57349";
    private static final String ChannelUp = "57350";
    private static final String ChannelDown = "57351";
    private static final String Up = "57600";
    private static final String Down = "57601";
    private static final String Left = "57602";
    private static final String Right = "57603";
    private static final String Menu = "61192";
    private static final String Number0="58112";
    private static final String Number1="58113";
    private static final String Number2="58114";
    private static final String Number3="58115";
    private static final String Number4="58116";
    private static final String Number5="58117";
    private static final String Number6="58118";
    private static final String Number7="58119";
    private static final String Number8="58120";
    private static final String Number9="58121";
    private static final String Grav="58371";

    /**
     * Static and shared across instances. It stays null until the first constructor call, so
     * getChannelList or executeCommand on a class whose constructor never ran would hit a null
     * queue.
     */
    private static RequestQueue queue=null;
    List<URLServiceSubscription<?>> subscriptions = new ArrayList<URLServiceSubscription<?>>();
    /**
     * Maps a single-character digit string to its key code for setChannel. Any key that is not "0"
     * to "9" returns null from get.
     */
    static final Map<String,String> NUMBERS_MAP = new HashMap<String,String>() {{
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

    }};

    /**
     * updateCapabilities runs before the queue exists, so it must not send requests. The Volley
     * queue is built from the DiscoveryManager's context, so that context has to be available
     * before the first IrisService is created.
     */
    public IrisService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
        updateCapabilities();
        // One queue is shared by all requests from every service instance.
        if (queue == null) queue = Volley.newRequestQueue(DiscoveryManager.getInstance().getContext());

    }

    /**
     * The returned filter carries ID as both its service id and its filter string.
     */
    public static DiscoveryFilter discoveryFilter() {
        return new DiscoveryFilter(ID, ID);
    }

    public PowerControl getPowerControl() {
        return null;
    }

    public CapabilityPriorityLevel getPowerControlCapabilityLevel () {
        return null;
    }

    /**
     * The listener is not passed on. executeCommand only logs the reply or error, so the caller
     * gets no callback for this key.
     */
    public void powerOff(ResponseListener<Object> objectResponseListener) {
        executeCommand(PowerOff,serviceDescription.getUUID());
    }

    /**
     * Builds one flat list from the Capabilities arrays of several interfaces plus the literal
     * "KeyControl.SendKey", then hands it to setCapabilities. The constructor calls this before
     * the queue is touched. A capability name present in more than one array is added once per
     * array.
     */
    protected void updateCapabilities() {

        List<String> capabilities = new ArrayList<String>();

        Collections.addAll(capabilities, PowerControl.Capabilities);
        Collections.addAll(capabilities, KeyControl.Capabilities);

        Collections.addAll(capabilities, MediaPlayer.Capabilities);
        Collections.addAll(capabilities, VolumeControl.Capabilities);
        Collections.addAll(capabilities, TVControl.Capabilities);
        Collections.addAll(capabilities, ToastControl.Capabilities);
        Collections.addAll(capabilities, new String[]{"KeyControl.SendKey"});
        Collections.addAll(capabilities, MediaControl.Capabilities);
        Collections.addAll(capabilities, PlaylistControl.Capabilities);
        setCapabilities(capabilities);
    }

    public void powerOn(ResponseListener<Object> objectResponseListener) {

    }

    public MouseControl getMouseControl() {
        return null;
    }

    public CapabilityPriorityLevel getMouseControlCapabilityLevel() {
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

    public TextInputControl getTextInputControl() {
        return null;
    }

    public CapabilityPriorityLevel getTextInputControlCapabilityLevel() {
        return null;
    }

    public ServiceSubscription<TextInputStatusListener> subscribeTextInputStatus(TextInputStatusListener listener) {
        return null;
    }

    public void sendText(String input) {

    }

    /**
     * Sends the same OK key code as ok(), so enter and OK look identical to the box.
     */
    public void sendEnter() {
        executeCommand(OK,serviceDescription.getUUID());
    }

    public void sendDelete() {

    }

    public ExternalInputControl getExternalInput() {
        return null;
    }

    public CapabilityPriorityLevel getExternalInputControlPriorityLevel() {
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

    public VolumeControl getVolumeControl()
    {
        return null;
    }

    public CapabilityPriorityLevel getVolumeControlCapabilityLevel() {
        return null;
    }

    @Override
    public void volumeUp(ResponseListener<Object> listener) {
        executeCommand(VolumeUp,serviceDescription.getUUID());
    }

    @Override
    public void volumeDown(ResponseListener<Object> listener) {
        executeCommand(VolumeDown,serviceDescription.getUUID());
    }

    @Override
    public void setVolume(float volume, ResponseListener<Object> listener) {

    }

    @Override
    public void getVolume(VolumeListener listener) {


    }

    /**
     * isMute is not read. The same Mute key code is sent whether the argument is true or false.
     */
    @Override
    public void setMute(boolean isMute, ResponseListener<Object> listener) {
        executeCommand(Mute,serviceDescription.getUUID());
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

    public TVControl getTVControl()
    {
        return null;
    }

    public CapabilityPriorityLevel getTVControlCapabilityLevel() {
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
        executeCommand(ChannelUp,serviceDescription.getUUID());
    }

    public void channelDown(ResponseListener<Object> listener) {
        executeCommand(ChannelDown,serviceDescription.getUUID());
    }

    /**
     * Types the channel number one digit at a time on a background thread, so the caller returns
     * at once and the listener is never called.
     */
    public void setChannel(final ChannelInfo channelNumber, ResponseListener<Object> listener) {
        Util.runInBackground(new Runnable() {
            @Override
            public void run() {

                Log.i(IrisService.class.getName(),"setChannel :"+channelNumber.getNumber());
                // Each iteration re-reads getNumber(), so the loop length is the length of the
                // number string.
                for(int i=0; i<channelNumber.getNumber().length(); i++) {

                    Log.i(IrisService.class.getName(), "setChannel :" + channelNumber.getNumber() + " " + channelNumber.getNumber().charAt(i) + " " + NUMBERS_MAP.get(String.valueOf(channelNumber.getNumber().charAt(i))));
                    // For "105" the keys sent are Number1, Number0, then Number5. A character
                    // outside 0 to 9 yields null from NUMBERS_MAP, and string concatenation in
                    // executeCommand writes it as the text null.
                    executeCommand(NUMBERS_MAP.get(String.valueOf(channelNumber.getNumber().charAt(i))), serviceDescription.getUUID());
                    try {
                        // executeCommand starts its own thread per key. The 400 ms pause between
                        // calls spaces the digits out so they are queued in order. If the thread
                        // is interrupted, the stack trace is printed and the loop goes on to the
                        // next digit without waiting.
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

    }

    public void getCurrentChannel(ChannelListener listener) {

    }

    public ServiceSubscription<ChannelListener> subscribeCurrentChannel(ChannelListener listener) {
        return null;
    }

    /**
     * Requests the channel list with a SOAP GetChannelDetails call carrying the device UUID and an
     * empty locators element. On success the XML reply goes to IrisChannelParser, and the parsed
     * result is posted to the listener. An error is logged and posted to the listener.
     */
    public void getChannelList(final ChannelListListener listener) {
        // The endpoint ends in ChannelService/control/, built as described in getUrl.
        String url=getUrl("ChannelService");
        Log.i(IrisService.class.getName(),"action: "+"channels"+" to "+url);
        // The locators element is sent empty. The uuid element is the device UUID prefixed with
        // "uuid:".
        final String requestBody="<?xml version=\"1.0\" encoding=\"utf-8\"?> " +
                "\n" +
                "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
                "<s:Body>\n" +
                "<u:GetChannelDetails xmlns:u=\"urn:schemas-nds-com:service:Channel:1\">\n" +
                "<uuid>uuid:"+
                serviceDescription.getUUID()+
                "</uuid>\n" +
                "<locators></locators>\n" +
                "</u:GetChannelDetails>\n" +
                " </s:Body>\n" +
                "</s:Envelope>";
        Log.i(IrisService.class.getName(),"URL volume:" +url);

        // The anonymous subclass overrides the content type, headers, body and response parsing.
        // Volley calls these itself when it runs the request.
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse (String response){
                        IrisChannelParser parser=new IrisChannelParser();
                       // A new parser is built for each reply, and whatever parse returns is
                       // posted as the success value.
                       Util.postSuccess(listener, parser.parse(response));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(IrisService.class.getName(),error.toString());
                // Every Volley failure, whether timeout, connection or HTTP error, is reported
                // with code 0 and the error's toString as the message.
                Util.postError(listener, new ServiceCommandError(0, error.toString(), null));
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Replaces StringRequest's default form-encoded content type, so the body is
                // declared as UTF-8 XML.
                return "text/xml; charset=\"UTF-8\"";
            }
            @Override
            public Map<String, String> getHeaders()throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // The action value keeps its surrounding double quotes. It names the same
                // GetChannelDetails action and namespace as the body, so the two must be changed
                // together.
                map.put("SOAPACTION", "\"urn:schemas-nds-com:service:Channel:1#GetChannelDetails\"");
                return map;
            }
            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = null;
                try {
                    Log.i(IrisService.class.getName(),"body:"+requestBody);
                    body=requestBody.getBytes("utf-8");

                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");

                }
                return body;
            }
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
               String  responseString="";

                if (response != null) {

                    responseString =  new String(response.data);

                }
                Log.i(IrisService.class.getName(),"responseString:"+responseString);
                return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
            }


        };
        // Returns at once. Volley runs the request on its own threads and delivers onResponse or
        // onErrorResponse on the main thread.
        queue.add(stringRequest);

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

    public KeyControl getKeyControl() {
        return null;
    }

    public CapabilityPriorityLevel getKeyControlCapabilityLevel() {
        return null;
    }


    public void up(ResponseListener<Object> listener) {
        executeCommand(Up ,serviceDescription.getUUID());
    }

    public void down(ResponseListener<Object> listener) {
        executeCommand(Down ,serviceDescription.getUUID());
    }

    public void left(ResponseListener<Object> listener) {
        executeCommand(Left ,serviceDescription.getUUID());
    }

    public void right(ResponseListener<Object> listener) {
        executeCommand(Right ,serviceDescription.getUUID());
    }

    public void ok(ResponseListener<Object> listener) {
        executeCommand(OK ,serviceDescription.getUUID());
    }

    public void back(ResponseListener<Object> listener) {
        executeCommand(Back ,serviceDescription.getUUID());
    }

    public void home(ResponseListener<Object> listener) {
        executeCommand(Menu ,serviceDescription.getUUID());
    }

    @Override
    public void sendKeyCode(KeyControl.KeyCode keycode, ResponseListener<Object> listener) {
        // Maps codes 0 to 9 to the digit key constants. Any other code is sent unchanged as its
        // decimal text, so a code of 20 goes out as "20".
        Log.i(IrisService.class.getName(),"Keycode:"+keycode.getCode());
        String command=String.valueOf(keycode.getCode());
        // Cases without a match fall through to the default value set just above, so only the ten
        // digit codes are translated.
        switch(keycode.getCode())
        {
            case 0 :
               command=Number0;
                break;
            case 1 :
                command=Number1;
                break;
            case 2 :
                command=Number2;
                break;
            case 3 :
                command=Number3;
                break;
            case 4 :
                command=Number4;
                break;
            case 5 :
                command=Number5;
                break;
            case 6 :
                command=Number6;
                break;
            case 7 :
                command=Number7;
                break;
            case 8 :
                command=Number8;
                break;
            case 9 :
                command=Number9;
                break;
        }
        // Like the other key methods, the listener is not passed on, so the caller gets no result.
        executeCommand(command ,serviceDescription.getUUID());
    }

    public Launcher getLauncher() {
        return null;
    }

    public CapabilityPriorityLevel getLauncherCapabilityLevel() {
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

    public MediaPlayer getMediaPlayer()
    {
        return null;
    }

    public CapabilityPriorityLevel getMediaPlayerCapabilityLevel() {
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

    public void closeMedia(LaunchSession launchSession, ResponseListener<Object> listener) {

    }

    public void displayImage(String url, String mimeType, String title, String description, String iconSrc, LaunchListener listener) {

    }

    public void playMedia(String url, String mimeType, String title, String description, String iconSrc, boolean shouldLoop, LaunchListener listener) {

    }

    public MediaControl getMediaControl()
    {
        return null;
    }

    public CapabilityPriorityLevel getMediaControlCapabilityLevel() {
        return null;
    }

    public void play(ResponseListener<Object> listener) {

    }

    public void pause(ResponseListener<Object> listener) {

    }

    public void stop(ResponseListener<Object> listener) {

    }

    public void rewind(ResponseListener<Object> listener) {

    }

    public void fastForward(ResponseListener<Object> listener) {

    }

    public PlaylistControl getPlaylistControl() {
        return null;
    }

    public CapabilityPriorityLevel getPlaylistControlCapabilityLevel() {
        return null;
    }

    public void previous(ResponseListener<Object> listener) {

    }

    public void next(ResponseListener<Object> listener) {

    }

    public void jumpToTrack(long index, ResponseListener<Object> listener) {

    }

    public void setPlayMode(com.connectsdk.service.capability.PlaylistControl.PlayMode playMode, ResponseListener<Object> listener) {

    }

    public void seek(long position, ResponseListener<Object> listener) {

    }

    public void getDuration(DurationListener listener) {

    }

    public void getPosition(PositionListener listener) {

    }

    public void getPlayState(PlayStateListener listener) {

    }

    public ServiceSubscription<PlayStateListener> subscribePlayState(PlayStateListener listener) {
        return null;
    }

    @Override
    public void sendCommand(final ServiceCommand<?> mCommand) {

        // Runs a generic ServiceCommand with a blocking HttpConnection on a background thread
        // instead of the Volley queue. The result reaches the command's own response listener
        // through Util.postSuccess or Util.postError.
        Util.runInBackground(new Runnable() {
            public void run() {
                // The cast lets the command's listener be typed as ResponseListener<Object>, which
                // is what the Util post helpers accept.
                @SuppressWarnings({"unchecked" })
                ServiceCommand<ResponseListener<Object>> command =
                        (ServiceCommand<ResponseListener<Object>>) mCommand;

                Object payload = command.getPayload();

                try {
                    HttpConnection connection = HttpConnection.newInstance(URI.create(command.getTarget()));
                    connection.setHeader("User-Agent", "UDAP/2.0");
                    // The command's type string becomes the Content-type header.
                    connection.setHeader("Content-type", command.getType());

                    // A payload is attached only for POST commands with a non-null payload. Other
                    // commands keep the connection's default method and send no body.
                    if (payload != null && command.getHttpMethod().equalsIgnoreCase(ServiceCommand.TYPE_POST)) {
                        connection.setMethod(HttpConnection.Method.POST);
                        connection.setPayload(payload.toString());
                    }
                    connection.execute();
                    int code = connection.getResponseCode();
                    Log.d(IrisService.class.getName(), "RESP " + code);

                    // Only status 200 counts as success, and the response body string is the
                    // success value. Any other status, for example 404, is mapped by
                    // ServiceCommandError.getError.
                    if (code == 200)
                        Util.postSuccess(command.getResponseListener(), connection.getResponseString());
                    else{
                        Util.postError(command.getResponseListener(), ServiceCommandError.getError(code));
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // A network failure is reported with code 0 and the exception message.
                    Util.postError(command.getResponseListener(), new ServiceCommandError(0, e.getMessage(), null));
                }
            }
        });
    }

    /**
     * Sends one key code with a SOAP SendKey call. The result goes only to the log: onResponse
     * logs the reply text and onErrorResponse logs the error, and no listener is involved.
     */
    public void executeCommand(final String action,final String uuid)
    {
       // A new thread is started for every call, and its only blocking work is building the
       // envelope and adding the request to the shared queue.
       new Thread()
        {
            public void run()
            {

                String url=getUrl("RemoteControlService");

                Log.i(IrisService.class.getName(),"action:"+action+" to "+url);
                // The uuid element is filled from serviceDescription.getUUID() and the key element
                // from action, with no escaping of either.
                final String requestBody="<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                        "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
                        "<s:Body>\n" +
                        "<u:SendKey xmlns:u=\"urn:schemas-nds-com:service:Remote-Control:1\">\n" +
                        "<uuid>uuid:"+serviceDescription.getUUID()+"</uuid>\n" +
                        "<key>"+action+"</key>\n" +
                        "</u:SendKey>\n" +
                        " </s:Body>\n" +
                        "</s:Envelope>";
                Log.i(IrisService.class.getName(),"URL volume:" +url);


                StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse (String response){
                                // Html.fromHtml turns the markup in the XML reply into plain text,
                                // so the log line shows the text content and not the tags.
                                Log.i(IrisService.class.getName(),Html.fromHtml(response).toString());
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(IrisService.class.getName(),error.toString());
                    }
                }) {
                    @Override
                    public String getBodyContentType() {
                        return "text/xml; charset=\"UTF-8\"";
                    }
                    @Override
                    public Map<String, String> getHeaders()throws AuthFailureError {
                        Map<String, String> map = new HashMap<String, String>();
                        // The header value must name the same SendKey action and Remote-Control
                        // namespace as the envelope body.
                        map.put("SOAPACTION", "\"urn:schemas-nds-com:service:Remote-Control:1#SendKey\"");
                        return map;
                    }
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        byte[] body = null;
                        try {
                            Log.i(IrisService.class.getName(),"body:"+requestBody);
                            body=requestBody.getBytes("utf-8");

                        } catch (UnsupportedEncodingException e) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");

                        }
                        return body;
                    }

                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        String responseString="";

                        if (response != null) {

                            // Decodes with the platform default charset, as in getChannelList.
                            responseString =  new String(response.data);

                        }
                        return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
                    }
                };
                // Adding to the static queue is the only network step here. Volley sends the
                // request later on its own threads.
                queue.add(stringRequest);



            }
        }.start();
    }

    private String getUrl(String service)
    {
        // The version is only logged and plays no part in the URL.
        Log.i(IrisService.class.getName(),"version:"+serviceDescription.getVersion()+" ip "+serviceDescription.getIpAddress());

        return "http://"+System.getProperty("tvmote.iris.host", "203.0.113.171")+"/"+serviceDescription.getIpAddress()+"/"+service+"/control/";
    }

}
