package com.renvivex.rtmq.jni;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the native RTMQ push client (libRtmqSDK.so behind src/main/java's RtmqPush,
 * which stays out of the build since the library is absent): the called members of RtmqPush in
 * Java. It connects to the push server at "ip:port" over TCP and speaks JSON lines: it sends
 * connect, alias and tag operations, stop/resume and opened acks (each answered by a response with
 * the same seq), and delivers the server's connected, message and notification lines to the
 * observers on its reader thread, as the native client does on its own.
 */
public class RtmqPush {

    private IPushObserver pushObserver;
    private IBaseObserver baseObserver;
    private Socket socket;
    private Writer out;
    private volatile boolean connected;
    private volatile boolean stopped;
    private int heartbeat = 30;
    private final AtomicInteger seq = new AtomicInteger();
    private final Map<Integer, BlockingQueue<JSONObject>> pending = new ConcurrentHashMap<>();

    public boolean init(String host, String appId, String cid, String version, String channel, int platform, String deviceInfo) {
        try {
            int colon = host.lastIndexOf(':');
            exit();
            final Socket current = new Socket();
            socket = current;
            socket.connect(new InetSocketAddress(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1))), 5000);
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            new Thread(() -> read(current, in), "rtmq-reader").start();
            send(new JSONObject().put("op", "connect").put("appId", appId).put("cid", cid)
                    .put("platform", platform).put("device", deviceInfo));
            return true;
        } catch (Exception e) {
            if (baseObserver != null) {
                baseObserver.onLogCallback("", -1, "init", 4, String.valueOf(e));
            }
            return false;
        }
    }

    private void read(Socket current, BufferedReader in) {
        String reason = "closed";
        try {
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject json = new JSONObject(line);
                String op = json.optString("op");
                if ("response".equals(op)) {
                    BlockingQueue<JSONObject> waiter = pending.remove(json.optInt("seq"));
                    if (waiter != null) {
                        waiter.offer(json);
                    }
                } else if ("connected".equals(op)) {
                    connected = true;
                    if (baseObserver != null) {
                        baseObserver.onConnectCallback(json.optString("cid"), json.optString("token"));
                    }
                } else if ("message".equals(op) && pushObserver != null) {
                    PushMessage message = new PushMessage();
                    message.header = new RtmqHeader();
                    message.metaMessage = meta(json);
                    message.message = json.optString("message");
                    pushObserver.onPushMessageCallback(message, new RtmqContext());
                } else if ("notification".equals(op) && pushObserver != null) {
                    pushObserver.onPushNotificationCallback(notification(json), new RtmqContext());
                }
            }
        } catch (Exception e) {
            reason = String.valueOf(e);
        }
        // The end of a connection that init has since replaced is no disconnect of the current one.
        if (current == socket) {
            connected = false;
            if (baseObserver != null) {
                baseObserver.onDisconnectCallback(1, reason);
            }
        }
    }

    private static MetaMessage meta(JSONObject json) {
        MetaMessage meta = new MetaMessage();
        meta.msgId = json.optLong("msgId");
        meta.seqId = meta.msgId;
        return meta;
    }

    private static PushNotification notification(JSONObject json) {
        PushNotification n = new PushNotification();
        n.header = new RtmqHeader();
        n.metaMessage = meta(json);
        n.style = json.optInt("style");
        n.priority = json.optInt("priority");
        n.builderId = json.optInt("builderId");
        n.alertType = json.optInt("alertType");
        n.alert = json.optString("alert", null);
        n.title = json.optString("title", null);
        n.inbox = json.optString("inbox", null);
        n.extras = json.optString("extras", null);
        n.intent = json.optString("intent", null);
        n.bigText = json.optString("bigText", null);
        n.category = json.optString("category", null);
        n.largeIcon = json.optString("largeIcon", null);
        n.bigPicPath = json.optString("bigPicPath", null);
        return n;
    }

    private synchronized void send(JSONObject json) throws Exception {
        out.write(json.toString() + "\n");
        out.flush();
    }

    /** Sends one operation and waits up to 5 s for its response; code -1 when there is none. */
    private JSONObject call(String op, String key, Object value) {
        JSONObject failed = new JSONObject();
        try {
            failed.put("code", -1).put("message", "not connected");
            if (!connected) {
                return failed;
            }
            int id = seq.incrementAndGet();
            BlockingQueue<JSONObject> waiter = new ArrayBlockingQueue<>(1);
            pending.put(id, waiter);
            send(new JSONObject().put("op", op).put("seq", id).putOpt(key == null ? "-" : key, value));
            JSONObject response = waiter.poll(5, TimeUnit.SECONDS);
            pending.remove(id);
            return response == null ? failed.put("message", "timeout") : response;
        } catch (Exception e) {
            return failed;
        }
    }

    private static <T extends BaseResponse> T fill(T response, JSONObject json) {
        response.code = json.optInt("code", -1);
        response.message = json.optString("message");
        response.traceId = json.optString("traceId");
        return response;
    }

    private BaseResponse operation(String op, String key, Object value) {
        return fill(new BaseResponse(), call(op, key, value));
    }

    public boolean isConnected() {
        return connected;
    }

    public void setPushObserver(IPushObserver pushObserver) {
        this.pushObserver = pushObserver;
    }

    public void setBaseObserver(IBaseObserver baseObserver) {
        this.baseObserver = baseObserver;
    }

    public void stopPush() {
        stopped = operation("stop", null, null).code == 0 || stopped;
    }

    public boolean isPushStopped() {
        return stopped;
    }

    public void resumePush() {
        stopped = operation("resume", null, null).code != 0 && stopped;
    }

    public void exit() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception ignored) {
        }
    }

    public BaseResponse setAlias(String alias) {
        return operation("setAlias", "alias", alias);
    }

    public BaseResponse deleteAlias() {
        return operation("deleteAlias", null, null);
    }

    public AliasResponse getAlias() {
        JSONObject json = call("getAlias", null, null);
        AliasResponse response = fill(new AliasResponse(), json);
        response.alias = json.optString("alias", null);
        return response;
    }

    public BaseResponse setTags(String[] tags) {
        return operation("setTags", "tags", new JSONArray(Arrays.asList(tags)));
    }

    public BaseResponse addTags(String[] tags) {
        return operation("addTags", "tags", new JSONArray(Arrays.asList(tags)));
    }

    public BaseResponse cleanTags() {
        return operation("cleanTags", null, null);
    }

    public TagResponse getTags() {
        JSONObject json = call("getTags", null, null);
        TagResponse response = fill(new TagResponse(), json);
        JSONArray tags = json.optJSONArray("tags");
        if (tags != null) {
            response.tags = new ArrayList<>();
            for (int i = 0; i < tags.length(); i++) {
                response.tags.add(tags.optString(i));
            }
        }
        return response;
    }

    public BaseResponse deleteTags(String[] tags) {
        return operation("deleteTags", "tags", new JSONArray(Arrays.asList(tags)));
    }

    public BaseResponse openMessage(long seqId) {
        return operation("open", "msgId", seqId);
    }

    public int setHeartbeat(int time) {
        heartbeat = time;
        return 0;
    }

    public int getHeartbeat() {
        return heartbeat;
    }
}
