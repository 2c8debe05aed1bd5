/*
 * Sets a device's guest password. The device is taken from MainActivity.list at the "position"
 * extra, the entered password is checked, and command 712 is sent from a background thread. The
 * device is given this activity's handler, which closes the screen on reply 712 with a success
 * toast or on message 3 with a disconnect toast. onResume also closes the screen unless the device
 * status is 3 or 4.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.seldeto.api.NetCore;

public class GuestPasswordActivity extends Activity implements View.OnClickListener{

	EditText enter_password_edt;
	EditText ensure_password_edt;
	Button   guest_password_btn;
	String   deviceId;
	String   devicePass;
	String   enter_password;
	String   ensure_password;
	private int position;
	private DeviceInfo device;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guest_password_activity_layout);
		init();
		
		// Without the extra, position is 0, the first device.
		position=getIntent().getIntExtra("position", 0);
		device=MainActivity.list.get(position);
		device.setHandlerActivity(handler);
	}
	
	private void init(){
		enter_password_edt  = (EditText) findViewById(R.id.enter_password_edt);
		ensure_password_edt = (EditText) findViewById(R.id.ensure_password_edt);
		guest_password_btn  = (Button) findViewById(R.id.guest_password_btn);
		guest_password_btn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Appending "" turns each Editable into a String.
		enter_password  = new String(enter_password_edt.getText() + "");
		ensure_password = new String(ensure_password_edt.getText() + "");
		// Checks stop at the first failure: both fields filled, both equal, matching PWDSYNTAX
		// with at least PWDMINLENGTH characters, then different from getDevicePass(); only then is
		// the send thread started.
		if (enter_password.equals("") || ensure_password.equals("")) {
			Toast.makeText(GuestPasswordActivity.this, R.string.device_info_input_toast, Toast.LENGTH_SHORT).show();
		}else{
			if (!enter_password.equals(ensure_password)) {
				Toast.makeText(GuestPasswordActivity.this, R.string.new_password_fail_toast, Toast.LENGTH_SHORT).show();
			}else{
				if (enter_password.matches(Utils.PWDSYNTAX)&&enter_password.length()>=Utils.PWDMINLENGTH) {
					if(enter_password.equals(device.getDevicePass())){
						Toast.makeText(GuestPasswordActivity.this, R.string.guestpwd_adminpwd_same, Toast.LENGTH_SHORT).show();
					}else{
					setThread setthread = new setThread(GuestPasswordActivity.this);
					setthread.start();
					}
				}else{
					Toast.makeText(GuestPasswordActivity.this, R.string.new_password_invalid, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The handler is registered again on every resume, so the device reports to this screen
		// after the user returns to it; the heartbeat thread is started only for status 3 or 4.
		device.setHandlerActivity(handler);
		if(device.getStatus() == 3 || device.getStatus() == 4)
			Utils.startHeartThread();
		else
			finish();
	}
	
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			Utils.log(1, "Tag", "into GuestPasswordActivity.Handler");
			switch (msg.what) {
			// 712 is the same id setThread sends, so this message is the reply to that command.
			case 712://设置密码返回
				Toast.makeText(GuestPasswordActivity.this, R.string.success_modify_toast, Toast.LENGTH_SHORT).show();
				GuestPasswordActivity.this.finish();
				break;
			case 3:
				Toast.makeText(GuestPasswordActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
				GuestPasswordActivity.this.finish();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Sends the command off the UI thread; run reads enter_password when it executes, so it sends
	 * the value stored by the latest click.
	 */
	class setThread extends Thread{
		private GuestPasswordActivity guestPasswordActivity;

		public setThread(GuestPasswordActivity guestPasswordActivity) {
			this.guestPasswordActivity=guestPasswordActivity;
		}
		public void run() {
			int nIndex=device.getIndex();
			// The body is built from 1, null and the new password, and its String length is passed
			// as the size.
			int nCallback = NetCore.NMSendCmd(nIndex, 712, Commond.SET_USRINFO_CMD_BODY(1, null, enter_password), Commond.SET_USRINFO_CMD_BODY(1, null, enter_password).length());
			// On a negative result the connection at nIndex is dropped and a log line is written;
			// nothing here finishes the screen or shows a toast.
			if (nCallback < 0) {
				NetCore.NMDisConnect(nIndex);
				Utils.log(1, "Tag", "send set usrinfo cmd fail");
			}
		}
	};
}
