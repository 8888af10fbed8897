package com.renvivex.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the Friday report server (POST /friday/agent/api/app/v2/report, EventUploader) on
 * 127.0.0.1, free port. It answers {"code":0,"message":"ok"} to a body it can parse as
 * {"$cp":{...},"$sp":[{"$code":...},...]} sent with an X-Friday-Appid header, and keeps it; anything
 * else gets {"code":1001} (unparsable) or {"code":1002} (no app id) and is not kept.
 */
public class FridayCollector {
    public static final String PATH = "/friday/agent/api/app/v2/report";
    private final HttpServer server;
    private final List<JSONObject> reports = new CopyOnWriteArrayList<>();

    public FridayCollector() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** The reports received and accepted, in order. */
    public List<JSONObject> reports() {
        return reports;
    }

    /** The first accepted event ("$sp" entry) whose "$code" is the given one, or null. */
    public JSONObject event(String code) {
        for (JSONObject report : reports) {
            JSONArray events = report.optJSONArray("$sp");
            for (int i = 0; i < events.length(); i++) {
                if (code.equals(events.optJSONObject(i).optString("$code"))) {
                    return events.optJSONObject(i);
                }
            }
        }
        return null;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            String appId = exchange.getRequestHeaders().getFirst("X-Friday-Appid");
            JSONObject report = new JSONObject(read(exchange.getRequestBody()));
            report.getJSONObject("$cp");
            JSONArray events = report.getJSONArray("$sp");
            for (int i = 0; i < events.length(); i++) {
                events.getJSONObject(i).getString("$code");
            }
            if (appId == null || appId.isEmpty()) {
                answer.put("code", 1002).put("message", "no app id");
            } else {
                reports.add(report);
                answer.put("code", 0).put("message", "ok");
            }
        } catch (JSONException e) {
            try {
                answer.put("code", 1001).put("message", "bad report: " + e.getMessage());
            } catch (JSONException ignored) {
                // a constant key and value
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString("UTF-8");
    }
}
