/*
 * Makes one blocking HTTP request per call. get, post and postJson all go through execute, which
 * sets the timeouts, writes an optional UTF-8 body of fixed length, and reads the body of success
 * and error replies alike into a Response. Status codes never become exceptions: only I/O failures
 * escape as IOException, so callers check getHttpResponseCode themselves.
 */
package com.ralnevan.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HttpURLConnection calls to the vendor's API; every call answers with the status code,
 * the status text and the body, whatever the status.
 */
public final class HttpHelper {

    private static final String TAG = "HttpHelper";
    /**
     * Used for both the connect and the read timeout, so a stalled call can wait about 30 s in
     * each phase.
     */
    private static final int TIMEOUT_MS = 30000;

    private HttpHelper() {
    }

    public static Response get(String url) throws IOException {
        return execute("GET", url, null, null);
    }

    /** POST without a body, the query string carries the data. */
    public static Response post(String url) throws IOException {
        return execute("POST", url, null, null);
    }

    /** POST of a body; type "json" sends it as application/json, anything else as plain text. */
    public static Response post(String url, String body, String type) throws IOException {
        // Anything but the exact string "json", null included, is sent as text/plain.
        String contentType = "json".equals(type) ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8";
        return execute("POST", url, body, contentType);
    }

    public static Response postJson(String url, String body) throws IOException {
        return post(url, body, "json");
    }

    private static Response execute(String method, String url, String body, String contentType) throws IOException {
        Logger.d(TAG, method + " " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");
            if ("POST".equals(method)) {
                connection.setDoOutput(true);
                // A null body is sent as zero bytes, so post(url) still sends a Content-Length of
                // 0.
                byte[] data = body == null ? new byte[0] : body.getBytes("UTF-8");
                if (contentType != null) {
                    connection.setRequestProperty("Content-Type", contentType);
                }
                // Sets Content-Length to the UTF-8 byte count, which exceeds the character count
                // for non-ASCII text, and streams the body without buffering it.
                connection.setFixedLengthStreamingMode(data.length);
                OutputStream out = connection.getOutputStream();
                out.write(data);
                out.close();
            }
            int code = connection.getResponseCode();
            String statusText = connection.getResponseMessage();
            // getInputStream throws for status 400 and above, so error bodies are read from
            // getErrorStream. That stream can be null when there is no body, which leaves an empty
            // string.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String responseBody = "";
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                // All bytes are collected before decoding, so a multibyte character split across
                // two 4096-byte reads still decodes whole.
                responseBody = bytes.toString("UTF-8");
            }
            return new Response(code, statusText, responseBody);
        } finally {
            connection.disconnect();
        }
    }

    public static class Response {
        private final int httpResponseCode;
        private final String httpResponseMessage;
        /**
         * Holds the response body despite its name; it is an empty string, never null, when there
         * is none.
         */
        private final String responseMessage;

        public Response(int httpResponseCode, String httpResponseMessage, String responseMessage) {
            this.httpResponseCode = httpResponseCode;
            this.httpResponseMessage = httpResponseMessage;
            this.responseMessage = responseMessage;
        }

        /** The HTTP status code. */
        public int getHttpResponseCode() {
            return httpResponseCode;
        }

        /** The HTTP status text, e.g. "OK". */
        public String getHttpResponseMessage() {
            return httpResponseMessage;
        }

        /** The response body. */
        public String getResponseMessage() {
            return responseMessage;
        }

        @Override
        public String toString() {
            return httpResponseCode + " " + httpResponseMessage + " " + responseMessage;
        }
    }
}
