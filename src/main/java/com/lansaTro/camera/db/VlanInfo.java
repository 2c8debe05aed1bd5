/*
 * Holds one wireless network entry as three strings, network name, signal strength and encryption,
 * stored as the constructor receives them and replaceable through setters.
 */
package com.lansaTro.camera.db;

public class VlanInfo {
	private String id;//ssid
	private String sig;//signal strength
	private String enc;//encryption
	public VlanInfo(String ssid, String signalStrength, String encryption){
		this.id = ssid;
		this.sig = signalStrength;
		this.enc = encryption;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSig() {
		return sig;
	}
	public void setSig(String sig) {
		this.sig = sig;
	}
	public String getEnc() {
		return enc;
	}
	public void setEnc(String enc) {
		this.enc = enc;
	}
	
}
