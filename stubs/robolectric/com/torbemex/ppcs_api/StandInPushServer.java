package com.torbemex.ppcs_api;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the push server (these machines have none), reached through ShadowNDT_API (the
 * subscription requests of the app's NoticeUtil) and ShadowDPS_API (the phone waiting for its
 * notifications). It keeps which phone tokens are subscribed to which camera; a camera hands it
 * its alarm and it queues one message, in the format DPS_Service parses, for each token
 * subscribed to that camera, until the phone with that token receives it.
 */
public class StandInPushServer {
    /** The subscription server's ID, the one NoticeUtil.gDID names. */
    public static final String ID = "PUSH-000001-SUBSV";

    static final Map<String, Set<String>> subscribers = new HashMap<>();
    static final Map<String, LinkedList<byte[]>> queues = new HashMap<>();
    /** Counts the resets, so that a phone waiting across one learns it is gone. */
    static int generation;

    /** Whether token is subscribed to the camera did. */
    public static synchronized boolean subscribed(String did, String token) {
        return subscribers.containsKey(did) && subscribers.get(did).contains(token);
    }

    /** How many messages wait for token. */
    public static synchronized int queued(String token) {
        return queues.containsKey(token) ? queues.get(token).size() : 0;
    }

    /** One subscription request {"act","did","token"}; the answer {"ret":1} done or subscribed, {"ret":0} not. */
    public static synchronized String answer(String request) throws Exception {
        JSONObject r = new JSONObject(request);
        String act = r.getString("act"), did = r.getString("did"), token = r.getString("token");
        Set<String> tokens = subscribers.computeIfAbsent(did, k -> new HashSet<>());
        int ret = 1;
        if (act.equals("Subscribe")) tokens.add(token);
        else if (act.equals("UnSubscribe")) tokens.remove(token);
        else if (act.equals("Query")) ret = tokens.contains(token) ? 1 : 0;
        else ret = 0;
        return new JSONObject().put("ret", ret).toString();
    }

    /**
     * A camera's event at its own time t: m 1 motion (s 1), m 2 SD card (s 1 lost, 2 formatted).
     * custom_content is Base64 of Base64 of {"id","t" yyyyMMddHHmmss,"m","s","p"}.
     */
    public static synchronized void alarm(String did, Date t, int m, int s) {
        Set<String> tokens = subscribers.get(did);
        if (tokens == null || tokens.isEmpty()) return;
        try {
            String custom = new JSONObject().put("id", did).put("t", new SimpleDateFormat("yyyyMMddHHmmss").format(t))
                    .put("m", m).put("s", s).put("p", "").toString();
            Base64.Encoder b64 = Base64.getEncoder();
            String twice = b64.encodeToString(b64.encode(custom.getBytes(StandardCharsets.UTF_8)));
            byte[] message = new JSONObject().put("title", did).put("content", m == 1 ? "motion" : "SD card")
                    .put("custom_content", twice).toString().getBytes(StandardCharsets.UTF_8);
            for (String token : tokens) queues.computeIfAbsent(token, k -> new LinkedList<>()).add(message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        StandInPushServer.class.notifyAll();
    }

    /**
     * Waits up to timeoutMs for the next message to token: 0 with the message in buf[0..size[0]),
     * -3 at the timeout, -9 when it does not fit, -12 when the server was reset meanwhile.
     */
    static synchronized int receive(String token, byte[] buf, int[] size, int timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        int since = generation;
        LinkedList<byte[]> q;
        while ((q = queues.get(token)) == null || q.isEmpty()) {
            long left = end - System.currentTimeMillis();
            if (generation != since) return -12;
            if (left <= 0) return -3;
            StandInPushServer.class.wait(left);
        }
        if (q.peek().length > size[0]) return -9;
        byte[] message = q.poll();
        System.arraycopy(message, 0, buf, 0, message.length);
        size[0] = message.length;
        return 0;
    }

    static synchronized void reset() {
        subscribers.clear();
        queues.clear();
        generation++;
        StandInPushServer.class.notifyAll();
    }
}
