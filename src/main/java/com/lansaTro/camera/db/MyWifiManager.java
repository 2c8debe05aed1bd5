/*
 * Wraps the system WifiManager for the camera screens. getWifiList reads the latest scan, keeps
 * the SSIDs that match a pattern and then starts the next scan. connectWifi reuses or adds a
 * configuration and enables it, and isNowConnecting compares the current SSID with the quoted
 * name. Names from getWifiList come from ScanResult.SSID without quotes, while connectWifi and
 * isNowConnecting need them quoted.
 */
package com.lansaTro.camera.db;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The phone's Wi-Fi as the camera list and the search screen use it: turning it on, the camera
 * hotspots in the last scan, and joining a network by its quoted SSID.
 */
public class MyWifiManager {
	private WifiManager wifiManager;

	public MyWifiManager(Context context) {
		// The application context is used so the system service does not keep the calling activity
		// alive.
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** Turns Wi-Fi on if it is off. */
	public void openWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	/** The network the phone is on now; its getSSID() is in double quotes. */
	public WifiInfo getCurrentWifi() {
		return wifiManager.getConnectionInfo();
	}

	/**
	 * Clears out and fills it, once each, with the SSIDs of the last scan that match ssidSyntax,
	 * then asks for a new scan for the next call. With keepHead false, head in each SSID is
	 * replaced by replace, so head "" leaves the bare device ID.
	 */
	public void getWifiList(ArrayList<String> out, String ssidSyntax, String head, String replace, boolean keepHead) {
		out.clear();
		List<ScanResult> results = wifiManager.getScanResults();
		if (results != null) {
			Pattern pattern = Pattern.compile(ssidSyntax);
			for (ScanResult result : results) {
				String name = result.SSID;
				// find() matches anywhere in the name, so only an anchored pattern such as
				// IPCWIFISYNTAX limits the list to whole camera hotspot names.
				if (name == null || !pattern.matcher(name).find()) {
					continue;
				}
				if (!keepHead) {
					// String.replace changes every occurrence; for example, head WIFIHEAD with
					// replace "" turns "IPC-" plus an ID into the bare ID.
					name = name.replace(head, replace);
				}
				if (!out.contains(name)) {
					out.add(name);
				}
			}
		}
		// The scan started here is read by the next call, so a first call may see older results or
		// none.
		wifiManager.startScan();
	}

	/**
	 * Joins the network with this quoted SSID: a saved configuration is used if there is one,
	 * otherwise an open one is added, as the camera hotspots have no password.
	 */
	public void connectWifi(String ssid) {
		int netId = -1;
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				if (config.SSID != null && config.SSID.equals(ssid)) {
					netId = config.networkId;
					break;
				}
			}
		}
		if (netId == -1) {
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = ssid;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			netId = wifiManager.addNetwork(config);
		}
		if (netId != -1) {
			// Passing true disables the other configured networks, so the phone does not fall back
			// to its previous network.
			wifiManager.enableNetwork(netId, true);
		}
	}

	/** True when the phone is on the network with this quoted SSID. */
	public boolean isNowConnecting(String ssid) {
		return wifiManager.getConnectionInfo().getSSID().equals(ssid);
	}
}
