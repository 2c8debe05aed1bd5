/*
 * Background task that holds a device id, two ImageViews and a TextView given at construction. It
 * takes String parameters and yields a String on the main thread in onPostExecute.
 */
package com.lansaTro.camera.task;

import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

public class MainTask extends AsyncTask<String, Void, String> {

	private String deviceId;
	private ImageView deviceImg, stateImg;
	private TextView stateTxt;
	public MainTask(String deviceId,ImageView deviceImg,ImageView stateImg,TextView stateTxt){
		this.deviceId = deviceId;
		this.deviceImg = deviceImg;
		this.stateImg = stateImg;
		this.stateTxt = stateTxt;
	}
	@Override
	protected String doInBackground(String... params) {

		return null;
	}
	@Override
	protected void onPostExecute(String result) {
		
		super.onPostExecute(result);
	}
}
