/*
 * Keeps the cameras parsed from stubs/cameras.txt in a static map keyed by ID, and get and all
 * call ShadowNetCore.reset first when the current Robolectric application is not the one last
 * loaded. Each camera's reply maps a numeric command code and its "-key value" body to text of the
 * form var key="value"; built from its cfg map and fields, while the other methods compute frames,
 * sound and recording maps from that same state.
 */
package com.seldeto.api;

import com.torbemex.ppcs_api.StandInPushServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for a P2P IP camera (the device these machines lack), driven by ShadowNetCore. Each
 * camera comes from stubs/cameras.txt, keeps its settings, answers every command code with the
 * reply the app parses (built from its state), streams a computed H.264 picture and 8 kHz PCM
 * sound, replays its recordings, hands its alarms to the push server (StandInPushServer) and
 * sends their clips (MP4). Replies go out on the camera's own thread.
 */
public class StandInCamera {
    static final Map<String, StandInCamera> cameras = new LinkedHashMap<>();
    static final List<String[]> networks = new ArrayList<>();
    static Object loadedFor;
    /** Where a camera in AP mode says hello once it has joined a network. */
    public static int helloPort = 6000;

    final String id;
    String admin, guest, model, softVersion, swver, hwcap, devtype;
    boolean lan;
    final int width, height;
    /** Settings the set commands change and the get commands read back. */
    final Map<String, String> cfg = new HashMap<>();
    String[] plan = days("0~95,"), alarmPlan = days("0~95,");
    int[] region = new int[30];
    final List<Date> alarms = new ArrayList<>();
    boolean answering = true;
    long offlineUntil;
    long talkBytes;
    int pan, tilt, presetPan, presetTilt;
    final ExecutorService replies = Executors.newSingleThreadExecutor();

    StandInCamera(String[] f) {
        id = f[1]; admin = f[2]; guest = f[3]; model = f[4]; softVersion = f[5];
        swver = f[6]; hwcap = f[7]; devtype = f[8]; lan = "lan".equals(f[9]);
        String[] size = f[10].split("x");
        width = Integer.parseInt(size[0]);
        height = Integer.parseInt(size[1]);
        String[][] defaults = {{"flip", "off"}, {"mirror", "off"}, {"videomode", "0"}, {"outputvol", "20"},
                {"rec_quality", "11"}, {"m1_enable", "1"}, {"sensitivity", "80"}, {"motionf", "0"},
                {"email", "off"}, {"emailsnap", "off"}, {"snap", "off"}, {"record", "on"}, {"playaudio", "off"},
                {"ssid", lan ? networks.get(0)[1] : ""}, {"key", ""}, {"sdstatus", "mount"},
                {"sdtotal", "31914983424"}, {"sdused", "1073741824"}, {"emailserver", ""},
                {"emailport", "25"}, {"ssl", "0"}, {"emailpassword", ""}, {"from", ""}, {"to", ",,"},
                {"enable", "0"}, {"servaddr", ""}, {"streamurl", ""}, {"name", ""}, {"passwd", ""},
                {"streamchn", "11"}, {"abrenable", "0"}, {"ipcname", model}, {"reset", "0"},
                {"interval", "3600"}, {"md_enable", "0"}, {"etm", "2"}, {"alarmetm", "2"},
                {"timezone", "GMT+00:00"}, {"timeoffset", "0"}};
        for (String[] d : defaults) cfg.put(d[0], d[1]);
    }

    /** (Re)reads stubs/cameras.txt: every camera back to its first state. */
    public static synchronized void load() {
        loadedFor = RuntimeEnvironment.getApplication();
        for (StandInCamera c : cameras.values()) c.replies.shutdownNow();
        cameras.clear();
        networks.clear();
        try {
            List<String[]> rows = new ArrayList<>();
            for (String line : Files.readAllLines(new File("stubs/cameras.txt").toPath())) {
                String[] f = line.trim().split("\\s+");
                if (f[0].equals("network")) networks.add(f);
                else if (f[0].equals("camera")) rows.add(f);
            }
            for (String[] f : rows) cameras.put(f[1], new StandInCamera(f));
        } catch (Exception e) {
            throw new IllegalStateException("stubs/cameras.txt", e);
        }
    }

