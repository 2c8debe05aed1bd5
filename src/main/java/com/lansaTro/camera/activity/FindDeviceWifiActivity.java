/*
 * Lists nearby camera candidates from two sources and opens AddDeviceActivity for the one tapped.
 * Each resume or scan-button press runs the scan Runnable on a new thread. That thread turns Wi-Fi
 * on the first time, reads the filtered Wi-Fi list, starts a LAN search through NetCore and posts
 * its list changes to handler. searchBack takes a LAN reply and posts more entries the same way.
 * DevicesData and DevicesType are shared with the click listener and are changed only inside
 * Runnables that handler runs.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lansaTro.camera.R;
import com.lansaTro.camera.adapter.WifiAdapter;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.MyWifiManager;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.seldeto.api.NetCore;

import java.util.ArrayList;

/**
 * wifi搜索
 */
public class FindDeviceWifiActivity extends Activity{
	String TAG = "FindDeviceWifiActivity";
	private WifiAdapter wifiAdapter; // wifi列表适配器

	Button scanipc;
	private ProgressBar pb;
	private ListView wifiList;// 设备列表

	MyWifiManager wifiManager; // wifi管理器

	/**
	 * Parallel lists: entry i of DevicesData is the text shown and passed on click, and entry i of
	 * DevicesType is its source, so both must keep the same length.
	 */
	ArrayList<String> DevicesData ;
	ArrayList<Integer> DevicesType ;
	DeviceInfo device ;
	String ssid ;//连接wifi名
	/**
	 * Counts down from 1, so openWifi is called only on the first scan run of this activity
	 * instance, not on later resumes or button presses.
	 */
	int wifialert = 1 ;

	
	private Runnable scan = new Runnable() {

		@Override
		public void run() {Utils.log(1, TAG, "Runnable scan into");

			/** 开启wifi服务 */
			Utils.log(1, TAG, "wifialert："+wifialert);
			if(wifialert>=1){
				wifialert--;
				wifiManager.openWifi();
				Utils.log(1, TAG, "wifiManager.openWifi()");
			}			
			
			/** 搜索wifi列表 */
			
			final ArrayList<String> wifi = new ArrayList<String>();
			// This fills a local list on the scan thread; it reaches DevicesData only through the
			// handler, so the shared lists are touched on the UI thread alone.
			wifiManager.getWifiList(wifi,Utils.IPCWIFISYNTAX,Utils.WIFIHEAD,"",true);
			
			// The handler puts the scan in DevicesData, and DevicesType is rebuilt to match it
			// one-to-one: type 0 marks a Wi-Fi entry, type 1 a LAN result added in searchBack.
			handler.obtainMessage(0, new Runnable() {
				public void run() {
					DevicesData.clear();
					DevicesData.addAll(wifi);
					DevicesType.clear() ;
					for (int i = 0; i < DevicesData.size(); i++) {
						DevicesType.add(0) ;
					}
				}
			}).sendToTarget();
			/** 局域网搜索 */
			
			lanSearch();
			
			// An empty Message has a null obj, so the handler only repaints the list and hides the
			// progress bar.
			handler.sendMessage(new Message());	
			Utils.log(1, TAG, "Runnable scan out");
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_device_bywifi_activity_layout);
		init();
	}

	private void init() {
		Utils.log(1, TAG, "init into");
		DevicesData = new ArrayList<String>() ;
		DevicesType = new ArrayList<Integer>() ;
		wifiList = (ListView) findViewById(R.id.net_list);

		// The listener keeps this same list object, which is cleared and refilled but never
		// replaced, so clicks index the entries currently held.
		wifiList.setOnItemClickListener(new myOnItemClickListener(this,DevicesData));
		
		scanipc =(Button) findViewById(R.id.scanipc);
		scanipc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Clearing the adapter blanks the list until the handler sets a fresh one.
				wifiList.setAdapter(null);
				pb.setVisibility(View.VISIBLE);
				new Thread(scan).start();
			}
		});
		pb = (ProgressBar) findViewById(R.id.progressBar1);
		
		wifiManager = new MyWifiManager(this);
		Utils.log(1, TAG, "init out");
	}

	
	/**
	 * Receives every message from both the scan thread and searchBack and always rebuilds the
	 * adapter from the current DevicesData and DevicesType, so any message repaints the full list.
	 * A message's Runnable is their change, made here on the UI thread just before.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			Utils.log(1, TAG, "handleMessage into");
			if (msg.obj != null) ((Runnable) msg.obj).run();
			wifiList.setAdapter(new WifiAdapter(FindDeviceWifiActivity.this,DevicesData,DevicesType));
			pb.setVisibility(View.GONE);
			Utils.log(1, TAG, "handleMessage out");
		};
	};

	// List 的单击事件监听器
	class myOnItemClickListener implements AdapterView.OnItemClickListener {
		Context context;
		ArrayList<String> devicesData ;
		public myOnItemClickListener(Context context, ArrayList<String> devicesData) {
			super();
			this.context = context;
			this.devicesData = devicesData;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Utils.log(1, TAG, "onItemClick into");
			
				Intent intent = new Intent(FindDeviceWifiActivity.this,
						AddDeviceActivity.class);
				// Every occurrence of Utils.WIFIHEAD is stripped from the tapped entry before it
				// is sent as the scanResult extra; entries without it pass unchanged.
				intent.putExtra("scanResult", "" + devicesData.get(position).replace(Utils.WIFIHEAD, ""));
				startActivity(intent);
				
			Utils.log(1, TAG, "onItemClick out");
		}


	}

	private void lanSearch() {
		Utils.log(1, TAG, "lanSearch into");
		NetCore.NMSearch(this);
		Utils.log(1, TAG, "lanSearch out");
	}
	
	/**
	 * Takes a LAN search reply as bytes; Commond.GET_CMD_RESULT splits it into device ids, which
	 * are merged into the shared lists on the UI thread.
	 */
	public void searchBack(int nlen, byte[] resp) {
		Utils.log(1, TAG, "searchBack into");
        Utils.log(1,TAG,"search dev "+nlen);

        // The whole array is decoded with the platform default charset; nlen is only logged.
        String strResp = new String(resp);
        Utils.log(1,TAG,"search dev :"+strResp);

        final ArrayList<String> list =  Commond.GET_CMD_RESULT(strResp,strResp.length());
        Utils.log(1,TAG,"list.size:"+list.size());
		handler.obtainMessage(0, new Runnable() {
			public void run() {
        for(int i=0;i<list.size();i++){
            String deviceId = list.get(i);
            if(deviceId!=null){
                // An id is added only when Utils.dbhelper.DeviceIsFind returns false for it and it
                // is not already listed, so repeated replies add it once and null ids are skipped.
                if(Utils.dbhelper.DeviceIsFind(deviceId)==false) {
                	if (DevicesData.contains(deviceId) == false) {
                		DevicesData.add(deviceId);
                		DevicesType.add(1);
                		Utils.log(1, TAG, "addDvID:" + deviceId);
                	}
                }
            }
        }
			}
		}).sendToTarget();
        	
		Utils.log(1, TAG, "searchBack out");
	}

	@Override
	protected void onDestroy() {
		Utils.log(1, TAG, "onDestroy into");
		Utils.log(1, TAG, "onDestroy out");
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		Utils.log(1, TAG, "onResume into");
		pb.setVisibility(View.VISIBLE);
		wifiList.setAdapter(null);
		// Scanning on every resume also refreshes the list after returning from AddDeviceActivity.
		new Thread(scan).start();
		super.onResume();
		Utils.log(1, TAG, "onResume out");
	}

}
