/*
 * Static native bindings to the DPS_API_PPCS library, loaded once when the class first
 * initializes. DPS_RecvNotify fills arrays the caller owns: Buffer takes the message, and the
 * one-element Size carries the capacity in and the length out.
 */
package com.torbemex.ppcs_api;

/**
 * Java side of the push client library: connects to the push server and receives the
 * notifications sent to this phone's token.
 */
public class DPS_API {

	static {
		// Catching Throwable is needed because a missing library raises UnsatisfiedLinkError, an
		// Error. If it escaped, class initialization would fail and every later use of the class
		// would throw NoClassDefFoundError.
		try {
			// On failure this only logs, and any later native call in this class throws
			// UnsatisfiedLinkError.
			System.loadLibrary("DPS_API_PPCS");
		} catch (Throwable e) {
			System.out.println("!!!!! loadLibrary(DPS_API_PPCS), Error:" + e.getMessage());
		}
	}

	/**
	 * Connects to the push server Server:Port with the AES-128 key; UDP_Port is the local port to
	 * bind, 0 for any. Returns 0 on success, a negative error otherwise.
	 */
	public static native int DPS_Initialize(String Server, int Port, String AES128Key, int UDP_Port);

	public static native int DPS_DeInitialize();

	/**
	 * Waits up to TimeOut_ms for one notification for Token. On success it returns >= 0, the
	 * message is in Buffer and Size[0] (given in as the buffer's capacity) holds its length. A
	 * negative return is an error (DPS_Service stops receiving on -12 and initializes again on
	 * -1, -7 and -8).
	 */
	public static native int DPS_RecvNotify(String Token, byte[] Buffer, int[] Size, int TimeOut_ms);
}
