/*
 * Hosts four bottom tabs as fragments in one content frame and switches between them by hiding and
 * showing. On create it starts the native network layer on a thread, opens the database, loads the
 * shared device list, may open the lock screen, checks for an app update and registers home-key,
 * screen-off and connectivity receivers. Two main-thread handlers carry results back:
 * statushandler handles update, native-init and guide-popup messages, and subhandler writes push
 * subscription outcomes into the database. Each onResume queues a loop on a one-thread pool that
 * resends subscribe or unsubscribe calls every 10 seconds until the subscription table is empty.
 * onDestroy undoes these steps and ends the process.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DBHelper;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.NoticeSubInfo;
import com.lansaTro.camera.db.UpDateApk;
import com.lansaTro.camera.fragment.MainFragment1;
import com.lansaTro.camera.fragment.MainFragment2;
import com.lansaTro.camera.fragment.MainFragment3;
import com.lansaTro.camera.fragment.MainFragment4;
import com.lansaTro.camera.logcat.SystemCrashLog;
import com.lansaTro.camera.utils.Manager;
import com.lansaTro.camera.utils.NoticeUtil;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.gusturelock.LockActivity;
import com.lansaTro.zxing.activity.CaptureActivity;
import com.seldeto.api.NetCore;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class MainActivity extends Activity implements View.OnClickListener {
	private LinearLayout ll_home;
	private LinearLayout ll_address;
	private LinearLayout ll_friend;
	private LinearLayout ll_setting;
	private ImageView iv_home;
	private ImageView iv_address;
	private ImageView iv_friend;
	private ImageView iv_setting;
	private TextView tv_home;
	private TextView tv_address;
	private TextView tv_friend;
	private TextView tv_setting;
	FrameLayout fl_content;
	private Fragment homeFragment;
	private Fragment addressFragment;
	private Fragment friendFragment;
	private Fragment settingFragment;
	private UpDateApk updateapk;
	int color_unclick=0,color_click=0;
	/**
	 * Static and loaded from the database only while null, so it is shared with the receivers and
	 * onDestroy, which iterate it without a null check. Because onDestroy calls System.exit, the
	 * next launch starts with null and reloads it.
	 */
	public static  ArrayList<DeviceInfo> list = null;
	String TAG = "MainActivity";
	/**
	 * Holds the NMInit result; -1 makes JNIinit post message -1, which finishes the activity.
	 */
	int init = -1;
	NoticeUtil notice ;
	private ExecutorService mPool = null;
	public static String initWIFI;
	PopupWindow popupWindow;
	/**
	 * Last tab passed to initFragment; the guide popup in statushandler case 89 is only shown
	 * while this is 0.
	 */
	int fragmentIndex = 0;
	/**
	 * msg.what picks the operation that reported back, arg1 its outcome (-1, 0 or 1) and obj the
	 * id, turned into a string to key the subscription row. Each branch rewrites the row's two
	 * flags through editSubInfo.
	 */
	Handler subhandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			// For what 0 with a known id, the first flag keeps the row's current local value and
			// the second becomes false for -1 or true for 1. An unknown id gets false,false or
			// true,true. arg1 0 writes nothing.
			case 0:
				switch (msg.arg1) {
				case -1:
					
					if(Utils.dbhelper.findSubInfo(""+msg.obj)){
						if(Utils.dbhelper.getSubInfo(""+msg.obj).getLocalsub()){
							Utils.dbhelper.editSubInfo(""+msg.obj, true, false);
						}
						else{
							Utils.dbhelper.editSubInfo(""+msg.obj, false, false);
						}
					}
					else{
						Utils.dbhelper.editSubInfo(""+msg.obj, false, false);
					}
					break;
				case 1:
					if(Utils.dbhelper.findSubInfo(""+msg.obj)){
						if(Utils.dbhelper.getSubInfo(""+msg.obj).getLocalsub()){
							Utils.dbhelper.editSubInfo(""+msg.obj, true, true);
						}
						else{
							Utils.dbhelper.editSubInfo(""+msg.obj, false, true);
						}
					}
					else{
						Utils.dbhelper.editSubInfo(""+msg.obj, true, true);
					}
					break;
				}
				break;
			// Subscribe result. Failure (-1) and no success (0) both write true,false and success
			// writes true,true. So only success changes the second flag that the onResume loop
			// checks before it subscribes again.
			case 1:
				switch (msg.arg1) {
				case -1:
					Utils.log(1, TAG, "hander推送订阅失败:"+msg.obj);
					Utils.dbhelper.editSubInfo(""+msg.obj, true, false);
					break;
				case 0:
					Utils.log(1, TAG, "hander推送订阅失败:"+msg.obj);
					Utils.dbhelper.editSubInfo(""+msg.obj, true, false);
					break;
				case 1:
					Utils.log(1, TAG, "hander推送订阅成功:"+msg.obj);
					Utils.dbhelper.editSubInfo(""+msg.obj, true, true);
					break;
				}
				break;
			// Unsubscribe result. -1 and 0 leave the pair at false,true, and only success writes
			// false,false.
			case 2:
				switch (msg.arg1) {
				case -1:
					Utils.log(1, TAG, "hander推送取消订阅操作失败:"+msg.obj);
					Utils.dbhelper.editSubInfo(""+msg.obj, false, true);
					break;
				case 0:
					Utils.log(1, TAG, "hander推送取消订阅操作未成功:"+msg.obj);
					Utils.dbhelper.editSubInfo(""+msg.obj, false, true);
					break;
				case 1:
					Utils.log(1, TAG, "hander推送取消订阅操作成功:"+msg.obj);
					Utils.dbhelper.editSubInfo(""+msg.obj, false, false);
					break;
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main3);

		// Order matters: initView must run before initFragment(0), which sets iv_home and tv_home,
		// and mPool must exist before onResume submits to it.
		init();
		initView();
		initEvent();
		initFragment(0);		
		mPool = Executors.newFixedThreadPool(1);
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_add,null);
        // Full-screen, non-focusable guide popup; it is only shown from statushandler case 89.
        popupWindow = new PopupWindow(contentView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,false);
        popupWindow.setOutsideTouchable(true);
        contentView.findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissal goes through message 88, which skips it when the activity is
				// finishing, before the scanner screen opens.
				statushandler.sendEmptyMessageDelayed(88, 0);
				Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
				startActivity(intent);
			}
		});
       
        getinfo();
		Utils.log(1, TAG, "onCreate out");
	}
	/**
	 * Logs package, app version, brand, model, SDK, release, log mode and language; any failure,
	 * such as a missing package info, is logged at level 4 instead of thrown.
	 */
	private void getinfo() {
		try {
			Utils.log(1, "WelcomeActivity", "PackageName:"+this.getPackageName()+"\nApp versionName:"+this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName+"\nProduct BRAND:"+Build.BRAND+"\nProduct Model:"+Build.MODEL+"\nOs VERSION: "+Build.VERSION.SDK+"--Android "+Build.VERSION.RELEASE+"\nMoreLogMode:"+Utils.morelog+"\nLanguage:"+Locale.getDefault().getLanguage());
		} catch (Exception e) {
			Utils.log(4, TAG, "getinfo() error"+e.toString());
		}

	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	private void initEvent() {
		ll_home.setOnClickListener(this);
		ll_address.setOnClickListener(this);
		ll_friend.setOnClickListener(this);
		ll_setting.setOnClickListener(this);
	}

	private void initView() {
		fl_content = (FrameLayout) findViewById(R.id.fl_content);
		ll_home = (LinearLayout) findViewById(R.id.ll_home);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		ll_friend = (LinearLayout) findViewById(R.id.ll_friend);
		ll_setting = (LinearLayout) findViewById(R.id.ll_setting);

		iv_home = (ImageView) findViewById(R.id.iv_home);
		iv_address = (ImageView) findViewById(R.id.iv_address);
		iv_friend = (ImageView) findViewById(R.id.iv_friend);
		iv_setting = (ImageView) findViewById(R.id.iv_setting);

		tv_home = (TextView) findViewById(R.id.tv_home);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_friend = (TextView) findViewById(R.id.tv_friend);
		tv_setting = (TextView) findViewById(R.id.tv_setting);
		color_unclick = getResources().getColor(R.color.text_unclick);
		color_click = getResources().getColor(R.color.text_click);

	}

	private void init() {
		Utils.log(1, TAG, "init()");
		try {
			// Native init runs concurrently with the rest of init and onCreate and reports only
			// through statushandler, so nothing here waits for it.
			new Thread(new JNIinit()).start();
			SystemCrashLog.init(this);
			// The helper and open database are stored in Utils static fields before the device
			// list is read from them.
			Utils.dbhelper = new DBHelper(MainActivity.this);
			Utils.db = Utils.dbhelper.openDatabase();
			if(list == null){
				list = new ArrayList<DeviceInfo>();
				list = Utils.dbhelper.GetAllDevices();
				Utils.log(1, TAG, "init do");
			}
			SharedPreferences settings = getSharedPreferences("lock", MODE_PRIVATE);
			String lockPattenString = settings.getString("lock_key", null);
			// Any stored pattern under "lock_key" sends the user to LockActivity on top of this
			// screen, tagged with the caller's name.
			if(lockPattenString!=null){
				Intent intent = new Intent(this,LockActivity.class);
				intent.putExtra("FromActivity", "MainActivity");
				startActivity(intent);
			}
			// statushandler is handed to UpDateApk, which is where message code 1 (download
			// result) can come from; this file never sends it.
			updateapk = new UpDateApk(MainActivity.this,getResources().getString(R.string.url_version),Manager.Path_apk,statushandler);
			if(Manager.updateSwitch){

				new Thread(new Runnable() {

					@Override
					public void run() {

						Message msg = new Message();
						msg.what=0;
						try {
							// arg1 becomes 1 only when connectForInfo returns true; if it throws,
							// arg1 stays at its default 0 and the message is still sent, so case 0
							// does nothing.
							msg.arg1=updateapk.connectForInfo()==true?1:0;
						} catch (Exception e) {
							e.printStackTrace();
						}

						statushandler.sendMessage(msg);
					}
				}).start();

			}
			// ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra, which mHomeKeyEventReceiver
			// uses to tell a home-key press apart.
			registerReceiver(mHomeKeyEventReceiver,new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));  
			/**
	         * 注册屏幕关闭时的广播
	         */
	        IntentFilter mScreenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
	        registerReceiver(mScreenEventReceiver, mScreenOnFilter);
	        // Any exception earlier in this try block skips these registrations and the remaining
	        // steps.
	        registerReceiver(mNetChangeEventReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
			Utils.log(1, TAG, "init() out");

		} catch (Exception e) {
			Utils.log(4, TAG, "Error:"+e.toString());
			e.printStackTrace();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		test();
		
		//订阅相关
		notice = NoticeUtil.getInstance(this,NoticeUtil.gDID);
		notice.setHandler(subhandler);
		// Every onResume submits another task, but the pool has one thread. A new task only starts
		// after the running loop ends, which happens only when the table is empty.
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				Utils.log(1, TAG, "订阅处理线程 into");
				ArrayList<NoticeSubInfo> nsb = Utils.dbhelper.getAllSubInfo();
				Utils.log(1, TAG, "订阅处理总数："+nsb.size());
				while(nsb.size()>0){
					for (int i = 0; i < nsb.size(); i++) {
						if(notice!=null){
							//获取数据库，处理
							if(nsb.get(i).getFarsub()){//推送订阅状态标识
								if(nsb.get(i).getLocalsub()){
									Utils.log(1, TAG, "订阅处理 ："+nsb.get(i).getId()+"---"+nsb.get(i).getTime()+"---"+nsb.get(i).getLocalsub()+"---"+nsb.get(i).getFarsub());
								}
								else{
									Utils.log(1, TAG, "订阅处理 取消订阅："+nsb.get(i).getId()+"---"+nsb.get(i).getTime()+"---"+nsb.get(i).getLocalsub()+"---"+nsb.get(i).getFarsub());
									notice.WiPN_UnSubscribe(nsb.get(i).getId(), NoticeUtil.DPS_token);
								}
							}
							else{
								if(nsb.get(i).getLocalsub()){
									Utils.log(1, TAG, "订阅处理 订阅："+nsb.get(i).getId()+"---"+nsb.get(i).getTime()+"---"+nsb.get(i).getLocalsub()+"---"+nsb.get(i).getFarsub());
									notice.WiPN_Subscribe(nsb.get(i).getId(), NoticeUtil.DPS_token);
								}
								else{
									Utils.log(1, TAG, "订阅处理 不处理："+nsb.get(i).getId()+"---"+nsb.get(i).getTime()+"---"+nsb.get(i).getLocalsub()+"---"+nsb.get(i).getFarsub());
								}
							}
						}
					}
					try {
						// Pause between passes, so a row whose call keeps failing is retried every
						// 10 seconds.
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					nsb = Utils.dbhelper.getAllSubInfo();
					Utils.log(1, TAG, "订阅处理总数："+nsb.size());
				}
				Utils.log(1, TAG, "订阅处理线程 out");
			}
		});
		
		

		Utils.log(1, TAG, "onResume()");
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Utils.log(1, TAG, "====onWindowFocusChanged");
		if(hasFocus){
			// Message 89 is posted only when focus is gained, so the guide check runs once the
			// window is showing and fl_content can anchor the popup.
			statushandler.sendEmptyMessageDelayed(89, 0);
		}
	}
	/**
	 * Only logs screen size, density and memory figures. Byte counts are divided by 1,000,000, so
	 * a totalMem of 3,900,000,000 is logged as 3900.
	 */
	void test(){
		/**
		 * 手机屏幕信息
		 */
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		int densityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）
		Utils.log(1, TAG, width+"*"+height+" ==density: "+density+" ==densityDpi: "+densityDpi);
		
		
		/**
		 * App应用信息
		 */
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);  
		 int mc = activityManager.getMemoryClass();
		int lmc = activityManager.getLargeMemoryClass();  
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();   
		activityManager.getMemoryInfo(memoryInfo);
		long totalMem = memoryInfo.totalMem;
		long availMem = memoryInfo.availMem;
		long mm = Runtime.getRuntime().maxMemory();
		long tm = Runtime.getRuntime().totalMemory();
		long fm = Runtime.getRuntime().freeMemory();
		Utils.log(1, TAG, "------MemoryClass: "+mc+"\n LargeMemoryClass: "+lmc+"\n --------totalMem: "+totalMem/1000000+"\n --------availMem: "+availMem/1000000+"\n ---------userMem: "+(totalMem-availMem)/1000000
				+"\n -------maxMemory: "+mm/1000000+"\n -----totalMemory: "+tm/1000000+"\n ------freeMemory: "+fm/1000000+"\n ------userMemory: "+(tm-fm)/1000000);
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String from = intent.getStringExtra("from"); 
		if(from!=null){
			// A "from" extra of "DPS_Service" grays all tabs and then selects tab 1; any other
			// value or a missing extra leaves the current tab.
			if(from.equals("DPS_Service")){
				Utils.log(1, TAG, "onResume() from DPS_Service");
				/* 
				 * 选中消息页，推送用
				 */
				restartBotton();
				initFragment(1);
			}
			}
		Utils.log(1, TAG, "onNewIntent()");
	}

	@Override
	protected void onPause() {
		super.onPause();

		Utils.log(1, TAG, "onPause()");
	}

	@Override
	protected void onStop() {
		super.onStop();

		Utils.log(1, TAG, "onStop()");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Utils.log(1, TAG, "onStart()");

	}

	/**
	 * Fragments are created on first selection and then kept, so each tab keeps its state between
	 * switches. This sets only the chosen tab's icon and colour, so callers reset the others first
	 * with restartBotton. An index outside 0–3 commits only the hiding and leaves the frame empty.
	 */
	private void initFragment(int index) {
		Utils.log(1, TAG, "initFragment:"+index);
		fragmentIndex = index;
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Hiding every existing fragment first ensures only the selected one is visible after the
		// commit.
		hideFragment(transaction);
		switch (index) {

		case 0:
			if (homeFragment == null) {
				homeFragment = new MainFragment1();
				transaction.add(R.id.fl_content, homeFragment);

			} else {
				transaction.show(homeFragment);
			}
			iv_home.setImageResource(R.drawable.icon_device_blue);
			tv_home.setTextColor(color_click);
			break;

		case 1:
			if (addressFragment == null) {
				addressFragment = new MainFragment2();
				transaction.add(R.id.fl_content, addressFragment);

			} else {
				transaction.show(addressFragment);
			}
			iv_address.setImageResource(R.drawable.icon_bell_blue);
			tv_address.setTextColor(color_click);
			break;
		case 2:
			if (friendFragment == null) {
				friendFragment = new MainFragment3();
				transaction.add(R.id.fl_content, friendFragment);

			} else {
				transaction.show(friendFragment);
			}
			iv_friend.setImageResource(R.drawable.icon_album_blue);
			tv_friend.setTextColor(color_click);
			break;
		case 3:
			if (settingFragment == null) {
				settingFragment = new MainFragment4();
				transaction.add(R.id.fl_content, settingFragment);

			} else {
				transaction.show(settingFragment);
			}
			iv_setting.setImageResource(R.drawable.icon_us_blue);
			tv_setting.setTextColor(color_click);
			break;
		default:
			break;
		}
		transaction.commit();
	}

	private void hideFragment(FragmentTransaction transaction) {

		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (addressFragment != null) {
			transaction.hide(addressFragment);
		}
		if (friendFragment != null) {
			transaction.hide(friendFragment);
		}
		if (settingFragment != null) {
			transaction.hide(settingFragment);
		}
	}

	/**
	 * 恢复四个按钮的图标，再切换到所点击的页面
	 */
	@Override
	public void onClick(View v) {
		// All four tabs are grayed before the chosen one is highlighted by initFragment.
		restartBotton();
		switch (v.getId()) {

		case R.id.ll_home:
			
			initFragment(0);
			break;
		case R.id.ll_address:
			
			initFragment(1);
			break;
		case R.id.ll_friend:
			// 点击第三个底部按钮，恢复其他图标图标，切换图标颜色，恢复文本字体颜色
			initFragment(2);
			break;
		case R.id.ll_setting:
			// 点击第四个底部按钮
			test();
			initFragment(3);
			break;

		default:
			break;
		}
	}

	private void restartBotton() {
		iv_home.setImageResource(R.drawable.icon_device_gray);
		iv_address.setImageResource(R.drawable.icon_bell_gray);
		iv_friend.setImageResource(R.drawable.icon_album_gray);
		iv_setting.setImageResource(R.drawable.icon_us_gray);

		tv_home.setTextColor(color_unclick);
		tv_address.setTextColor(color_unclick);
		tv_friend.setTextColor(color_unclick);
		tv_setting.setTextColor(color_unclick);

	}
	/**
	 * Codes: 0 update-check result, 1 download result, -1 native init failure, 88 dismiss guide
	 * popup, 89 maybe show guide popup. The outer catch logs the message of any exception that
	 * escapes a case.
	 */
	Handler statushandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			try{
				switch (msg.what) {
				case 0:
					try{
						if(msg.arg1==1){
							// Only a successful check (arg1 1) compares versions, and the dialog
							// appears only when versionIsOld reports true.
							if (updateapk.versionIsOld()) {
								updateapk.showdialog();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case 1:

					if(msg.arg1==1){

						updateapk.installApk();
					}
					else{
						Toast.makeText(MainActivity.this,R.string.download_fail,
								Toast.LENGTH_SHORT).show();
					}


					break;

				case -1:
					Toast.makeText(MainActivity.this,"Error: .so initialized fail",
							Toast.LENGTH_SHORT).show();
					// The native layer is required, so the activity closes after the toast.
					finish();
					break;
				case 88:
					Utils.log(1, TAG, "========dismiss:"+isFinishing()+"---"+(popupWindow==null?false:true));
					if(!isFinishing() && popupWindow !=null){
						Utils.log(1, TAG, "========dismiss");
						popupWindow.dismiss();
					}
					
					break;
				case 89:
					SharedPreferences settings = getSharedPreferences("guide", MODE_PRIVATE);
					try {
						if(list!= null){
							// All three must hold: no devices, home tab selected and "guide_used"
							// still false. The flag is committed right after showing, so on a
							// fresh install with no devices the popup shows on the first focus
							// gain and never again.
							if(list.size()<=0 && fragmentIndex == 0 && !settings.getBoolean("guide_used", false)){
							Utils.log(1, TAG, "========showPOP");
							popupWindow.showAtLocation(fl_content, Gravity.NO_GRAVITY, 0, 0);
							SharedPreferences.Editor PE =settings.edit();
							PE.putBoolean("guide_used", true);
							PE.commit();
							}
						}
						
					} catch (Exception e) {
						Utils.log(4, TAG," "+e.toString());
						for(int i=0;i<e.getStackTrace().length;i++){
							Utils.log(4, TAG," "+e.getStackTrace()[i]);
						}
						e.printStackTrace();
					}
					
					break;

				}	
			} 
			catch (Exception e) {
				Utils.log(4, TAG," "+e.getMessage());
			}
			
		};

	};
	/**
	 * 退出操作，双击返回键退出
	 */
	private boolean isExit;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// First press sets isExit, shows a toast and starts a Timer that clears the flag 2000 ms
		// later on the timer's thread. A second press within that window goes to super, whose
		// default handling closes the activity. Every other key, and the first press, returns
		// false without calling super.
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
		// Teardown order: stop device threads, deinit native layer, unregister receivers, close
		// the database, then stop the pool.
		Utils.log(1, TAG, "onDestroy()");
		for (int i = 0; i < MainActivity.list.size(); i++) {
			MainActivity.list.get(i).setThreadInterrupt();
		}
		NetCore.NMDeInit();
		unregisterReceiver(mHomeKeyEventReceiver); 
		unregisterReceiver(mScreenEventReceiver); 
		unregisterReceiver(mNetChangeEventReceiver);
		Utils.dbhelper.closeDatabase();
		if(mPool!=null){
			// shutdown lets the running subscription loop continue; if it has not ended within
			// 5000 ms, shutdownNow interrupts it.
			long awaitTime=5000;
			try {
				mPool.shutdown();
				if (!mPool.awaitTermination(awaitTime, TimeUnit.MILLISECONDS)) {
					mPool.shutdownNow();
				}
			} catch (InterruptedException e) {
				Utils.log(4, TAG, "awaitTermination interrupted: " + e);
				mPool.shutdownNow();
			}
		}
		if(popupWindow!=null){
			popupWindow.dismiss();
		}
		super.onDestroy();
		// Ends the whole process, which also drops the static list and the Utils fields set in
		// init.
		System.exit(0);
	}
	/*
	 * Function:JNI.init
	 */
	class JNIinit implements Runnable {

		@Override
		public void run() {

			// The log level is set to 0 just before NMInit and 5 just after. A result of -1 posts
			// -1 to statushandler. Otherwise MainFragment1 gets -5 only if it already exists; if
			// it does not, nothing is sent.
			NetCore.NMlogLevel(0); 
			init = NetCore.NMInit();
			NetCore.NMlogLevel(5);
			if (init == -1) {
				statushandler.sendEmptyMessage(-1);
			} else {
				if(homeFragment!=null){
					((MainFragment1) homeFragment).statushandler.sendEmptyMessage(-5);
				}
				Utils.log(1, TAG, "JNIinitfinish--" + init);
			}
		}

	}

    /**
     * HOME键的广播
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        // Values of the "reason" extra that come with ACTION_CLOSE_SYSTEM_DIALOGS.
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOMEKEY = "homekey";
        String SYSTEM_RECENTAPPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // A home press stops the heartbeat thread of every device in the list; the
                // recent-apps branch does nothing.
                if (TextUtils.equals(reason, SYSTEM_HOMEKEY)) {
                    //当点击HOME键的时候
                	for (int i = 0; i < list.size(); i++) {
            			list.get(i).stopHeartThread();
            		}
                    Utils.log(1, TAG, "doHomeKey");
                } else if (TextUtils.equals(reason, SYSTEM_RECENTAPPS)) {
                    //当点击recentapps键的时候
                }
            }
        }
    };
    /**
     * 屏幕锁屏的广播
     */
    private BroadcastReceiver mScreenEventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Turning the screen off stops every device's heartbeat thread, the same as a home
            // press.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            	for (int i = 0; i < list.size(); i++) {
        			list.get(i).stopHeartThread();
        		}
                Utils.log(1, TAG, "screen_off");
            }
        }
    };
    //网络状态改变
    private BroadcastReceiver mNetChangeEventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
            State wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); 
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        int type = telephony.getPhoneType();
	        State mobileState;
	        // A device with no phone radio is treated as mobile DISCONNECTED without querying
	        // TYPE_MOBILE.
	        if (type== TelephonyManager.PHONE_TYPE_NONE){
	        	mobileState = NetworkInfo.State.DISCONNECTED;
	        }else{
	        	mobileState = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState(); 
	        }
            
            // Only the case with neither Wi-Fi nor mobile connected acts: it sets command 2 on
            // every device. The mobile-only and Wi-Fi branches are empty.
            if (wifiState != null && mobileState != null
                    && State.CONNECTED != wifiState
                    && State.CONNECTED == mobileState) {
            	//手机网络连接成功
            } else if (wifiState != null && mobileState != null
                    && State.CONNECTED != wifiState
                    && State.CONNECTED != mobileState) {
            	for (int i = 0; i < list.size(); i++) {
        			list.get(i).setCmd(2);
        		}
                //手机没有任何的网络
            } else if (wifiState != null && State.CONNECTED == wifiState) {
            	//wifi网络连接成功
            }
        }
    };
}
