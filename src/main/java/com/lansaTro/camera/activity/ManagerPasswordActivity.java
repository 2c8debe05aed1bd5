/*
 * Changes the admin password of one device taken from MainActivity.list by the "position" extra,
 * with the device's replies routed to this screen's handler. onClick checks the three fields
 * locally; if they pass, setThread sends command 712 with the old and new passwords through
 * NetCore. A 712 reply whose first field is "0" stores the new password on the device and in the
 * database, gives the device command 2 and closes the screen. "1" shows the guestpwd_adminpwd_same
 * toast and anything else a failure toast. onResume closes the screen unless the device status is
 * 3 or 4.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.seldeto.api.NetCore;

import java.util.ArrayList;

public class ManagerPasswordActivity extends Activity implements
		android.view.View.OnClickListener {

	EditText old_password_edt;
	EditText new_password_edt;
	EditText password_again_edt;
	Button manager_password_btn;
	private int position;
	String old_password;
	private DeviceInfo device;
	String deviceId;
	/**
	 * Password stored for the device when the screen opened; the typed old password must equal it.
	 */
	String devicePass;
	String new_password;
	String password_again;

	/**
	 * Runs on the main thread; for 712 the reply text in msg.obj is split by GET_CMD_RESULT, and
	 * message 3 just closes the screen.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Utils.log(1, "Tag", "into GuestPasswordActivity.Handler");
			String message = (String) msg.obj;
			switch (msg.what) {

			case 3:
				finish();
				break;
			case 712:
				ArrayList<String> list = Commond.GET_CMD_RESULT(message,
						message.length());
				if (list.get(0).equals("0")) {
					Toast.makeText(ManagerPasswordActivity.this,
							R.string.success_modify_toast, Toast.LENGTH_SHORT)
							.show();
					// Command 2 follows a successful change, and the screen then shows the restart
					// toast. The new password is kept first, for the login that follows.
					device.setDevicePass(new_password);
					Utils.dbhelper.DeviceUpdate(device.getDeviceId(), new_password, device.getDeviceName());
					device.setCmd(2);
					Toast.makeText(ManagerPasswordActivity.this,
							R.string.success_restart, Toast.LENGTH_SHORT)
							.show();
					finish();
				} else if (list.get(0).equals("1")) {
					Toast.makeText(ManagerPasswordActivity.this,
							R.string.guestpwd_adminpwd_same, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(ManagerPasswordActivity.this,
							R.string.failure_modify_toast, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_password_activity_layout);
		init();
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);

		// A missing extra gives position 0, the first device.
		device = MainActivity.list.get(position);
		devicePass = device.getDevicePass();
		// Set again in onResume, because other screens such as MainActivity3's MyRunable point the
		// same device at their own handler.
		device.setHandlerActivity(handler);
	}

	private void init() {

		old_password_edt = (EditText) findViewById(R.id.old_password_edt);
		new_password_edt = (EditText) findViewById(R.id.new_password_edt);
		password_again_edt = (EditText) findViewById(R.id.password_again_edt);
		manager_password_btn = (Button) findViewById(R.id.manager_password_btn);
		manager_password_btn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// Concatenating with "" turns the Editable into a String, so an empty field gives "" and
		// the checks below never see null.
		old_password = new String("" + old_password_edt.getText());
		new_password = new String("" + new_password_edt.getText());
		password_again = new String("" + password_again_edt.getText());
		// Checks run in order and only the first failure is shown. Example: old matches devicePass
		// but new "abc1" and repeat "abc2" differ, so the new_password_fail toast shows and
		// nothing is sent.
		if (old_password.equals("") || new_password.equals("")
				|| password_again.equals("")) {
			Toast.makeText(this, R.string.device_info_input_toast,
					Toast.LENGTH_SHORT).show();
		} else if (!old_password.equals(devicePass)) {
			Toast.makeText(this, R.string.password_fail_toast,
					Toast.LENGTH_SHORT).show();
		} else if (!new_password.equals(password_again)) {
			Toast.makeText(this, R.string.new_password_fail_toast,
					Toast.LENGTH_SHORT).show();
		} else if (!(new_password.matches(Utils.PWDSYNTAX) && new_password
				.length() >= Utils.PWDMINLENGTH)) {
			Toast.makeText(this, R.string.new_password_invalid,
					Toast.LENGTH_SHORT).show();
		} else {
			setThread setThread = new setThread(this);
			setThread.start();

		}

	}

	class setThread extends Thread {
		private ManagerPasswordActivity managerPasswordActivity;

		public setThread(ManagerPasswordActivity managerPasswordActivity) {

			this.managerPasswordActivity = managerPasswordActivity;
		}

		@Override
		public void run() {

			Utils.log(1, "Tag",
					"into ManagerPasswordActivity.setThread.run");
			int index = device.getIndex();

			// The body is built from the old and new passwords, with user field 0; its length is
			// the length of that string.
			int ret = NetCore.NMSendCmd(index, 712,
					Commond.SET_USRINFO_CMD_BODY(0, old_password, new_password),
					Commond.SET_USRINFO_CMD_BODY(0, old_password, new_password)
							.length());

			// A negative return means the send failed; the device then gets command 2 here instead
			// of waiting for a reply.
			if (ret < 0) {
				device.setCmd(2);
				Utils.log(1, "Tag", "admin set psw fail");
			}

		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onResume() {

		super.onResume();
		device.setHandlerActivity(handler);
		// Status 3 or 4 keeps the screen open and starts the heartbeat; any other status closes it
		// at once.
		if (device.getStatus() == 3
				|| device.getStatus() == 4) {
			Utils.startHeartThread();
		} else {
			finish();
		}

	}

}
