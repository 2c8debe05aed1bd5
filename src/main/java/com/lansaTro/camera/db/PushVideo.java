/*
 * Public pair of a video path and its time string.
 */
package com.lansaTro.camera.db;

public class PushVideo {
	public PushVideo(String path ,String time){
		this.path = path;
		this.time = time;
	}
	public String path = "";
	public String time = "";
}
