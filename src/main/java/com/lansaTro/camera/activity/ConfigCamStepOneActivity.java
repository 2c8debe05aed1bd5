/*
 * Shows the first step of camera setup. It animates a device picture and a line into place,
 * choosing the images and the line's end offset from the device type carried in a ConfigInfro. Its
 * next button passes that same ConfigInfro on to ConfigCamStepTwoActivity. Callers start it
 * through launch, which stores the object as a serializable extra that onCreate reads back after
 * the views are bound.
 */
package com.lansaTro.camera.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.logcat.ConfigInfro;
import com.lansaTro.camera.utils.Utils;

import java.io.Serializable;

public class ConfigCamStepOneActivity extends Activity {

	private Button btn_next;
	TextView tv_tip;
	private ImageView iv_device;
	private ImageView iv_line;
	private ConfigInfro configInfro;

	public static void launch(Context context, ConfigInfro configInfro) {
		Intent intent = new Intent(context, ConfigCamStepOneActivity.class);
		intent.putExtra("configInfro", configInfro);
		context.startActivity(intent);
	}

	/**
	 * If the extra is absent, configInfro stays null and only a log line is written.
	 */
	private void getConfigInfro() {
		Serializable s = getIntent().getSerializableExtra("configInfro");
		if (s != null) {
			configInfro = (ConfigInfro) s;
		} else {
			Utils.log(Log.INFO, "ConfigCamStepOneActivity", "==serializable is null");
		}
	}

	/**
	 * End offsets for the line's slide-in, set by the device-type switch; they stay 0 for G7A1 and
	 * for unknown types.
	 */
	int toX = 0;
	int toY = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_cam_step_one);
		findViews();
		setListeners();

		getConfigInfro();
		// A null dv_type is first mapped to the text "null", because a Java switch on a null
		// String throws; that text then takes the default branch.
		switch (configInfro.dv_type == null ? "null" : configInfro.dv_type) {
		case "G7A1":
			iv_device.setImageResource(R.drawable.ap_side_g7);
			break;
		case "G6A1":
			iv_device.setImageResource(R.drawable.ap_side_g6);
			iv_line.setImageResource(R.drawable.ap_line2);
			toX = 25;
			toY = 100;
			break;
		case "K3A1":
			iv_device.setImageResource(R.drawable.ap_side_k3);
			toX = -20;
			toY = -80;
			break;

		default:
			iv_device.setImageResource(R.drawable.ap_side_g7);
			break;
		}

		// Both animations start after the switch, so frameAnimatorXMLFromRight reads the toX and
		// toY chosen for this device type.
		frameAnimatorXMLFromRight(iv_line);
		frameAnimatorXMLFromLeft(iv_device);

	}

	/**
	 * The X and Y animators run together for 1500 ms, so the view moves from 300 pixels left and
	 * 400 down back to its layout spot, with Y passing through 380, 300 and 180 on the way.
	 */
	private void frameAnimatorXMLFromLeft(View v) {
		ObjectAnimator btAnim = ObjectAnimator.ofFloat(v, "translationX", -300f, 0f);
		btAnim.setDuration(1500);
		btAnim.start();
		ObjectAnimator btAnim2 = ObjectAnimator.ofFloat(v, "translationY", 400f, 380f, 300f, 180f, 0f);
		btAnim2.setDuration(1500);
		btAnim2.start();
	}

	private void frameAnimatorXMLFromRight(View v) {
		// Mirrors the left slide, starting 300 right and 400 down and ending at toX and toY; for
		// G6A1 the line stops 25 right of and 100 below its layout position.
		ObjectAnimator btAnim = ObjectAnimator.ofFloat(v, "translationX", 300f, toX);
		btAnim.setDuration(1500);
		btAnim.start();
		ObjectAnimator btAnim2 = ObjectAnimator.ofFloat(v, "translationY", 400f, 380f, 300f, 180f, toY);
		btAnim2.setDuration(1500);
		btAnim2.start();
	}

	private void findViews() {
		btn_next = (Button) findViewById(R.id.btn_next);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		iv_line = (ImageView) findViewById(R.id.iv_line);
		iv_device = (ImageView) findViewById(R.id.iv_device);
	}

	private void setListeners() {
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfigCamStepTwoActivity.launch(ConfigCamStepOneActivity.this, configInfro);
			}
		});
	}
}
