/*
 * Serializable holder for a device-setup run, so it can travel between components as one object.
 * It carries Wi-Fi name, password and encryption, device id and password, support flags for AP,
 * sound and QR, type and version numbers, and a next-action code.
 */
package com.lansaTro.camera.logcat;

import java.io.Serializable;

public class ConfigInfro implements Serializable {
	public int position = -1;
	public int wifiencrypt = -1;
	public String wifiName;
	public String wifiPassWord;
	public String DeviceId;
	public String DevicePwd;
	public String dv_type = "";
	public int srcId;
	public int nextAction;
	public boolean isSupportAP = false;
	public boolean isSupportSound = false;
	public boolean isSupportQR = false;
	public int Type_Major = -1;
	public int Type_Sub = -1;
	public int Version_Hardware = -1;

	public static final int Action_SetAP = 0x01;
	/**
	 * Action_SetAP is 1, so this constant is 2.
	 */
	public static final int Action_UpdateDiviceState = Action_SetAP + 1;
}
