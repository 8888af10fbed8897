/*
 * Phases of one network call that TraceRecorder implements, taking plain strings and numbers
 * rather than OkHttp types. callStart begins a record, and callEnd or callFailed ends it. The
 * methods in between fill in timings, addresses, ids, sizes and the status code.
 */
package com.renvivex.mobile.apm.trace;

interface TraceEventSink {
    void setStatusCode(int statusCode);

    void requestHeadersEnd(String traceId, String spanId);

    void requestHeadersStart();

    void requestBodyEnd(long bytesWritten);

    void responseBodyEnd(long totalBytesRead);

    void callEnd();

    void callFailed();

    void connectFailed(String address, String protocol);

    void callStart(String host, String pathName, String method);

    void dnsStart();

    void dnsEnd(String host, String addresses);

    void connectEnd(String address, String protocol);

    void secureConnectStart();

    void secureConnectEnd();

    void connectStart(String address);
}
