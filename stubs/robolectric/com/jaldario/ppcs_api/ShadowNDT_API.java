package com.jaldario.ppcs_api;

import com.torbemex.ppcs_api.StandInPushServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the push library's data channel (the NDT_API natives the app calls): a request
 * sent to the subscription server (StandInPushServer.ID) is answered at once; the answer waits
 * under the returned handle for NDT_PPCS_RecvFrom until the handle is closed. Like the app's own
 * statics, the library stays initialized from one test to the next.
 */
@Implements(NDT_API.class)
public class ShadowNDT_API {
    static boolean initialized;
    static final Map<Integer, byte[]> answers = new HashMap<>();
    static int nextHandle;

    @Implementation
    protected static synchronized int NDT_PPCS_Initialize(String initString, int maxSession, String license, String aesKey) {
        if (initialized) return NDT_API.NDT_ERROR_AlreadyInitialized;
        if (initString == null || initString.isEmpty()) return NDT_API.NDT_ERROR_InvalidInitString;
        if (aesKey == null || aesKey.length() != 16) return NDT_API.NDT_ERROR_InvalidAES128Key;
        initialized = true;
        return NDT_API.NDT_ERROR_NoError;
    }

    @Implementation
    protected static synchronized int NDT_PPCS_DeInitialize() {
        if (!initialized) return NDT_API.NDT_ERROR_NotInitialized;
        initialized = false;
        answers.clear();
        return NDT_API.NDT_ERROR_NoError;
    }

    @Implementation
    protected static synchronized int NDT_PPCS_SendTo(String did, byte[] data, int size, int timeout) {
        if (!initialized) return NDT_API.NDT_ERROR_NotInitialized;
        if (!StandInPushServer.ID.equals(did)) return NDT_API.NDT_ERROR_NoPushServerKnowDevice;
        try {
            String answer = StandInPushServer.answer(new String(data, 0, size, StandardCharsets.UTF_8));
            answers.put(nextHandle, answer.getBytes(StandardCharsets.UTF_8));
            return nextHandle++;
        } catch (Exception e) {
            return NDT_API.NDT_ERROR_InvalidDataOrSize;
        }
    }

    @Implementation
    protected static synchronized int NDT_PPCS_RecvFrom(int handle, byte[] buf, int[] size, int timeout) {
        byte[] answer = answers.get(handle);
        if (answer == null) return NDT_API.NDT_ERROR_InvalidHandle;
        if (answer.length > size[0]) return NDT_API.NDT_ERROR_NotEnoughBufferSize;
        System.arraycopy(answer, 0, buf, 0, answer.length);
        size[0] = answer.length;
        return NDT_API.NDT_ERROR_NoError;
    }

    @Implementation
    protected static synchronized int NDT_PPCS_CloseHandle(int handle) {
        return answers.remove(handle) == null ? NDT_API.NDT_ERROR_InvalidHandle : NDT_API.NDT_ERROR_NoError;
    }

    @Resetter
    public static synchronized void reset() {
        answers.clear();
    }
}
