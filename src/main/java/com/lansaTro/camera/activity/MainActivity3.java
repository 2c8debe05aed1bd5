/*
 * Device-list home screen built around one shared device list and one main-thread handler.
 * onCreate opens the device database, opens the gesture lock screen if a lock is saved, and may
 * start a version check. It then calls init(), which starts native network setup on a worker
 * thread, wires the buttons, binds the list to DeviceAdapter, registers three broadcast receivers
 * and binds DPS_Service. Status messages to statushandler drive the rest: -5 after native setup,
 * onResume and pull-to-refresh each start updateRunable, which rescans Wi-Fi and starts one
 * MyRunable per device.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torbemex.ppcs_api.DPS_Service;
import com.lansaTro.camera.R;
import com.lansaTro.camera.adapter.DeviceAdapter;
import com.lansaTro.camera.db.DBHelper;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.MyWifiManager;
import com.lansaTro.camera.db.UpDateApk;
import com.lansaTro.camera.logcat.SystemCrashLog;
import com.lansaTro.camera.utils.Manager;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.DragListView;
import com.lansaTro.gusturelock.LockActivity;
import com.lansaTro.pullfresh.AbPullToRefreshView;
import com.lansaTro.zxing.activity.CaptureActivity;
import com.seldeto.api.NetCore;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity3 extends Activity implements
		android.view.View.OnClickListener, AbPullToRefreshView.OnHeaderRefreshListener {
	/**
	 * SSID of the Wi-Fi network current when onCreate ran; it is static, so it can be read without
	 * an instance.
	 */
	public static String initWIFI;
	private ImageButton systemSetBtn;
	private ImageButton fourframes;
	private LinearLayout btn_adddev;
	private UpDateApk updateapk;
	private RelativeLayout netSearchBtn;
	/**
	 * Result of NetCore.NMInit, written by the JNIinit thread; it holds -1 until then, and -1 is
	 * also the failure value that thread checks.
	 */
	int init = -1;
	private DeviceAdapter deviceAdapter;
	private DragListView devicesListView;
	private RelativeLayout addDeviceBtn;

	/**
	 * Filled by getWifiList with the scanned network names; both onResume and updateRunable
	 * synchronize on it, so two scans never fill it at the same time.
	 */
	public ArrayList<String> devicesData;

	/**
	 * Starts at 1 and is decremented before openWifi, so the first caller that sees it at 1 turns
	 * Wi-Fi on and later onResume or updateRunable calls skip that step.
	 */
	int wifialert = 1;
	/**
	 * True during the 2 seconds after a first back press; onKeyDown reads it.
	 */
	private boolean isExit;
	private AlertDialog mDialog;

	/**
	 * Static alias of MainActivity.list, set in init(); the receivers, updateRunable and onDestroy
	 * all iterate it.
	 */
	public static ArrayList<DeviceInfo> list = null;

	MyWifiManager wifiManager;
	/**
	 * Loop flag of the timer thread; onDestroy clears it.
	 */
	boolean bool = true;
    
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private String TAG = "MainActivity窄屏";

	/**
	 * Runs NMInit off the UI thread with native logging at level 0 for that call, then sets level
	 * 5. The result goes to statushandler: -1 shows a toast and finishes the screen, and any other
	 * value sends -5, which starts the first status update.
	 */
	class JNIinit implements Runnable {

		@Override
		public void run() {
			NetCore.NMlogLevel(0); // 关闭NM相关日志
			init = NetCore.NMInit();
			NetCore.NMlogLevel(5);
			if (init == -1) {// 如果网络环境不允许网络传输时
				statushandler.sendEmptyMessage(-1);
			} else {
				statushandler.sendEmptyMessage(-5);
				Utils.log(1, TAG, "JNIinitfinish--" + init);

			}
		}
	}

	/**
	 * Only casts the binder and calls getService, discarding the result; binding with
	 * BIND_AUTO_CREATE keeps the service running while this activity stays bound.
	 */
	ServiceConnection sconnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			DPS_Service.MyBinder myBinder = (DPS_Service.MyBinder) service;
			myBinder.getService();
			Utils.log(1, TAG, "notice onServiceConnected");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Utils.log(4, TAG, "notice onServiceDisconnected");
		}
	};

	/**
	 * Posts an empty Message to getHandler() every 10 seconds until onDestroy clears bool.
	 */
	Thread timer = new Thread(new Runnable() {
		@Override
		public void run() {

			Utils.log(1, TAG, "timer is start");
			while (bool) {
				Message message = Message.obtain();

				getHandler().sendMessage(message);
				
				
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	});

	/**
	 * The native init thread starts first, but statushandler belongs to the main looper. Its -1 or
	 * -5 message is therefore handled only after onCreate returns, by which time list and
	 * deviceAdapter are set.
	 */
	public void init() throws Exception {
		Utils.log(1, TAG, "init()");
		new Thread(new JNIinit()).start();
		devicesData = new ArrayList<String>();
		addDeviceBtn = (RelativeLayout) findViewById(R.id.addDeviceBtn);
		addDeviceBtn.setOnClickListener(this);
		btn_adddev = (LinearLayout) findViewById(R.id.btn_adddev);
		btn_adddev.setOnClickListener(this);
		netSearchBtn = (RelativeLayout) findViewById(R.id.netSearchBtn);
		netSearchBtn.setOnClickListener(this);
		systemSetBtn = (ImageButton) findViewById(R.id.system_set_btn);
		systemSetBtn.setOnClickListener(this);
		fourframes = (ImageButton) findViewById(R.id.fourframes);
		fourframes.setOnClickListener(this);
		fourframes.setVisibility(View.GONE);
		
		mAbPullToRefreshView=(AbPullToRefreshView)findViewById(R.id.mPullRefreshView);
		mAbPullToRefreshView
				.setOnHeaderRefreshListener(MainActivity3.this);
	
		mAbPullToRefreshView
				.getHeaderView()
				.setHeaderProgressBarDrawable(
						this.getResources().getDrawable(
								R.drawable.progress_circular));
		mAbPullToRefreshView.setPullRefreshEnable(true);
		// The list is loaded from the database only when MainActivity.list is still null; later
		// creations reuse the list already in memory.
		if (MainActivity.list == null) {
			MainActivity.list = new ArrayList<DeviceInfo>();
			MainActivity.list = Utils.dbhelper.GetAllDevices();
			Utils.log(1, TAG, "init do");
		}
		list = MainActivity.list; // the one list that every screen opened from here reads
		devicesListView = (DragListView) findViewById(R.id.devicesListView);

		deviceAdapter = new DeviceAdapter(this, list, devicesListView,
				statushandler);
		devicesListView.setAdapter(deviceAdapter);

		// All three receivers registered here are unregistered in onDestroy. Without that,
		// unregisterReceiver there would throw.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		registerReceiver(mScreenEventReceiver, new IntentFilter(
				Intent.ACTION_SCREEN_OFF));
		registerReceiver(mNetChangeEventReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		// 在子线程中绑定服务
		new Thread(new Runnable() {
			@Override
			public void run() {
				Intent bindIntent = new Intent(MainActivity3.this,
						DPS_Service.class);
				bindService(bindIntent, sconnection, Context.BIND_AUTO_CREATE);
			}
		}).start();
		Utils.log(1, TAG, "notice init()finish");
	}

	public Handler getHandler() {
		return handler;
	}

	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_layout);//主页面初始化
		//全局异常记录
		SystemCrashLog.init(this);
		Utils.dbhelper = new DBHelper(this);
		Utils.db = Utils.dbhelper.openDatabase();
		
		//程序重启手势解锁
		SharedPreferences preferences = getSharedPreferences("lock", Activity.MODE_PRIVATE);
		String lockNumber = preferences.getString("lock_key", null);
		// The lock screen is started on top of this one whenever a lock_key is saved; setup here
		// still continues underneath it.
		if (lockNumber != null) {
			Intent intent = new Intent(MainActivity3.this, LockActivity.class);
			intent.putExtra("FromActivity", "MainActivity");
			startActivity(intent);
		}

		// Created before the check thread starts; statushandler cases 0 and 1 use it again.
		updateapk = new UpDateApk(this, getResources().getString(R.string.url_version),
				Manager.Path_apk, statushandler);
		if (Manager.updateSwitch) { //检测是否有新版本！
			new Thread(new Runnable() {

				@Override
				public void run() {
					// what 0 goes to statushandler case 0. If connectForInfo throws, arg1 stays 0,
					// so no update dialog is shown.
					Message msg = new Message();
					msg.what = 0;
					try{
					if(updateapk.connectForInfo())
						msg.arg1 = 1;
					else
						msg.arg1 = 0;
					}catch(Exception e){
						e.printStackTrace();
					}
					statushandler.sendMessage(msg);
				}
			}).start();
		}
		try{
		init();
		}catch(Exception e){
			e.printStackTrace();
		}

		wifiManager = new MyWifiManager(this);
		initWIFI = wifiManager.getCurrentWifi().getSSID();
		
		Utils.log(1, TAG, "onCreate()..:" + getApplication().getPackageName());
	
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.log(1, TAG, "onResume()");
		// Utils.workDev is reset to -1 every time this screen comes back to the front.
		Utils.workDev = -1;

		/** wifi初始化 **/
		if (wifialert >= 1) {
			wifialert--;
			wifiManager.openWifi();
		}
		// The Wi-Fi scan runs here on the main thread under the devicesData lock, and
		// updateRunable then repeats it on a worker thread.
		synchronized (devicesData) {
			wifiManager.getWifiList(devicesData, Utils.IPCWIFISYNTAX,
					Utils.WIFIHEAD, "", false);
		}

		new Thread(new updateRunable()).start();
		
		// deviceAdapter is null if init() threw before creating it.
		if (deviceAdapter != null) {
			deviceAdapter.notifyDataSetChanged();
			deviceAdapter.notifyDataSetInvalidated();
		}
		Utils.log(1,TAG,"onResume()finish");
	}

	@Override
	protected void onStart() {
		super.onStart();

		Utils.log(1, TAG, "onStart()");
	}

	@Override
	protected void onStop() {
		super.onStop();

		Utils.log(1, TAG, "onStop()");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Utils.log(1, TAG, "onPause()");

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Both add-device buttons open CaptureActivity; which one is visible depends on whether
		// the list is empty.
		switch (v.getId()) {
		case R.id.fourframes:
			 intent=new Intent(this,FourFramesActivity.class);
			 startActivity(intent);
			break;
		case R.id.system_set_btn:// 左上角设置
			 intent = new Intent(this, SystemSetActivity.class);
			startActivity(intent);
			break;
		// 列表空时添加设备
		case R.id.btn_adddev:
			intent = new Intent(this, CaptureActivity.class);
			startActivity(intent);
			break;
		// 列表非空时添加设备
		case R.id.addDeviceBtn:
			intent = new Intent(this, CaptureActivity.class);
			startActivity(intent);
			break;
		// 右下角网络搜索
		case R.id.netSearchBtn:
			intent=new Intent(MainActivity3.this, FindDeviceWifiActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 用户连续点击2次返回键退出应用程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Example: a back press at t=0 sets isExit, shows the toast and returns false. A second
		// press before t=2s reaches super.onKeyDown; otherwise the TimerTask clears the flag at
		// 2s. Non-back keys also return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				Toast.makeText(this, R.string.toast_press_again_to_exit,
						Toast.LENGTH_SHORT).show();
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						isExit = false;
					}
				}, 2000);
			} else {
				return super.onKeyDown(keyCode, event);
			}

		}
		return false;
	}

	@Override
	protected void onDestroy() {
		Utils.log(1, TAG, "onDestroy()");
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setThreadInterrupt();
		}
		NetCore.NMDeInit();
		unregisterReceiver(mHomeKeyEventReceiver);
		unregisterReceiver(mScreenEventReceiver);
		unregisterReceiver(mNetChangeEventReceiver);
		Utils.dbhelper.closeDatabase();
		bool = false;
		super.onDestroy();
		System.exit(0);
	}

	/**
	 * 
	 * 类说明 线程：更新设备在线状态。
	 */
	class updateRunable implements Runnable {
		@Override
		public void run() {
		
			Utils.log(1, TAG, "thread_updatelist is start");
			if (wifialert >= 1) {
				wifialert--;
				wifiManager.openWifi();
			}
			// Inside one lock, the scan refreshes devicesData, then each device gets its own
			// MyRunable thread and isapmode is set when its ID is among the scanned names.
			// Example: devicesData=[A,B], list=[A,C] gives A true, C false and two threads.
			synchronized (devicesData) {
			wifiManager.getWifiList(devicesData, Utils.IPCWIFISYNTAX,
					Utils.WIFIHEAD, "", false);
			for (int i = 0; i < list.size(); i++) {
				MyRunable setRun = new MyRunable(i, list);
				new Thread(setRun).start();
				if (devicesData.contains(list.get(i).getDeviceId())) {
					list.get(i).isapmode = true;
				} else {
					list.get(i).isapmode = false;
				}
				Utils.log(1, TAG, "th" + i + " is start");
			}
			}
		
			Utils.log(1, TAG, "thread_updatelist is over");
		}
	}

	/**
	 * The device is captured at construction, so a list change after that does not affect this
	 * run.
	 */
	class MyRunable implements Runnable {
		int index;
		DeviceInfo ondoIpc;
		ArrayList<DeviceInfo> list;

		public MyRunable(int index, ArrayList<DeviceInfo> list) {
			this.index = index;
			this.list = list;
			ondoIpc = list.get(index);
		}

		@Override
		public void run() {
			try {
				ondoIpc.setHandlerActivity(statushandler);
				if (ondoIpc.getStatus() != 3
						&& ondoIpc.getStatus() != 4) { // 未连接
					ondoIpc.setCmd(1);
				} else {
					// 设置开启心跳线程
					ondoIpc.startHeartThread();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Every message first refreshes the adapter if it exists. -6 ends the pull-refresh header, -5
	 * starts updateRunable, -2 and 2 refresh the list, -1 shows a toast and finishes, 0 handles
	 * the version-check result and 1 the download result.
	 */
	Handler statushandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				if (deviceAdapter != null) {
					deviceAdapter.notifyDataSetChanged();
				}
				switch (msg.what) {
				case -6:
					mAbPullToRefreshView.onHeaderRefreshFinish();
					deviceAdapter.notifyDataSetChanged();
					break;
				case -5:
					new Thread(new updateRunable()).start();
					break;
				case -2:
					deviceAdapter.notifyDataSetChanged();
					break;	
					
					
				// 功能：JNI初始化失败
				case -1:
					Toast.makeText(MainActivity3.this, "網絡初始化失败",
							Toast.LENGTH_SHORT).show();
					finish();
					break;

					// 功能：判断是否需要更新
				case 0:
					try {
						if (msg.arg1 == 1) {
							// The update dialog appears only when the check succeeded (arg1 1) and
							// versionIsOld reports the installed version as older.
							if (updateapk.versionIsOld()) {
								updateapk.showdialog();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			
					// 功能：判断是否下载成功
				case 1:
					if (msg.arg1 == 1) {
						updateapk.installApk();
					} else {
						Toast.makeText(MainActivity3.this, R.string.download_fail,Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					deviceAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Utils.log(4, TAG, " " + e.getMessage());

			}
		}
	};

	/**
	 * When the reason is the home key, every device's heartbeat thread is stopped; the recent-apps
	 * reason does nothing.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";// 按键广播动作
		String SYSTEM_HOME_KEY = "homekey";// 点击home键
		String SYSTEM_HOME_KEY_LONG = "recentapps";// 长按，最近打开应用

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {

					for (int i = 0; i < list.size(); i++) {
						list.get(i).stopHeartThread();
					}
					 
					Utils.log(1, TAG, "doHomeKey");
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {

				}
			}
		}
	};

	// 屏幕锁屏广播
	private BroadcastReceiver mScreenEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Screen off stops every device's heartbeat thread, just as the home key does.
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				for (int i = 0; i < list.size(); i++) {
					list.get(i).stopHeartThread();
				}
				Utils.log(1, TAG, "screen_off");
			}
		}
	};

	// 网络状态改变广播
	private BroadcastReceiver mNetChangeEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			// 获取当前手机类型：cdma、gsm、none
			TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			int phoneType = telephony.getPhoneType();
			NetworkInfo.State mobile = null;
			// Devices without a phone radio are treated as mobile DISCONNECTED instead of querying
			// TYPE_MOBILE.
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) { //无移动网络
				mobile = NetworkInfo.State.DISCONNECTED;
			}else {
				mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			}

			// Command 2 goes to all devices only when both states are known and neither is
			// CONNECTED. Example: Wi-Fi DISCONNECTED with no radio sends it, Wi-Fi CONNECTED does
			// nothing, and Wi-Fi DISCONNECTED with mobile CONNECTED fails the outer test.
			if (wifi == null || mobile == null
					|| NetworkInfo.State.CONNECTED == wifi
					|| NetworkInfo.State.CONNECTED != mobile) {
				// WIFI和移动网络均未连接
				if (wifi != null && mobile != null
						&& NetworkInfo.State.CONNECTED != wifi
						&& NetworkInfo.State.CONNECTED != mobile) {
					for (int i = 0; i < list.size(); i++) {
						list.get(i).setCmd(2);
					}
				} else if (wifi != null
						&& NetworkInfo.State.CONNECTED == wifi) {
				}
			}

		}
	};

	// OnHeaderRefreshListener回调方法
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// The header is hidden by message -6 after a fixed 15 seconds, whether or not the status
		// threads have finished.
		new Thread(new updateRunable()).start();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(15000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				statushandler.sendEmptyMessage(-6);

			}
		}).start();

	}
}
