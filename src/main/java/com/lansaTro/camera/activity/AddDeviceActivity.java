/*
 * Lets the user type a device ID, password and name, or jump to QR scanning, and checks the ID
 * against the two syntaxes in Utils. A valid new device is stored in the database and appended to
 * the shared MainActivity.list as a DeviceInfo. A background connThread then attaches the device
 * to this activity's handler while a full-screen wait popup is shown. The handler ends the flow in
 * one of two ways. Message -6 returns to MainActivity once the status is 2 to 5, and the 10-second
 * -1 timeout opens a configuration screen chosen by device ID type. doNext lets only the first of
 * these act, and onStop and onDestroy clear it.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DBHelper;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.ImageType;
import com.lansaTro.camera.logcat.ConfigInfro;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手动添加设备界面
 *
 */
public class AddDeviceActivity extends Activity implements View.OnClickListener{
	
	private EditText deviceIdEdt,devicePassEdt,deviceNameEdt;
	private Button scanBtn,ensureBtn;
	/**
	 * The device built by the last successful confirm, read later by connThread and the handler.
	 */
	DeviceInfo ondoIpc;
	/**
	 * A full-screen (-1 means MATCH_PARENT), non-focusable wait overlay that is shown while
	 * connecting.
	 */
	PopupWindow popupWindow;
	private ProgressBar progressBar;
	CheckBox pwdeye;
	DBHelper dbHelper ;
	String TAG = "AddDeviceActivity";
	
	/**
	 * Accumulates parsed results from every searchBack call and is never cleared.
	 */
	ArrayList<String> ipclist = new ArrayList<String>();
	/**
	 * Position of the new device in MainActivity.list, or -1 before any device is added.
	 */
	int index=-1;
	private ImageView img_alpha;
	
