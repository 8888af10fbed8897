/*
 * Bridges OkHttp's per-call EventListener callbacks to a TraceRecorder. FACTORY gives every call
 * its own listener, and so its own recorder and record. Each override calls super, logs the phase
 * name at debug level, and turns OkHttp objects into strings or numbers through HttpInfoUtils
 * before passing them on. Those objects include address lists, socket addresses, protocols,
 * requests and responses. The request-body-start, response-headers-start and response-body-start
 * events are only logged. A record is stored only when callEnd or callFailed arrives, so only
 * clients built with FACTORY produce network records.
 */
package com.renvivex.mobile.apm.trace.okhttp;

import com.renvivex.mobile.apm.trace.TraceRecorder;
import com.renvivex.mobile.apm.util.ApmLogger;
import com.renvivex.mobile.apm.util.HttpInfoUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 将OkHttp请求各阶段的事件交给TraceRecorder记录
 */
public class ApmEventListener extends EventListener {
    /**
     * Pass this to OkHttpClient.Builder.eventListenerFactory. A new listener per call keeps
     * concurrent calls from writing into one shared record.
     */
    public static final EventListener.Factory FACTORY = new EventListener.Factory() {
        @Override
        public EventListener create(Call call) {
            return new ApmEventListener();
        }
    };

    /**
     * One recorder per listener, and so one per call. It holds that call's record until callEnd or
     * callFailed.
     */
    private TraceRecorder recorder = new TraceRecorder();

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        // If reading the request or its URL throws, the record still gets an id, with empty host,
        // path and method. The later phases then still write into a started record.
        try {
            Request request = call.request();
            HttpUrl httpUrl = request.url();
            // The path comes from java.net.URL.getPath, which excludes the query string, so
            // /api/items?id=3 gives /api/items.
            URL url = httpUrl.url();
            recorder.callStart(httpUrl.host(), url.getPath(), request.method());
        } catch (Exception e) {
            ApmLogger.error(e);
            recorder.callStart("", "", "");

        }
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        ApmLogger.debug("dnsStart");
        recorder.dnsStart();

    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        ApmLogger.debug("dnsEnd");
        // All resolved addresses are joined into one string, because the record keeps a single DNS
        // address field.
        String addresses = HttpInfoUtils.joinAddresses(inetAddressList);
        recorder.dnsEnd(domainName, addresses);

    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        ApmLogger.debug("connectStart");
        // The proxy is not passed on; only the target socket address is recorded.
        String address = HttpInfoUtils.formatAddress(inetSocketAddress);
        recorder.connectStart(address);

    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        ApmLogger.debug("secureConnectStart");
        recorder.secureConnectStart();
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        ApmLogger.debug("secureConnectEnd");
        recorder.secureConnectEnd();
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        ApmLogger.debug("connectEnd");
        String address = HttpInfoUtils.formatAddress(inetSocketAddress);
        String protocolName = HttpInfoUtils.protocolName(protocol);
        recorder.connectEnd(address, protocolName);

    }

    /**
     * OkHttp may try another route after this. The span is reported when the call ends.
     */
    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        ApmLogger.debug("connectFailed");
        // The IOException is not passed on. The recorder keeps only this route's address and a
        // connect end time, and a later connectEnd for another route overwrites both.
        String address = HttpInfoUtils.formatAddress(inetSocketAddress);
        String protocolName = HttpInfoUtils.protocolName(protocol);
        recorder.connectFailed(address, protocolName);
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        ApmLogger.debug("requestHeadersStart");
        recorder.requestHeadersStart();

    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        ApmLogger.debug("requestHeadersEnd");
        // Uses the request given to this event rather than call.request(), so the ids are read
        // from the headers actually written.
        recorder.requestHeadersEnd(HttpInfoUtils.getTraceId(request), HttpInfoUtils.getSpanId(request));
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        // Only logged, because the recorder has no body-start phase.
        ApmLogger.debug("requestBodyStart");
    }

    @Override
    public void requestBodyEnd(Call call, long bytesWritten) {
        super.requestBodyEnd(call, bytesWritten);
        ApmLogger.debug("requestBodyEnd");
        recorder.requestBodyEnd(bytesWritten);
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        ApmLogger.debug("responseHeadersStart");
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        ApmLogger.debug("responseHeadersEnd");
        // The status is set as soon as the headers arrive, so a call that fails while reading the
        // body still keeps its status code.
        recorder.setStatusCode(HttpInfoUtils.getStatusCode(response));

    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        ApmLogger.debug("responseBodyStart");
    }

    @Override
    public void responseBodyEnd(Call call, long totalBytesRead) {
        super.responseBodyEnd(call, totalBytesRead);
        ApmLogger.debug("responseBodyEnd");
        recorder.responseBodyEnd(totalBytesRead);
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        ApmLogger.debug("callEnd");
        // Closes the record: TraceRecorder stores it and then flushes, on the thread OkHttp uses
        // to deliver this event.
        recorder.callEnd();

    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        ApmLogger.debug("callFailed");
        // Same store-and-flush path as callEnd. The IOException itself is not passed to the
        // recorder.
        recorder.callFailed();
    }
}
