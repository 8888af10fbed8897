/*
 * Contract for turning stored records into span JSON: one builder for each network phase (DNS,
 * TCP, SSL, HTTP), plus appendRecords for a whole batch.
 */
package com.renvivex.mobile.apm.report;

import com.renvivex.mobile.apm.data.db.room.entity.BaseRecord;
import com.renvivex.mobile.apm.data.db.room.entity.NetworkRecord;

import java.util.List;

import org.json.JSONObject;

public interface SpanConverter {

    JSONObject dnsSpanJson(NetworkRecord networkRecord);

    void appendRecords(List<BaseRecord> records);

    JSONObject tcpSpanJson(NetworkRecord networkRecord);

    JSONObject sslSpanJson(NetworkRecord networkRecord);

    JSONObject httpSpanJson(NetworkRecord networkRecord);

}
