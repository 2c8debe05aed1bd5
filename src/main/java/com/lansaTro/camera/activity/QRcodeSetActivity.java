/*
 * Shows a QR code carrying Wi-Fi credentials for a camera, then waits for that camera to come
 * online. onCreate builds a DeviceInfo from the intent extras. init starts setqrcode on a
 * background thread, which encodes the payload and posts message 99 so the bitmap is set on the
 * main thread. Pressing the QR button swaps to the wait panel and runs timeRunnable on the pool.
 * That runnable posts countdown ticks as message 1 and, once the device status is 3 or 4, posts
 * message -6, which opens MainActivity and finishes. The tocon flag is shared by the runnable, the
 * handler and onDestroy to stop the countdown.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.zxing.encode.EncodingHandler;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class QRcodeSetActivity extends Activity implements View.OnClickListener {
	private Button btn_qecode;
	private ImageView img_qrcode, scanqrcode_help;
	private LinearLayout ll_qrcode, ll_textbtn;
	private RelativeLayout ll_wait;
	String DeviceId, DevicePwd, WifiName, WifiPwd;

	DeviceInfo ondoIpc;
	TextView tv_wait, tv_tip1, tv_tip2;
	ImageView process_wait;
	AnimationDrawable rotateAnimation;
	Animation hyperspaceJumpAnimation;
	/**
	 * With one core thread and a 128-slot queue, a second submitted timeRunnable waits in the
	 * queue until the running one ends instead of running beside it.
	 */
	public ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 2, 3, TimeUnit.SECONDS,
			new LinkedBlockingDeque<Runnable>(128));
	String TAG = "QRcodeSetActivity";
	int WaitSeconds = 60;
	/**
	 * Cleared by the -6 message and by onDestroy to end timeRunnable's loop early.
	 */
	boolean tocon = false;
	private Runnable timeRunnable = new Runnable() {
		public void run() {
			int k = WaitSeconds;
			tocon = true;
			// Counts k from 60 down to 0 with a 1200 ms sleep per step, so a full run is 61 ticks,
			// about 73 seconds.
			while (k >= 0 && tocon) {
				try {
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = k;
					myHandler.sendMessage(msg);
					// Set again on every tick, so the device keeps pointing at this handler
					// throughout the wait.
					ondoIpc.setHandlerActivity(myHandler);
					// every fifth second, check the connection state or ask for a connect
					if (k % 5 == 0) {
						// Status 3 or 4 ends the wait: the heartbeat starts and -6 passes the
						// result to the main thread.
						if (ondoIpc.getStatus() == 3 || ondoIpc.getStatus() == 4) {
							ondoIpc.startHeartThread();
							Message msg2 = new Message();
							msg2.what = -6;
							myHandler.sendMessage(msg2);
							break;
						} else {
							ondoIpc.setCmd(1);
							Utils.log(1, TAG, "----send CONNECT Command");
						}

					}
					k--;
					Thread.sleep(1200);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -6:
				tocon = false;
				Utils.log(1, TAG, "==============handler  未销毁");
				// Statuses 2 through 5 each send the user back to MainActivity, with 2 and 5
				// adding an invalid or busy toast; any other status leaves the screen open.
				switch (ondoIpc.getStatus()) {
				case 2:
					Toast.makeText(QRcodeSetActivity.this, R.string.main_invalid_text, Toast.LENGTH_SHORT).show();
					startActivity(new Intent(QRcodeSetActivity.this, MainActivity.class));
					finish();
					break;
				case 3:
					Utils.log(1, TAG, "设置wifi成功");
					startActivity(new Intent(QRcodeSetActivity.this, MainActivity.class));
					finish();
					break;
				case 4:
					startActivity(new Intent(QRcodeSetActivity.this, MainActivity.class));
					finish();
					break;
				case 5:
					Toast.makeText(QRcodeSetActivity.this, R.string.main_busy_text, Toast.LENGTH_SHORT).show();
					startActivity(new Intent(QRcodeSetActivity.this, MainActivity.class));
					finish();
					break;
				}
				break;

			case 1:
				// At 0 the wait has run out, so the retry and exit text buttons appear and the
				// spinner animation stops.
				if (msg.arg1 > 0) {
					tv_wait.setText("" + msg.arg1);
				} else {
					tv_wait.setText("0");
					ll_textbtn.setVisibility(View.VISIBLE);
					process_wait.clearAnimation();
				}
				break;
			case 99:
				if (bitmap != null) {
					img_qrcode.setImageBitmap(bitmap);
				}
				break;
			}
		}
	};
	Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_set);

		try {
			DeviceId = getIntent().getStringExtra("DeviceId");
			DevicePwd = getIntent().getStringExtra("DevicePwd");
			WifiName = getIntent().getStringExtra("WifiName");
			WifiPwd = getIntent().getStringExtra("WifiPwd");
			ondoIpc = new DeviceInfo(DeviceId, DevicePwd, DeviceId + ".jpg", DeviceId, -1, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		init();
		hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.loading);
		process_wait.startAnimation(hyperspaceJumpAnimation);
	}

	@Override
	protected void onDestroy() {
		Utils.log(1, TAG, "=====onDestroy");
		// A running countdown sees this flag at its next loop check and exits.
		tocon = false;
		ondoIpc.close();
		ondoIpc = null;
		super.onDestroy();
	}

	private void init() {
		ll_qrcode = (LinearLayout) findViewById(R.id.ll_qrcode);
		ll_textbtn = (LinearLayout) findViewById(R.id.ll_textbtn);
		ll_wait = (RelativeLayout) findViewById(R.id.ll_wait);
		btn_qecode = (Button) findViewById(R.id.btn_qecode);
		img_qrcode = (ImageView) findViewById(R.id.img_qrcode);
		scanqrcode_help = (ImageView) findViewById(R.id.scanqrcode_help);

		btn_qecode.setOnClickListener(this);

		ll_qrcode.setVisibility(View.VISIBLE);
		ll_wait.setVisibility(View.GONE);

		process_wait = (ImageView) findViewById(R.id.process_wait);
		tv_wait = (TextView) findViewById(R.id.tv_wait);
		tv_tip1 = (TextView) findViewById(R.id.tv_tip1);
		tv_tip2 = (TextView) findViewById(R.id.tv_tip2);
		tv_tip1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_tip2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_tip1.setOnClickListener(this);
		tv_tip2.setOnClickListener(this);
		setqrcode();
		scanqrcode_help.setBackgroundResource(R.drawable.qrcode_help);
		AnimationDrawable frameAnimation = (AnimationDrawable) scanqrcode_help.getBackground();
		frameAnimation.start();
	}

	private void setqrcode() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// payload: ";" + length + type + ";" + length + ssid + ";" + length + password
					char encrypt_wifi = '3';
					// An empty password selects type '1' instead of '3'; a null password keeps '3'
					// and is handled below.
					if ("".equals(WifiPwd))
						encrypt_wifi = '1';
					// Each length is a single char whose code equals the byte count. For example,
					// SSID "home" becomes char 4 followed by "home". TypeLength is always 1, and
					// counts above 65535 would wrap in the cast.
					char TypeLength = (char) ("" + encrypt_wifi).length();
					// A null WifiName throws here and is caught by the outer catch, so no QR code
					// is shown.
					char WifiNameLength = (char) WifiName.getBytes().length;
					char WifiPwdLength = (char) (WifiPwd != null ? WifiPwd.getBytes().length : 0);
					String in = null;
					// With a null password the payload ends at the trailing ';' with no length
					// char.
					if (WifiPwd != null)
						in = ";" + TypeLength + encrypt_wifi + ";" + WifiNameLength + WifiName + ";" + WifiPwdLength
								+ WifiPwd;
					else
						in = ";" + TypeLength + encrypt_wifi + ";" + WifiNameLength + WifiName + ";";
					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					int width = wm.getDefaultDisplay().getWidth();
					// The code is sized to the full screen width; multiplying by 5/5 leaves the
					// value unchanged.
					width = width * 5 / 5;
					try {
						bitmap = EncodingHandler.createQRCode(in, width);
						// The bitmap is built off the main thread, so only message 99 touches the
						// ImageView.
						myHandler.sendEmptyMessage(99);

					} catch (Exception e) {
						Utils.log(4, TAG, "二维码生成错误：" + e.toString());
						e.printStackTrace();
					}

				} catch (Exception e) {
					Utils.log(4, TAG, "setqrcode()：" + e.toString());
					e.printStackTrace();
				}
			}
		}).start();
	}

	int count = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_qecode:
			// Disabled so that repeated taps cannot queue more countdowns.
			btn_qecode.setClickable(false);
			ll_qrcode.setVisibility(View.GONE);
			ll_wait.setVisibility(View.VISIBLE);
			threadPoolExecutor.execute(timeRunnable);
			break;
		case R.id.tv_tip1:
			// Retry after a timeout: the buttons hide, a new countdown starts from 60, and the
			// animation restarts.
			ll_textbtn.setVisibility(View.GONE);
			threadPoolExecutor.execute(timeRunnable);
			process_wait.startAnimation(hyperspaceJumpAnimation);
			break;
		case R.id.tv_tip2:
			finish();
			break;
		}

	}
}
