package com.torbemex.ppcs_api;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the push client library (the DPS_API natives): the phone's link to
 * StandInPushServer. DPS_RecvNotify blocks up to its timeout for the next message to the token.
 * Threads of an earlier test's phone (whose process a real phone would have ended) are told to
 * stop (-12), and their de-initialization no longer touches the library.
 */
@Implements(DPS_API.class)
public class ShadowDPS_API {
    static boolean initialized;
    static final Set<Thread> seen = new HashSet<>(), gone = new HashSet<>();

    @Implementation
    protected static synchronized int DPS_Initialize(String server, int port, String key, int udpPort) {
        initialized = true;
        return 0;
    }

    @Implementation
    protected static synchronized int DPS_DeInitialize() {
        if (!gone.contains(Thread.currentThread())) initialized = false;
        return 0;
    }

    /** -1 while not initialized (DPS_Service then initializes again). */
    @Implementation
    protected static int DPS_RecvNotify(String token, byte[] buf, int[] size, int timeoutMs) {
        synchronized (ShadowDPS_API.class) {
            if (gone.contains(Thread.currentThread())) return -12;
            seen.add(Thread.currentThread());
            if (!initialized) return -1;
        }
        try {
            return StandInPushServer.receive(token, buf, size, timeoutMs);
        } catch (InterruptedException e) {
            return -3;
        }
    }

    @Resetter
    public static synchronized void reset() {
        gone.addAll(seen);
        seen.clear();
        initialized = false;
        StandInPushServer.reset();
    }
}
