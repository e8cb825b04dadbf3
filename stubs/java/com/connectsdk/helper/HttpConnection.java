// Stand-in for Connect SDK (not served by any registry here): one HTTP request through java.net.HttpURLConnection.
package com.connectsdk.helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpConnection {

    public enum Method {
        GET, POST, PUT, DELETE
    }

    private static final int TIMEOUT_MILLIS = 5000;

    private final URL url;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private Method method = Method.GET;
    private String payload;
    private int responseCode;
    private String responseString;

    private HttpConnection(URL url) {
        this.url = url;
    }

    public static HttpConnection newInstance(URI uri) throws IOException {
        return new HttpConnection(uri.toURL());
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    /**
     * Sends the request and reads the whole answer: the status code and the body
     * (the error body when the status is 400 or more).
     */
    public void execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(method.name());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (payload != null) {
                byte[] body = payload.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            responseCode = connection.getResponseCode();
            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            responseString = in == null ? null : readAll(in);
        } finally {
            connection.disconnect();
        }
    }

    public int getResponseCode() throws IOException {
        return responseCode;
    }

    public String getResponseString() throws IOException {
        return responseString;
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
