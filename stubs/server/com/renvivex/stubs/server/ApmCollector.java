package com.renvivex.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the APM span collector (POST /api/apm/collect/metric, ReportClient) on 127.0.0.1,
 * free port. A body that is a JSON array of spans (objects with spanName, spanType and a numeric
 * spanStartTimeMills) is kept and answered 204; anything else gets 400 and is not kept.
 */
public class ApmCollector {
    public static final String PATH = "/api/apm/collect/metric";
    private final HttpServer server;
    private final List<JSONObject> spans = new CopyOnWriteArrayList<>();

    public ApmCollector() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** Every span received in an accepted upload, in order. */
    public List<JSONObject> spans() {
        return spans;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 400;
        try {
            JSONArray array = new JSONArray(FridayCollector.read(exchange.getRequestBody()));
            List<JSONObject> received = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject span = array.getJSONObject(i);
                span.getLong("spanStartTimeMills");
                span.getString("spanName");
                span.getString("spanType");
                received.add(span);
            }
            if (!received.isEmpty()) {
                spans.addAll(received);
                status = 204;
            }
        } catch (JSONException e) {
            status = 400;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
