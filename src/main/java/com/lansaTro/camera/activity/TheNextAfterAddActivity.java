/*
 * Finishes adding a camera. It joins the phone to the camera's own open access point, named
 * Utils.WIFIHEAD plus the device id, then sends the camera the home Wi‑Fi name and password from
 * the previous screen. Every step is sequenced by the main-thread handler: message 1 runs a
 * visible countdown, message 2 polls until the phone is on the camera's network and then starts
 * connThread, and messages -6 and 648 act on the camera's status and the settings result. The
 * handler is given to ondoIpc through setHandlerActivity. Destroying the screen reconnects to
 * MainActivity.initWIFI.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.MyWifiManager;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.seldeto.api.NetCore;

public class TheNextAfterAddActivity extends Activity implements View.OnClickListener{

	Button nextstep_btn,skip_btn;
	LinearLayout connecting_layout,toconnect_layout;
	AnimationDrawable frameAnimation;
	Animation hyperspaceJumpAnimation;  
	ImageView centerimg,process_wait;
	AnimationDrawable rotateAnimation;
	TextView tv_wait;
	/**
	 * Countdown length in one-second ticks; wait is reset to this value whenever the countdown
	 * runs out.
	 */
	int num = 180;
	int num2 = 60000;
	int height = 0;
	int wait = num;
	/**
	 * Gates message 2 polling: while it is false, a pending message 2 does nothing and posts no
	 * follow-up, so the poll chain ends.
	 */
	Boolean isconnect = true;
	/**
	 * Cleared once message 648 arrives, so a -6 with status 3 stops starting setThread.
	 */
	Boolean isset =true;
	String DeviceId,DevicePwd,WifiName,WifiPwd;
	WifiManager wifiMgr;
	DeviceInfo ondoIpc;
	/**
	 * SSID as returned by getSSID, usually still in quotes, so it can be passed straight back to
	 * wificonnect.
	 */
	String formerwifi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_the_next_after_add);
		DeviceId = getIntent().getStringExtra("DeviceId");
		DevicePwd = getIntent().getStringExtra("DevicePwd");
		WifiName = getIntent().getStringExtra("WifiName");
		WifiPwd = getIntent().getStringExtra("WifiPwd");
		init();
		nextstep();
	}
	public void init(){
		connecting_layout = (LinearLayout) findViewById(R.id.connecting_layout);
		toconnect_layout = (LinearLayout) findViewById(R.id.toconnect_layout);
		centerimg = (ImageView) findViewById(R.id.centerimage);
		process_wait = (ImageView) findViewById(R.id.process_wait);
		nextstep_btn = (Button) findViewById(R.id.nextstep_btn);
		skip_btn = (Button) findViewById(R.id.skip_btn);
		tv_wait = (TextView)findViewById(R.id.tv_wait);
		nextstep_btn.setOnClickListener(this);
		skip_btn.setOnClickListener(this);
		toconnect_layout.setVisibility(View.VISIBLE);
		connecting_layout.setVisibility(View.GONE);
		tv_wait.setText(""+wait);
		wifiMgr = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		formerwifi = wifiMgr.getConnectionInfo().getSSID();
		// Takes the most recently added device, so MainActivity.list must not be empty here, or
		// get(-1) throws.
		ondoIpc = MainActivity.list.get(MainActivity.list.size()-1);
		
	}
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.nextstep_btn:
				nextstep();
				break;
			case R.id.skip_btn:
				startActivity(new Intent(TheNextAfterAddActivity.this,MainActivity.class));
				TheNextAfterAddActivity.this.finish();
				break;
		}
	}
	/**
	 * Called once from onCreate and again by the retry button, which only becomes visible after a
	 * timeout has ended the previous countdown chain.
	 */
	public void nextstep(){
		centerimg.setBackgroundResource(R.drawable.connectwait);
  		frameAnimation = (AnimationDrawable) centerimg.getBackground();
		frameAnimation.start();	
		hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.loading);
		process_wait.startAnimation(hyperspaceJumpAnimation);
		Message msg1 = new Message();
		msg1.what=1;
		handler.sendMessage(msg1);
		toconnect_layout.setVisibility(View.GONE);
		connecting_layout.setVisibility(View.VISIBLE);
		// The SSID is wrapped in quotes because WifiConfiguration and getSSID use the quoted form
		// for plain-text names.
		wificonnect("\""+Utils.WIFIHEAD+DeviceId+"\"");
		isconnect = true;
		Message msg2 = new Message();
		msg2.what=2;
		// Gives the join attempt three seconds before message 2 first checks which network the
		// phone is on.
		handler.sendMessageDelayed(msg2, 3000);
		
	}
	Handler handler = new Handler(){
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			// Timeout: stops both animations, shows the retry layout and sets isconnect false so
			// message 2 polling stops.
			case-1:
				frameAnimation.stop();
				hyperspaceJumpAnimation.cancel();
				toconnect_layout.setVisibility(View.VISIBLE);
				connecting_layout.setVisibility(View.GONE);
				nextstep_btn.setText(R.string.device_connect_again);
				isconnect = false;
				break;
			case 1:
				// countdown tick; on timeout reset the counter and show the retry layout
				if(wait<1){
					Message msg1 = new Message();
					msg1.what=-1;
					handler.sendMessage(msg1);
					wait = num;
					tv_wait.setText(""+wait);
				}else{
					tv_wait.setText(""+wait);
					wait=wait-1;
					Message msg1 = new Message();
					msg1.what=1;
					handler.sendMessageDelayed(msg1, 1000);
				}
				
				break;
			case 2:
				if(isconnect){
					wifiMgr = (WifiManager) TheNextAfterAddActivity.this.getSystemService(Context.WIFI_SERVICE);
					String wifi = "\""+Utils.WIFIHEAD+DeviceId+"\"";
					String s = wifiMgr.getConnectionInfo().getSSID();
					// Compares the quoted form, so the phone counts as on the camera's network
					// only when the SSID matches exactly.
					Boolean b=s.equals(wifi);
					if(!b){
						wificonnect(wifi);
						Message msg1 = new Message();
						msg1.what=2;
						handler.sendMessageDelayed(msg1, 3000);
					}else{
						// Once joined, connThread runs again every ten seconds for as long as
						// isconnect stays true.
						new connThread().start();		
						Message msg1 = new Message();
						msg1.what=2;
						handler.sendMessageDelayed(msg1, 10000);
					}
				}
				break;
			case -6:
				// react to the device's connection status
				isconnect=false;
				// Statuses 2, 4 and 5 each put the phone back on its former network, show a toast
				// and return to MainActivity. Status 3 resends the Wi‑Fi settings every ten
				// seconds until 648 clears isset. Any other status only stops message 2 polling.
				switch(ondoIpc.getStatus())
				{
					case 2:
						wificonnect(formerwifi);
						Toast.makeText(TheNextAfterAddActivity.this, R.string.main_invalid_text, Toast.LENGTH_SHORT).show();
						startActivity(new Intent(TheNextAfterAddActivity.this,MainActivity.class));
						TheNextAfterAddActivity.this.finish();
						break;
					case 3:
						if(isset)
						{
							new setThread().start();
							Message msg3 = new Message();
							msg3.what=-6;
							handler.sendMessageDelayed(msg3, 10000);
						}
						break;
					case 4:
						wificonnect(formerwifi);
						Toast.makeText(TheNextAfterAddActivity.this, R.string.visitor, Toast.LENGTH_SHORT).show();
						startActivity(new Intent(TheNextAfterAddActivity.this,MainActivity.class));
						TheNextAfterAddActivity.this.finish();
						break;
					case 5:
						wificonnect(formerwifi);
						Toast.makeText(TheNextAfterAddActivity.this, R.string.main_busy_text, Toast.LENGTH_SHORT).show();
						startActivity(new Intent(TheNextAfterAddActivity.this,MainActivity.class));
						TheNextAfterAddActivity.this.finish();
						break;
				}
				break;
			case 648:
				isset=false;
				Utils.log(1, "TheNextAfterAddActivity", "设置wifi成功");
				Toast.makeText(TheNextAfterAddActivity.this, R.string.success_wifiset_wait, Toast.LENGTH_SHORT).show();
				frameAnimation.stop();
				// Starts a scan and switches Wi‑Fi on if needed before MainActivity is shown.
				scanIPC();
				startActivity(new Intent(TheNextAfterAddActivity.this,MainActivity.class));
				TheNextAfterAddActivity.this.finish();
				break;
			}
		}
	};
	
	@SuppressWarnings("deprecation")
	public void wificonnect(String wifiname){
		WifiManager mWifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration wc = new WifiConfiguration(); 
		wc.SSID = wifiname;
		wc.preSharedKey = null; 
		wc.hiddenSSID = true; 
		wc.status=WifiConfiguration.Status.ENABLED; 
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP); 
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP); 
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP); 
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP); 
		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE); 
		wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA); 
		int netId = mWifiManager.addNetwork(wc); 
		mWifiManager.enableNetwork(netId, true); 
	}
	class setThread extends Thread {
		public void run() {
			int index=ondoIpc.getIndex();
			int encrypt_wifi=3;
			// An empty password selects type 1 and anything else type 3. A null WifiPwd still
			// selects 3.
			if("".equals(WifiPwd))encrypt_wifi=1;
			// The command body is built twice, once to send and once for its length, so both calls
			// must get the same arguments.
			int ret = NetCore.NMSendCmd( index, 0x288,
					Commond.SET_WIFI_CMD_BODY(encrypt_wifi, WifiName,WifiPwd, ondoIpc.getDeviceType()) ,
					Commond.SET_WIFI_CMD_BODY(encrypt_wifi, WifiName,WifiPwd, ondoIpc.getDeviceType()).length());
			if(ret<0)
			{
				// A negative return means the send failed, and the device connection at this index
				// is dropped.
				NetCore.NMDisConnect(index);
				Utils.log(1, "Tag","send wifi set fail");
			}
		 }
	}
	class connThread extends Thread {
		public void run() {
			try{
				ondoIpc.setHandlerActivity(handler);
				// Statuses 3 and 4 start the heartbeat; any other status asks the device to
				// connect via setCmd(1). Exceptions are swallowed, so a failure here only shows as
				// no later status change.
				if(ondoIpc.getStatus()==3||ondoIpc.getStatus()==4)ondoIpc.startHeartThread();
				else ondoIpc.setCmd(1);
			}catch(Exception e){}
			
		}
	}
	public void scanIPC(){
		WifiManager wifiMgr = (WifiManager) TheNextAfterAddActivity.this.getSystemService(Context.WIFI_SERVICE);
		wifiMgr.startScan();
		// wifialert starts at 1, so Wi‑Fi is switched on at most once per screen instance.
		if(wifialert>=1){
			wifialert--;
			if(!wifiMgr.isWifiEnabled()){
				wifiMgr.setWifiEnabled(true);
			}
		}
	}
	int wifialert=1;
	@Override
	protected void onDestroy() {
		// Runs on every destroy, including after a successful set, so the phone is always asked to
		// rejoin the network MainActivity recorded.
		String wifi = MainActivity.initWIFI;
		MyWifiManager mywifimanager = new MyWifiManager(TheNextAfterAddActivity.this);
		mywifimanager.connectWifi(wifi);
		super.onDestroy();
	}
	@Override
	protected void onStop() {
		isconnect=false;
		super.onStop();
	}
	@Override
	protected void onPause() {
		// Pausing stops the message 2 poll chain. onResume only sets the flag again and posts
		// nothing, so polling continues only while a message 2 is still queued.
		isconnect=false;
		super.onPause();
	}
	@Override
	protected void onResume() {
		isconnect=true;
		super.onResume();
	}
}
