package com.lansaTro.camera.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.MyAlertDialog;

/**
 * Base of the live-view screens: builds the screen in onCreateView() then init(), and asks for
 * a permission when a control needs it, calling toDoAfterGetPermission once it is granted.
 */
public abstract class PermActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreateView();
		init();
	}

	protected abstract void onCreateView();

	protected abstract void init();

	/**
	 * Runs what was asked for once the user has granted the permission.
	 */
	protected abstract void toDoAfterGetPermission(String permission);

	/**
	 * True when the permission is granted; otherwise requests it under requestCode and returns
	 * false.
	 */
	protected boolean isPermissionGranted(String permission, int requestCode) {
		if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		ActivityCompat.requestPermissions(this, new String[] { permission }, requestCode);
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Bounding the loop by both arrays covers an interrupted request, which delivers empty
		// arrays. requestCode is not passed on, so the subclass can tell requests apart only by
		// permission name.
		for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				toDoAfterGetPermission(permissions[i]);
			}
		}
	}

	/**
	 * Tells the user what to allow, with a button that opens this app's page in the system
	 * settings. A null title shows the message alone.
	 */
	protected void popAlterDialog(String title, String message) {
		final MyAlertDialog dialog = new MyAlertDialog(this, title == null ? message : title + "\n" + message,
				getString(R.string.utils_settings), getString(R.string.utils_cancel));
		dialog.setYesClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first so it is not still showing when the user returns
				// from the settings page.
				dialog.getDialog().dismiss();
				startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.parse("package:" + getPackageName())));
			}
		});
		dialog.show();
	}
}
