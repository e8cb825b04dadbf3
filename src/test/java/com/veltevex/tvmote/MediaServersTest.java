/*
 * Starts the app's media server service and the DLNA media server service under Robolectric, each
 * bound to a Wi-Fi address faked through ShadowWifiInfo, and talks to them over real HTTP with
 * HttpURLConnection. The first test writes one file into the cache folder and one into the files
 * folder, then checks GET and HEAD headers, bodies and 404 answers. The second test runs a JDK
 * HttpServer as the image source and maps its URL through saveUrlMapping. It checks the scaled
 * JPEG, the cache hit and the refused keys by counting the source's fetches. The source server is
 * the only thing tearDown has to stop.
 */
package com.veltevex.tvmote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Jobs 11 and 12: the app's media server (port 43969) and the DLNA media server (port 43970).
 * Each binds the Wi-Fi address, set here to a loopback one. Nothing in the services stops their
 * NanoHTTPD servers (onDestroy leaves them running), so each is started by one test only.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaServersTest {

    /**
     * Set only by the DLNA test and null otherwise, hence the check in tearDown.
     */
    private HttpServer images;

    @After
    public void tearDown() {
        if (images != null) {
            // A delay of 0 closes the server at once, freeing port 8099 on that address.
            images.stop(0);
        }
    }

    @Test
    public void appServerServesCacheFilesByGetAndHeadAndNothingOutside() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] picture = new byte[1000];
        for (int i = 0; i < picture.length; i++) {
            // Byte values wrap from 127 to -128, giving a known 1000-byte pattern that the GET
            // must return exactly.
            picture[i] = (byte) i;
        }
        write(app.getCacheDir() + "/remote.jpg", picture);
        write(app.getFilesDir() + "/secret.txt", "secret".getBytes("UTF-8"));
        // Each test uses its own loopback address, and the URLs below must use that same address.
        wifiAddress("127.0.0.41");
        // handleIntent runs the service's work on this thread, and the requests that follow at
        // once rely on the server listening when it returns.
        Robolectric.buildIntentService(com.veltevex.tvmote.service.MediaServerIntentService.class, new Intent())
                .create().handleIntent();
        String base = "http://127.0.0.41:43969/";

        HttpURLConnection get = open(base + "remote.jpg", "GET");
        assertEquals(200, get.getResponseCode());
        assertEquals("1000", get.getHeaderField("Content-Length"));
        assertArrayEquals(picture, read(get));

        HttpURLConnection head = open(base + "remote.jpg", "HEAD");
        assertEquals(200, head.getResponseCode());
        assertEquals("1000", head.getHeaderField("Content-Length"));
        // HEAD reports the same length as GET but sends no body.
        assertEquals(0, read(head).length);

        // A missing file, or one outside the cache, gets an error status, not an empty 200.
        assertEquals(404, open(base + "missing.jpg", "GET").getResponseCode());
        assertEquals(404, open(base + "missing.jpg", "HEAD").getResponseCode());
        // %2E%2E is an encoded "..", so this path climbs from the cache folder into files; the
        // server must answer 404 rather than serve secret.txt.
        assertEquals(404, open(base + "%2E%2E/files/secret.txt", "GET").getResponseCode());
    }

    @Test
    public void dlnaServerServesMappedImageScaledAndRefusesKeysWithSeparator() throws Exception {
        BufferedImage small = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(small, "png", png);
        final byte[] pngBytes = png.toByteArray();
        final AtomicInteger fetched = new AtomicInteger();
        // A backlog of 0 takes the system default.
        images = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.43"), 8099), 0);
        images.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Counts downloads from the source so the test can tell a cache hit from a new
                // fetch.
                fetched.incrementAndGet();
                // Passing the length here sets Content-Length, so the response is not chunked.
                exchange.sendResponseHeaders(200, pngBytes.length);
                exchange.getResponseBody().write(pngBytes);
                exchange.close();
            }
        });
        images.start();
        Application app = RuntimeEnvironment.getApplication();
        wifiAddress("127.0.0.42");
        Robolectric.buildIntentService(com.connectsdk.service.dlna.MediaServerIntentService.class, new Intent())
                .create().handleIntent();

        // saveUrlMapping returns a key that the DLNA server resolves back to this URL when asked
        // for it.
        String key = com.connectsdk.service.dlna.MediaServerIntentService.saveUrlMapping(app, "http://127.0.0.43:8099/small.png");
        HttpURLConnection get = open("http://127.0.0.42:43970/" + key, "GET");
        assertEquals(200, get.getResponseCode());
        // The 4 by 3 PNG comes back as a JPEG of 1920 by 1080, so the server converts and resizes
        // what the source sends.
        assertEquals("image/jpeg", get.getContentType());
        byte[] jpeg = read(get);
        // Content-Length must equal the bytes actually read, so the server sizes the converted
        // image, not the source.
        assertEquals(String.valueOf(jpeg.length), get.getHeaderField("Content-Length"));
        BufferedImage served = ImageIO.read(new ByteArrayInputStream(jpeg));
        assertEquals(1920, served.getWidth());
        assertEquals(1080, served.getHeight());
        assertEquals(1, fetched.get());
        // A second request is served from the cache without downloading again.
        assertArrayEquals(jpeg, read(open("http://127.0.0.42:43970/" + key, "GET")));
        assertEquals(1, fetched.get());

        // An unknown key gets an error status for HEAD as for GET.
        assertEquals(404, open("http://127.0.0.42:43970/" + java.util.UUID.randomUUID(), "HEAD").getResponseCode());
        // A key with a separator would name a file beside the cache folder.
        write(app.getCacheDir().getParent() + "/secret.jpg", "secret".getBytes("UTF-8"));
        // The file is written first so that this 404 shows the key was refused rather than nothing
        // being there; the unchanged fetch count shows no download was tried either.
        assertEquals(404, open("http://127.0.0.42:43970/%2F..%2Fsecret", "GET").getResponseCode());
        assertEquals(1, fetched.get());
    }

    private static void wifiAddress(String ip) throws Exception {
        // setConnectionInfo makes the shadow WifiManager's getConnectionInfo return this info with
        // the given address.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    private static void write(String path, byte[] bytes) throws IOException {
        OutputStream out = new FileOutputStream(path);
        out.write(bytes);
        out.close();
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        // openConnection does not connect; the request goes out on the first getResponseCode or
        // getInputStream call.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // The timeouts keep a server that never answers from hanging the test run.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        return connection;
    }

    private static byte[] read(HttpURLConnection connection) throws IOException {
        // getInputStream throws on error statuses, so read is used only where a 200 is expected.
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream; the test for > 0 stops there.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
