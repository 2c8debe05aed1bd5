/*
 * Exercises FinalHttp against a loopback HttpServer started before each test, with every call
 * reporting to the one shared handler. The handler copies each message into answers, and answer()
 * takes them off one at a time in arrival order. The server counts requests in hits, serves fixed
 * bodies by path and echoes what is sent to /echo. Because of this, the test can compare a posted
 * form with what came back and count how often the cached forms reached the network. The single
 * test runs in order: plain gets, a failing get, a post, the cached forms with removeCache, then
 * the two upload forms.
 */
package com.lansaTro.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melvilio.FinalHttp;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FinalHttpTest {

    private HttpServer server;
    private String base;
    /**
     * Counts every request the server handles; it is reset before the cached calls, so the later
     * counts of 2 and 3 measure only those calls.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Filled on the main looper by handler and drained from the front by answer(), so replies are
     * read in the order they arrived.
     */
    private final List<Message> answers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The Looper recycles a message once handleMessage returns, so a copy made with
            // Message.obtain is what gets kept.
            answers.add(Message.obtain(msg));
        }
    };

    /** A local server: /map, /list and /text answer JSON or text, /echo answers the form or multipart body it got. */
    @Before
    public void server() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the bound address once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        Map<String, String> bodies = new HashMap<>();
        bodies.put("/map", "{\"tags\":[\"front\",2],\"name\":\"Door\",\"port\":80,\"owner\":{\"user\":\"ann\"},\"items\":[{\"k\":\"v\"}]}");
        bodies.put("/list", "[{\"id\":\"1\"},{\"id\":\"2\"}]");
        bodies.put("/text", "hello");
        server.createContext("/", ex -> {
            hits.incrementAndGet();
            byte[] in = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            // /echo builds its reply from the request's Content-Type and body; any other path is
            // looked up in bodies, and an unknown path such as /none gives null.
            String out = path.equals("/echo") ? echo(ex.getRequestHeaders().getFirst("Content-Type"), new String(in, StandardCharsets.UTF_8)) : bodies.get(path);
            byte[] b = out == null ? new byte[0] : out.getBytes(StandardCharsets.UTF_8);
            // A null reply becomes a 404 with no body; -1 tells HttpServer that no body follows,
            // while 0 would mean a chunked body.
            ex.sendResponseHeaders(out == null ? 404 : 200, b.length == 0 ? -1 : b.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(b);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // FinalHttp is reached through getInstance, so its cache is emptied before each test and
        // no reply stored earlier can answer a cached call without a request.
        FinalHttp.getInstance().clearCache();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** A form comes back as a JSON map of its fields; a multipart body comes back as it is. */
    private static String echo(String type, String body) throws java.io.UnsupportedEncodingException {
        // Multipart uploads, and any body without a form Content-Type, are returned unchanged,
        // which lets the upload checks search the raw parts.
        if (type == null || !type.startsWith("application/x-www-form-urlencoded")) return body;
        // A TreeMap keeps the keys sorted, so the JSON comes out in a fixed key order.
        Map<String, String> fields = new TreeMap<>();
        // Each name=value pair is URL-decoded, so a value such as "a b&c" comes back whole even
        // though '&' separates pairs in the encoded body; every pair must contain '=' for p[1] to
        // exist.
        for (String kv : body.split("&")) {
            String[] p = kv.split("=", 2);
            fields.put(URLDecoder.decode(p[0], "UTF-8"), URLDecoder.decode(p[1], "UTF-8"));
        }
        return new org.json.JSONObject(fields).toString();
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The next answer the handler gets. */
    private Message answer() {
        // Whatever waitFor does on a timeout, an empty list makes remove(0) throw, so a reply that
        // never arrives fails the test here.
        Phone.waitFor(5000, () -> !answers.isEmpty());
        return answers.remove(0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void getPostUploadAndCachedFormsAnswerTheHandler() throws Exception {
        FinalHttp http = FinalHttp.getInstance();
        http.getMap(base + "/map", handler);
        // getMap is expected to hand over parsed JSON as nested Maps and Lists in obj: an object
        // becomes a Map, an array a List, and the number 80 an Integer.
        Map<String, Object> map = (Map<String, Object>) answer().obj;
        assertEquals("Door", map.get("name"));
        assertEquals(80, map.get("port"));
        assertEquals("ann", ((Map<String, Object>) map.get("owner")).get("user"));
        assertEquals("v", ((List<Map<String, Object>>) map.get("items")).get(0).get("k"));
        // The tags array mixes a string and a number, and both must keep their types in the List.
        assertEquals(Arrays.asList("front", 2), map.get("tags"));
        http.getList(base + "/list", handler);
        assertEquals("2", ((List<Map<String, Object>>) answer().obj).get(1).get("id"));
        http.getString(base + "/text", handler);
        // The text reply is compared after trim, so surrounding whitespace is not part of the
        // check.
        assertEquals("hello", answer().obj.toString().trim());
        // A failure (404, tried three times) reaches the handler as what 1.
        http.getString(base + "/none", handler);
        assertEquals(1, answer().what);

        HashMap<String, String> fields = new HashMap<>();
        fields.put("user", "ann");
        fields.put("note", "a b&c");
        // The form is echoed as JSON and postMap is expected to deliver it as a Map equal to
        // fields, with what 0 on success.
        http.postMap(base + "/echo", fields, handler);
        Message posted = answer();
        assertEquals(0, posted.what);
        assertEquals(fields, posted.obj);

        // The cached forms ask the server once and then answer from HttpCache, until it is emptied.
        hits.set(0);
        // Two rounds of two cached calls give four answers but only two requests: one per URL in
        // the first round, with the second round served from the cache.
        for (int i = 0; i < 2; i++) {
            http.getCacheString(base + "/text", handler);
            assertEquals("hello", answer().obj.toString().trim());
            http.postCacheMap(base + "/echo", fields, handler);
            assertEquals(fields, answer().obj);
        }
        assertEquals(2, hits.get());
        // Removing only the /text entry makes the next getCacheString fetch again, raising hits to
        // 3, while the /echo entry stays cached.
        http.removeCache(base + "/text");
        http.getCacheString(base + "/text", handler);
        answer();
        assertEquals(3, hits.get());

        // Upload: the fields and the file arrive as parts; the progress form shows its dialog up to 100 %.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.txt");
        // The file lives in the app's cache dir, so the upload reads a real file with known
        // content.
        Files.write(file.toPath(), "picture bytes".getBytes(StandardCharsets.UTF_8));
        HashMap<String, File> files = new HashMap<>();
        files.put("upfile", file);
        http.uploadString(base + "/echo", fields, files, handler, 5000);
        String body = answer().obj.toString();
        // The echo returns the multipart body raw, so the file part's header, the file's bytes and
        // the field values can be found in it as text.
        assertTrue(body.contains("name=\"upfile\"; filename=\"clip.txt\""));
        assertTrue(body.contains("picture bytes"));
        assertTrue(body.contains("a b&c"));
        // A ProgressDialog needs an Activity window to show, so a set-up Activity is built for it.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialog dialog = new ProgressDialog(screen);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The progress upload is posted to /map, so its reply is the map body; the dialog must
        // show during the call, be hidden by the time the reply is read, and end at progress 100.
        http.uploadProgressMap(base + "/map", fields, files, handler, dialog, 5000);
        assertTrue(dialog.isShowing());
        assertEquals("Door", ((Map<String, Object>) answer().obj).get("name"));
        assertEquals(100, dialog.getProgress());
        assertFalse(dialog.isShowing());
    }
}
