/*
 * Holds one WifiManager, fetched once in the constructor, and passes enable, scan and
 * connection-info calls straight to it.
 */
package com.lansaTro.camera.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Small helper over the phone's WifiManager for the Wi-Fi setup steps.
 */
public class WiFiUtil {
	public WifiManager mWifiManager;

	public WiFiUtil(Context context) {
		// The service is looked up through the application context, so the manager is tied to the
		// application and not to the context passed in.
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** Turns Wi-Fi on if it is off. */
	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public void startScan() {
		mWifiManager.startScan();
	}

	/** The network the phone is on now; its getSSID() is in double quotes. */
	public WifiInfo getInfo() {
		return mWifiManager.getConnectionInfo();
	}
}
