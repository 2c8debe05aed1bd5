/*
 * Shows the settings hub for one camera: it looks up the device in MainActivity.list by the
 * position passed in the intent, shows its saved snapshot, ID and name, and opens a settings
 * screen for each menu entry, passing that same position on. A reboot button asks for confirmation
 * and then sends a reboot command through NetCore. While resumed, the activity registers its
 * handler on the device object, so a message with code 3 shows a disconnect toast and closes the
 * screen. It also closes at once on resume if the device status is neither 3 nor 4.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.MyAlertDialog;
import com.lansaTro.camera.utils.BitmapUtil;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Manager;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.MenuItemWidget;
import com.seldeto.api.NetCore;

import java.io.File;

public class CameraSetActivity extends Activity implements MenuItemWidget.OnMenuClickListener, View.OnClickListener {

	/**
	 * Settings entries; init registers this activity as the listener of each one, so their clicks
	 * arrive in onMenuClick, told apart by view id.
	 */
	private MenuItemWidget recordSetBtn, timeSetBtn, saveSetBtn, emailSetBtn, infoBtn, mediaSetBtn,ptzSetBtn,netSetBtn,alertSetBtn;
	private MenuItemWidget passwordSetBtn, osdBtn, rtmpBtn;

	/**
	 * Device entry taken from MainActivity.list at the intent's position; init reads its sub-type,
	 * so it must be assigned before init runs.
	 */
	private DeviceInfo ipcInfo;
	Button btn_reboot;
	ImageView cameraImg;
	TextView cameraName, cameraID;
	/**
	 * Index into MainActivity.list, forwarded unchanged as the "position" extra to every settings
	 * screen opened from onMenuClick.
	 */
	private int position;
	RelativeLayout deviceInfoLayout;

	String TAG = "CameraSetActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_set_activity_layout);

		Intent intent = this.getIntent();
		// A missing extra falls back to 0, the first device in the list.
		position = intent.getIntExtra("position", 0);
		ipcInfo = MainActivity.list.get(position);
		String url = ipcInfo.getDevicePic();
		init();

		// When the extra is absent, the default is the field is, which starts out false.
		encryptCardable = intent.getBooleanExtra("encryptCardable", is);

		// The snapshot file name stored on the device is resolved under Manager.Path_pic; a
		// missing or zero-length file leaves the layout's own image in place.
		File file = new File(Manager.Path_pic + File.separator + url);
		if (file.exists() && file.length() > 0) {
			// 构建Bitmap
			Bitmap bm = BitmapUtil.decodeBitmap(CameraSetActivity.this, Manager.Path_pic + File.separator + url, 500, 375);
			// 更新ImageView
			cameraImg.setImageBitmap(bm);
		}

		cameraID.setText(ipcInfo.getDeviceId());
		// An empty name keeps whatever text the layout gives cameraName.
		if (!ipcInfo.getDeviceName().equals(""))
			cameraName.setText(ipcInfo.getDeviceName());
	}

	boolean encryptCardable, is;

	/**
	 * Binds the views and routes clicks: menu entries go to onMenuClick, while the reboot button
	 * and the device info area go to onClick.
	 */
	private void init() {
		cameraImg = (ImageView) findViewById(R.id.cameraImg);
		cameraID = (TextView) findViewById(R.id.cameraID);
		cameraName = (TextView) findViewById(R.id.cameraName);

		mediaSetBtn = (MenuItemWidget) findViewById(R.id.mediaSetBtn);
		mediaSetBtn.setOnMenuClickListener(this);
		passwordSetBtn = (MenuItemWidget) findViewById(R.id.passwordSetBtn);
		passwordSetBtn.setOnMenuClickListener(this);
		netSetBtn = (MenuItemWidget) findViewById(R.id.netSetBtn);
		netSetBtn.setOnMenuClickListener(this);
		alertSetBtn = (MenuItemWidget) findViewById(R.id.alertSetBtn);
		alertSetBtn.setOnMenuClickListener(this);
		recordSetBtn = (MenuItemWidget) findViewById(R.id.recordSetBtn);
		recordSetBtn.setOnMenuClickListener(this);
		saveSetBtn = (MenuItemWidget) findViewById(R.id.saveSetBtn);
		saveSetBtn.setOnMenuClickListener(this);
		timeSetBtn = (MenuItemWidget) findViewById(R.id.timeSetBtn);
		timeSetBtn.setOnMenuClickListener(this);
		emailSetBtn = (MenuItemWidget) findViewById(R.id.emailSetBtn);
		emailSetBtn.setOnMenuClickListener(this);

		ptzSetBtn = (MenuItemWidget) findViewById(R.id.ptzSetBtn);
		ptzSetBtn.setOnMenuClickListener(this);

		infoBtn = (MenuItemWidget) findViewById(R.id.infoBtn);
		infoBtn.setOnMenuClickListener(this);
		rtmpBtn = (MenuItemWidget) findViewById(R.id.rtmpBtn);
		rtmpBtn.setOnMenuClickListener(this);
		osdBtn = (MenuItemWidget) findViewById(R.id.osdBtn);
		osdBtn.setOnMenuClickListener(this);
		btn_reboot = (Button) findViewById(R.id.btn_reboot);
		btn_reboot.setOnClickListener(this);
		deviceInfoLayout=(RelativeLayout) findViewById(R.id.deviceInfoLayout);
		deviceInfoLayout.setOnClickListener(this);
		View view_onptzbtn=findViewById(R.id.view_onptzbtn);
		// For the DTYPE_KAPIANJI sub-type, both the PTZ entry and the view_onptzbtn view are
		// hidden, so PtzSetActivity cannot be opened from here.
		if (ipcInfo.getType_Sub() == Manager.DTYPE_KAPIANJI) {
			ptzSetBtn.setVisibility(View.GONE);
			view_onptzbtn.setVisibility(View.GONE);
		}
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_reboot:   // reboot the camera
			// Nothing is sent until the user presses the yes button; the no text is passed in as
			// the second choice.
			final MyAlertDialog al = new MyAlertDialog(CameraSetActivity.this, getResources().getString(R.string.alert_reboot), getResources().getString(R.string.yes), getResources().getString(R.string.no));
			al.setYesClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int ipcIndex = ipcInfo.getIndex();
					// With an index of -1, nothing is sent and this listener leaves the dialog
					// open.
					if (ipcIndex != -1) {
						String reboot_body = Commond.REBOOT_CMD_BODY();
						// Command code 778 is sent with the body from Commond.REBOOT_CMD_BODY and
						// that body's length.
						int ret = NetCore.NMSendCmd(ipcIndex, 778, reboot_body, reboot_body.length());
						// A negative return counts as a failed send: the device's cmd value is set
						// to 2 and the failure is logged, and the dialog still closes after that.
						if (ret < 0) {
							ipcInfo.setCmd(2);
							Utils.log(1, TAG, "ipc " + ipcInfo.getDeviceId() + " send Reboot cmd wrong");
						}
						Utils.log(1, TAG, "-----重启-----out--");
						al.getDialog().dismiss();
					}
				}
			});
			al.show();
			break;
		}
	}

	@Override
	public void onMenuClick(View view) {
		switch (view.getId()) {
		case R.id.mediaSetBtn:
			Intent intent1 = new Intent(CameraSetActivity.this, MediaSetActivity.class);
			intent1.putExtra("position", position);
			startActivity(intent1);
			break;

		case R.id.passwordSetBtn:
			Intent intent2 = new Intent(CameraSetActivity.this, PasswordSetActivity.class);
			intent2.putExtra("position", position);
			startActivity(intent2);
			break;
		case R.id.netSetBtn:
			Intent intent3 = new Intent(CameraSetActivity.this, NetSetActivity.class);
			intent3.putExtra("position", position);
			startActivity(intent3);
			break;
		case R.id.alertSetBtn:
			Intent intent4 = new Intent(CameraSetActivity.this, AlertSetActivity.class);
			intent4.putExtra("position", position);
			startActivity(intent4);
			break;
		case R.id.emailSetBtn:
			Intent intent5 = new Intent(CameraSetActivity.this, EmailSetActivity.class);
			intent5.putExtra("position", position);
			startActivity(intent5);
			break;
		case R.id.recordSetBtn:
			Intent intent6 = new Intent(CameraSetActivity.this, RecordTimeSetActivity.class);
			intent6.putExtra("position", position);
			// The record screen also receives the caller's name under the "activity" key.
			intent6.putExtra("activity", "CameraSetActivity");
			startActivity(intent6);
			break;
		case R.id.saveSetBtn:
			Intent intent7 = new Intent(CameraSetActivity.this, StorageSetActivity.class);
			intent7.putExtra("position", position);
			startActivity(intent7);
			break;
		case R.id.timeSetBtn:
			Intent intent8 = new Intent(CameraSetActivity.this, TimeSetActivity.class);
			intent8.putExtra("position", position);
			startActivity(intent8);
			break;
		case R.id.ptzSetBtn:
			Intent intent9=new Intent(CameraSetActivity.this, PtzSetActivity.class);
			intent9.putExtra("position", position);
			startActivity(intent9);
			break;

		
		case R.id.rtmpBtn:
			Intent intent11 = new Intent(CameraSetActivity.this, RTMPSetActivity.class);
			intent11.putExtra("position", position);
			startActivity(intent11);
			break;

		case R.id.osdBtn:
			Intent intent12 = new Intent(CameraSetActivity.this, OSDSetActivity.class);
			intent12.putExtra("position", position);
			startActivity(intent12);
			break;
		
		case R.id.infoBtn:

			// Besides the fixed model text, the WiME popup labels softVersion as the firmware
			// version and puts 1.0.0 after the version label.
			if (Manager.packageName.equals("WiME")) {
				// WiME builds report the model as WiMe
				Utils.showPopupWindow(CameraSetActivity.this, getResources().getString(R.string.text_info_dv_id)
						+ ipcInfo.getDeviceId() + "\n" + getResources().getString(R.string.text_info_dv_model)
						+ "WiMe\n" + "Version firmware:" + ipcInfo.softVersion + "\n" + getResources().getString(R.string.text_info_dv_version) + "1.0.0", 0);
			} else {
				// SSTLIVE builds leave the model out, so only the ID and softVersion are shown.
				if (Manager.packageName.equals("SSTLIVE")) {
					Utils.showPopupWindow(CameraSetActivity.this,
							getResources().getString(R.string.text_info_dv_id) + ipcInfo.getDeviceId() + "\n" +
									getResources().getString(R.string.text_info_dv_version) + ipcInfo.softVersion, 0);
				} else {
					// All other builds show the ID, the device's model field and its softVersion.
					Utils.showPopupWindow(CameraSetActivity.this, getResources().getString(R.string.text_info_dv_id)
							+ ipcInfo.getDeviceId() + "\n" + getResources().getString(R.string.text_info_dv_model) + ipcInfo.model + "\n"
							+ getResources().getString(R.string.text_info_dv_version) + ipcInfo.softVersion, 0);
				}
			}
			break;
		}
	}

	/**
	 * Receives messages posted through the device object once onResume registers it; what 3 shows
	 * a network-disconnect toast and finishes this screen, and other codes do nothing here.
	 */
	Handler m_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 3:
				Toast.makeText(CameraSetActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume, so it is in place each time this screen comes back to the
		// foreground.
		ipcInfo.setHandlerActivity(m_handler);
		// Only status 3 or 4 keeps the screen open and calls Utils.startHeartThread; any other
		// status finishes the activity straight away.
		if (ipcInfo.getStatus() == 3 || ipcInfo.getStatus() == 4) {
			Utils.startHeartThread();
		} else {
			finish();
		}
	}
}
