/*
 * Asks, in one system request, for just the permissions still missing, and leaves the answer to
 * the activity's onRequestPermissionsResult.
 */
package com.lansaTro.camera.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class PermissionUtils {

	/**
	 * Requests, under requestCode, those of perms that are not granted yet. When all are granted
	 * nothing is requested and no result comes back.
	 */
	public static void checkPermissionArray(Activity activity, String[] perms, int requestCode) {
		ArrayList<String> missing = new ArrayList<String>();
		for (String perm : perms) {
			if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
				missing.add(perm);
			}
		}
		// An empty array is never requested, so a caller that must act when everything is already
		// granted has to check for that itself.
		if (!missing.isEmpty()) {
			ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
		}
	}
}
