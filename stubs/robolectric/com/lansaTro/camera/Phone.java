/*
 * Tests drive the app through these statics: start and follow open screens and record them for
 * close, back and turn, while wait moves the main looper on and hands queued service starts over.
 */
package com.lansaTro.camera;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldario.ppcs_api.ShadowNDT_API;
import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.activity.MainActivity2;
import com.lansaTro.camera.activity.MainActivity3;
import com.lansaTro.camera.activity.WelcomeActivity;
import com.lansaTro.camera.utils.Manager;
import com.lansaTro.camera.utils.NoticeUtil;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.db.DeviceInfo;
import com.seldeto.api.ShadowNetCore;
import com.torbemex.ppcs_api.ShadowDPS_API;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone's part for the Robolectric runs (the host): it does what a person does on the
 * phone (answers the permission dialog with "allow", waits, taps), starts the activity the app
 * asked for, and shows what is on the screen. It adds nothing to the app.
 */
public class Phone {
    static {
        // The phone runs each service the app binds (Robolectric's real bound services).
        System.setProperty("robolectric.bindRealServices", "true");
        // Robolectric's native graphics looks up the NIO buffer classes the first time it needs
        // them, on whichever thread that is; where one is not loaded yet, the lookup can fail on an
        // app thread and abort the JVM (JniConstants: Class not found). They are loaded here first.
        java.nio.ShortBuffer.allocate(1); java.nio.CharBuffer.allocate(1); java.nio.IntBuffer.allocate(1);
        java.nio.LongBuffer.allocate(1); java.nio.FloatBuffer.allocate(1); java.nio.DoubleBuffer.allocate(1);
    }
    static final Map<ComponentName, Service> started = new HashMap<>();
    static final List<Intent> starts = new ArrayList<>();
    static Application startedIn;

    /** From the launcher: the splash, its permission dialogs, on to MainActivity. */
    public static MainActivity start() {
        videoDecoder();
        // One external storage for the whole run: the one the app's Manager found when it was loaded.
        ShadowEnvironment.setExternalStorageDirectory(new File(Manager.Path_sdcard_app).getParentFile().toPath());
        newProcess();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(welcome);
        ShadowActivity.PermissionsRequest answered = null;
        for (int i = 0; i < 40; i++) {
            ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
            if (asked != null && asked != answered) {
                answered = asked;
                allow(welcome, asked.requestCode, asked.requestedPermissions);
            }
            Intent next = shadow.peekNextStartedActivity();
            if (next != null && next.getComponent() != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                return (MainActivity) follow(welcome);
            }
            // Everything was allowed on an earlier start, so nothing is asked: a person taps the splash once it takes taps.
            if (answered == null && i == 11) tap(welcome.findViewById(R.id.whole_layout));
            wait(500);
        }
        throw new AssertionError("the splash did not go on to MainActivity");
    }

    /**
     * Each test is a new install on a new phone, beside cameras and a push server in their first
     * state: what an earlier test left in the app's statics and in the stand-ins is gone. Robolectric
     * runs no @Resetter of the stand-ins listed in robolectric.properties; PhoneApplication calls
     * this as each test's app is made, so every test starts from here.
     */
    static void newTest() {
        newProcess();
        ShadowNetCore.reset();
        ShadowDPS_API.reset();
        ShadowNDT_API.reset();
    }

    /**
     * A launch is a new process: the statics the last one held are gone, and the cameras it held
     * in memory let go (their threads, which a phone would have ended with the process, stop).
     */
    static void newProcess() {
        for (List<DeviceInfo> devices : Arrays.asList(MainActivity.list, MainActivity2.list, MainActivity3.list))
            if (devices != null) for (DeviceInfo d : devices) d.close();
        MainActivity.list = MainActivity2.list = MainActivity3.list = null;
        ReflectionHelpers.setStaticField(NoticeUtil.class, "instance", null);
        Utils.workDev = -1;
    }

    /** The phone's H.264 decoder: Robolectric's MediaCodec shadow, with buffers a camera's frames fit in. */
    public static void videoDecoder() {
        // The decoder copies each input buffer unchanged to its output, so frames come out as the
        // H.264 bytes that went in, not as pictures as a phone's decoder gives them.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
    }

    public static void allow(Activity activity, int code, String[] permissions) {
        int[] results = new int[permissions.length];
        // Every asked permission is granted; unlike a person, this phone never refuses one.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        for (int i = 0; i < results.length; i++) results[i] = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(code, permissions, results);
    }

