/*
 * Each time the service handles an intent, it starts a NanoHTTPD server on the device's wifi IPv4
 * address at port 43969 and serves files from the app cache directory. Each request URI is
 * appended to the cache path, checked to stay inside it, and opened; any failure gives an empty
 * 404. HEAD gets headers only, including the file length. Other methods stream the file, always
 * labelled image/jpeg, with fixed DLNA-style headers.
 */
package com.veltevex.tvmote.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * An {@link IntentService} that starts a small HTTP server on the wifi address,
 * serving files from the application cache directory.
 */
public class MediaServerIntentService extends IntentService {

    /**
     * Holds the server built by the latest handled intent; each intent builds a new one on the
     * same port and overwrites this reference.
     */
    private MyHTTPD server = null;

    public MediaServerIntentService() {
        super("MediaServerIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // onHandleIntent runs on the IntentService worker thread, and NanoHTTPD.start() hands
        // requests to its own threads, so this returns once listening begins or binding fails.
        try {
            WifiManager wifiMgr = (WifiManager) MediaServerIntentService.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            server = new MyHTTPD(Formatter.formatIpAddress(wifiInfo.getIpAddress()));
            server.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private class MyHTTPD extends NanoHTTPD {
        public MyHTTPD(String ip) throws IOException {
            super(ip, 43969);
        }

        @Override
        public void start() throws IOException {
            super.start();
            Log.i(MediaServerIntentService.class.getName(), "serving at:" + super.getHostname() + " " + super.getListeningPort());
        }

        @Override
        public Response serve(IHTTPSession session) {
            Log.i(MediaServerIntentService.class.getName(), "1request from :" + session.getMethod() + " " + session.getParms() + " " + session.getUri() + " " + session.getQueryParameterString() + " " + session.getHeaders());
            String fileName;
            // file and fis stay null when a step below throws, and the null check after the try
            // turns that into a 404.
            File file = null;
            FileInputStream fis = null;
            try {
                fileName = "";
                if (session.getUri() != null) {
                    fileName = session.getUri();
                }
                // A URI such as /a.jpg becomes <cache>/a.jpg by plain string concatenation; a null
                // URI leaves the cache directory itself.
                file = new File(MediaServerIntentService.this.getApplicationContext().getCacheDir() + fileName);
                Log.i(MediaServerIntentService.class.getName(), "file path " + file.getAbsolutePath() + " size:" + file.length());
                Log.i(MediaServerIntentService.class.getName(), "request file :" + file.getAbsolutePath());
                // only files inside the cache directory may be served
                if (!file.getCanonicalPath().startsWith(MediaServerIntentService.this.getApplicationContext().getCacheDir().getCanonicalPath() + File.separator)) {
                    throw new IOException("request outside cache dir: " + fileName);
                }
                // Opening a missing file or a directory throws FileNotFoundException, so fis stays
                // null.
                fis = new FileInputStream(file);
                // HEAD sends no body, so its stream is closed at once.
                if (Method.HEAD == session.getMethod()) {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(MediaServerIntentService.class.getName(), "boom :", e);
            }

            if (fis == null) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "");
            }
            Response resp;
            // For HEAD, fis is closed but not null, so this branch runs. It sends no body and
            // reports the size through an explicit Content-Length, and its ETag uses the current
            // time, so it differs on each request.
            if (Method.HEAD == session.getMethod()) {
                resp = newFixedLengthResponse(Response.Status.OK, "image/jpeg", "");
                resp.addHeader("Accept-Ranges", "bytes");
                resp.addHeader("Access-Control-Allow-Origin", "*");
                resp.addHeader("Content-Length", String.valueOf(file.length()));
                resp.addHeader("Connection", "close");
                resp.addHeader("ETag", "taggedd-" + System.currentTimeMillis());
                resp.addHeader("contentFeatures.dlna.org", "DLNA.ORG_PN=JPEG_MED;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=00d00000000000000000000000000000");
                resp.addHeader("DAAP-Server", "iTunes/11.0.5 (OS X)");
                resp.addHeader("Date", "Wed, 12 Apr 2017 07:50:09 UTC");
                resp.addHeader("Last-Modified", "2013-08-18T20:16:55Z");
                resp.addHeader("TransferMode.DLNA.ORG", "Interactive");
            } else {
                // Any non-HEAD method, POST included, streams the opened file as a body whose
                // declared size is file.length().
                resp = newFixedLengthResponse(Response.Status.OK, "image/jpeg", fis, file.length());
                resp.addHeader("Access-Control-Allow-Origin", "*");
                resp.addHeader("Connection", "Keep-Alive");
                resp.addHeader("contentFeatures.dlna.org", "DLNA.ORG_PN=JPEG_MED;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=00d00000000000000000000000000000");
                resp.addHeader("DAAP-Server", "iTunes/11.0.5 (OS X)");
                resp.addHeader("Date", "Wed, 12 Apr 2017 07:50:09 UTC");
                resp.addHeader("Last-Modified", "2013-08-18T20:16:55Z");
                resp.addHeader("TransferMode.DLNA.ORG", "Interactive");
            }
            return resp;
        }
    }
}
