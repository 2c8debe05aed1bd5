/*
 * Pairs a DeviceInfo with a changeable selection flag; as a boxed Boolean the flag may also hold
 * null.
 */
package com.lansaTro.camera.db;

public class DeviceExtend {
	
	Boolean selected=false;
	DeviceInfo  device;
	
	public DeviceExtend(DeviceInfo device,Boolean selected){
		this.device=device;
		this.selected=selected;
	}
	
	public DeviceInfo getDevice() {
		return device;
	}
	
	public Boolean getSelected() {
		return selected;
	}
	
	public void setSelected(Boolean selected) {
		this.selected = selected;
	}
	
}