    /** Starts the activity that the given one asked for last, as the phone would. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, next).setup();
            screens.put(c.get(), c);
            below.put(c.get(), from);
            draw(c.get());
            // On Wi-Fi, a screen that listens for CONNECTIVITY_ACTION hears the network it is on once
            // it has started (the system's sticky broadcast, which a phone delivers after onCreate).
            NetworkInfo net = network().getActiveNetworkInfo();
            if (net != null && net.getType() == ConnectivityManager.TYPE_WIFI)
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            wait(100);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static final Map<Activity, ActivityController<? extends Activity>> screens = new WeakHashMap<>();

    private static final Map<Activity, Activity> below = new WeakHashMap<>();

    /** The screen goes away (the user leaves it): paused, stopped and destroyed. Never MainActivity. */
    public static void close(Activity activity) {
        screens.remove(activity).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Back: the screen goes away and the one that started it comes to the front again (onResume). */
    public static Activity back(Activity activity) {
        close(activity);
        Activity previous = below.get(activity);
        screens.get(previous).pause().resume();
        draw(previous);
        shadowOf(Looper.getMainLooper()).idle();
        return previous;
    }

    /** The phone turns to the orientation the screen asked for; a screen that handles the change itself is told so. */
    public static void turn(Activity activity) {
        boolean land = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
        screens.get(activity).configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone is on a Wi-Fi network. */
    public static void onWifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(network()).setActiveNetworkInfo(wifi);
        shadowOf(network()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    private static ConnectivityManager network() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Lets time pass on the phone: the main thread runs what falls due, other threads go on. */
    public static void wait(int ms) {
        // Time passes in 50 ms steps, so a wait rounds up: wait(120) sleeps and idles 150 ms, and
        // wait(0) does nothing.
        for (int t = 0; t < ms; t += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            startServices();
        }
    }

    /** The service starts the phone has handed on, oldest first. */
    public static List<Intent> starts() {
        startServices();
        return starts;
    }

    /** Hands each service start the app asked for to that service, made first unless it runs. */
    static void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (app != startedIn) {
            started.clear();
            starts.clear();
        }
        startedIn = app;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            ResolveInfo r = app.getPackageManager().resolveService(i, 0);
            if (r == null) continue;
            ComponentName c = new ComponentName(r.serviceInfo.packageName, r.serviceInfo.name);
            Object bound = ReflectionHelpers.getField(shadowOf(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
            Object record = ReflectionHelpers.<Map<ComponentName, Object>>getField(bound, "records").get(c);
            // A service already running from a bind gets the start on that same object, so binding
            // and starting share one instance.
            Service s = record != null ? ReflectionHelpers.getField(record, "service") : started.get(c);
            try {
                if (s == null) started.put(c, s = Robolectric.buildService(Class.forName(c.getClassName()).asSubclass(Service.class), i).create().get());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            starts.add(i);
            // The start id counts every start handed on in this app, not each service's own as
            // Android numbers them, and onStartCommand's return value is ignored.
            s.onStartCommand(i, 0, starts.size());
        }
    }

    /** Waits up to ms for a condition that other threads bring about. */
    public static void waitFor(int ms, java.util.function.BooleanSupplier condition) {
        for (int t = 0; t < ms && !condition.getAsBoolean(); t += 100) wait(100);
        if (!condition.getAsBoolean()) throw new AssertionError("waited " + ms + " ms in vain");
    }

    /** The phone draws the window: each TextureView gets its SurfaceTexture on its first draw. */
    public static void draw(Activity activity) {
        List<View> views = new ArrayList<>();
        all(activity.getWindow().getDecorView(), views);
        for (View v : views)
            if (v instanceof TextureView && v.isShown() && ((TextureView) v).getSurfaceTexture() == null) {
                TextureView t = (TextureView) v;
                // The texture is made here at the view's current size, instead of by the view on
                // its first hardware-accelerated draw as on a phone.
                SurfaceTexture texture = new SurfaceTexture(false);
                t.setSurfaceTexture(texture);
                if (t.getSurfaceTextureListener() != null)
                    t.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, t.getWidth(), t.getHeight());
            }
    }

    private static void all(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), out);
    }

    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a person sees on the screen, top to bottom. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        // The order is that of a depth-first walk of the view tree, not of screen position;
        // anything under a hidden parent is skipped.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** A picture of the screen as a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // At least 1 each, since Bitmap.createBitmap rejects a zero width or height, as a view
        // that was never laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
