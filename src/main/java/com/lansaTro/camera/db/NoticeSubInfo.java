/*
 * Holds an id with local and far subscription flags and a timestamp in milliseconds. The
 * three-argument constructor stamps the current system time, while the four-argument one takes the
 * time from the caller.
 */
package com.lansaTro.camera.db;

public class NoticeSubInfo {
	private String id;
	private long time;
	private boolean localsub;
	private boolean farsub;
	
	public NoticeSubInfo(String id, long time, boolean localsub, boolean farsub){
		this.id = id;
		this.time = time;
		this.localsub = localsub;
		this.farsub = farsub;
	}
	public NoticeSubInfo(String id,boolean localsub, boolean farsub){
		this.id = id;
		this.time = System.currentTimeMillis();
		this.localsub = localsub;
		this.farsub = farsub;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public boolean getLocalsub() {
		return localsub;
	}
	public void setLocalsub(boolean localsub) {
		this.localsub = localsub;
	}
	public boolean getFarsub() {
		return farsub;
	}
	public void setFarsub(boolean farsub) {
		this.farsub = farsub;
	}
	
}
