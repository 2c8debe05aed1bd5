/*
 * Shows a reset picture for the device model chosen earlier, then passes the same ImageType on to
 * AirkissSetActivity when the next button is pressed.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.ImageType;
import com.lansaTro.camera.utils.Manager;

public class ResetActivity extends Activity implements View.OnClickListener {
	Button btn_next;
	ImageView img_reset;
	private ImageType device;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restart);
		
		initView();
		device = (ImageType) getIntent().getSerializableExtra("ImageType");
		// Major type, sub type and hardware version are 1-based indexes into the three levels of
		// Manager.img_reset. Each level's length is checked before indexing, and if any value is
		// too large the layout's default image stays.
		if(Manager.img_reset.length >= device.getType_Major()){
			if(Manager.img_reset[device.getType_Major()-1].length >= device.getType_Sub()){
				if(Manager.img_reset[device.getType_Major()-1][device.getType_Sub()-1].length >= device.getVersion_Hardware()){
					img_reset.setImageResource(Manager.img_reset[device.getType_Major()-1][device.getType_Sub()-1][device.getVersion_Hardware()-1]);
				}
			}
		}
		
	}

	private void initView(){
		img_reset = (ImageView) findViewById(R.id.img_reset);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_next:
				Intent intent = new Intent(this,AirkissSetActivity.class);
				intent.putExtra("ImageType", device);
				startActivity(intent);
				break;

			default:
				break;
		}
	}
	
	
}
