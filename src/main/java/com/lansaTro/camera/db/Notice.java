/*
 * Value object for one notice: an id, an event time in milliseconds, main and sub type codes, an
 * extra string and an arrival time. Both constructors derive path once from the event time as a
 * compact timestamp string. Later setters never recompute path.
 */
package com.lansaTro.camera.db;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Notice {
	private String id;
	private long time;
	private int maintype;
	private int subtype;
	private String plus;
	private long arrivetime;
	private String path;

	public Notice(String id, long time, int maintype, int subtype, String plus, long arrivetime){
		this.id = id;
		this.time = time;
		this.maintype = maintype;
		this.subtype = subtype;
		this.plus = plus;
		this.arrivetime = arrivetime;
		setPath(time);
	}
	
	/**
	 * arrivetime stays 0 with this constructor.
	 */
	public Notice(String id, long time, int maintype, int subtype, String plus){
		this.id = id;
		this.time = time;
		this.maintype = maintype;
		this.subtype = subtype;
		this.plus = plus;
		setPath(time);
	}
	
	private void setPath(long time){
		//24小时制    
        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		path = sdf.format(new Date(time));
	}
	
	public String getPath(){
		return path;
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
	/**
	 * path keeps the value formatted from the constructor's time.
	 */
	public void setTime(long time) {
		this.time = time;
	}
	public int getMaintype() {
		return maintype;
	}
	public void setMaintype(int maintype) {
		this.maintype = maintype;
	}
	public int getSubtype() {
		return subtype;
	}
	public void setSubtype(int subtype) {
		this.subtype = subtype;
	}
	public String getPlus() {
		return plus;
	}
	public void setPlus(String plus) {
		this.plus = plus;
	}

	public long getArrivetime() {
		return arrivetime;
	}

	public void setArrivetime(long arrivetime) {
		this.arrivetime = arrivetime;
	}
	
	
}
