/*
 * Shows a fixed help layout whose only wired control is the back button, which finishes the
 * activity and returns to the screen below it on the back stack.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lansaTro.camera.R;

/**
 * Help page: short answers on adding cameras, offline cameras, viewing, alarms, the album and
 * the gesture lock.
 */
public class SupportCenterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support_center);
		findViewById(R.id.support_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
