/*
 * Shows the locally stored push notices in a swipe list and lets the user toggle a push switch,
 * subscribe or check subscription for a fixed set of device IDs, clear all notices, and request or
 * play the motion-detect video behind a notice. onCreate wires the views and starts a background
 * thread that binds DPS_Service, builds the NoticeUtil helper and cancels the app's notifications;
 * once bound, the service calls doback, which posts message 3 to reload the list from the
 * database. The shared handler is also handed to the adapter, to NoticeUtil and to device entries
 * in MainActivity.list, so list refreshes, wait-popup dismissal, video requests and playback all
 * arrive as numbered messages on the main thread. getNoticeList always runs before the adapter is
 * attached, in onResume, in case 3 and on delete-all.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torbemex.ppcs_api.DPS_Service;
import com.lansaTro.camera.R;
import com.lansaTro.camera.adapter.NoticeAdapter;
import com.lansaTro.camera.db.MyAlertDialog;
import com.lansaTro.camera.db.Notice;
import com.lansaTro.camera.db.PushVideo;
import com.lansaTro.camera.utils.CmdUtil;
import com.lansaTro.camera.utils.NoticeUtil;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.swipemenulist.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class NoticeActivity extends Activity implements View.OnClickListener,DPS_Service.Callback{
	String TAG = "NoticeActivity";
	private SwipeMenuListView lvLogistics;
	Button button1, button3;
	CheckBox checkBox1;
	Button deleteall;
	/**
	 * Video popup created by playPV; message 5, posted from onPause, dismisses it.
	 */
	AlertDialog alert;
	TextView title;
	/**
	 * Wait popup shown while a motion-detect video is requested; message -1 dismisses it, either
	 * from the 5-second timeout set in case 6 or when the video arrives in case 2186.
	 */
	Dialog wait;
	DPS_Service mMyService;
	/**
	 * Notices shown by the adapter; replaced by a fresh database list on each getNoticeList call,
	 * and indexed by message 6's arg1.
	 */
	ArrayList<Notice> list;
	/**
	 * Created on the bind thread, so it stays null until that thread runs; the click threads check
	 * for null and do nothing before then.
	 */
	NoticeUtil notice;
	/**
	 * Last read value of the PUSH_SWITCH preference, stored as the text "true" or "false".
	 */
	String Push_Switch;
	private NoticeAdapter noticeada;
	TextView tv_noitem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		lvLogistics = (SwipeMenuListView) findViewById(R.id.list_order_logistics);
		button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(this);
		deleteall = (Button) findViewById(R.id.deleteall);
		title = (TextView) findViewById(R.id.title);
		deleteall.setOnClickListener(this);
		button3 = (Button) findViewById(R.id.button3);
		button3.setOnClickListener(this);

		tv_noitem = (TextView) findViewById(R.id.tv_noitem);
		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		checkBox1
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Stores the new state as the boolean's text, e.g. checking writes "true";
						// commit writes synchronously, and the value read into Push_Switch just
						// before is the previous setting.
						SharedPreferences settings = getSharedPreferences(
								NoticeUtil.gAPP_Name, MODE_PRIVATE);
						Push_Switch = settings.getString("PUSH_SWITCH", "");
						SharedPreferences.Editor PE = settings.edit();
						PE.putString("PUSH_SWITCH", isChecked + "");
						PE.commit();
					}
				});

		// Restores the checkbox; when the key is absent the empty default matches neither branch
		// and the layout's own state stays. The listener is already attached, so a change here
		// writes the same value back.
		Push_Switch = getSharedPreferences(NoticeUtil.gAPP_Name, MODE_PRIVATE)
				.getString("PUSH_SWITCH", "");
		if (Push_Switch.equals("true")) {
			checkBox1.setChecked(true);
		} else if (Push_Switch.equals("false")) {
			checkBox1.setChecked(false);
		}

		// Binding, helper creation and notification clearing run off the main thread; the bind
		// result still arrives through sconnection on the main thread.
		new Thread(new Runnable(){
			@Override
			public void run() {
				// bind DPS_Service
				Intent bindIntent = new Intent(NoticeActivity.this,
						DPS_Service.class);
				bindService(bindIntent, sconnection, BIND_AUTO_CREATE);
				notice = new NoticeUtil(NoticeActivity.this, null);
				notice.setHandler(handler);
				NotificationManager nm = (NotificationManager) NoticeActivity.this
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// Removes all notifications this app has posted.
				nm.cancelAll();
				Utils.log(1, TAG, "bindService");
			}
		}).start();

		// An empty list lets the adapter exist before onResume fills it.
		list = new ArrayList<Notice>();
		noticeada = new NoticeAdapter(this, list, handler);
	}
	
	/**
	 * Rebuilds list from the database: NoticeDelete runs first, then GetAllNotices; if either
	 * throws, the previous list stays and is still shown. The empty label and the title count both
	 * follow the size, e.g. 3 notices give a title ending in "(3)".
	 */
	public void getNoticeList() {
		try {
			Utils.dbhelper.NoticeDelete();
			list = Utils.dbhelper.GetAllNotices();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if ((list.size()) >= 0) {
			noticeada.setList(list);
		}
		if (list.size() > 0) {
			tv_noitem.setVisibility(View.GONE);
		} else {
			tv_noitem.setVisibility(View.VISIBLE);
		}
		title.setText(getResources().getText(R.string.text_noticemanager)
				+ ("(" + list.size()) + ")");
	}

	@Override
	protected void onResume() {
		// Reloads before attaching the adapter so the list view shows current data each time the
		// screen returns.
		getNoticeList();
		lvLogistics.setAdapter(noticeada);
		super.onResume();
	}
	
	/**
	 * Keeps the bound service and registers this activity as its callback, which is what lets
	 * doback fire.
	 */
	ServiceConnection sconnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Utils.log(1, TAG, "onServiceConnected");
			mMyService = ((DPS_Service.MyBinder) service).getService();
			mMyService.setCallback(NoticeActivity.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Utils.log(4, TAG, "onServiceDisconnected");
		}
	};
	
	@Override
	protected void onDestroy() {
		Utils.log(1,TAG,"onDestroy()");
		new DPS_Service().stopSelf();
		unbindService(sconnection);
		// The callback is cleared so the service no longer calls into the destroyed activity.
		if (mMyService != null) {
			mMyService.setCallback(null);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.button1:// 订阅设备
				Toast.makeText(
						this,
						"PPCS-014676-FGETY,PPCS-014677-LUSJX,PPCS-014678-BGKBY,PPCS-014679-LMFVB,PPCS-014680-FBHBB,PPCS-014126-KMUWU\n --subscribing...",
						Toast.LENGTH_SHORT).show();
				// Subscription runs on a worker thread with the shared DPS token, one device after
				// another in the listed order.
				new Thread(new Runnable(){
					@Override
					public void run() {
						if (notice == null) {
							return;
						}
						notice.WiPN_Subscribe("PPCS-014677-LUSJX",NoticeUtil.DPS_token);
						notice.WiPN_Subscribe("PPCS-014678-BGKBY",NoticeUtil.DPS_token);
						notice.WiPN_Subscribe("PPCS-014676-FGETY",NoticeUtil.DPS_token);
						notice.WiPN_Subscribe("PPCS-014679-LMFVB",NoticeUtil.DPS_token);
						notice.WiPN_Subscribe("PPCS-014680-FBHBB",NoticeUtil.DPS_token);
						notice.WiPN_Subscribe("PPCS-014126-KMUWU",NoticeUtil.DPS_token);
					}
				}).start();
				break;
			case R.id.button3:// 检查订阅
				Toast.makeText(
						this,
						"PPCS-014676-FGETY,PPCS-014677-LUSJX,PPCS-014678-BGKBY,PPCS-014679-LMFVB,PPCS-014680-FBHBB,PPCS-014126-KMUWU\n --subscrib checking...",
						Toast.LENGTH_SHORT).show();
				// Subscription checks run off the main thread, one ID after another.
				new Thread(new Runnable(){
					@Override
					public void run() {
						if (notice == null) {
							return;
						}
						notice.checkSubscribe("PPCS-014677-LUSJX");
						notice.checkSubscribe("PPCS-014678-BGKBY");
						notice.checkSubscribe("PPCS-014676-FGETY");
						notice.checkSubscribe("PPCS-014679-LMFVB");
						notice.checkSubscribe("PPCS-014680-FBHBB");
						notice.checkSubscribe("PPCS-014126-KMUWU");
					}
				}).start();
				break;


			case R.id.deleteall:
				// Confirmation dialog; only its yes button clears the notices.
				final MyAlertDialog al = new MyAlertDialog(
						NoticeActivity.this, getResources()
						.getString(R.string.alert_delete), getResources()
						.getString(R.string.yes), getResources().getString(
						R.string.no));
				al.setYesClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// Clears every notice, then reloads and reattaches the adapter so the
							// empty label and a count of "(0)" show before the dialog closes; if
							// anything throws, the dialog stays open.
							Utils.dbhelper.NoticeClear();
							getNoticeList();
							lvLogistics.setAdapter(noticeada);
							al.getDialog().dismiss();
						} catch (Exception e) {
							Utils.log(4, TAG, " " + e.getMessage());
						}
					}
				});
				al.show();

				break;
			default:
				break;
			}
		} catch (Exception e) {
			Utils.log(4, TAG, " " + e.getMessage());
		}
	}

	HashMap<String, Bitmap> bitmapHashMap = new HashMap<String, Bitmap>();
	
	/**
	 * Main-thread message hub shared with the adapter, NoticeUtil and device entries; an exception
	 * in any case is logged and swallowed.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case -6: // 发送申请视频
					// Finds the device whose ID equals msg.obj as text and requests its video at
					// the getPushTime stored by case 6; only the first match is used.
					for(int i=0;i<MainActivity.list.size();i++){
						if(MainActivity.list.get(i).getDeviceId().equals(""+msg.obj)){
							getPV(MainActivity.list.get(i).getIndex(), MainActivity.list.get(i).getPushTime);
						break;
						}
					}
					break;
				case -2:
					// Redraws the rows and refreshes the title count from the current list.
					noticeada.notifyDataSetChanged();
					title.setText(getResources().getText(
							R.string.text_noticemanager)
							+ ("(" + list.size()) + ")");
					break;
				case -1: // 关闭加载框
					if (wait != null) {
						wait.dismiss();
					}
					break;
				case 2:
					noticeada.notifyDataSetChanged();
					break;
				case 3:
					// Posted by doback: shows a refresh toast and reloads the notices from the
					// database.
					Toast.makeText(NoticeActivity.this,
							R.string.text_notice_refreshing,
							Toast.LENGTH_SHORT).show();
					getNoticeList();
					lvLogistics.setAdapter(noticeada);
					break;
				case 4: // 播放视频
					playPV(((PushVideo) msg.obj).path,
							((PushVideo) msg.obj).time);
					break;
				case 5: // alert dialog dismiss
					if (alert != null) {
						alert.dismiss();
					}
					break;
				case 6: // 申请md视频
					// The -1 message scheduled 5000 ms later closes the wait popup even if no
					// video ever arrives.
					wait = Utils.showWaitPopupWindow(NoticeActivity.this);
					sendEmptyMessageDelayed(-1, 5000);
					// arg1 is the row in list; that notice's getId is matched against either the
					// device ID or the device name in MainActivity.list.
					int pPush = msg.arg1;
					Utils.log(1, TAG, "apply for md video id:"
							+ list.get(pPush).getId());
					for (int i = 0; i < MainActivity.list.size(); i++) {
						if (MainActivity.list.get(i).getDeviceId()
								.equals(list.get(pPush).getId())
								|| MainActivity.list.get(i).getDeviceName()
										.equals(list.get(pPush).getId())) {
							int pDev = i;
							MainActivity.list.get(pDev).setM_handlerActivity(
									handler);
							// Status 3 or 4 sends the request at once; any other status sets
							// command 1 on the device and stores the notice time in getPushTime,
							// the value case -6 later reads.
							if (MainActivity.list.get(pDev).getStatus() == 3
									|| MainActivity.list.get(pDev).getStatus() == 4) {
								getPV(MainActivity.list.get(pDev).getIndex(), list
										.get(pPush).getTime());
								Utils.log(1, TAG, MainActivity.list.get(pDev)
										.getDeviceId()
										+ ":online and apply for notice:"
										+ list.get(pPush).getTime());
							} else {
								MainActivity.list.get(pDev).setHandlerActivity(this);
								MainActivity.list.get(pDev).setCmd(1);
								MainActivity.list.get(pDev).getPushTime = list
										.get(pPush).getTime();
								Utils.log(1, TAG, MainActivity.list.get(pDev)
										.getDeviceId()
										+ ":offline and to connect");
							}
							break;
						}
					}
					break;
				case 2186:
					// Video received: closes the wait popup through -1, then has the adapter
					// reload its bitmaps and redraw.
					Utils.log(1, TAG, "播放视频");
					sendEmptyMessage(-1);
					noticeada.getBitmap();
					noticeada.notifyDataSetChanged();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Utils.log(4, TAG, " " + e.getMessage());
			}
			super.handleMessage(msg);
		}
	};

	private void playPV(String path, String title) {
		// Kept in alert so message 5 can dismiss it when the screen pauses.
		alert = Utils.showPopupWindow(NoticeActivity.this, path, title);
	}

	private void getPV(int index, long time) {
		// Asks the device at this connection index for the motion-detect video recorded at this
		// time.
		CmdUtil.CMD_Get_MdVideo(index, time);
	}

	@Override
	public void doback(JSONObject data) {
		// Only posts message 3, so the toast and reload run on the handler's thread whichever
		// thread calls this.
		handler.sendEmptyMessage(3);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closes any open video popup when the screen is left.
		handler.sendEmptyMessage(5);
	}

}
