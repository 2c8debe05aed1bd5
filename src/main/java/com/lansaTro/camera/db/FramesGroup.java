/*
 * Holds one device group as GetDevIdOfFramesGroup builds it: a name, its member device ids and a
 * checked flag starting false. getDevId returns the stored list itself, so changes to it show
 * through this object.
 */
package com.lansaTro.camera.db;

import java.util.ArrayList;

public class FramesGroup {
	private String groupName;
	private ArrayList<String> devId;
	private Boolean checked = false;
	
	public FramesGroup(String groupName, ArrayList<String> devId){
		this.groupName=groupName;
		this.devId=devId;
	}
	
	public String getGroupName() {
		return groupName;
	}
	
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
	public ArrayList<String> getDevId() {
		return devId;
	}
	
	public void setDevId(ArrayList<String> devId) {
		this.devId = devId;
	}
	
	public Boolean getChecked() {
		return checked;
	}
	
	public void setChecked(Boolean checked) {
		this.checked = checked;
	}
}
