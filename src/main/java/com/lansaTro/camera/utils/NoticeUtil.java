/*
 * Manages this phone's push subscriptions. The constructor secures a persistent token, and each
 * request method runs one blocking exchange through ask, then reports the result through post to
 * whichever handler is current. ask serialises every exchange on one lock, initialises the native
 * NDT layer on first use and maps any failure to -1. The token, the NDT state and the singleton
 * are static, so all instances share them.
 */
package com.lansaTro.camera.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.jaldario.ppcs_api.NDT_API;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Locale;
import java.util.UUID;

/**
 * Push subscriptions of this phone. The phone is known to the push server by its token
 * (DPS_token, kept in the preference "DPS_TOKEN" of the file gAPP_Name, where DPS_Service reads
 * it to receive the notifications). A camera's alarms reach the phone once the phone's token is
 * subscribed to the camera's ID.
 *
 * Subscribing, unsubscribing and checking are requests to the subscription server gDID through
 * NDT_API: NDT_PPCS_SendTo(gDID, request) gives a handle, NDT_PPCS_RecvFrom(handle) the answer,
 * then the handle is closed. Both are UTF-8 JSON:
 * request {"act":"Subscribe"|"UnSubscribe"|"Query","did":"<camera ID>","token":"<token>"},
 * answer {"ret":1} for done / subscribed, {"ret":0} for not done / not subscribed.
 *
 * Each result goes to the handler as what 0 (check), 1 (subscribe) or 2 (unsubscribe) with obj
 * = the camera ID. For a check arg1 is 1 subscribed, -1 not subscribed, 0 failed; for
 * subscribe and unsubscribe arg1 is 1 done, 0 refused by the server, -1 failed.
 * The requests block up to a few seconds: call them off the UI thread.
 */
public class NoticeUtil {
	private static final String TAG = "NoticeUtil";

	/** Name of the preferences file holding "DPS_TOKEN" and "PUSH_SWITCH". */
	public static String gAPP_Name = "push_settings";
	/** ID of the subscription server. */
	public static String gDID = "PUSH-000001-SUBSV";
	/** Push server, its port and AES-128 key: DPS_API receives through it, NDT_API is set up with it. */
	public static String dps_server = "push.lansatro.example";
	public static int dps_port = 32100;
	public static String dps_key = "LansaTroPushKey1";
	/** This phone's token; set when the first NoticeUtil is made. */
	public static String DPS_token = "";

	/**
	 * Passed to both SendTo and RecvFrom, so one request may wait up to two timeouts.
	 */
	private static final int TIMEOUT_MS = 5000;
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Object ndtLock = new Object();
	private static boolean ndtReady = false;
	private static NoticeUtil instance;

	private volatile Handler handler;

	/**
	 * Loads this phone's token, making and saving one the first time. did is the camera the
	 * caller is working on; every request names its camera itself.
	 */
	public NoticeUtil(Context context, String did) {
		// Locking the class serialises token creation with getInstance, which is static
		// synchronized on the same monitor, so two first calls cannot each save a different token.
		synchronized (NoticeUtil.class) {
			SharedPreferences settings = context.getSharedPreferences(gAPP_Name, Context.MODE_PRIVATE);
			String token = settings.getString("DPS_TOKEN", "");
			if (token.length() == 0) {
				token = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
				// commit writes synchronously, so the token is stored before any subscription is
				// made with it.
				settings.edit().putString("DPS_TOKEN", token).commit();
				Utils.log(1, TAG, "new token: " + token);
			}
			DPS_token = token;
		}
	}

	/**
	 * The shared instance; its handler is the one set last.
	 */
	public static synchronized NoticeUtil getInstance(Context context, String did) {
		if (instance == null) {
			instance = new NoticeUtil(context.getApplicationContext(), did);
		}
		return instance;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/** Asks whether this phone is subscribed to did; answers with what 0. */
	public void checkSubscribe(String did) {
		int ret = ask("Query", did, DPS_token);
		// For example, a failed exchange gives -1 and so arg1 0; {"ret":1} gives 1; {"ret":0} or
		// any other non-negative ret gives -1.
		post(0, ret < 0 ? 0 : (ret == 1 ? 1 : -1), did);
	}

	/** Subscribes token to did's alarms; answers with what 1. */
	public void WiPN_Subscribe(String did, String token) {
		int ret = ask("Subscribe", did, token);
		// This mapping differs from the check's: -1 from ask stays -1, and any non-negative ret
		// other than 1 becomes 0.
		post(1, ret < 0 ? -1 : (ret == 1 ? 1 : 0), did);
	}

	/** Ends token's subscription to did's alarms; answers with what 2. */
	public void WiPN_UnSubscribe(String did, String token) {
		int ret = ask("UnSubscribe", did, token);
		post(2, ret < 0 ? -1 : (ret == 1 ? 1 : 0), did);
	}

	private void post(int what, int arg1, String did) {
		Utils.log(1, TAG, "result what=" + what + " arg1=" + arg1 + " did=" + did);
		// The handler is read once, so a concurrent setHandler(null) cannot clear it between the
		// check and the send; with no handler the result is only logged.
		Handler h = handler;
		if (h != null) {
			h.sendMessage(h.obtainMessage(what, arg1, 0, did));
		}
	}

	/**
	 * Sends one request to the subscription server and returns its "ret", or -1 when the request
	 * failed. One request at a time, since NDT_API refuses a second running SendTo.
	 */
	private int ask(String act, String did, String token) {
		synchronized (ndtLock) {
			try {
				if (!ndtReady) {
					int ret = NDT_API.NDT_PPCS_Initialize(dps_server, 1, "", dps_key);
					// NDT_ERROR_AlreadyInitialized is treated as success; any other negative code
					// fails this request, and the next request tries to initialise again.
					if (ret < 0 && ret != NDT_API.NDT_ERROR_AlreadyInitialized) {
						Utils.log(4, TAG, "NDT_PPCS_Initialize ret:" + ret);
						return -1;
					}
					ndtReady = true;
				}
				JSONObject request = new JSONObject();
				request.put("act", act);
				request.put("did", did);
				request.put("token", token);
				byte[] data = request.toString().getBytes(UTF8);
				int handle = NDT_API.NDT_PPCS_SendTo(gDID, data, data.length, TIMEOUT_MS);
				if (handle < 0) {
					Utils.log(4, TAG, act + " " + did + " NDT_PPCS_SendTo ret:" + handle);
					return -1;
				}
				try {
					byte[] buf = new byte[1024];
					// size[0] goes in as the capacity, 1024, and is read back as the number of
					// answer bytes to decode.
					int[] size = new int[] { buf.length };
					int ret = NDT_API.NDT_PPCS_RecvFrom(handle, buf, size, TIMEOUT_MS);
					if (ret < 0) {
						Utils.log(4, TAG, act + " " + did + " NDT_PPCS_RecvFrom ret:" + ret);
						return -1;
					}
					JSONObject answer = new JSONObject(new String(buf, 0, size[0], UTF8));
					// getInt throws when "ret" is missing or not a number; the catch below turns
					// that, like malformed JSON, into -1.
					return answer.getInt("ret");
				} finally {
					// The handle is closed on every path after a successful send, including a
					// failed receive or a bad answer.
					NDT_API.NDT_PPCS_CloseHandle(handle);
				}
			} catch (Exception e) {
				Utils.log(4, TAG, act + " " + did + " " + e.getMessage());
				return -1;
			} catch (UnsatisfiedLinkError e) {
				Utils.log(4, TAG, "NDT library missing: " + e.getMessage());
				return -1;
			}
		}
	}
}
