/*
 * NMConnect makes a Session per link; NMSendCmd queues each reply on the camera's replies
 * executor, and startLive or startReplay run a thread per stream that sends to the panel until
 * closed or interrupted.
 */
package com.seldeto.api;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.lansaTro.camera.utils.Utils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the camera link library (the NetCore natives): links to the stand-in cameras of
 * stubs/cameras.txt. A session index is handed out per link; replies and media reach the object
 * given to NMConnect through its callBack methods, on the camera's own threads.
 */
@Implements(NetCore.class)
public class ShadowNetCore {
    static final Map<Integer, Session> sessions = new HashMap<>();
    /**
     * The panels linked in this test, and those of earlier tests: an earlier test's app (whose
     * process a real phone would have ended) gets no more links.
     */
    static final Set<Object> seen = Collections.newSetFromMap(new WeakHashMap<>()), gone = Collections.newSetFromMap(new WeakHashMap<>());
    static int nextIndex;
    static boolean initialized;

    @Implementation
    protected static int NMInit() {
        StandInCamera.all();
        initialized = true;
        return 0;
    }

    @Implementation
    protected static int NMDeInit() {
        initialized = false;
        return 0;
    }

    @Implementation
    protected static int NMlogLevel(int level) {
        return 0;
    }

    @Implementation
    protected static int NMConnect(String did, Object panel) {
        synchronized (sessions) {
            // A panel from an earlier test is refused before any camera lookup.
            if (gone.contains(panel)) return -1;
            seen.add(panel);
        }
        StandInCamera camera = StandInCamera.get(did);
        boolean overHotspot = camera != null && onHotspotOf(camera);
        if (camera == null || !camera.reachable() || !(camera.isOnLan() || overHotspot)) {
            // A failed link takes 300 ms before returning -1.
            sleep(300);
            return -1;
        }
        synchronized (sessions) {
            int index = nextIndex++;
            sessions.put(index, new Session(index, camera, panel, overHotspot));
            return index;
        }
    }

