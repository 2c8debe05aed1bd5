/*
 * Holds one scanned network, filled through setters. Its ordering compares the numeric signal
 * levels, so a sorted list runs from the strongest signal to the weakest.
 */
package com.lansaTro.camera.db;

/**
 * One network of a Wi-Fi scan for a list: name without quotes, signal level 0-4 as text,
 * capabilities and connection state. Sorting puts the strongest signal first.
 */
public class WifiBean implements Comparable<WifiBean> {
	private String wifiName;
	private String level;
	private String state;
	private String capabilities;

	public String getWifiName() {
		return wifiName;
	}

	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCapabilities() {
		return capabilities;
	}

	public void setCapabilities(String capabilities) {
		this.capabilities = capabilities;
	}

	@Override
	public int compareTo(WifiBean other) {
		// Subtracting this level from the other's gives a descending order: with this level 4 and
		// the other level 1 the result is -3, so the level-4 bean comes first.
		return Integer.parseInt(other.level) - Integer.parseInt(level);
	}
}
