/*
 * Probes download URLs over HttpURLConnection: a HEAD request collects the response headers into a
 * case-insensitive map, and two checks read a connection's response for range support and gzip
 * encoding.
 */
package com.evrebex.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HttpUtils {
    private static final int TIMEOUT_MS = 2500;

    /**
     * Response headers of a HEAD request to url, names case-insensitive as on Android; empty on a failure.
     */
    public static Map<String, List<String>> getHeaders(String url) {
        // TreeMap with CASE_INSENSITIVE_ORDER makes "content-length" and "Content-Length" the same
        // key; it cannot hold a null key.
        Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("HEAD");
            // Identity encoding asks the server not to compress, so the length headers describe
            // the raw bytes.
            conn.setRequestProperty("Accept-Encoding", "identity");
            // Reading the response code sends the request and waits for the headers before they
            // are copied.
            conn.getResponseCode();
            for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                // HttpURLConnection lists the status line under a null key, which the comparator
                // could not take.
                if (entry.getKey() != null) {
                    headers.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (IOException e) {
            LogUtil.e(ExceptionUtils.getStackTraceString(e));
            return Collections.emptyMap();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return headers;
    }

    /**
     * True when the server takes Range requests: it answered with part of the file, or announces byte ranges.
     */
    public static boolean supportsRange(HttpURLConnection conn) throws IOException {
        return conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL
                || "bytes".equalsIgnoreCase(conn.getHeaderField("Accept-Ranges"));
    }

    public static boolean isGzip(HttpURLConnection conn) {
        return "gzip".equalsIgnoreCase(conn.getContentEncoding());
    }
}
