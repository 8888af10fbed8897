package com.renvivex.stubs.server;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the RTMQ push server, on loopback with free ports. Its host gateway answers
 * GET /{appId}?protocol=rtmq with {ip, port} for a known app id; the push port takes the JSON
 * lines of the RtmqPush stand-in: connect (a known app id; a client without a cid gets one), alias
 * and tag operations kept per client, stop/resume, and opened acks of pushed messages. It pushes
 * messages and notifications to the client bound to an alias.
 */
public class RtmqPushServer {

    /** One connected client: its cid, alias, tags and whether it stopped push. */
    static class Client {
        String cid;
        String alias;
        final Set<String> tags = new LinkedHashSet<>();
        boolean stopped;
        Writer out;
    }

    private final String appId;
    private final Map<String, Client> clients = new ConcurrentHashMap<>();
    private final List<Long> opened = Collections.synchronizedList(new ArrayList<>());
    private final AtomicLong ids = new AtomicLong(1000);
    private HttpServer gateway;
    private ServerSocket pushSocket;

    public RtmqPushServer(String appId) {
        this.appId = appId;
    }

    public RtmqPushServer start() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        pushSocket = new ServerSocket(0, 50, loopback);
        gateway = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        gateway.createContext("/", exchange -> {
            String id = exchange.getRequestURI().getPath().substring(1);
            boolean known = appId.equals(id) && "protocol=rtmq".equals(exchange.getRequestURI().getQuery());
            byte[] body = (known ? "{\"ip\":\"127.0.0.1\",\"port\":" + pushSocket.getLocalPort() + "}" : "{}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(known ? 200 : 404, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        gateway.start();
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = pushSocket.accept();
                    new Thread(() -> serve(socket), "rtmq-server-client").start();
                }
            } catch (Exception closed) {
                // stopped
            }
        }, "rtmq-server");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public void stop() throws Exception {
        gateway.stop(0);
        pushSocket.close();
        disconnectAll();
    }

    /** Drops every client connection, as a network loss would; the server keeps listening. */
    public void disconnectAll() throws Exception {
        for (Client client : clients.values()) {
            client.out.close();
        }
    }

    /** The host gateway's base URL, for PushSettings.hostGateway. */
    public String gatewayUrl() {
        return "http://127.0.0.1:" + gateway.getAddress().getPort();
    }

    private void serve(Socket socket) {
        Client client = new Client();
        try {
            client.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject request = new JSONObject(line);
                String op = request.getString("op");
                if ("connect".equals(op)) {
                    if (!appId.equals(request.optString("appId"))) {
                        break;
                    }
                    String cid = request.optString("cid");
                    client.cid = cid.isEmpty() ? "cid-" + ids.incrementAndGet() : cid;
                    clients.put(client.cid, client);
                    send(client, new JSONObject().put("op", "connected").put("cid", client.cid)
                            .put("token", UUID.randomUUID().toString()));
                } else if (client.cid != null) {
                    send(client, answer(client, op, request));
                }
            }
        } catch (Exception e) {
            // connection closed
        } finally {
            if (client.cid != null) {
                clients.remove(client.cid, client);
            }
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }

    private JSONObject answer(Client client, String op, JSONObject request) throws Exception {
        JSONObject response = new JSONObject().put("op", "response").put("seq", request.getInt("seq"))
                .put("code", 0).put("message", "ok").put("traceId", UUID.randomUUID().toString());
        JSONArray tags = request.optJSONArray("tags");
        synchronized (client) {
            switch (op) {
                case "setAlias":
                    client.alias = request.getString("alias");
                    break;
                case "deleteAlias":
                    client.alias = null;
                    break;
                case "getAlias":
                    response.putOpt("alias", client.alias);
                    break;
                case "setTags":
                    client.tags.clear();
                case "addTags":
                    for (int i = 0; i < tags.length(); i++) {
                        client.tags.add(tags.getString(i));
                    }
                    break;
                case "deleteTags":
                    for (int i = 0; i < tags.length(); i++) {
                        client.tags.remove(tags.getString(i));
                    }
                    break;
                case "cleanTags":
                    client.tags.clear();
                    break;
                case "getTags":
                    response.put("tags", new JSONArray(client.tags));
                    break;
                case "stop":
                case "resume":
                    client.stopped = "stop".equals(op);
                    break;
                case "open":
                    long msgId = request.getLong("msgId");
                    if (msgId <= 0 || msgId > ids.get()) {
                        return response.put("code", 404).put("message", "unknown message");
                    }
                    opened.add(msgId);
                    break;
                default:
                    return response.put("code", 400).put("message", "unknown operation " + op);
            }
        }
        return response;
    }

    private static void send(Client client, JSONObject json) throws Exception {
        synchronized (client.out) {
            client.out.write(json + "\n");
            client.out.flush();
        }
    }

    private Client byAlias(String alias) {
        for (Client client : clients.values()) {
            synchronized (client) {
                if (alias.equals(client.alias)) {
                    return client;
                }
            }
        }
        return null;
    }

    /** The cid of the client bound to alias, or null. */
    public String cidOf(String alias) {
        Client client = byAlias(alias);
        return client == null ? null : client.cid;
    }

    /** The tags the server keeps for the client with this alias (empty when there is none). */
    public Set<String> tagsOf(String alias) {
        Client client = byAlias(alias);
        if (client == null) {
            return Collections.emptySet();
        }
        synchronized (client) {
            return new LinkedHashSet<>(client.tags);
        }
    }

    /** Message ids the clients acknowledged as opened. */
    public List<Long> opened() {
        return new ArrayList<>(opened);
    }

    /** Pushes a pass-through message to the client bound to alias; its id, or -1 when none is. */
    public long pushMessage(String alias, String message) throws Exception {
        return push(alias, new JSONObject().put("op", "message").put("message", message));
    }

    /** Pushes a notification (title, alert, extras) to the client bound to alias; its id or -1. */
    public long pushNotification(String alias, String title, String alert, String extras) throws Exception {
        return push(alias, new JSONObject().put("op", "notification").put("title", title).put("alert", alert)
                .put("extras", extras));
    }

    private long push(String alias, JSONObject json) throws Exception {
        Client client = byAlias(alias);
        if (client == null || client.stopped) {
            return -1;
        }
        long msgId = ids.incrementAndGet();
        send(client, json.put("msgId", msgId));
        return msgId;
    }
}
