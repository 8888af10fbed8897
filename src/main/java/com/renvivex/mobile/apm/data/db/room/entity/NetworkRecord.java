/*
 * Holds one HTTP request measurement as a row of the network table: trace identifiers, host and
 * path, the resolved and connected IP addresses, network type, method, status, sizes and per-phase
 * timestamps. NetworkDaoImpl binds every field through its getter and restores every field through
 * its setter, so a new field needs matching changes there. Strings and timings are nullable, while
 * the status and sizes are primitives that default to 0.
 */
package com.renvivex.mobile.apm.data.db.room.entity;

import androidx.room.Entity;
import androidx.room.Ignore;

@Entity(tableName = NetworkRecord.TABLE_NAME)
public class NetworkRecord extends BaseRecord {

    /**
     * The DAO's SQL writes the table name network as a literal rather than using this constant, so
     * renaming the table means changing both.
     */
    @Ignore
    public static final String TABLE_NAME = "network";

    private String traceId;         //数据链id
    private String requestSpanId;   //数据链ID
    private String host;            //请求地址
    private String path;            //请求path
    private String dnsIPAddress;    //域名解析出来的 IP 地址
    private String connectIPAddress;
    private String networkType;

    private String httpMethod;
    /**
     * This is a primitive int, so a request with no recorded status is stored as 0, not NULL.
     */
    private int statusCode;

    /**
     * Both sizes are primitive longs with no null state; a record where they are never set stores
     * 0.
     */
    private long responseSize;
    private long requestSize;

    /**
     * Each phase has a start and end field. All of them are boxed so that a phase with no recorded
     * time stays null, which the DAO writes as SQL NULL and reads back as null.
     */
    private Long dnsStartTime;
    private Long dnsEndTime;
    private Long connectStartTime;
    private Long secureConnectStartTime;
    private Long secureConnectEndTime;
    private Long connectEndTime;
    private Long httpStartTime;
    private Long httpEndTime;

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getRequestSpanId() {
        return requestSpanId;
    }

    public void setRequestSpanId(String requestSpanId) {
        this.requestSpanId = requestSpanId;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDnsIPAddress() {
        return dnsIPAddress;
    }

    public void setDnsIPAddress(String dnsIPAddress) {
        this.dnsIPAddress = dnsIPAddress;
    }

    public String getConnectIPAddress() {
        return connectIPAddress;
    }

    public void setConnectIPAddress(String connectIPAddress) {
        this.connectIPAddress = connectIPAddress;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public long getResponseSize() {
        return responseSize;
    }

    public void setResponseSize(long responseSize) {
        this.responseSize = responseSize;
    }

    public long getRequestSize() {
        return requestSize;
    }

    public void setRequestSize(long requestSize) {
        this.requestSize = requestSize;
    }

    public Long getDnsStartTime() {
        return dnsStartTime;
    }

    public void setDnsStartTime(Long dnsStartTime) {
        this.dnsStartTime = dnsStartTime;
    }

    public Long getDnsEndTime() {
        return dnsEndTime;
    }

    public void setDnsEndTime(Long dnsEndTime) {
        this.dnsEndTime = dnsEndTime;
    }

    public Long getConnectStartTime() {
        return connectStartTime;
    }

    public void setConnectStartTime(Long connectStartTime) {
        this.connectStartTime = connectStartTime;
    }

    public Long getSecureConnectStartTime() {
        return secureConnectStartTime;
    }

    public void setSecureConnectStartTime(Long secureConnectStartTime) {
        this.secureConnectStartTime = secureConnectStartTime;
    }

    public Long getSecureConnectEndTime() {
        return secureConnectEndTime;
    }

    public void setSecureConnectEndTime(Long secureConnectEndTime) {
        this.secureConnectEndTime = secureConnectEndTime;
    }

    public Long getConnectEndTime() {
        return connectEndTime;
    }

    public void setConnectEndTime(Long connectEndTime) {
        this.connectEndTime = connectEndTime;
    }

    public Long getHttpStartTime() {
        return httpStartTime;
    }

    public void setHttpStartTime(Long httpStartTime) {
        this.httpStartTime = httpStartTime;
    }

    public Long getHttpEndTime() {
        return httpEndTime;
    }

    public void setHttpEndTime(Long httpEndTime) {
        this.httpEndTime = httpEndTime;
    }
}
