/*
 * Collects the home Wi‑Fi name and password the camera should join. It pre-fills the name with the
 * phone's current network and passes both values, with the device id and password, to
 * TheNextAfterAddActivity.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lansaTro.camera.R;

public class TheNextAfterAddTwoActivity extends Activity implements View.OnClickListener{

	Button nextstep_btn;
	EditText wifiName_text,wifiPwd_text ; 
	WifiManager wifiMgr;
	String DeviceId,DevicePwd;
	String ssid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_the_next_after_add_two);
		DeviceId = getIntent().getStringExtra("DeviceId");
		DevicePwd = getIntent().getStringExtra("DevicePwd");
		wifiName_text = (EditText) findViewById(R.id.wifiName_text);
		wifiPwd_text = (EditText) findViewById(R.id.wifiPwd_text);
		nextstep_btn = (Button) findViewById(R.id.nextstep_btn);
		nextstep_btn.setOnClickListener(this);
		wifiMgr = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		ssid = wifiMgr.getConnectionInfo().getSSID(); 
		// strip the surrounding quotes from the SSID
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1,ssid.length()-1);
		}
		// Android reports "<unknown ssid>" when the name can't be read, so that placeholder is
		// left out and the field stays empty.
		if (!ssid.equals("<unknown ssid>"))
			wifiName_text.setText(ssid);
	}
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.nextstep_btn:
				Intent i = new Intent(TheNextAfterAddTwoActivity.this,TheNextAfterAddActivity.class);
				i.putExtra("DeviceId", DeviceId);
				i.putExtra("DevicePwd", DevicePwd);
				// Values are passed as typed, even empty. An empty password makes the next screen
				// choose encryption type 1.
				i.putExtra("WifiName", wifiName_text.getText().toString());
				i.putExtra("WifiPwd", wifiPwd_text.getText().toString());
				startActivity(i);
				TheNextAfterAddTwoActivity.this.finish();
				break;
		}
	}
}
