/*
 * Stateless Wi-Fi helpers: each call fetches the WifiManager afresh from the context, so nothing
 * is shared between calls. Joining looks the SSID up with isExsits, builds a configuration with
 * createWifiConfig when none is saved, and hands it to addNetWork, which saves and enables it.
 * Scan results come from getWifiScanResult and are thinned to one per name by noSameName.
 */
package com.lansaTro.camera.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Static Wi-Fi helpers for the setup steps. SSIDs may be given with or without their double
 * quotes; saved configurations hold them quoted.
 */
public class WifiSupport {

	public enum WifiCipherType {
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS
	}

	private static WifiManager getWifiManager(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * The length check stops a single quote character, which both starts and ends with a quote,
	 * from counting as already quoted; it becomes three quotes, and Cam becomes "Cam".
	 */
	private static String quoted(String ssid) {
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid;
		}
		return "\"" + ssid + "\"";
	}

	public static boolean isOpenWifi(Context context) {
		return getWifiManager(context).isWifiEnabled();
	}

	/** The last scan, an empty list if there is none. */
	public static List<ScanResult> getWifiScanResult(Context context) {
		List<ScanResult> results = getWifiManager(context).getScanResults();
		if (results == null) {
			return new ArrayList<ScanResult>();
		}
		return results;
	}

	/** One result per non-empty SSID, the strongest one, in the order first seen. */
	public static List<ScanResult> noSameName(List<ScanResult> results) {
		LinkedHashMap<String, ScanResult> byName = new LinkedHashMap<String, ScanResult>();
		if (results != null) {
			for (ScanResult result : results) {
				// Results without a name are dropped because they could not be told apart by it.
				if (result.SSID == null || result.SSID.length() == 0) {
					continue;
				}
				ScanResult seen = byName.get(result.SSID);
				// Levels are RSSI in dBm, so a greater value is stronger: -50 replaces a stored
				// -70, and an equal level keeps the first result. Replacing a value keeps the key
				// at its first insertion place.
				if (seen == null || result.level > seen.level) {
					byName.put(result.SSID, result);
				}
			}
		}
		return new ArrayList<ScanResult>(byName.values());
	}

	/** Signal bars 0-4 for an RSSI in dBm. */
	public static int getLevel(int rssi) {
		return WifiManager.calculateSignalLevel(rssi, 5);
	}

	public static WifiInfo getConnectedWifiInfo(Context context) {
		return getWifiManager(context).getConnectionInfo();
	}

	/** The saved configuration for this SSID, or null. */
	public static WifiConfiguration isExsits(String ssid, Context context) {
		List<WifiConfiguration> configs = getWifiManager(context).getConfiguredNetworks();
		if (configs == null) {
			return null;
		}
		// Saved SSIDs are compared in their quoted form, so both Cam and "Cam" match a
		// configuration saved as "Cam".
		String name = quoted(ssid);
		for (WifiConfiguration config : configs) {
			if (name.equals(config.SSID)) {
				return config;
			}
		}
		return null;
	}

	/** A new configuration for this SSID; pwd is used for WEP and WPA only. */
	public static WifiConfiguration createWifiConfig(String ssid, String pwd, WifiCipherType type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = quoted(ssid);
		switch (type) {
		case WIFICIPHER_NOPASS:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		case WIFICIPHER_WEP:
			// The key goes in slot 0, which is also the slot sent with. The quotes mark it as text
			// rather than hex.
			config.wepKeys[0] = "\"" + pwd + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			break;
		case WIFICIPHER_WPA:
			// The quotes mark the key as a passphrase rather than a hex key.
			config.preSharedKey = "\"" + pwd + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			break;
		}
		return config;
	}

	/** Saves the configuration unless it is saved already, then joins it. */
	public static boolean addNetWork(WifiConfiguration config, Context context) {
		WifiManager wifiManager = getWifiManager(context);
		// A configuration read from the saved list already has an id. A new one from
		// createWifiConfig has -1 and is saved first. If saving fails, addNetwork returns -1 and
		// enableNetwork is not called.
		int netId = config.networkId;
		if (netId == -1) {
			netId = wifiManager.addNetwork(config);
		}
		return netId != -1 && wifiManager.enableNetwork(netId, true);
	}

	public static boolean removeNetWork(WifiConfiguration config, Context context) {
		return getWifiManager(context).removeNetwork(config.networkId);
	}
}
