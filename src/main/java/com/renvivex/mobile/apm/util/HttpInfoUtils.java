/*
 * Converts OkHttp objects from network events into plain strings and numbers. Each null input maps
 * to null, or to 0 for the status code, so callers need no null checks. Trace and span ids are
 * read back from request headers named by ApmConstants. getNetworkType asks the
 * ConnectivityManager of the context held by ApmManager.
 */
package com.renvivex.mobile.apm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renvivex.mobile.apm.manager.ApmManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Turns OkHttp event arguments into the strings and numbers a NetworkRecord stores.
 */
public class HttpInfoUtils {

    public static String joinAddresses(List<InetAddress> addresses) {
        if (addresses == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (InetAddress address : addresses) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(address.getHostAddress());
        }
        return sb.toString();
    }

    public static String formatAddress(InetSocketAddress address) {
        if (address == null) {
            return null;
        }
        // A resolved address prints its IP, and an unresolved one falls back to its host string,
        // so an unresolved host h on port 443 gives "h:443".
        String host = address.getAddress() != null ? address.getAddress().getHostAddress() : address.getHostString();
        return host + ":" + address.getPort();
    }

    public static String protocolName(Protocol protocol) {
        return protocol == null ? null : protocol.toString();
    }

    public static String getTraceId(Request request) {
        return request == null ? null : request.header(ApmConstants.TRACE_ID_HEADER);
    }

    public static String getSpanId(Request request) {
        return request == null ? null : request.header(ApmConstants.SPAN_ID_HEADER);
    }

    public static int getStatusCode(Response response) {
        return response == null ? 0 : response.code();
    }

    /**
     * Type name of the active network (WIFI, MOBILE...), or NONE when offline.
     */
    public static String getNetworkType() {
        Context context = ApmManager.getInstance().getContext();
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }
}
