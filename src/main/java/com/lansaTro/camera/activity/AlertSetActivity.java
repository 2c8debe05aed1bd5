/*
 * Lets the user view and change a camera's motion-detection alarm settings: detection on or off,
 * sensitivity, motion follow, the email, photo, video and audio triggers, and push subscription.
 * onCreate picks the device at the intent's position in MainActivity.list, registers this screen's
 * handler on it and starts getThread, whose 578 and 854 query replies come back as handler
 * messages that set the switches and seek bar. The ensure button starts setThread, which sends the
 * chosen values as a chain of 580, 582 and 854 commands, and the 580 or 582 reply closes the
 * screen. Push state is checked and changed through NoticeUtil on worker threads; results return
 * as handler messages 0 to 2, which update the local subscription table in Utils.dbhelper.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.NoticeSubInfo;
import com.lansaTro.camera.utils.BitmapUtil;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Manager;
import com.lansaTro.camera.utils.NoticeUtil;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.SwitchButton;
import com.seldeto.api.NetCore;

import java.io.File;
import java.util.ArrayList;

public class AlertSetActivity extends Activity implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	private RelativeLayout motion_detection_timeset, layout_motionfollow;
	private LinearLayout motion_detection_layout,ll_push;
	private SeekBar motion_detection_seek;
	/**
	 * Trigger switches are read directly by setThread on its worker thread, and are written by the
	 * handler when 578 or 854 replies arrive.
	 */
	private SwitchButton motion_detection_Switch, alert_sentEmail_Switch,
			motion_detection_triggerphoto_Switch,
			motion_detection_triggervideo_Switch,
			motion_detection_triggerwhistle_Switch,
			motion_detectionfollow_Switch;
	private ImageView motion_detection_seek_left_text;
	private ImageView motion_detection_seek_right_text;
	private Button ensureBtn, cancelBtn;
	/**
	 * Device whose handler is pointed at this activity, so its command replies reach the handler
	 * below.
	 */
	private DeviceInfo device;
	/**
	 * Connection index passed as the first argument to every NetCore command; a failed send
	 * disconnects this index.
	 */
	private int index;
	private ImageView Alert_area;
	private int position;
	private File file;
	private String devicePic;
	/**
	 * Motion-detection state at the last ensure press. Handler case 580 reads it to decide whether
	 * that reply is the last one to wait for.
	 */
	boolean swich = true;
	/**
	 * swich1 to swich4 hold the email, photo, video and whistle states last sent by setThread.
	 */
	boolean swich1 = true;
	boolean swich2 = true;
	boolean swich3 = true;
	boolean swich4 = true;
	String TAG="AlertSetActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_set_activity_layout);
		// A missing extra defaults to 0, which opens the first device in the list.
		position = getIntent().getIntExtra("position", 0);
		device = MainActivity.list.get(position);
		device.setHandlerActivity(handler);
		index = device.getIndex();
		devicePic = device.getDevicePic();

		init();
		file = new File(Manager.Path_pic + File.separator + devicePic);
		// The preview is decoded at 675 by 510 only when the picture file exists and is non-empty;
		// otherwise the layout's image stays.
		if (file.exists() && file.length() > 0) {
			Alert_area.setImageBitmap(BitmapUtil.decodeBitmap(this,Manager.Path_pic + File.separator + devicePic,675,510));
		}

		switch_accept_push=(SwitchButton)findViewById(R.id.switch_accept_push);
		// Network calls run on a new thread on each toggle. notice stays null until uiSet's worker
		// has created it, so an early toggle skips the server call.
		switch_accept_push.setOnChangeListener(new SwitchButton.OnChangeListener() {
			@Override
			public void onChange(SwitchButton sb, boolean state) {
				Utils.log(1,TAG,"订阅按钮："+state);
				final  boolean sta = state;
				new Thread(new Runnable(){
					@Override
					public void run() {
						// Turning push on stores PUSH_SWITCH "true" even when notice is null.
						// Turning it off leaves the preference unchanged.
						if(sta){
							if(notice!=null){
								notice.WiPN_Subscribe(device.getDeviceId(), NoticeUtil.DPS_token);
							}
							SharedPreferences settings = getSharedPreferences(NoticeUtil.gAPP_Name, MODE_PRIVATE);
							SharedPreferences.Editor PE = settings.edit();
			                PE.putString("PUSH_SWITCH", "true");
			                PE.commit();
						}else{
							if(notice!=null){
								notice.WiPN_UnSubscribe(device.getDeviceId(), NoticeUtil.DPS_token);
							}					
						}
					}}).start();
			}
		} );
		
		// Shows the locally stored subscription state at once; the server check started in uiSet
		// may correct the table later through handler case 0.
		if(Utils.dbhelper.findSubInfo(device.getDeviceId())){
			NoticeSubInfo sb=Utils.dbhelper.getSubInfo(device.getDeviceId());
			if(sb!=null){
				switch_accept_push.setState(sb.getLocalsub());
				Utils.log(1,TAG,"设置本地订阅信息："+sb.getId()+"---"+sb.getTime()+"---"+sb.getLocalsub()+"---"+sb.getFarsub());
			}			
		}
		// Started after init, so every view the handler writes to exists before any 578 or 854
		// reply arrives.
		new Thread(new getThread(this)).start();
	}
	/**
	 * notice is assigned on a worker thread in uiSet and read by the push switch thread; until
	 * then it is null.
	 */
	NoticeUtil notice;SwitchButton switch_accept_push;
	private void init() {
		motion_detection_layout = (LinearLayout) findViewById(R.id.motion_detection_layout);
		motion_detection_seek = (SeekBar) findViewById(R.id.motion_detection_seek);
		motion_detection_seek_left_text = (ImageView) findViewById(R.id.motion_detection_seek_left_text);
		motion_detection_seek_right_text = (ImageView) findViewById(R.id.motion_detection_seek_right_text);
		motion_detection_seek_right_text.setOnClickListener(this);
		motion_detection_seek_left_text.setOnClickListener(this);
		motion_detection_Switch = (SwitchButton) findViewById(R.id.motion_detection_Switch);
		alert_sentEmail_Switch = (SwitchButton) findViewById(R.id.alert_sentEmail_Switch);
		motion_detection_triggerphoto_Switch = (SwitchButton) findViewById(R.id.motion_detection_triggerphoto_Switch);
		motion_detection_triggervideo_Switch = (SwitchButton) findViewById(R.id.motion_detection_triggervideo_Switch);
		motion_detection_triggerwhistle_Switch = (SwitchButton) findViewById(R.id.motion_detection_triggerwhistle_Switch);
		motion_detectionfollow_Switch = (SwitchButton) findViewById(R.id.motion_detectionfollow_Switch);
		motion_detection_timeset = (RelativeLayout) findViewById(R.id.motion_detection_timeset);
		motion_detection_timeset.setOnClickListener(this);
		ensureBtn = (Button) findViewById(R.id.ensureBtn);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		Alert_area = (ImageView) findViewById(R.id.Alert_area);
		Alert_area.setOnClickListener(this);

		motion_detection_seek.setOnSeekBarChangeListener(this);
		ensureBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		ll_push= (LinearLayout)findViewById(R.id.ll_push);
		// Hiding the detail layout when detection is off matches setThread, which sends
		// sensitivity and trigger settings only while detection is on.
		motion_detection_Switch
				.setOnChangeListener(new SwitchButton.OnChangeListener() {
					@Override
					public void onChange(SwitchButton sb, boolean state) {
						if (state == true) {
							motion_detection_layout.setVisibility(View.VISIBLE);

						} else {
							motion_detection_layout.setVisibility(View.GONE);

						}
					}
				});
		uiSet();
	}
	/**
	 * Motion follow is hidden for DTYPE_KAPIANJI devices, the same type for which getThread and
	 * setThread skip the follow commands.
	 */
	void uiSet(){
		layout_motionfollow=(RelativeLayout)findViewById(R.id.layout_motionfollow);
		if(device.getType_Sub()==Manager.DTYPE_KAPIANJI){
			layout_motionfollow.setVisibility(View.GONE);
		}
		// The length check guarantees index 7 exists. With fewer than 8 capability entries the
		// push row keeps its layout visibility.
		if(device!=null&&(device.getCapability_Hardware()).length>=8){
			if ((device.getCapability_Hardware())[7] == '1') {
				ll_push.setVisibility(View.VISIBLE);
				//查询服务器上的订阅状态，结果由handler处理
				new Thread(new Runnable(){
					@Override
					public void run() {
						// checkSubscribe's result reaches the handler as message what 0, with arg1
						// giving the server state.
						notice = NoticeUtil.getInstance(AlertSetActivity.this, device.getDeviceId());
						notice.setHandler(handler);
						notice.checkSubscribe(device.getDeviceId());
					}}).start();
			}
			else{
				ll_push.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelBtn:
			finish();
			break;
		case R.id.ensureBtn:
			new setThread(this).start();
			break;
		// The arrows step the seek bar by one; SeekBar.setProgress clamps the value to the bar's
		// range, so stepping past either end has no effect.
		case R.id.motion_detection_seek_left_text:
			motion_detection_seek.setProgress(motion_detection_seek
					.getProgress() - 1);
			break;
		case R.id.motion_detection_seek_right_text:
			motion_detection_seek.setProgress(motion_detection_seek
					.getProgress() + 1);
			break;
		case R.id.motion_detection_timeset:
			Intent intent1 = new Intent(AlertSetActivity.this,
					RecordTimeSetActivity.class);
			// Passing position lets the next screen resolve the same device from the shared list.
			intent1.putExtra("position", position);
			intent1.putExtra("activity", "AlertSetActivity");
			startActivity(intent1);
			break;
		case R.id.Alert_area:
			Intent intent = new Intent(AlertSetActivity.this,
					AlertAreaSetActivity.class);
			intent.putExtra("position", position);
			startActivity(intent);
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.log(1, TAG, "onDestroy()");
	}
	@Override
	protected void onResume() {
		super.onResume();
		device.setHandlerActivity(handler);
		device.setHandlerActivity(handler);
		// Any status other than 3 or 4 closes the screen at once; otherwise the heartbeat thread
		// is started.
		if (device.getStatus() != 3 && device.getStatus() != 4) {
			finish();
		} else {
			Utils.startHeartThread();
		}
	}

	/**
	 * Sends commands in a fixed order and stops at the first failed send, either by returning or
	 * because later sends sit in the success branch. With detection off, only the 580 command is
	 * sent.
	 */
	class setThread extends Thread {
		private AlertSetActivity alertSetActivity;

		public setThread(AlertSetActivity alertSetActivity) {
			this.alertSetActivity = alertSetActivity;
		}

		@Override
		public void run() {
			Utils.log(1, TAG,"into AlertSetActivity.setThread.run");
			swich = motion_detection_Switch.getState();
			int ret;
			// The device's cached detection flag is updated before the send, so it changes even if
			// the send fails.
			device.status_md_detect=swich;
			ret = NetCore.NMSendCmd(index, 580, Commond
					.SET_MD_CMD_BODY(swich), Commond.SET_MD_CMD_BODY(swich)
					.length());
			if (ret < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, TAG, "send set md cmd fail");
			} else {
				if (swich) {
					// seek bar runs opposite to the device sensitivity level
					int Progress = 3 - motion_detection_seek.getProgress();
					ret = NetCore.NMSendCmd(index, 582,
							Commond.SET_MD_SCENE_CMD_BODY(Progress),
							Commond.SET_MD_SCENE_CMD_BODY(Progress).length());
					if (ret < 0) {
						NetCore.NMDisConnect(index);
						Utils.log(1, TAG, "send set md scene cmd fail");
					} else {
						
						// Motion follow also goes out as command 580, so its reply lands in
						// handler case 580 too.
						if(device.getType_Sub()!=Manager.DTYPE_KAPIANJI){
							boolean swich0 = motion_detectionfollow_Switch.getState();
							ret = NetCore.NMSendCmd(index, 580, Commond
									.SET_MF_CMD_BODY(swich0), Commond.SET_MF_CMD_BODY(swich0)
									.length());
							if (ret < 0) {
								NetCore.NMDisConnect(index);
								return;
							}
						}
						swich1 = alert_sentEmail_Switch.getState();
						// The same email state is sent twice, first as item 1 and then as item 5.
						ret = NetCore.NMSendCmd(
										index,
										854,
										Commond.SET_REC_MDREC_CMD_BODY(1, swich1),
										 Commond.SET_REC_MDREC_CMD_BODY(1, swich1).length());
						if (ret < 0) {
							NetCore.NMDisConnect(index);
						} else {
							ret = NetCore.NMSendCmd(
									index,
									854,
									Commond.SET_REC_MDREC_CMD_BODY(5, swich1),
									Commond.SET_REC_MDREC_CMD_BODY(5, swich1).length());
							if (ret < 0) {
								NetCore.NMDisConnect(index);
							} else {
								 // Items 2, 3 and 4 carry the photo, video and whistle switches.
								 swich2 = motion_detection_triggerphoto_Switch.getState();
								 ret = NetCore.NMSendCmd(index, 854,
											Commond.SET_REC_MDREC_CMD_BODY(2, swich2),
											Commond.SET_REC_MDREC_CMD_BODY(2, swich2).length());
								 if (ret < 0) {
									 NetCore.NMDisConnect(index);
									 return;
								 }
								 swich3 = motion_detection_triggervideo_Switch
											.getState();
								 ret = NetCore.NMSendCmd(
											index,
											854,
											Commond.SET_REC_MDREC_CMD_BODY(3, swich3),
											Commond.SET_REC_MDREC_CMD_BODY(3, swich3).length());
								 if (ret < 0) {
									 NetCore.NMDisConnect(index);
								 } else {
									 Utils.log(1, TAG, "" + swich3);
									 swich4 = motion_detection_triggerwhistle_Switch
												.getState();
									 ret = NetCore.NMSendCmd(index,
												854,
												Commond.SET_REC_MDREC_CMD_BODY(4, swich4),
												Commond.SET_REC_MDREC_CMD_BODY(4, swich4).length());
									 if (ret < 0) {
										 NetCore.NMDisConnect(index);
									 }
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Queries the current settings. Unlike setThread, a failed send is logged and the remaining
	 * queries are still sent. Item 5 is not queried.
	 */
	class getThread extends Thread {
		private AlertSetActivity alertSetActivity;

		public getThread(AlertSetActivity alertSetActivity) {
			this.alertSetActivity = alertSetActivity;
		}

		@Override
		public void run() {
			int ret;
			ret = NetCore.NMSendCmd(index, 578, Commond
					.GET_MD_CMD_BODY(), Commond.GET_MD_CMD_BODY().length());
			if (ret < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, TAG, "get md cmd fail");
			}
			// Both the detection query and the follow query reply as 578, and handler case 578
			// tells them apart by reply length.
			if(device.getType_Sub()!=Manager.DTYPE_KAPIANJI){
				ret = NetCore.NMSendCmd(index, 578, Commond
						.GET_MF_CMD_BODY(),Commond.GET_MF_CMD_BODY().length());
				if (ret < 0) {
					NetCore.NMDisConnect(index);
					Utils.log(1, TAG, "get mf cmd fail");
				}
			}
			
			ret = NetCore.NMSendCmd(index, 854, Commond
					.GET_REC_MDREC_CMD_BODY(1), Commond.GET_REC_MDREC_CMD_BODY(1).length());
			if (ret < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, TAG, "get email md cmd fail");
			}
			ret = NetCore.NMSendCmd(index, 854, Commond
					.GET_REC_MDREC_CMD_BODY(2), Commond.GET_REC_MDREC_CMD_BODY(2).length());
			if (ret < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, TAG, "get snap md cmd fail");
			}
			ret = NetCore.NMSendCmd(index, 854, Commond
					.GET_REC_MDREC_CMD_BODY(3), Commond.GET_REC_MDREC_CMD_BODY(3).length());
			if (ret < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, TAG, "get record cmd fail");
			}
			ret = NetCore.NMSendCmd(index, 854, Commond
					.GET_REC_MDREC_CMD_BODY(4), Commond.GET_REC_MDREC_CMD_BODY(4).length());
			if (ret < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, TAG, "get playaudio md cmd fail");
			}
		}
	}
	/**
	 * Created on the main thread, so messages from the device and from NoticeUtil are handled
	 * where views may be changed. msg.obj is cast to String for every message; in cases 0 to 2 it
	 * carries the device id.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Utils.log(1, TAG,"into AlertSetActivity.Handler");
			String resp = (String) msg.obj;
			switch (msg.what) {
			case 0:
				Utils.log(1,TAG,"推送查询结果："+msg.arg1);
				switch(msg.arg1){
				// Both inner branches write the stored local flag unchanged and set the second
				// flag to false. With no record, both flags become false.
				case -1:
					//查询本地订阅表，如果有订阅记录，判断本地订阅的状态，本地订阅为on则将状态置为on并更新本地订阅表，如果为off则不变；
					//如果没有记录插入一条本地订阅记录，状态为off；					
					if(Utils.dbhelper.findSubInfo(""+msg.obj)){
						if(Utils.dbhelper.getSubInfo(""+msg.obj).getLocalsub()){
							Utils.dbhelper.editSubInfo(""+msg.obj, true,false);
						}else{
							Utils.dbhelper.editSubInfo(""+msg.obj, false,false);
						}						
					}else{
						Utils.dbhelper.editSubInfo(""+msg.obj, false,false);
					}		
					Utils.log(1,TAG,"推送查询结果：未订阅"+msg.obj);
					break;
				case 0:
					Utils.log(1,TAG,"推送查询结果：操作失败"+msg.obj);
					break;
				case 1:
					//如果查询为on，则更新本地订阅表中的状态，针对本地已经绑定，但是服务器上的状态是已经订阅的情况
					Utils.log(1,TAG,"推送查询结果：已经订阅"+msg.obj);
					// Keeps the stored local flag and sets the second flag to true; a device with
					// no record gets true for both.
					if(Utils.dbhelper.findSubInfo(""+msg.obj)){
						if(Utils.dbhelper.getSubInfo(""+msg.obj).getLocalsub()){
							Utils.dbhelper.editSubInfo(""+msg.obj, true,true);
						}else{
							Utils.dbhelper.editSubInfo(""+msg.obj, false,true);
						}						
					}else{
						Utils.dbhelper.editSubInfo(""+msg.obj, true,true);
					}
					break;
				default:
					break;
				}
				break;
			case 1:
				Utils.log(1,TAG,"推送订阅结果："+msg.arg1);
				switch(msg.arg1){
				// A failed or unsuccessful subscribe keeps the local flag on and stores the second
				// flag as false. The switch itself is not turned back off.
				case -1:
					Utils.log(1,TAG,"hander推送订阅失败："+msg.arg1);
					Utils.dbhelper.editSubInfo(""+msg.obj, true,false);						
					break;
				case 0:
					Utils.log(1,TAG,"hander推送订阅失败："+msg.arg1);
					Utils.dbhelper.editSubInfo(""+msg.obj, true,false);
					break;
				case 1:
					// The switch is forced on here even if the user had turned it off before the
					// reply arrived.
					switch_accept_push.setState(true);
					Utils.log(1,TAG,"hander推送订阅成功："+msg.arg1);
					Utils.dbhelper.editSubInfo(""+msg.obj, true,true);
					break;
				default:
					break;
				}
				break;
			case 2:
				Utils.log(1,TAG,"推送取消结果："+msg.arg1);
				switch(msg.arg1){
				// Failure records the local flag off and the second flag still true; only a
				// successful cancel clears both.
				case -1:
					Utils.log(1,TAG,"hander推送取消订阅操作失败");
					Utils.dbhelper.editSubInfo(""+msg.obj, false,true);						
					break;
				case 0:
					Utils.log(1,TAG,"hander推送取消订阅操作未成功");
					Utils.dbhelper.editSubInfo(""+msg.obj, false,true);
					break;
				case 1:
					Utils.log(1,TAG,"hander推送取消订阅操作成功");
					Utils.dbhelper.editSubInfo(""+msg.obj, false,false);
					break;
				default:
					break;
				}
				break;
			case 3:
				Toast.makeText(AlertSetActivity.this,
						R.string.network_disconnect, Toast.LENGTH_LONG)
						.show();
				finish();
				break;
			// When detection was turned on, 582 is still pending, so this reply neither closes the
			// screen nor shows a toast.
			case 580:
				if (!swich) {
					Toast.makeText(AlertSetActivity.this,
							R.string.success_modify_toast, Toast.LENGTH_SHORT)
							.show();
					finish();
				}
				Utils.log(1, TAG, "SET_MD_CMD return 关 返:"+swich);
				break;
			// A 582 command is sent only when detection is on, so this is the closing reply for
			// that path.
			case 582:
				Toast.makeText(AlertSetActivity.this,
						R.string.success_modify_toast, Toast.LENGTH_SHORT)
						.show();
				Utils.log(1, TAG, "SET_MD_SCENE_CMD return");
				finish();
				break;
			case 578:
				// 处理获取移动侦测返回消息
				ArrayList<String> list = Commond.GET_CMD_RESULT(resp,
						resp.length());
				// a short reply carries the motion follow state
				if (resp.length() <= 20) {
					// Index 0 of the parsed reply is the follow flag; only the text "1" counts as
					// on.
					boolean on;
					if (list.get(0).equals("1")) {
						on = true;
					} else {
						on = false;
					}
					motion_detectionfollow_Switch.setState(on);
					Utils.log(1, TAG,"移动跟踪:" + on);

				} else {
					// mdswitch
					String swich = list.get(0);
					String sensitivity = list.get(6);
					// Index 6 is parsed even when detection is off; a non-numeric value makes
					// Integer.parseInt throw.
					int progress = Integer.parseInt(sensitivity);
					if (swich.equals("1")) {
						motion_detection_Switch.setState(true);
						motion_detection_layout.setVisibility(View.VISIBLE);
						// map the device sensitivity to seek bar steps 0-3
						if (progress >= 90) {
							progress = 3;
						} else if (progress >= 80) {
							progress = 2;
						} else if (progress >= 70) {
							progress = 1;
						} else {
							progress = 0;
						}
						motion_detection_seek.setProgress(progress);
						Utils.log(1, TAG,"移动侦测:" + swich + "-progress:" + progress);
					} else {
						motion_detection_Switch.setState(false);
						motion_detection_layout.setVisibility(View.GONE);
						Utils.log(1, TAG,"移动侦测:" + swich);
					}
					Utils.log(1, TAG,"motion_detection_layout has changed ");
				}
				break;
			case 854:
				ArrayList<String> lists = Commond.GET_REC_MDREC_CMD_RESULT(resp,
						resp.length());
				// Each 854 reply holds one setting name and its value. Only "on" counts as true;
				// any other value is off.
				String name = lists.get(0);
				String value = lists.get(1);
				Boolean email = true;
				if (name.equals("email")) {
					boolean z;
					if (value.equals("on")) {
						z = true;
					} else {
						z = false;
					}
					if (email) {
						alert_sentEmail_Switch.setState(z);
					}
					Utils.log(1, TAG,"alert_sentEmail_Switch:" + z);
				}
				if (name.equals("snap")) {
					boolean z;
					if (value.equals("on")) {
						z = true;
					} else {
						z = false;
					}
					motion_detection_triggerphoto_Switch.setState(z);
					Utils.log(1, TAG,"motion_detection_triggerphoto_Switch:" + z);
				}
				if (name.equals("record")) {
					boolean z;
					if (value.equals("on")) {
						z = true;
					} else {
						z = false;
					}
					motion_detection_triggervideo_Switch.setState(z);
					Utils.log(1, TAG,"motion_detection_triggervideo_Switch:" + z);
				}
				if (name.equals("playaudio")) {
					boolean z;
					if (value.equals("on")) {
						z = true;
					} else {
						z = false;
					}
					motion_detection_triggerwhistle_Switch.setState(z);
					Utils.log(1, TAG,"motion_detection_triggerwhistle_Switch:" + z);
				}
				// emailsnap can only turn the email switch on. When both email and emailsnap
				// replies arrive, the final switch state depends on their order.
				if (name.equals("emailsnap")) {
					boolean z;
					if (value.equals("on")) {
						z = true;
					} else {
						z = false;
					}
					if (z) {
						alert_sentEmail_Switch.setState(z);
					}
					Utils.log(1, TAG,"emailsnap_Switch:" + z);
				}
				break;
			case 2434:
				// Reloads the device picture, with the same existence, size and decode checks as
				// onCreate.
				file = new File(Manager.Path_pic + File.separator + devicePic);
				if (file.exists() && file.length() > 0) {
					Alert_area.setImageBitmap(BitmapUtil.decodeBitmap(AlertSetActivity.this,Manager.Path_pic + File.separator + devicePic,675,510));
				}
				break;
			}
		}
	};

}