    public static synchronized StandInCamera get(String id) {
        fresh();
        return cameras.get(id);
    }

    public static synchronized List<StandInCamera> all() {
        fresh();
        return new ArrayList<>(cameras.values());
    }

    /**
     * Each test (each Robolectric application) meets the cameras as stubs/cameras.txt gives them, with no links.
     * The application is read, not asked for: an earlier test's thread (a camera's retry) that asked while
     * the next test's application is made would wait for it holding this class's lock, which making it needs.
     */
    private static void fresh() {
        Object app = RuntimeEnvironment.application;
        if (app != null && (cameras.isEmpty() || loadedFor != app)) ShadowNetCore.reset();
    }

    public String getId() { return id; }
    public boolean isOnLan() { return lan; }
    public String setting(String key) { return cfg.get(key); }
    public long getTalkBytes() { return talkBytes; }
    public int getPan() { return pan; }

    /** The camera stops answering (or answers again); while it is silent no link can be made. */
    public void setAnswering(boolean answering) { this.answering = answering; }

    boolean reachable() {
        return answering && System.currentTimeMillis() >= offlineUntil;
    }

    /** A motion alarm now: noted in the recording map and handed to the push server. */
    public Date raiseMotionAlarm() {
        Date now = new Date(System.currentTimeMillis() + Long.parseLong(cfg.get("timeoffset")));
        synchronized (alarms) { alarms.add(now); }
        StandInPushServer.alarm(id, now, 1, 1);
        return now;
    }

