/*
 * Middle screen of the add-camera flow: it passes the device id and password from its intent on to
 * TheNextAfterAddTwoActivity, or skips back to MainActivity, and finishes itself either way so
 * Back does not return here.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lansaTro.camera.R;

public class TheNextAfterAddOneActivity extends Activity implements View.OnClickListener{
	Button nextstep_btn,skip_btn;
	String DeviceId,DevicePwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_the_next_after_add_one);
		nextstep_btn = (Button) findViewById(R.id.nextstep_btn);
		skip_btn = (Button) findViewById(R.id.skip_btn);
		nextstep_btn.setOnClickListener(this);
		skip_btn.setOnClickListener(this);
		DeviceId = getIntent().getStringExtra("DeviceId");
		DevicePwd = getIntent().getStringExtra("DevicePwd");
	}
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.nextstep_btn:
				// Only the id and password are passed on; the Wi‑Fi name and password are entered
				// on the next screen.
				Intent i = new Intent(TheNextAfterAddOneActivity.this,TheNextAfterAddTwoActivity.class);
				i.putExtra("DeviceId", DeviceId);
				i.putExtra("DevicePwd", DevicePwd);
				startActivity(i);
				TheNextAfterAddOneActivity.this.finish();
				break;
			case R.id.skip_btn:
				startActivity(new Intent(TheNextAfterAddOneActivity.this,MainActivity.class));
				TheNextAfterAddOneActivity.this.finish();
				break;
		}
	}
}
