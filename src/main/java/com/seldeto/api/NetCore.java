/*
 * Declares native entry points for device search, connection, commands, talk data and an AirKiss
 * send, after loading three native libraries in a static block.
 */
package com.seldeto.api;

public class NetCore {

	//// init device api
	static {
		// Libraries load in this order; if one fails, the rest are skipped and the error is only
		// printed, so later native calls throw UnsatisfiedLinkError.
		try {
			System.loadLibrary("PPCS_API");
			System.loadLibrary("Vscp");
			System.loadLibrary("NetCore");
		} catch (Throwable e) {
			System.out.println("!!!!! loadLibrary(PPCS_API|Vscp|NetCore), Error:" + e.getMessage());
		}
	}

	public static native int AirKissSendData(String ssid, String pwd, String extCode);

	public static native int NMInit();

	public static native int NMDeInit();

	public static native int NMSearch(Object cShowPanel);

	public static native int NMlogLevel(int level);

	public static native int NMConnect(String sDID, Object cShowPanel);

	public static native int NMDisConnect(int nIndex);

	public static native int NMSendCmd(int nIndex, int nCmdVal, String sCmdVal, int nValLen);

	public static native int NMTalkData(int nIndex, int iType, byte[] data, int nLen);

}
