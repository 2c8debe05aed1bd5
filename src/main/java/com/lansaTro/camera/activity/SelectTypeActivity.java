/*
 * Shows a grid of every device model listed in Manager.img_type and writes the user's pick into
 * the ImageType received from the intent. It then opens ResetActivity when the "From" extra is
 * "CameraEditActivity", and AirkissSetActivity otherwise.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.adapter.DeviceImgAdapter;
import com.lansaTro.camera.db.ImageType;
import com.lansaTro.camera.utils.Manager;

import java.util.ArrayList;

public class SelectTypeActivity extends Activity {

	private GridView gridView;
	private ArrayList<ImageType> tpList;
	private DeviceImgAdapter adapter;
	private ImageType device;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_type);
		
		initView();
		device = (ImageType) getIntent().getSerializableExtra("ImageType");
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.gd_type);
		tpList = new ArrayList<ImageType>();
		// Flattens the three-level array, skips zero entries and stores 1-based indexes, which
		// ResetActivity subtracts one from. For example, a non-zero value at [0][1][0] becomes
		// ImageType(value, 1, 2, 1).
		for(int i=0; i<Manager.img_type.length;i++){
			for(int j=0;j<Manager.img_type[i].length; j++){
				for(int k=0; k<Manager.img_type[i][j].length; k++){
					if(Manager.img_type[i][j][k]!=0){
						tpList.add(new ImageType(Manager.img_type[i][j][k], i+1, j+1, k+1));
					}
				}
			}
		}
		adapter = new DeviceImgAdapter(this, tpList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Copies the picked model's three indexes into the incoming ImageType through
				// chained setters, and that same object is then passed to the next screen.
				device.setType_Major(tpList.get(position).getType_Major())
					  .setType_Sub(tpList.get(position).getType_Sub())
					  .setVersion_Hardware(tpList.get(position).getVersion_Hardware());

				if(getIntent().getStringExtra("From").equals("CameraEditActivity")){
					Intent intent = new Intent(SelectTypeActivity.this,ResetActivity.class);
					intent.putExtra("ImageType", device);
					startActivity(intent);
				}else{
					Intent intent = new Intent(SelectTypeActivity.this,AirkissSetActivity.class);
					intent.putExtra("ImageType", device);
					startActivity(intent);
				}
			}
		});
		
	}
	
}