    /** A camera in AP mode is reached only over its own hotspot, Utils.WIFIHEAD + its ID. */
    static boolean onHotspotOf(StandInCamera camera) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        String ssid = wifi.getConnectionInfo() == null ? null : wifi.getConnectionInfo().getSSID();
        return ssid != null && ssid.replace("\"", "").equals(Utils.WIFIHEAD + camera.id);
    }

    @Implementation
    protected static int NMDisConnect(int index) {
        Session s;
        synchronized (sessions) {
            s = sessions.remove(index);
        }
        if (s != null) s.close();
        return 0;
    }

    @Implementation
    protected static int NMSendCmd(int index, int code, String body, int len) {
        Session s = session(index);
        if (s == null) return -1;
        s.camera.replies.execute(() -> {
            if (!s.camera.answering || s.closed) return;
            if (code == 386) {
                s.send(2434, s.camera.jpeg());
                return;
            }
            String reply = s.camera.reply(s, code, body);
            if (reply != null) s.send(code, reply.getBytes());
        });
        return 0;
    }

    @Implementation
    protected static int NMTalkData(int index, int type, byte[] data, int len) {
        Session s = session(index);
        if (s == null) return -1;
        s.camera.talkBytes += len;
        return 0;
    }

    /** LAN search: every camera on the LAN answers the searching panel with its ID. */
    @Implementation
    protected static int NMSearch(Object panel) {
        new Thread(() -> {
            for (StandInCamera c : StandInCamera.all()) {
                if (!c.isOnLan() || !c.reachable()) continue;
                byte[] r = StandInCamera.kv("id0", c.id).getBytes();
                call(panel, "searchBack", new Class[]{int.class, byte[].class}, r.length, r);
            }
        }).start();
        return 0;
    }

    @Implementation
    protected static int AirKissSendData(String did, String pwd, String body) {
        StandInCamera c = StandInCamera.get(did);
        if (c != null && !c.isOnLan()) c.airKiss(body);
        return 0;
    }

    static Session session(int index) {
        synchronized (sessions) {
            Session s = sessions.get(index);
            return s == null || s.closed ? null : s;
        }
    }

    /** The camera drops every link (reboot). */
    static void dropAll(StandInCamera camera) {
        synchronized (sessions) {
            for (Session s : sessions.values()) if (s.camera == camera) s.close();
        }
    }

    /** The camera leaves AP mode: the links made over its hotspot drop, those made over the LAN stay. */
    static void dropHotspotLinks(StandInCamera camera) {
        synchronized (sessions) {
            for (Session s : sessions.values()) if (s.camera == camera && s.overHotspot) s.close();
        }
    }

    /** Drops every link and reloads the cameras (Robolectric calls no @Resetter of a shadow listed in robolectric.properties). */
    public static void reset() {
        synchronized (sessions) {
            for (Session s : sessions.values()) s.close();
            sessions.clear();
            gone.addAll(seen);
            seen.clear();
        }
        StandInCamera.load();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void call(Object target, String name, Class<?>[] types, Object... args) {
        try {
            Method m = target.getClass().getMethod(name, types);
            m.invoke(target, args);
        } catch (Throwable e) {
            // Failures in the panel's method are printed and swallowed, so a throwing callback
            // never stops the camera thread.
            System.out.println("stand-in camera: " + name + " threw " + e);
        }
    }

    /** One link to one camera. */
    static class Session {
        final int index;
        final StandInCamera camera;
        final Object panel;
        /** Made while the phone was on the camera's own hotspot (AP mode). */
        final boolean overHotspot;
        volatile boolean closed;
        private Thread live, replay;
        private volatile boolean paused;

        Session(int index, StandInCamera camera, Object panel, boolean overHotspot) {
            this.index = index;
            this.camera = camera;
            this.panel = panel;
            this.overHotspot = overHotspot;
        }

        void send(int code, byte[] data) {
            if (!closed) call(panel, "callBack", new Class[]{int.class, byte[].class}, code, data);
        }

        void frame(int code, byte[] au, int flags, long pts) {
            if (!closed) call(panel, "callBack", new Class[]{int.class, byte[].class, int.class, long.class}, code, au, flags, pts);
        }

        synchronized void close() {
            closed = true;
            stopLive();
            stopReplay();
        }

        /** Quality 1, 2 or 3 (HD, ND, GD): the whole picture, a half or a quarter of it, in whole macroblocks. */
        synchronized void startLive(boolean audio, int quality) {
            stopLive();
            // Quality is clamped to 1..3 and becomes a shift: quality 2 on 1280x720 gives 640x360,
            // then 640x352 after rounding down to whole macroblocks.
            int q = Math.max(1, Math.min(3, quality)) - 1;
            live = stream(2180, 2244, audio, 0, null, camera.width >> q & ~15, camera.height >> q & ~15);
        }

        synchronized void stopLive() {
            if (live != null) live.interrupt();
            live = null;
        }

        synchronized boolean startReplay(Map<String, String> a) {
            stopReplay();
            int h = Integer.parseInt(a.get("hour")), m = Integer.parseInt(a.get("min")), s = Integer.parseInt(a.get("sec"));
            if (camera.kind(Integer.parseInt(a.get("year")), Integer.parseInt(a.get("month")),
                    Integer.parseInt(a.get("day")), h, -1) == '0') return false;
            paused = false;
            // Replay ends at the top of the next hour: 10:30:15 starts at second 37815 and ends at
            // 39600.
            replay = stream(2892, 2906, true, h * 3600 + m * 60 + s, (h + 1) * 3600, camera.width, camera.height);
            return true;
        }

        synchronized void stopReplay() {
            if (replay != null) replay.interrupt();
            replay = null;
        }

        void pauseReplay(boolean pause) {
            paused = pause;
        }

        /**
         * 10 frames a second, a key frame every second, 20 ms sound frames between; a replay also
         * heads each frame with its position (65535) and ends (842 status 3330) at the hour's end.
         * The stream begins once the reply to the command that started it has gone out.
         */
        private Thread stream(int video, int sound, boolean audio, int from, Integer end, int width, int height) {
            Thread t = new Thread(() -> {
                try {
                    // An empty task on the replies executor finishes only after the queued reply,
                    // so the stream waits for it.
                    camera.replies.submit(() -> { }).get();
                } catch (Exception e) {
                    return;
                }
                H264Writer h264 = new H264Writer(width, height);
                int n = 0;
                while (!Thread.currentThread().isInterrupted() && !closed) {
                    if (end != null && paused) {
                        sleep(20);
                        continue;
                    }
                    // pts grows by 100000 per frame, ten frames to a second.
                    long pts = n * 100000L;
                    int second = from + n / 10;
                    if (end != null) {
                        if (second >= end) {
                            send(842, StandInCamera.status(3330).getBytes());
                            return;
                        }
                        send(65535, (StandInCamera.kv("hour", "" + second / 3600) + StandInCamera.kv("min", "" + second / 60 % 60)
                                + StandInCamera.kv("sec", "" + second % 60)).getBytes());
                    }
                    if (n % 10 == 0) {
                        frame(video, n == 0 ? h264.first(camera.yuv(n, width, height)) : h264.key(camera.yuv(n, width, height)), n == 0 ? 129 : 1, pts);
                    } else {
                        frame(video, h264.repeat(), 0, pts);
                    }
                    for (int i = 0; i < 5 && !Thread.currentThread().isInterrupted(); i++) {
                        if (audio) send(sound, StandInCamera.sound(n * 5 + i, 440));
                        sleep(20);
                    }
                    n++;
                }
            }, "stand-in camera " + camera.id + " " + video);
            t.start();
            return t;
        }
    }
}