	/**
	 * Starts at 1 and is decremented on the first confirm, so Wi-Fi enabling is attempted at most
	 * once per activity instance.
	 */
	int wifialert=1;
	/**
	 * Guards the two handler outcomes so only the first navigates. It is set true per attempt and
	 * false once acted on or when the activity stops.
	 */
	private boolean doNext=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_activity_layout);
		init();
		// 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(
                 R.layout.pop_wait, null);
        popupWindow= new PopupWindow(contentView, -1, -1, false);
	}
	
	private void init(){
		deviceIdEdt = (EditText) findViewById(R.id.deviceId_text);
		devicePassEdt = (EditText) findViewById(R.id.devicePass_text);
		deviceNameEdt = (EditText) findViewById(R.id.deviceName_text);
		
		img_alpha=(ImageView)findViewById(R.id.img_alpha);
		// Passing null still marks the view clickable, so this overlay consumes touches instead of
		// letting them reach views beneath it.
		img_alpha.setOnClickListener(null);
		progressBar=(ProgressBar)findViewById(R.id.progressBar);
		
		deviceIdEdt.setText("INEW-000010-NUZZM");
		
		scanBtn = (Button) findViewById(R.id.scanBtn);
		ensureBtn = (Button) findViewById(R.id.ensureBtn);
		
		scanBtn.setOnClickListener(this);
		ensureBtn.setOnClickListener(this);
		
		String scanResult = getIntent().getStringExtra("scanResult");
		if(scanResult != ""){
			deviceIdEdt.setText(scanResult);
		}
		
		pwdeye=(CheckBox)findViewById(R.id.pwdeye);
		pwdeye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {  
		            //如果选中，显示密码  
		        	devicePassEdt.setTransformationMethod(HideReturnsTransformationMethod  
		                    .getInstance());  
		        } else {  
		            //否则隐藏密码  
		        	devicePassEdt.setTransformationMethod(PasswordTransformationMethod  
		                    .getInstance());  
		        }  
				}
		});
		// The checkbox is set after the listener is attached, so if it starts unchecked the
		// listener fires and the password begins in clear text.
		pwdeye.setChecked(true);
		
		// The database stays open for the activity's lifetime and is closed in onDestroy.
		dbHelper = new DBHelper(AddDeviceActivity.this);
		dbHelper.openDatabase();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.scanBtn:
			Intent startScan = new Intent(this,CaptureActivity.class);
			startActivity(startScan);
			
			// Finishing here means the scanner does not return to this screen with Back.
			this.finish();
			break;
		case R.id.ensureBtn:
			
			String deviceId = deviceIdEdt.getText().toString();
			String devicePass = devicePassEdt.getText().toString();
			String deviceName = deviceNameEdt.getText().toString();
			
			// The ID is validated before the password, and break leaves the switch without saving
			// anything.
			if(deviceId.length() == 0){
				Toast.makeText(this, getResources().getString(R.string.device_id_input_toast),Toast.LENGTH_SHORT).show();
				deviceIdEdt.requestFocus();
				break;
			}else if(devicePass.length() == 0){
				Toast.makeText(this, getResources().getString(R.string.device_password_input_toast),Toast.LENGTH_SHORT).show();
				devicePassEdt.requestFocus();
				break;
			}
			
			if(deviceId.matches(Utils.DEVICEIDSYNTAX) || deviceId.matches(Utils.DEVICEIDSYNTAX2)){
				String deviceIdType = "";
				if(deviceId.matches(Utils.DEVICEIDSYNTAX2)){
					// Each match overwrites deviceIdType, so the last match wins. For a last match
					// of "-AB12", the type becomes "AB12" and "-AB12" is cut from the ID that gets
					// stored.
					Pattern p = Pattern.compile(Utils.DEVICEIDTYPE);  
					Matcher m = p.matcher(deviceId); 
		    		while(m.find()) {
		    			deviceIdType = m.group().replace("-", "");
		    		}
					deviceId = deviceId.replace("-"+deviceIdType, "");
				}
				// The duplicate check uses the ID with the type part removed, so the same device
				// with or without a suffix counts as added.
				if (dbHelper.DeviceIsFind(deviceId)) {
					Toast.makeText(AddDeviceActivity.this, R.string.device_has_been_added,Toast.LENGTH_SHORT).show();
				}else{
					dbHelper.DeviceInsert("0",deviceId,devicePass,deviceName,deviceIdType);
					
					try {
			    		ondoIpc = new DeviceInfo(deviceId, devicePass, deviceId+".jpg", deviceName,-1,null);
			    		ondoIpc.setDeviceIdType(deviceIdType);
			    		Utils.log(4, TAG,"MainList is null-"+(MainActivity.list==null));
						// The device is also shared with MainActivity through its static list. A
						// failure after the insert is only printed, and the database row stays.
						MainActivity.list.add(ondoIpc);
						index = MainActivity.list.indexOf(ondoIpc);
						WifiManager wifiMgr = (WifiManager)getSystemService(Context.WIFI_SERVICE);
						if(wifialert>=1){wifialert--;
							if(!wifiMgr.isWifiEnabled()){wifiMgr.setWifiEnabled(true);}
						}
						List<ScanResult> netData = wifiMgr.getScanResults();
						String ssid;
						for(int i=0;i<netData.size();i++){
							ssid = netData.get(i).SSID;
							if (ssid.equals(Utils.WIFIHEAD+deviceId)) {
					    		break;
							}
						}
			    		try {
			    			// Re-armed for each attempt, so a second confirm can navigate even
			    			// after an earlier one already acted.
			    			doNext=true;
							popupWindow.showAtLocation(getCurrentFocus(), Gravity.NO_GRAVITY, 0, 0);
							// Message -1 acts as the timeout. If no -6 has navigated within 10 s,
							// the handler picks a configuration screen.
							handler.sendEmptyMessageDelayed(-1, 10000);
							new connThread().start();
						} catch(Exception e) {
							Utils.log(4, TAG, " "+e.getMessage());
				    		e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else{
				Toast.makeText(AddDeviceActivity.this, getResources().getString(R.string.new_deviceID_invalid), Toast.LENGTH_SHORT).show();
				deviceIdEdt.requestFocus();
				break;
			}
			
			break;
		}
		
	}
	
	/**
	 * Runs off the UI thread. Status 3 or 4 starts the heartbeat and posts -6 one second later,
	 * and any other status queues command 1 on the device.
	 */
	class connThread extends Thread{
		@Override
		public void run() {
			try {
				ondoIpc.setHandlerActivity(handler);
				if(ondoIpc.getStatus()==3 || ondoIpc.getStatus()==4){
					ondoIpc.startHeartThread();
					Message msg1 = new Message();
					msg1.what=-6;
					handler.sendMessageDelayed(msg1, 1000);
					Utils.log(1, TAG, "----ADMIN_GUEST");
				}else{
					ondoIpc.setCmd(1);
					Utils.log(1, TAG, "----setConCmd");
				}
			} catch (Exception e) {
				Utils.log(4, TAG, "addDevice set conn error");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Created with the activity on the main thread, so these cases can safely touch the popup and
	 * start activities.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case -1:
				if(doNext){
					doNext=false;
					popupWindow.dismiss();
					String s;
					// Switching on a null String throws a NullPointerException, so a missing type
					// is mapped to "null" and falls to the default case.
					if(ondoIpc.getDeviceIdType()==null)
						s="null";
					else s=ondoIpc.getDeviceIdType();
					switch (s) {
					// These three types skip type selection and go straight to QR-only
					// configuration with unknown hardware fields set to -1.
					case "G7A1":
					case "K3A1":
					case "G6A1":
						ConfigInfro configInfro=new ConfigInfro();
						configInfro.isSupportAP=false;
						configInfro.isSupportSound=false;
						configInfro.isSupportQR=true;
						configInfro.srcId=-1;
						configInfro.Type_Major=-1;
						configInfro.Type_Sub=-1;
						configInfro.Version_Hardware=-1;
						configInfro.DeviceId=ondoIpc.getDeviceId();
						configInfro.DevicePwd=ondoIpc.getDevicePass();
						configInfro.dv_type=ondoIpc.getDeviceIdType();
						// This assumes the new device is still the last entry, which holds when
						// nothing else has been appended since the confirm.
						configInfro.position=MainActivity.list.size()-1;
						ConfigCamStepOneActivity.launch(AddDeviceActivity.this, configInfro);
						ondoIpc.apWill=false;
						break;

					// Unlike the case above, the ID and password are re-read from the input
					// fields, so the ID is passed as typed, including any type suffix.
					default:
						Intent in = new Intent(AddDeviceActivity.this, SelectTypeActivity.class);
						in.putExtra("ImageType",new ImageType(-1,-1,-1,-1)
								.setDeviceId(deviceIdEdt.getText().toString()).setDevicePwd(devicePassEdt.getText().toString()));
					in.putExtra("From", "AddDeviceActivity");
					startActivity(in);
					break;
					}
				}
				break;
			// Only a status of 2 to 5 navigates. -6 is posted once, so any other status leaves the
			// decision to the -1 timeout.
			case -6:
				switch(ondoIpc.getStatus()){
				case 2:
				case 3:
				case 4:
				case 5:
					if(doNext){
							doNext=false;
							popupWindow.dismiss();
							startActivity(new Intent(AddDeviceActivity.this, MainActivity.class));
							AddDeviceActivity.this.finish();
					}
				}
				break;
			}
		}
	};
	
	private void lanSearch(){
		Utils.log(1, TAG,"lanSearch into");
		Utils.log(1, TAG,"lanSearch out");
	}
	/**
	 * 处理搜索结果
	 * @param resp 返回的结果
	 */
	public void searchBack(int nlen, byte[] resp)
	{
		Utils.log(1, TAG,"searchBack into");

		// The bytes are decoded with the platform default charset, and the parser receives the
		// decoded string's own length.
		String strResp = new String(resp);
		ArrayList<String> list = Commond.GET_CMD_RESULT(strResp, strResp.length());
		Utils.log(1, TAG,"list.size:"+list.size());
		ipclist.addAll(list);
		Utils.log(1, TAG,"searchBack out");
		
	}

	@Override
	protected void onDestroy() {
		// Clearing doNext makes a pending -1 or -6 message do nothing after the activity is gone.
		doNext=false;
		super.onDestroy();
		dbHelper.closeDatabase();
	}

	@Override
	protected void onStop() {
		doNext=false;
		super.onStop();
	}

	@Override
	protected void onResume() {
		// Hides the wait popup when the user returns, for example from the configuration screen.
		popupWindow.dismiss();
		super.onResume();
	}
}
