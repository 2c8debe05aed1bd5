/*
 * Shows a device-reset step before Wi-Fi configuration. It reads the device ID, password and list
 * index from its launching intent, offers a help popup and a replayable prompt sound, and either
 * forwards the data to AirkissSetActivity or skips back to MainActivity.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.ImageType;
import com.lansaTro.camera.db.MyWifiManager;
import com.lansaTro.camera.utils.Utils;

public class AirkissInActivity extends Activity implements View.OnClickListener{

	Button nextstep_btn,skip_btn;
	ImageView help,voice;
	private SoundPool soundPool; 
	String DeviceId,DevicePwd;
	int index;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airkiss_in);
		nextstep_btn=(Button)findViewById(R.id.nextstep_btn);
		skip_btn=(Button)findViewById(R.id.skip_btn);
		help=(ImageView)findViewById(R.id.help);
		voice=(ImageView)findViewById(R.id.voice);
		nextstep_btn.setOnClickListener(this);
		skip_btn.setOnClickListener(this);
		help.setOnClickListener(this);
		voice.setOnClickListener(this);
		DeviceId=getIntent().getStringExtra("DeviceId");
		DevicePwd=getIntent().getStringExtra("DevicePwd");
		// Stays -1 when the caller passes no index.
		index=getIntent().getIntExtra("index", -1);
		// The pool holds one stream and loads the sample asynchronously. A tap before loading
		// finishes plays nothing.
		soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5); 
		soundPool.load(this, R.raw.netfail, 1); 
		new MyWifiManager(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help://弹出提示
			Utils.showPopupWindow(AirkissInActivity.this,help,R.string.text_tips_reset,R.drawable.tips_reset);
			break;
		case R.id.voice:
			// The first load into a fresh SoundPool gets sound ID 1, which is why 1 is played
			// here.
			soundPool.play(1, 1, 1, 0, 0, 1);  
			break;
		case R.id.nextstep_btn:
			Intent intent=new Intent(this,AirkissSetActivity.class);
			intent.putExtra("DeviceId", DeviceId);
			intent.putExtra("DevicePwd", DevicePwd);
			intent.putExtra("index", index);
			// AirkissSetActivity reads the ID and password from an ImageType; -1 types lead to AirkissSendActivity.
			intent.putExtra("ImageType", new ImageType(0, -1, -1, -1).setDeviceId(DeviceId).setDevicePwd(DevicePwd));
			startActivity(intent);
			break;
		case R.id.skip_btn:
			startActivity(new Intent(this,MainActivity.class));
			// Finishing keeps Back from returning to this step after skipping.
			finish();
			break;
		}
	}
	
}
