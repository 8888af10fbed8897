/*
 * Shared constants: header names for the trace, span and sampling ids, stage and type labels for
 * metrics, the default batch size, an HTTP status code and the metric collection endpoints.
 */
package com.renvivex.mobile.apm.util;

public class ApmConstants {
    public static final String TRACE_ID_HEADER = "X-APM-TraceId";
    public static final String SPAN_ID_HEADER = "X-APM-SpanId";
    public static final String SAMPLED_HEADER = "X-APM-Sampled";
    public static final String DNS_RESOLUTION_STAGE = "DNS_RESOLUTION";
    public static final String TCP_CONNECT_STAGE = "TCP_CONNECT";
    public static final String SSL_CONNECT_STAGE = "SSL_CONNECT";
    public static final String HTTP_REQUEST_STAGE = "HTTP_REQUEST";
    public static final String APP_LAUNCH_STAGE = "APP_LAUNCH";
    public static final String DNS_TYPE = "DNS";
    public static final String TCP_TYPE = "TCP";
    public static final String SSL_TYPE = "SSL";
    public static final String HTTP_TYPE = "HTTP";
    public static final String APP_LAUNCH_TIME_METRIC = "APP_LAUNCH_TIME";
    /**
     * The starting value of ApmConfig's batch size.
     */
    public static final int MAX_BATCH_SIZE = 20;
    /**
     * The standard HTTP 204 No Content status code.
     */
    public static final int HTTP_NO_CONTENT = 204;
    public static final String METRIC_URL = "http://collector.example/api/apm/collect/metric";
    public static final String BACKUP_METRIC_URL = "https://metrics-backup.example/api/apm/collect/metric";
}
