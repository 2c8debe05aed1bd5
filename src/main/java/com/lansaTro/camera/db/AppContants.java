/*
 * Three fixed Chinese text labels naming Wi-Fi states: unconnected, connecting, connected.
 */
package com.lansaTro.camera.db;

public class AppContants {
	 
	public static final String WIFI_STATE_UNCONNECT="未连接";
	public static final String WIFI_STATE_ON_CONNECTING="正在连接";
	public static final String WIFI_STATE_CONNECT="已连接";
}