    /** 906: the clip of the alarm at time (yyyyMMddHHmmss) goes out as 2186, the time then an MP4 of 2 s. */
    private String clip(ShadowNetCore.Session s, String time) {
        boolean known = false;
        synchronized (alarms) {
            for (Date t : alarms) known |= new SimpleDateFormat("yyyyMMddHHmmss").format(t).equals(time);
        }
        if (!known) return status(-1);
        try {
            H264Writer h264 = new H264Writer(width, height);
            Mp4Writer mp4 = new Mp4Writer(width, height, 10);
            for (int n = 0; n < 20; n++)
                mp4.add(n == 0 ? h264.first(yuv(n, width, height)) : n % 10 == 0 ? h264.key(yuv(n, width, height)) : h264.repeat(), n % 10 == 0);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(time.getBytes(StandardCharsets.US_ASCII));
            out.write(mp4.bytes());
            s.send(2186, out.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return status(0);
    }

    /** The answer to one command; null when the camera sends none. */
    String reply(ShadowNetCore.Session s, int code, String body) {
        Map<String, String> a = args(body);
        switch (code) {
            case 68: return login(a.get("passwd"));
            case 2118: return "hello";
            case 706: {
                StringBuilder b = new StringBuilder(kv("model", model) + kv("softVersion", softVersion));
                for (int i = 2; i < 13; i++) b.append(kv("reserve" + i, "0"));
                return b + kv("swver", swver) + kv("hwcap", hwcap) + kv("devtype", devtype);
            }
            case 136: return "{\"vinfo\":[{\"xy\":\"" + width + "*" + height + "\",\"fps\":\"15\"},"
                    + "{\"xy\":\"" + width / 2 + "*" + height / 2 + "\",\"fps\":\"15\"},"
                    + "{\"xy\":\"" + width / 4 + "*" + height / 4 + "\",\"fps\":\"15\"}]}";
            case 130:
                s.startLive("1".equals(a.get("audio")), Integer.parseInt(a.get("speed")));
                return kv("speed", a.get("speed")) + kv("audio", a.get("audio"));
            case 134: s.stopLive(); return status(0);
            case 258: return status(0);
            case 514: return kv("flip", cfg.get("flip")) + kv("mirror", cfg.get("mirror"));
            case 516: case 520: case 202: case 862: case 720: case 730: case 836: case 744: case 736:
                return set(code, a);
            case 518: return kv("videomode", cfg.get("videomode"));
            case 200: return kv("outputvol", cfg.get("outputvol"));
            case 860: return kv("rec_quality", cfg.get("rec_quality"));
            case 646: return kv("ssid", cfg.get("ssid")) + "\n" + kv("enable", "1");
            case 650: {
                StringBuilder b = new StringBuilder();
                for (String[] n : networks)
                    b.append("{\"id\":\"").append(n[1]).append("\",\"sig\":\"").append(n[3])
                            .append("\",\"enc\":\"").append(n[2]).append("\"}");
                return b.toString();
            }
            case 648: joinWifi(a); return status(0);
            case 712: return password(a);
            case 718: return kv("time", new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(now()))
                    + kv("timezone", cfg.get("timezone"));
            case 722: {
                long total = Long.parseLong(cfg.get("sdtotal")), used = Long.parseLong(cfg.get("sdused"));
                return kv("sdstatus", cfg.get("sdstatus")) + kv("sdfreespace", "" + (total - used))
                        + kv("sdtotalspace", "" + total);
            }
            case 724: cfg.put("sdused", "0"); return status(0);
            case 728: return kv("emailserver", cfg.get("emailserver")) + kv("emailport", cfg.get("emailport"))
                    + kv("ssl", cfg.get("ssl")) + kv("logintype", "1") + kv("emailusername", cfg.get("from"))
                    + kv("emailpassword", cfg.get("emailpassword")) + kv("from", cfg.get("from"))
                    + kv("to", cfg.get("to"));
            case 732: return status(cfg.get("emailserver").isEmpty() ? -1 : 0);
            case 734: return kv("enable", cfg.get("enable")) + kv("servaddr", cfg.get("servaddr"))
                    + kv("streamurl", cfg.get("streamurl")) + kv("name", cfg.get("name"))
                    + kv("passwd", cfg.get("passwd")) + kv("streamchn", cfg.get("streamchn"))
                    + kv("abrenable", cfg.get("abrenable"));
            case 742: return kv("cont_1", cfg.get("ipcname"));
            case 772: move(a.get("act"), Integer.parseInt(a.containsKey("step") ? a.get("step") : "1")); return status(0);
            case 774: return kv("pan", "" + pan) + kv("tilt", "" + tilt) + kv("presetpan", "" + presetPan)
                    + kv("presettilt", "" + presetTilt) + kv("reset", cfg.get("reset"))
                    + kv("interval", cfg.get("interval")) + kv("md_enable", cfg.get("md_enable"));
            case 776:
                if (a.containsKey("preset")) { presetPan = pan; presetTilt = tilt; }
                else for (String k : new String[]{"reset", "interval", "md_enable"}) cfg.put(k, a.get(k));
                return status(0);
            case 778: reboot(); return null;
            case 834: return weekReply(cfg.get("etm"), plan, false);
            case 840: return status(0);
            case 854: return event(a);
            case 578: return motion(body);
            case 580: return setMotion(a);
            case 582: cfg.put("sensitivity", "" + (90 - 10 * Integer.parseInt(a.get("s")))); return status(0);
            case 856: return recordMap(a);
            case 906: return clip(s, a.get("time"));
            case 842: return s.startReplay(a) ? kv("replay", "ok") : status(3331);
            case 846: s.stopReplay(); return status(0);
            case 848: s.pauseReplay(true); return status(0);
            case 850: s.pauseReplay(false); return status(0);
            default: return status(0);
        }
    }

    private String set(int code, Map<String, String> a) {
        switch (code) {
            case 516: cfg.put("flip", a.get("flip")); cfg.put("mirror", a.get("mirror")); break;
            case 520: if (a.containsKey("videomode")) cfg.put("videomode", a.get("videomode")); break;
            case 202: cfg.put("outputvol", a.get("outputvol")); break;
            case 862: cfg.put("rec_quality", a.get("quality")); break;
            case 720: setTime(a); break;
            case 730:
                cfg.put("emailserver", a.get("emailserver")); cfg.put("emailport", a.get("emailport"));
                cfg.put("ssl", a.get("ssl")); cfg.put("emailpassword", a.get("emailpassword"));
                cfg.put("from", a.get("from")); cfg.put("to", a.containsKey("to") ? a.get("to") : ",,");
                break;
            case 836: cfg.put("etm", a.get("etm")); plan = weekArgs(a); break;
            case 744: cfg.put("ipcname", a.get("ipcname")); break;
            case 736:
                for (String k : new String[]{"enable", "servaddr", "streamurl", "name", "passwd", "streamchn", "abrenable"})
                    cfg.put(k, a.containsKey(k) ? a.get(k) : "");
                break;
        }
        return status(0);
    }

    private void setTime(Map<String, String> a) {
        try {
            Date set = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").parse(a.get("time"));
            cfg.put("timeoffset", "" + (set.getTime() - System.currentTimeMillis()));
            cfg.put("timezone", a.get("timezone"));
        } catch (Exception e) {
            throw new IllegalArgumentException(a.get("time"));
        }
    }

    Date now() {
        return new Date(System.currentTimeMillis() + Long.parseLong(cfg.get("timeoffset")));
    }

    /** Login: 257 for a wrong password, else the level: 255 admin, 3 guest. */
    private String login(String passwd) {
        boolean isAdmin = admin.equals(passwd), isGuest = guest.equals(passwd);
        return kv("result", isAdmin || isGuest ? "0" : "257") + kv("level", isAdmin ? "255" : isGuest ? "3" : "0");
    }

    private String password(Map<String, String> a) {
        if ("guest".equals(a.get("name"))) {
            guest = a.get("newpwd");
            return status(0);
        }
        if (!admin.equals(a.get("passwd"))) return status(2);
        if (guest.equals(a.get("newpwd"))) return status(1);
        admin = a.get("newpwd");
        return status(0);
    }

    private String motion(String body) {
        if (body.contains("-act motionf")) return kv("motionf", cfg.get("motionf"));
        if (body.contains("-chn 1")) {
            StringBuilder b = new StringBuilder(kv("m1_enable", cfg.get("m1_enable")) + kv("m1_s", "1") + kv("m1_name", "1"));
            for (int i = 0; i < region.length; i++) b.append(kv("MdRegion[" + i + "]", "" + region[i]));
            return b.toString();
        }
        return kv("m1_enable", cfg.get("m1_enable")) + kv("m1_x", "0") + kv("m1_y", "0") + kv("m1_w", "100")
                + kv("m1_h", "100") + kv("m1_name", "1") + kv("m1_sensitivity", cfg.get("sensitivity"));
    }

    private String setMotion(Map<String, String> a) {
        String act = a.get("act");
        if ("enable".equals(act) || "disable".equals(act)) cfg.put("m1_enable", "enable".equals(act) ? "1" : "0");
        else if (a.containsKey("motionf")) cfg.put("motionf", a.get("motionf"));
        else if (a.containsKey("region0")) {
            for (int i = 0; i < region.length; i++) region[i] = Integer.parseInt(a.get("region" + i));
            cfg.put("m1_enable", a.get("enable"));
            cfg.put("sensitivity", "" + (90 - 10 * Integer.parseInt(a.get("s"))));
        }
        return status(0);
    }

    private String event(Map<String, String> a) {
        if ("relation".equals(a.get("type"))) {
            String name = a.get("aname");
            if ("list".equals(a.get("act"))) return kv("md_" + name + "_switch", cfg.get(name));
            cfg.put(name, a.get("switch"));
            return status(0);
        }
        if ("list".equals(a.get("act"))) return weekReply(cfg.get("alarmetm"), alarmPlan, true);
        cfg.put("alarmetm", a.get("etm"));
        alarmPlan = weekArgs(a);
        return status(0);
    }

    /** Week schedules come in with exclusive ends and go out with inclusive ones. */
    private static String[] weekArgs(Map<String, String> a) {
        String[] w = new String[7];
        for (int d = 0; d < 7; d++) {
            String v = a.get("week" + d);
            if (v == null || v.equals("none")) { w[d] = "none"; continue; }
            StringBuilder b = new StringBuilder();
            for (String p : v.split(",")) {
                if (p.isEmpty()) continue;
                String[] ab = p.split("~");
                b.append(ab[0]).append('~').append(Integer.parseInt(ab[1]) - 1).append(',');
            }
            w[d] = b.toString();
        }
        return w;
    }

    private static String weekReply(String mode, String[] week, boolean event) {
        StringBuilder b = new StringBuilder(kv("etm", mode));
        if (event) b.append(kv("ename", "md")).append(kv("type", "event"));
        for (int d = 0; d < 7; d++) b.append(kv("week" + d, week[d]));
        return b.toString();
    }

    private static String[] days(String v) {
        String[] w = new String[7];
        java.util.Arrays.fill(w, v);
        return w;
    }

    /** What the SD card holds: recordings by the plan, alarm clips where alarms were raised. */
    private String recordMap(Map<String, String> a) {
        int y = Integer.parseInt(a.get("year")), m = Integer.parseInt(a.get("month")), d = Integer.parseInt(a.get("day"));
        if (a.containsKey("hour")) {
            int h = Integer.parseInt(a.get("hour"));
            StringBuilder b = new StringBuilder();
            for (int cell = 0; cell < 180; cell++) b.append(kind(y, m, d, h, cell * 20));
            return kv("hour", b.toString());
        }
        StringBuilder days = new StringBuilder(), hours = new StringBuilder();
        Calendar c = Calendar.getInstance();
        c.set(y, m - 1, 1);
        int inMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= 31; day++) {
            char best = '0';
            for (int h = 0; day <= inMonth && h < 24; h++) best = max(best, kind(y, m, day, h, -1));
            days.append(best);
        }
        for (int h = 0; h < 24; h++) hours.append(kind(y, m, d, h, -1));
        return kv("days", days.toString()) + kv("hours", hours.toString());
    }

    private static char max(char a, char b) { return a > b ? a : b; }

    /** '0' nothing, '1' recorded, '2' alarm; sec -1 means the whole hour. */
    char kind(int y, int m, int d, int h, int sec) {
        Calendar c = Calendar.getInstance();
        c.set(y, m - 1, d, h, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        long start = c.getTimeInMillis() + Math.max(sec, 0) * 1000L, end = start + (sec < 0 ? 3600000L : 20000L);
        if (start >= now().getTime()) return '0';
        char k = '0';
        synchronized (alarms) {
            for (Date t : alarms) if (t.getTime() >= start && t.getTime() < end) k = '2';
        }
        if (k == '0' && "on".equals(cfg.get("record")) && planned(plan, c.get(Calendar.DAY_OF_WEEK) - 1, h)) k = '1';
        return k;
    }

    private boolean planned(String[] week, int day, int h) {
        String mode = cfg.get("etm");
        if ("2".equals(mode)) return true;
        if ("1".equals(mode)) return day != 0 && day != 6;
        for (String p : week[day].split(",")) {
            if (!p.contains("~")) continue;
            String[] ab = p.split("~");
            if (h * 4 >= Integer.parseInt(ab[0]) && h * 4 <= Integer.parseInt(ab[1])) return true;
        }
        return false;
    }

    private void move(String act, int step) {
        if ("left".equals(act)) pan -= step;
        if ("right".equals(act)) pan += step;
        if ("up".equals(act)) tilt -= step;
        if ("down".equals(act)) tilt += step;
    }

    private void joinWifi(Map<String, String> a) {
        join(decode(a.get("ssid")), decode(a.get("key")));
    }

    /** A camera in AP mode joins only a network it sees, with that network's key (an open one has none). */
    private void join(String ssid, String key) {
        cfg.put("ssid", ssid);
        cfg.put("key", key);
        for (String[] n : networks)
            if (!lan && n[1].equals(ssid) && (n.length > 4 ? n[4] : "").equals(key)) joined();
    }

    /** AirKiss: the camera hears the network's name and key. */
    void airKiss(String body) {
        joinWifi(args(body));
    }

    /**
     * The camera reads a Wi-Fi QR code: after each ';' one char holds the length in UTF-8 bytes
     * of the field that follows: the encryption, the network's name, its key.
     */
    public void readQr(String code) {
        byte[] b = code.getBytes(StandardCharsets.UTF_8);
        List<String> f = new ArrayList<>();
        for (int i = 0; i + 1 < b.length; i += 2 + b[i + 1]) f.add(new String(b, i + 2, b[i + 1], StandardCharsets.UTF_8));
        join(f.get(1), f.size() > 2 ? f.get(2) : "");
    }

    /**
     * Having joined the home network the camera answers, then leaves AP mode (its links over the
     * hotspot drop; links the phone has made over the LAN meanwhile stay) and says hello with its ID.
     */
    private void joined() {
        lan = true;
        new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                Thread.sleep(300);
                ShadowNetCore.dropHotspotLinks(this);
                byte[] hello = ("var id=\"" + id + "\";").getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(hello, hello.length, InetAddress.getLoopbackAddress(), helloPort));
            } catch (Exception e) {
                System.out.println("stand-in camera hello: " + e);
            }
        }).start();
    }

    /** The camera restarts: it drops every link and takes 2 s to come back. */
    public void reboot() {
        offlineUntil = System.currentTimeMillis() + 2000;
        ShadowNetCore.dropAll(this);
    }

    private static String decode(String v) {
        try {
            return v == null ? "" : URLDecoder.decode(v, "UTF-8");
        } catch (Exception e) {
            return v;
        }
    }

    static String kv(String k, String v) {
        return "var " + k + "=\"" + (v == null ? "" : v) + "\";";
    }

    static String status(int s) {
        return kv("status", "" + s);
    }

    /** "-key value" pairs of a command body; a key without a value maps to "". */
    static Map<String, String> args(String body) {
        Map<String, String> a = new HashMap<>();
        String[] t = body.trim().split("\\s+");
        for (int i = 0; i < t.length; i++) {
            if (!t[i].startsWith("-") || t[i].length() < 2) continue;
            boolean value = i + 1 < t.length && !(t[i + 1].startsWith("-") && t[i + 1].length() > 1 && !t[i + 1].matches("-\\d+"));
            a.put(t[i].substring(1), value ? t[++i] : "");
        }
        return a;
    }

    /** The picture the camera sees at frame n: a colour field with a bar that moves, shifted by pan/tilt. */
    int rgb(int x, int y, int n) {
        if ("on".equals(cfg.get("mirror"))) x = width - 1 - x;
        if ("on".equals(cfg.get("flip"))) y = height - 1 - y;
        int seed = id.hashCode();
        int bar = Math.floorMod(n * 4 + pan * 8, width);
        if (Math.abs(x - bar) < width / 20) return 0xF0F0F0;
        int r = 40 + Math.floorMod(seed, 160), g = 40 + Math.floorMod(x + tilt * 8, 160), b = 40 + Math.floorMod(y + (seed >> 8), 160);
        return (r << 16) | (g << 8) | b;
    }

    byte[] jpeg() {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) img.setRGB(x, y, rgb(x, y, 0));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Y, U and V planes (4:2:0) of frame n, the picture scaled to w x h; samples kept in 16..235. */
    byte[][] yuv(int n, int w, int h) {
        byte[][] p = {new byte[w * h], new byte[w * h / 4], new byte[w * h / 4]};
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int c = rgb(x * width / w, y * height / h, n), r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255;
                p[0][y * w + x] = (byte) (16 + (66 * r + 129 * g + 25 * b) / 256);
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int i = (y / 2) * (w / 2) + x / 2;
                    p[1][i] = (byte) (128 + (-38 * r - 74 * g + 112 * b) / 256);
                    p[2][i] = (byte) (128 + (112 * r - 94 * g - 18 * b) / 256);
                }
            }
        return p;
    }

    /** 20 ms of the camera's microphone: a tone, 8 kHz s16le mono. */
    static byte[] sound(int n, int hz) {
        byte[] pcm = new byte[320];
        for (int i = 0; i < 160; i++) {
            short v = (short) (6000 * Math.sin(2 * Math.PI * hz * (n * 160 + i) / 8000.0));
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        return pcm;
    }
}
