/*
 * Turns each broadcast it receives, including the repeating alarm that DPS_Service schedules, into
 * a request to start DPS_Service, and does this work on a new thread. The started service then
 * runs onStartCommand, which restarts its receive loop if that loop has stopped.
 */
package com.torbemex.ppcs_api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Alarm_Receiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// onReceive only spawns the thread and returns. Exceptions thrown during the work are
		// caught and logged inside run.
		new Thread(new myRunnable(context, intent)).start();
	}

	class myRunnable implements Runnable {
		Context context;
		Intent intent;

		public myRunnable(Context context, Intent intent) {
			this.context = context;
			this.intent = intent;
		}

		@Override
		public void run() {
			try {
				String action = intent.getAction();
				writeToFile("Alarm_Receiver action:"+ action);

				if (action != null) {
					if (action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals(Intent.ACTION_BATTERY_CHANGED) || action.equals(Intent.ACTION_LOCALE_CHANGED)) {

						writeToFile("Timer - " + action);
						Intent myIntent = new Intent(context, DPS_Service.class);
						context.startService(myIntent);
					}
					if (action.equals(Intent.ACTION_SCREEN_OFF) || action.equals(Intent.ACTION_SCREEN_ON)) {

						writeToFile("Timer - " + action);
						Intent myIntent = new Intent(context, DPS_Service.class);
						context.startService(myIntent);
					}
					// Reached for every non-null action, so any broadcast with an action starts
					// the service. The blocks above add more start requests for the listed system
					// actions, and each extra request only runs onStartCommand again.
					writeToFile("Timer - " + action);
					Intent myIntent = new Intent(context, DPS_Service.class);
					context.startService(myIntent);
				}
			} catch (Exception e) {
				Log.e("Alarm_Receiver", "error:" + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	public static void writeToFile(final String message) {
	}


}
