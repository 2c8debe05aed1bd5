package com.jaldario.ppcs_api;

/**
 * Result holder of NDT_API.NDT_PPCS_NetworkDetect: the native side fills these fields with what it
 * found about this phone's network.
 */
public class st_NDT_NetInfo {
	/** 1 when the Internet can be reached. */
	public byte bFlagInternet = 0;
	/** 1 when the server host names were resolved. */
	public byte bFlagHostResolved = 0;
	/** 1 when a server answered the hello. */
	public byte bFlagServerHello = 0;
	/** Type of the NAT this phone sits behind, as numbered by the native library. */
	public byte NAT_Type = 0;
	/** This phone's address on the local network. */
	public String MyLanIP = "";
	/** This phone's address as the server sees it. */
	public String MyWanIP = "";
}
