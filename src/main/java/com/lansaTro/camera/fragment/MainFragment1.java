/*
 * Runs the device list screen, showing MainActivity.list through DeviceAdapter2 and keeping each
 * entry's state current. On resume and on pull-to-refresh, an updateRunable scans Wi-Fi into
 * devicesData and marks a device as in AP mode when its ID appears there. It also starts one
 * MyRunable thread per device, which either starts that device's heartbeat or sets a command.
 * Devices and the adapter report back through statushandler, which redraws the list, toggles the
 * empty-list background and ends the refresh spinner. devicesData is guarded by its own lock
 * because the UI thread and update threads both scan into it.
 */
package com.lansaTro.camera.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lansaTro.camera.R;
import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.adapter.DeviceAdapter2;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.MyWifiManager;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.pullfresh.AbPullToRefreshView;
import com.lansaTro.swipemenulist.SwipeHorizontalMenuLayout;
import com.lansaTro.swipemenulist.SwipeMenuListView;
import com.lansaTro.zxing.activity.CaptureActivity;

import java.util.ArrayList;

public class MainFragment1 extends Fragment implements View.OnClickListener {

	private String TAG = "MainFragment1list";
	private Activity context;
	private View contentView;
	private SwipeMenuListView devicesListView;
	private RelativeLayout addDeviceBtn, netSearchBtn;
	private ImageButton systemSetBtn;
	private LinearLayout btn_adddev;
	public ArrayList<DeviceInfo> list = null;
	private DeviceAdapter2 deviceAdapter;
	public ArrayList<String> devicesData;
	private ImageButton fourframes;
	SwipeRefreshLayout swipeRefreshLayout;// 下拉刷新
	private boolean fresh = false;
	private ImageView bg_nodev;
	private AnimationDrawable animation;
	MyWifiManager wifiManager;
	public String initWIFI;
	/**
	 * Counts how many more times openWifi may be called. It starts at 1 and is decremented by both
	 * onResume and updateRunable, so Wi-Fi is switched on at most once per fragment instance.
	 */
	int wifialert = 1;

	Handler handler;

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onAttach(Activity activity) {
		Utils.log(1, TAG, "onAttach()");
		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.log(1, TAG, "onCreateView()");
		this.contentView = inflater.inflate(
				R.layout.fragment_main_fragment1, container, false);
		try {
			// Any exception from init is only logged. The view is still returned, possibly with
			// some controls not wired.
			init();
		} catch (Exception e) {
			Utils.log(4, TAG, "error:" + e.toString());
			e.printStackTrace();
		}
		return contentView;
	}

