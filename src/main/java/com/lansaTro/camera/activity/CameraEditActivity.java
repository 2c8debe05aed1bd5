/*
 * Edits the name and password of the device at the intent's "position" in MainActivity.list.
 * Saving writes both to the database and updates the list entry; a changed password also sets the
 * device's command to 2. A second button opens SelectTypeActivity with the device id and the
 * password that was loaded. That button is enabled only when the device status is 0 or below.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.ImageType;
import com.lansaTro.camera.utils.Utils;

public class CameraEditActivity extends Activity implements View.OnClickListener{

	EditText camera_name;
	EditText camera_pwd;
	EditText deviceId_text;
	Button camera_edt_btn;
	Button btn_intoairkiss;
	String deviceId;
	String deviceName;
	String devicePass;
	int position;
	private DeviceInfo device;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_edit_activity_layout);
		camera_name = (EditText) findViewById(R.id.camera_edt);
		camera_pwd = (EditText) findViewById(R.id.camera_pwd);
		deviceId_text = (EditText) findViewById(R.id.deviceId_text);
		camera_edt_btn = (Button) findViewById(R.id.camera_edt_btn);
		btn_intoairkiss = (Button) findViewById(R.id.btn_intoairkiss);
		position = getIntent().getIntExtra("position", -1);
		
		// The screen keeps the values loaded here. devicePass stays the original password, so
		// later code can tell whether it was changed.
		device = MainActivity.list.get(position);
		deviceId = MainActivity.list.get(position).getDeviceId();
		deviceName = MainActivity.list.get(position).getDeviceName();
		devicePass = MainActivity.list.get(position).getDevicePass();
		
		camera_name.setText(deviceName);
		camera_pwd.setText(devicePass);
		deviceId_text.setText(deviceId);
		camera_edt_btn.setOnClickListener(this);
		
		// A status of 0 or below gets the blue button with a listener. Any other status gets a
		// grey button with no listener, so tapping it does nothing.
		if (device.getStatus() <= 0) {
			btn_intoairkiss.setClickable(true);
			btn_intoairkiss.setBackgroundResource(R.drawable.btn_alpha_blue_xml);
			btn_intoairkiss.setTextColor(getResources().getColor(R.color.app_title));		
			btn_intoairkiss.setOnClickListener(this);
		} else {
			btn_intoairkiss.setClickable(false);
			btn_intoairkiss.setBackgroundResource(R.drawable.btn_alpha_gray_xml);
			btn_intoairkiss.setTextColor(getResources().getColor(R.color.app_text_gray));		
		}		
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.camera_edt_btn:
			// An empty password blocks the save and shows a prompt.
			if(camera_pwd.getText().length()==0){
				Toast.makeText(this, getResources().getString(R.string.device_info_input_toast), Toast.LENGTH_SHORT).show();
				camera_name.requestFocus();
			}else{
				// If the device id is no longer in the database, the screen closes without writing
				// anything.
				if(!Utils.dbhelper.DeviceIsFind(deviceId)) {
					Toast.makeText(this, R.string.device_nofind_toast, Toast.LENGTH_LONG).show();
					finish();
				} else {
					Utils.dbhelper.DeviceUpdate(deviceId, ""+camera_pwd.getText(), ""+camera_name.getText());	
					MainActivity.list.get(position).setDeviceName(""+camera_name.getText());
					Toast.makeText(this,getResources().getString(R.string.success_modify_toast), Toast.LENGTH_SHORT).show();
					// The list entry's password is updated, and command 2 set, only when the text
					// differs from the password loaded at start.
					if(!(""+camera_pwd.getText()).equals(""+devicePass)) {
						MainActivity.list.get(position).setDevicePass(""+camera_pwd.getText());
						device.setCmd(2);
					}
					finish();
				}
			}
			break;
		case R.id.btn_intoairkiss:
			Intent intent = new Intent(this, SelectTypeActivity.class);
			intent.putExtra("From", "CameraEditActivity");
			// The -1 fields plus the id and the originally loaded password are passed on, not the
			// text being edited.
			intent.putExtra("ImageType", new ImageType(-1, -1, -1, -1).setDeviceId(deviceId).setDevicePwd(devicePass));
			startActivity(intent);
			// Closing here means this edit screen is not left on the back stack behind the
			// selection screen.
			finish();
			break;
		}
	}

	

}
