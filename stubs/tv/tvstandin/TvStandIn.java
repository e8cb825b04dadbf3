// Stand-in for the TVs and set-top boxes themselves (devices, not rebuilt): a plain simulator on
// loopback addresses that speaks just enough of each protocol the app's services use and prints
// one line for every command it receives. Plain Java 8 and the JDK only, so it runs in a test's
// process or alone (main).
//
// Listeners (every one binds only its own 127.0.0.x address):
//   Samsung old 127.0.0.75 and Samsung new 127.0.0.80: TCP 55000 (remote packets; the handshake is
//   answered "allowed", or "denied" while the system property tvstandin.samsung is deny), HTTP 52235 (toast)
//   MediaRoom box 127.0.0.64: TCP 8082 (greets "hello", then "key=N" lines)
//   Iris box 127.0.0.90: HTTP 8090 (discovery document naming the box 127.0.0.91, SendKey, GetChannelDetails)
//   SSDP 127.0.0.1: UDP 1900 (answers from Samsung new .80, Sony .81, Panasonic .82)
//   Samsung new, Sony, Panasonic 127.0.0.80/81/82: HTTP 8080 (/description.xml, /nrc/control_0/)
//   Android TV 127.0.0.147: TCP 9551 (accepts the connection)
//   The MediaRoom box's outside services 127.0.0.70: HTTP 8080 (/json: the network's ISP, named by
//   the system property tvstandin.isp, default MEO; the MEO and Vodafone channel guides)
package tvstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TvStandIn {

    public static final String SAMSUNG_OLD = "127.0.0.75";
    public static final String SAMSUNG_NEW = "127.0.0.80";
    public static final String SONY = "127.0.0.81";
    public static final String PANASONIC = "127.0.0.82";
    public static final String MEDIAROOM = "127.0.0.64";
    public static final String IRIS = "127.0.0.90";
    public static final int IRIS_PORT = 8090;
    public static final String IRIS_BOX = "127.0.0.91";
    public static final String SSDP = "127.0.0.1";
    public static final int SSDP_PORT = 1900;
    public static final String ANDROID_TV = "127.0.0.147";
    public static final String OUTSIDE_SERVICES = "127.0.0.70";
    public static final int OUTSIDE_SERVICES_PORT = 8080;

    static final String SONY_TYPE = "urn:schemas-sony-com:service:IRCC:1";
    static final String PANASONIC_TYPE = "urn:panasonic-com:service:p00NetworkControl:1";
    static final String DIAL_TYPE = "urn:dial-multiscreen-org:device:dialreceiver:1";

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    private final List<String> received = new ArrayList<String>();
    private final List<ServerSocket> serverSockets = new ArrayList<ServerSocket>();
    private final List<HttpServer> httpServers = new ArrayList<HttpServer>();
    private final List<DatagramSocket> datagramSockets = new ArrayList<DatagramSocket>();
    private final Set<Socket> openSockets = new HashSet<Socket>();
    private final ExecutorService httpThreads = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "tv-stand-in-http");
            t.setDaemon(true);
            return t;
        }
    });
    private volatile boolean stopped = false;

    /** One SSDP-found TV: its address, search target and description. */
    private static class UpnpTv {
        final String kind;
        final String ip;
        final String searchTarget;
        final String deviceType;
        final String friendlyName;
        final String manufacturer;
        final String modelName;
        final String modelNumber;
        DatagramSocket socket;

        UpnpTv(String kind, String ip, String searchTarget, String deviceType, String friendlyName,
               String manufacturer, String modelName, String modelNumber) {
            this.kind = kind;
            this.ip = ip;
            this.searchTarget = searchTarget;
            this.deviceType = deviceType;
            this.friendlyName = friendlyName;
            this.manufacturer = manufacturer;
            this.modelName = modelName;
            this.modelNumber = modelNumber;
        }

        String uuid() {
            String last = ip.substring(ip.lastIndexOf('.') + 1);
            String hex = "000000000000" + last;
            return "7e1e0000-0000-4000-8000-" + hex.substring(hex.length() - 12);
        }

        String location() {
            return "http://" + ip + ":8080/description.xml";
        }
    }

    private final List<UpnpTv> upnpTvs = new ArrayList<UpnpTv>();

    /** A conversation on one accepted TCP connection. */
    private interface Conversation {
        void talk(Socket socket, String kind, String ip) throws IOException;
    }

    private TvStandIn() {
        upnpTvs.add(new UpnpTv("Samsung", SAMSUNG_NEW, DIAL_TYPE, DIAL_TYPE,
                "Samsung Smart TV", "Samsung Electronics", "Samsung Smart TV", "UE40"));
        upnpTvs.add(new UpnpTv("Sony", SONY, SONY_TYPE, "urn:schemas-upnp-org:device:Basic:1",
                "Sony Bravia TV", "Sony Corporation", "Bravia TV", "KDL-40"));
        upnpTvs.add(new UpnpTv("Panasonic", PANASONIC, PANASONIC_TYPE, "urn:schemas-upnp-org:device:Basic:1",
                "Panasonic Viera TV", "Panasonic", "Viera TV", "TX-40"));
    }

    /**
     * Starts every listener (all threads are daemon threads). Throws IllegalStateException when
     * one cannot bind; the listeners already started are closed then.
     */
    public static TvStandIn start() {
        final TvStandIn tv = new TvStandIn();
        final Exception[] failure = new Exception[1];
        // Started from a daemon thread so the threads the HTTP servers create inherit daemon status.
        Thread starter = new Thread("tv-stand-in-start") {
            @Override
            public void run() {
                try {
                    tv.startAll();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        };
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            failure[0] = e;
        }
        if (failure[0] != null) {
            tv.stop();
            throw new IllegalStateException("TV stand-in could not start: " + failure[0], failure[0]);
        }
        return tv;
    }

    private void startAll() throws IOException {
        Conversation samsung = new Conversation() {
            @Override
            public void talk(Socket socket, String kind, String ip) throws IOException {
                samsungPackets(socket, kind, ip);
            }
        };
        for (String ip : new String[]{SAMSUNG_OLD, SAMSUNG_NEW}) {
            listenTcp("Samsung", ip, 55000, samsung);
            listenHttp("Samsung", ip, 52235, new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    samsungToast(exchange);
                }
            });
        }
        listenTcp("MediaRoom", MEDIAROOM, 8082, new Conversation() {
            @Override
            public void talk(Socket socket, String kind, String ip) throws IOException {
                OutputStream out = socket.getOutputStream();
                out.write("hello\n".getBytes(LATIN1));
                out.flush();
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF8));
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.length() > 0) {
                        record(kind, ip, line);
                    }
                }
            }
        });
        listenHttp("Iris", IRIS, IRIS_PORT, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                iris(exchange);
            }
        });
        for (final UpnpTv tv : upnpTvs) {
            listenHttp(tv.kind, tv.ip, 8080, new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    upnp(tv, exchange);
                }
            });
            DatagramSocket answerSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(tv.ip), 0));
            synchronized (datagramSockets) {
                datagramSockets.add(answerSocket);
            }
            tv.socket = answerSocket;
        }
        listenSsdp();
        listenHttp("Services", OUTSIDE_SERVICES, OUTSIDE_SERVICES_PORT, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                outsideServices(exchange);
            }
        });
        listenTcp("AndroidTV", ANDROID_TV, 9551, new Conversation() {
            @Override
            public void talk(Socket socket, String kind, String ip) throws IOException {
                record(kind, ip, "connected");
                InputStream in = socket.getInputStream();
                byte[] buffer = new byte[4096];
                while (in.read(buffer) >= 0) {
                    // Whatever the client sends is read and dropped.
                }
            }
        });
    }

    /** Closes every listener and every open connection. */
    public void stop() {
        stopped = true;
        synchronized (serverSockets) {
            for (ServerSocket s : serverSockets) {
                closeQuietly(s);
            }
            serverSockets.clear();
        }
        synchronized (openSockets) {
            for (Socket s : openSockets) {
                closeQuietly(s);
            }
            openSockets.clear();
        }
        synchronized (datagramSockets) {
            for (DatagramSocket s : datagramSockets) {
                s.close();
            }
            datagramSockets.clear();
        }
        synchronized (httpServers) {
            for (HttpServer s : httpServers) {
                s.stop(0);
            }
            httpServers.clear();
        }
        httpThreads.shutdownNow();
    }

    /** A copy of every line received so far, oldest first. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }

    /**
     * Waits until some received line (also one received before this call) contains fragment.
     * Returns false when timeoutMillis pass first.
     */
    public boolean waitFor(String fragment, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (received) {
            while (true) {
                for (String line : received) {
                    if (line.contains(fragment)) {
                        return true;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                try {
                    received.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("TV stand-in listening");
        while (true) {
            Thread.sleep(Long.MAX_VALUE);
        }
    }

    private void record(String kind, String ip, String what) {
        String line = kind + " " + ip + ": " + what;
        System.out.println(line);
        synchronized (received) {
            received.add(line);
            received.notifyAll();
        }
    }

    // ---- TCP ----

    private void listenTcp(final String kind, final String ip, int port, final Conversation conversation)
            throws IOException {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(ip), port));
        synchronized (serverSockets) {
            serverSockets.add(server);
        }
        daemon(kind + " " + ip + ":" + port, new Runnable() {
            @Override
            public void run() {
                while (!stopped) {
                    final Socket socket;
                    try {
                        socket = server.accept();
                    } catch (IOException e) {
                        return;
                    }
                    synchronized (openSockets) {
                        openSockets.add(socket);
                    }
                    daemon(kind + " " + ip + " connection", new Runnable() {
                        @Override
                        public void run() {
                            try {
                                conversation.talk(socket, kind, ip);
                            } catch (IOException e) {
                                // The peer went away; this connection ends.
                            } finally {
                                synchronized (openSockets) {
                                    openSockets.remove(socket);
                                }
                                closeQuietly(socket);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads Samsung remote packets until end of stream:
     * [type:1][appLen:2 LE][app][payloadLen:2 LE][payload]. A packet that cannot be decoded is
     * printed as "bad packet" and ends the connection.
     */
    private void samsungPackets(Socket socket, String kind, String ip) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        while (true) {
            int type = in.read();
            if (type < 0) {
                return;
            }
            try {
                readChunk(in); // the app string, "iphone.iapp.samsung"
                byte[] payload = readChunk(in);
                String line = samsungPacket(type, payload);
                if (line != null) {
                    record(kind, ip, line);
                } else {
                    boolean allow = !"deny".equals(System.getProperty("tvstandin.samsung"));
                    socket.getOutputStream().write(("\u0000\u000c\u0000iapp.samsung\u0004\u0000\u0064\u0000"
                            + (allow ? "\u0001" : "\u0000") + "\u0000").getBytes(LATIN1));
                }
            } catch (EOFException e) {
                record(kind, ip, "bad packet (cut short)");
                return;
            } catch (RuntimeException e) {
                record(kind, ip, "bad packet (" + e.getMessage() + ")");
                return;
            }
        }
    }

    /** The line for one packet, or null for the second handshake packet, which gets the answer. */
    private static String samsungPacket(int type, byte[] payload) throws IOException {
        DataInputStream p = new DataInputStream(new ByteArrayInputStream(payload));
        if (type == 0x00 && payload.length >= 2 && payload[0] == 0x64 && payload[1] == 0x00) {
            p.skipBytes(2);
            String phoneIp = base64(readChunk(p));
            String mac = base64(readChunk(p));
            String model = base64(readChunk(p));
            return "auth " + phoneIp + " " + mac + " " + model;
        }
        if (type == 0x00 && payload.length == 2 && payload[0] == (byte) 0xc8 && payload[1] == 0x00) {
            return null;
        }
        if (type == 0x00 && payload.length >= 3 && payload[0] == 0 && payload[1] == 0 && payload[2] == 0) {
            p.skipBytes(3);
            return base64(readChunk(p));
        }
        if (type == 0x01) {
            return "text " + base64(readChunk(p));
        }
        return "unknown packet type " + type + " (" + payload.length + " bytes)";
    }

    /** [len:2 little-endian][bytes]. */
    private static byte[] readChunk(DataInputStream in) throws IOException {
        int low = in.readUnsignedByte();
        int high = in.readUnsignedByte();
        byte[] bytes = new byte[low | (high << 8)];
        in.readFully(bytes);
        return bytes;
    }

    private static String base64(byte[] encoded) {
        // Strict: anything but the base64 alphabet (line breaks aside) makes a bad packet.
        String text = new String(encoded, LATIN1).replace("\r", "").replace("\n", "");
        return new String(Base64.getDecoder().decode(text), UTF8);
    }

    // ---- HTTP ----

    private void listenHttp(final String kind, final String ip, int port, final HttpHandler handler)
            throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(ip), port), 0);
        server.setExecutor(httpThreads);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    handler.handle(exchange);
                } catch (IOException e) {
                    // The client closed early (the Sony and Panasonic services read one line).
                } catch (RuntimeException e) {
                    record(kind, ip, "bad request (" + e + ")");
                    answer(exchange, 500, "text/plain", "");
                } finally {
                    exchange.close();
                }
            }
        });
        synchronized (httpServers) {
            httpServers.add(server);
        }
        server.start();
    }

    private void samsungToast(HttpExchange exchange) throws IOException {
        String ip = exchange.getLocalAddress().getAddress().getHostAddress();
        String body = readBody(exchange);
        String action = exchange.getRequestHeaders().getFirst("SOAPACTION");
        if ("POST".equals(exchange.getRequestMethod())
                && exchange.getRequestURI().getPath().equals("/PMR/control/MessageBoxService")
                && "urn:samsung.com:service:MessageBoxService:1#AddMessage".equals(action == null ? null : action.replace("\"", ""))) {
            String message = tag(body, "Body");
            record("Samsung", ip, "toast " + (message == null ? "" : unescape(message)));
            answer(exchange, 200, "text/xml; charset=\"utf-8\"", soap(
                    "<u:AddMessageResponse xmlns:u=\"urn:samsung.com:service:MessageBoxService:1\"></u:AddMessageResponse>"));
        } else {
            record("Samsung", ip, exchange.getRequestMethod() + " " + exchange.getRequestURI());
            answer(exchange, 404, "text/plain", "");
        }
    }

    private void iris(HttpExchange exchange) throws IOException {
        String body = readBody(exchange);
        String uri = exchange.getRequestURI().toString();
        if (exchange.getRequestURI().getPath().equals("/mainhandler.ashx") && uri.contains("function=discovery")) {
            record("Iris", IRIS, "discovery");
            answer(exchange, 200, "text/xml; charset=utf-8",
                    "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<stbs>\n"
                    + "<stb><friendlyName>Iris box</friendlyName>"
                    // split("/") gives "http:", "", host, "stb", IRIS_BOX, ...: the fifth piece is
                    // the box's address, checked for reachability and put in IrisService's control
                    // URLs, which this handler answers whatever address they hold.
                    + "<pollUrl>http://" + IRIS + ":" + IRIS_PORT + "/stb/" + IRIS_BOX + "/poll</pollUrl></stb>\n"
                    + "</stbs>\n");
        } else if (body.contains("<s:Envelope") && !String.valueOf(exchange.getRequestHeaders().getFirst("SOAPACTION")).matches("\"[^\"]+\"")) {
            // Like any SOAP 1.1 server, the box takes an action only under a quoted SOAPACTION.
            record("Iris", IRIS, "bad SOAPACTION");
            answer(exchange, 500, "text/plain", "");
        } else if (body.contains("SendKey")) {
            String key = tag(body, "key");
            record("Iris", IRIS, "key " + key);
            answer(exchange, 200, "text/xml; charset=\"utf-8\"", soap(
                    "<u:SendKeyResponse xmlns:u=\"urn:schemas-nds-com:service:Remote-Control:1\"></u:SendKeyResponse>"));
        } else if (body.contains("GetChannelDetails")) {
            record("Iris", IRIS, "GetChannelDetails");
            answer(exchange, 200, "text/xml; charset=\"utf-8\"", soap(
                    "<u:GetChannelDetailsResponse xmlns:u=\"urn:schemas-nds-com:service:Channel:1\">\n"
                    // The list travels HTML-escaped, one entry per escaped CD tag, each tag on one
                    // line, as IrisChannelParser splits and reads it.
                    + "<ChannelDetails>&lt;CDs&gt;\n"
                    + irisChannel("dvb://1.1.1", "Channel One", "one.png")
                    + irisChannel("dvb://1.1.2", "Channel Two", "two.png")
                    + irisChannel("dvb://1.1.3", "Channel Three", "three.png")
                    + "&lt;/CDs&gt;</ChannelDetails>\n"
                    + "</u:GetChannelDetailsResponse>"));
        } else {
            record("Iris", IRIS, exchange.getRequestMethod() + " " + uri);
            answer(exchange, 200, "text/plain", "");
        }
    }

    private static String irisChannel(String locator, String name, String logo) {
        return "&lt;CD&gt;&lt;locator&gt;" + locator + "&lt;/locator&gt;&lt;name&gt;" + name
                + "&lt;/name&gt;&lt;logoURI&gt;" + logo + "&lt;/logoURI&gt;&lt;/CD&gt;\n";
    }

    /** The ISP lookup and the two channel guides, for GET and POST alike. */
    private void outsideServices(HttpExchange exchange) throws IOException {
        readBody(exchange);
        String path = exchange.getRequestURI().getPath();
        record("Services", OUTSIDE_SERVICES, exchange.getRequestMethod() + " " + exchange.getRequestURI());
        String logo = "http://" + OUTSIDE_SERVICES + ":" + OUTSIDE_SERVICES_PORT + "/logo/";
        if (path.equals("/json")) {
            answer(exchange, 200, "application/json", "{\"isp\": \"" + System.getProperty("tvstandin.isp", "MEO") + "\"}");
        } else if (path.equals("/EPG/GetDetailedChannelList")) {
            answer(exchange, 200, "application/json", "{\"GetDetailedChannelListResponse\": {\"GetDetailedChannelListResult\": {\"Channel\": ["
                    + "{\"TunerPosition\": \"1\", \"Name\": \"Canal Um\", \"Image\": \"" + logo + "1.png\"},"
                    + "{\"TunerPosition\": \"2\", \"Name\": \"Canal Dois\", \"Image\": \"" + logo + "2.png\"},"
                    + "{\"TunerPosition\": \"34\", \"Name\": \"Desporto\", \"Image\": \"" + logo + "34.png\"}]}}}");
        } else if (path.equals("/sempre-consigo/datajson/epg/channels.jsp")) {
            answer(exchange, 200, "application/json", "{\"result\": {\"channels\": ["
                    + "{\"id\": \"101\", \"channelNumber\": \"1\", \"name\": \"Canal Um\"},"
                    + "{\"id\": \"102\", \"channelNumber\": \"2\", \"name\": \"Canal Dois\"},"
                    + "{\"id\": \"134\", \"channelNumber\": \"34\", \"name\": \"Desporto\"}]}}");
        } else {
            answer(exchange, 404, "text/plain", "");
        }
    }

    private void upnp(UpnpTv tv, HttpExchange exchange) throws IOException {
        String body = readBody(exchange);
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod()) && path.equals("/description.xml")) {
            record(tv.kind, tv.ip, "GET /description.xml");
            answer(exchange, 200, "text/xml; charset=\"utf-8\"",
                    "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
                    + "<specVersion><major>1</major><minor>0</minor></specVersion>\n"
                    + "<device>\n"
                    + "<deviceType>" + tv.deviceType + "</deviceType>\n"
                    + "<friendlyName>" + tv.friendlyName + "</friendlyName>\n"
                    + "<manufacturer>" + tv.manufacturer + "</manufacturer>\n"
                    + "<modelName>" + tv.modelName + "</modelName>\n"
                    + "<modelNumber>" + tv.modelNumber + "</modelNumber>\n"
                    + "<UDN>uuid:" + tv.uuid() + "</UDN>\n"
                    + "<serviceList><service>"
                    + "<serviceType>" + tv.searchTarget + "</serviceType>"
                    + "<serviceId>" + tv.searchTarget + "</serviceId>"
                    + "<controlURL>/nrc/control_0/</controlURL>"
                    + "</service></serviceList>\n"
                    + "</device>\n"
                    + "</root>\n");
        } else if ("POST".equals(exchange.getRequestMethod()) && path.equals("/nrc/control_0/")) {
            String key = tag(body, "X_KeyEvent");
            record(tv.kind, tv.ip, key == null ? "nrc without X_KeyEvent" : key);
            answer(exchange, 200, "text/xml; charset=\"utf-8\"", soap(
                    "<u:X_SendKeyResponse xmlns:u=\"urn:panasonic-com:service:p00NetworkControl:1\"></u:X_SendKeyResponse>"));
        } else {
            record(tv.kind, tv.ip, exchange.getRequestMethod() + " " + exchange.getRequestURI());
            answer(exchange, 404, "text/plain", "");
        }
    }

    private static String soap(String inner) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>\n"
                + inner + "\n</s:Body></s:Envelope>\n";
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), UTF8);
    }

    private static void answer(HttpExchange exchange, int code, String contentType, String body)
            throws IOException {
        byte[] bytes = body.getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    /** The text of the first <name>...</name> element (no namespace prefix), or null. */
    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }

    private static String unescape(String text) {
        Matcher m = Pattern.compile("&#(\\d+);").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1)))));
        }
        m.appendTail(sb);
        return sb.toString().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    // ---- SSDP ----

    private void listenSsdp() throws IOException {
        final DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(SSDP), SSDP_PORT));
        synchronized (datagramSockets) {
            datagramSockets.add(socket);
        }
        daemon("SSDP " + SSDP + ":" + SSDP_PORT, new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[8192];
                while (!stopped) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                    } catch (IOException e) {
                        return;
                    }
                    String message = new String(packet.getData(), 0, packet.getLength(), LATIN1);
                    if (!message.startsWith("M-SEARCH")) {
                        continue;
                    }
                    String st = header(message, "ST");
                    record("SSDP", SSDP, "M-SEARCH " + st);
                    for (UpnpTv tv : upnpTvs) {
                        if (tv.searchTarget.equals(st) || "ssdp:all".equals(st)) {
                            answerSearch(tv, packet.getSocketAddress());
                        }
                    }
                }
            }
        });
    }

    /** Sent from the TV's own address, so the answer's source is the TV. */
    private void answerSearch(UpnpTv tv, SocketAddress asker) {
        String answer = "HTTP/1.1 200 OK\r\n"
                + "CACHE-CONTROL: max-age=1800\r\n"
                + "EXT:\r\n"
                + "LOCATION: " + tv.location() + "\r\n"
                + "SERVER: Linux/4.0 UPnP/1.0 TV-stand-in/1.0\r\n"
                + "ST: " + tv.searchTarget + "\r\n"
                + "USN: uuid:" + tv.uuid() + "::" + tv.searchTarget + "\r\n"
                + "\r\n";
        byte[] bytes = answer.getBytes(LATIN1);
        try {
            tv.socket.send(new DatagramPacket(bytes, bytes.length, asker));
        } catch (IOException e) {
            record("SSDP", tv.ip, "answer not sent (" + e.getMessage() + ")");
        }
    }

    private static String header(String message, String name) {
        for (String line : message.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return "";
    }

    // ---- helpers ----

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void closeQuietly(Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // Already closed.
        }
    }
}
