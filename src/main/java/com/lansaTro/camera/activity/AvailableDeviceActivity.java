/*
 * Shows a list built from three fixed entries through AvailableDeviceAdapter. Each entry is a
 * string map with an "id" key and an "image" key.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.lansaTro.camera.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AvailableDeviceActivity extends Activity {
	private AvailableDeviceAdapter availableAdapter;	
	private ArrayList<HashMap<String, String>> data;	
	private ListView availableList;	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.available_device_activity_layout);
		
		init();
		
		
	}

	private void init() {
		availableList = (ListView) findViewById(R.id.available_list);
		
		// Every entry carries the same two keys, since the adapter reads the list as maps. The
		// second and third entries share the same id and differ only in image.
		data = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> item1 = new HashMap<String, String>();
		item1.put("id", "123123");
		item1.put("image", "2130837725");
		
		HashMap<String, String> item2 = new HashMap<String, String>();
		item2.put("id", "234234");
		item2.put("image", "2130837726");
		
		HashMap<String, String> item3 = new HashMap<String, String>();
		item3.put("id", "234234");
		item3.put("image", "2130837727");
		
		data.add(item1);
		data.add(item2);
		data.add(item3);
		
		availableAdapter = new AvailableDeviceAdapter(this, data);
		availableList.setAdapter(availableAdapter);
	}
	
	
}