	public void init() throws Exception {
		Utils.log(1, TAG, "init()");
		devicesData = new ArrayList<String>();

		addDeviceBtn = (RelativeLayout) contentView
				.findViewById(R.id.addDeviceBtn);
		addDeviceBtn.setOnClickListener(this);

		btn_adddev = (LinearLayout) contentView.findViewById(R.id.btn_adddev);

		btn_adddev.setOnClickListener(this);

		netSearchBtn = (RelativeLayout) contentView
				.findViewById(R.id.netSearchBtn);
		netSearchBtn.setOnClickListener(this);

		systemSetBtn = (ImageButton) contentView
				.findViewById(R.id.system_set_btn);
		systemSetBtn.setOnClickListener(this);

		fourframes = (ImageButton) contentView.findViewById(R.id.fourframes);
		fourframes.setOnClickListener(this);
		fourframes.setVisibility(View.GONE);

		bg_nodev = (ImageView) contentView.findViewById(R.id.bg_nodev);

		swipeRefreshLayout = (SwipeRefreshLayout) contentView
				.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				swipeRefreshLayout.setRefreshing(true);
				onHeaderRefresh(null);
			}
		});

		// The shared list is adopted only when none was set yet, so a list assigned to the public
		// field earlier is kept.
		if (list == null) {
			list = MainActivity.list;
			Utils.log(1, TAG, "init do");
		}

		devicesListView = (SwipeMenuListView) contentView
				.findViewById(R.id.devicesListView);

		// On the first move of each gesture, every open swipe menu is closed. Any other action
		// resets fresh so the next drag closes them again. Returning false leaves the touch for
		// the list to handle.
		devicesListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					if (!fresh) {
						fresh = true;
						for (int i = 0; i < devicesListView.getChildCount(); i++) {
							SwipeHorizontalMenuLayout sml = (SwipeHorizontalMenuLayout) (devicesListView
									.getChildAt(i));
							sml.smoothCloseMenu(250);
						}
					}
					break;
				default:
					fresh = false;
					break;
				}
				return false;
			}
		});
		deviceAdapter = new DeviceAdapter2(context, list,
				devicesListView, statushandler);
		devicesListView.setAdapter(deviceAdapter);

		setBg();

		wifiManager = new MyWifiManager(context);
		// The SSID connected when the screen is built is kept here and in MainActivity.initWIFI.
		initWIFI = wifiManager.getCurrentWifi().getSSID();
		MainActivity.initWIFI = initWIFI;

		Utils.log(1, TAG, "notice init()finish");
	}

	private void setBg() {
		// The no-device image shows only for a list that exists and is empty; a null list keeps it
		// hidden.
		if ((this.list != null) && (this.list.size() <= 0)) {
			bg_nodev.setAlpha(1f);
		} else {
			bg_nodev.setAlpha(0f);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.log(1, TAG, "onResume()");
		// Utils.workDev is reset to -1 each time the list screen comes back to the front.
		Utils.workDev = -1;

		if (wifialert >= 1) {
			wifialert--;
			wifiManager.openWifi();
		}
		// This scan on the UI thread refills devicesData at once. updateRunable then scans again
		// and applies the result to the devices.
		synchronized (devicesData) {
			wifiManager.getWifiList(devicesData, Utils.IPCWIFISYNTAX, Utils.WIFIHEAD, "",
					false);
		}
		new Thread(new updateRunable()).start();

		if (deviceAdapter != null) {
			deviceAdapter.notifyDataSetChanged();
			deviceAdapter.notifyDataSetInvalidated();
		}
		setBg();

		Utils.log(1, TAG, "onResume()finish");

	}

	@Override
	public void onStart() {
		super.onStart();
		Utils.log(1, TAG, "onStart()");
	}

	@Override
	public void onStop() {
		super.onStop();
		Utils.log(1, TAG, "onStop()");
	}

	@Override
	public void onPause() {
		super.onPause();
		Utils.log(1, TAG, "onPause()");
	}

	@Override
	public void onClick(View v) {
		// Both add-device buttons open CaptureActivity, while the search button only closes open
		// swipe menus.
		switch (v.getId()) {
		case R.id.btn_adddev:
			Intent intent1 = new Intent(context, CaptureActivity.class);
			startActivity(intent1);
			break;

		case R.id.addDeviceBtn:
		case R.id.addDeviceBtn_center:
			Intent intent = new Intent(context, CaptureActivity.class);
			startActivity(intent);
			break;
		case R.id.netSearchBtn:
			for (int i = 0; i < devicesListView.getChildCount(); i++) {
				SwipeHorizontalMenuLayout sml = (SwipeHorizontalMenuLayout) (devicesListView
						.getChildAt(i));
				sml.smoothCloseMenu(250);
			}
			break;
		default:
			break;
		}
	}

	public Handler statushandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message first redraws the list and the background, and the cases below then
			// add work. Errors, such as a missing adapter inside a case, are only logged.
			try {
				if (deviceAdapter != null) {
					deviceAdapter.notifyDataSetChanged();
				}
				setBg();
				switch (msg.what) {
				case -2:
					deviceAdapter.notifyDataSetChanged();
					break;
				case 2434:
					deviceAdapter.getBitmap();
					break;
				case 2:
					deviceAdapter.notifyDataSetChanged();
					break;
				case -5:
					// -5 asks for a fresh scan and device pass on a worker thread.
					new Thread(new updateRunable()).start();
					break;
				// -6 is posted by onHeaderRefresh when its wait ends, and it stops the spinner.
				case -6:
					Utils.log(1, TAG, "=====MF1 handler -6:" + msg.obj);
					swipeRefreshLayout.setRefreshing(false);
					deviceAdapter.notifyDataSetChanged();
					break;
				}
			} catch (Exception e) {
				Utils.log(4, TAG, " " + e.getMessage());
			}

		}
	};

	class updateRunable implements Runnable {

		@Override
		public void run() {
			Utils.log(1, TAG, "thread_updatelist is start");

			if (wifialert >= 1) {
				wifialert--;
				wifiManager.openWifi();
			}
			// The scan and the AP-mode marks run under the devicesData lock, so onResume cannot
			// refill the list meanwhile.
			synchronized (devicesData) {
			wifiManager.getWifiList(devicesData, Utils.IPCWIFISYNTAX, Utils.WIFIHEAD, "",
					false);
			// Each device gets its own MyRunable thread. isapmode is true only when the device ID
			// is among the entries just scanned into devicesData.
			for (int i = 0; i < list.size(); i++) {
				MyRunable myRunable = new MyRunable(i, list);
				Thread thread = new Thread(myRunable);
				thread.start(); // 启动线程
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

	class MyRunable implements Runnable {
		ArrayList<DeviceInfo> list = null;
		int index;
		DeviceInfo ondoIpc;

		public MyRunable(int index, ArrayList<DeviceInfo> list) {
			this.index = index;
			this.list = list;
			this.ondoIpc = list.get(index);

		}

		@Override
		public void run() {
			// Registers statushandler with the device so its reports reach this screen. Status 3
			// or 4 starts the heartbeat, and any other status sets command 1. Exceptions are
			// dropped without logging.
			try {
				ondoIpc.setHandlerActivity(statushandler);
				if (ondoIpc.getStatus() == 3
						|| ondoIpc.getStatus() == 4) {
					ondoIpc.startHeartThread();
				} else {
					ondoIpc.setCmd(1);
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * The view argument is not read, so onRefresh passes null. The spinner is ended by a fixed
	 * 15-second timer posting -6, not by replies from the devices.
	 */
	public void onHeaderRefresh(AbPullToRefreshView view) {
		new Thread(new updateRunable()).start();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(15 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				statushandler.sendEmptyMessage(-6);
			}
		}).start();
	}

}
