/*
 * Lets the user view and change one camera device's video mode, picture flip, output volume and
 * recording quality. onCreate picks the device from MainActivity.list by the "position" extra,
 * makes this screen's handler its reply target and starts getThread, which sends the query
 * commands. Replies come back as Messages keyed by command code, and the handler copies their
 * values into the widgets. The confirm button starts setThread, which sends the chosen values one
 * command after another and stops at the first send that fails. Both threads address the device
 * through the shared index field.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.CmdUtil;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.SwitchButton;
import com.seldeto.api.NetCore;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MediaSetActivity extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	SwitchButton inversion_picture_switch;
	private DeviceInfo device;
	private int position;
	private SeekBar volumeSeek;
	private TextView volumeSeekText;
	LinearLayout ll_volume;
	LinearLayout ll_recquality;
	/**
	 * index is the device's handle, taken from the DeviceInfo in onCreate and passed as the first
	 * argument of every NetCore and CmdUtil command.
	 */
	int index, index2;
	RadioGroup mode_group,recquality_group;
	RadioButton mode_rh,mode_bz,mode_xy,rb_recquality_low,rb_recquality_high;
	Button btn_ensure,btn_cancel;
	String TAG = "MediaSetActivity";
	/**
	 * Runs on the main thread and handles device replies by command code: 514, 518, 860 and 200
	 * answer the queries, 516 answers the flip change, and 3 reports a lost connection.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Utils.log(1, TAG, "into MediaSetActivity.Handler");
			String resp = (String) msg.obj;
			int oper = msg.what;
			switch (oper) {
			case 514:
				// Only the first parsed field is used; a value other than "on" or "off" leaves the
				// switch as it was.
				ArrayList<String> list = Commond.GET_CMD_RESULT(resp, resp.length());
				String flip = list.get(0);
				Utils.log(1, TAG, "flip:" + flip);
				if (flip.equals("on") || flip.equals("off")) {
					switch (flip) {
					case "on":
						inversion_picture_switch.setState(true);
						break;
					case "off":
						inversion_picture_switch.setState(false);
						break;
					default:
						break;
					}
					Utils.log(1, TAG, "inversion_picture_switch has changed ");
				}
				break;
			case 516:
				Toast.makeText(MediaSetActivity.this, R.string.success_modify_toast, Toast.LENGTH_SHORT).show();
				// 当执行成功修改镜像后，模式时，回到主页面
				MediaSetActivity.this.finish();
				break;
			case 518:
				HashMap<String, String> map = Commond.GET_VIDEOMODE_CMD_RESULT(resp, resp.length());
				// Concatenating with "" turns a missing key into the string "null", which fails
				// the check below, so the radio buttons stay untouched.
				String videomode="" + map.get("videomode");
				Utils.log(1, TAG, "videomode:" + videomode);
				if (videomode.equals("0") || videomode.equals("1") || videomode.equals("2")) {
					int videoValue= Integer.parseInt(videomode);
					switch (videoValue) {
					case 0:
						mode_rh.setChecked(true);
						break;
					case 1:
						mode_bz.setChecked(true);
						break;
					case 2:
						mode_xy.setChecked(true);
						break;
					default:
						break;
					}
					Utils.log(1, TAG, "mode_group has changed ");
				}
				break;
			case 860:
				try {
					if (msg.obj != null) {
						JSONObject js = Commond.GET_CMD_RESULT(msg.obj.toString());
						if (js.has("rec_quality")) {
							// Codes 11 to 13 map onto two buttons: 11 selects high, while 12 and
							// 13 both select low; any other code leaves the group unchanged.
							int out = Integer.parseInt("" + js.get("rec_quality"));
							switch (out) {
							case 11:
								rb_recquality_high.setChecked(true);
								break;
							case 12:	
								rb_recquality_low.setChecked(true);
								break;
							case 13:		
								rb_recquality_low.setChecked(true);
								break;
							default:
								break;
							}
							Utils.log(1, TAG, "mode_group has changed ");
						}
					}
				} catch (Exception e) {
					Log.d(TAG, " " + e.getMessage());
				}
				break;
			case 200:
				try {
					if (msg.obj != null) {
						JSONObject js = Commond.GET_CMD_RESULT(msg.obj.toString());
						if (js.has("outputvol")) {
							ll_volume.setVisibility(View.VISIBLE);
							int out = Integer.valueOf("" + js.get("outputvol"));
							// SeekBar reports a change only when the value differs. Setting 2
							// first makes sure the listener fires and the label updates. For
							// example, if both the current and the new value are 0, 0→2→0 fires
							// twice and leaves the label at "0".
							volumeSeek.setProgress(2);
							volumeSeek.setProgress(out);
							Utils.log(1, TAG, "volumeSeek has changed :" + out);
						}
					}
				} catch (Exception e) {
					Log.d(TAG, " " + e.getMessage());
				}
				break;
			case 3:
				Toast.makeText(MediaSetActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
				MediaSetActivity.this.finish();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_set_activity_layout);
		init();
		// Defaults to entry 0 when no "position" extra is present.
		position = getIntent().getIntExtra("position", 0);
		device = MainActivity.list.get(position);
		// Registered before getThread starts, so query replies reach this handler.
		device.setHandlerActivity(handler);
		index = device.getIndex();
		new getThread().start();
	}

	private void init() {
		volumeSeek = (SeekBar) findViewById(R.id.volume_seek);
		volumeSeekText = (TextView) findViewById(R.id.volume_seek_text);
		volumeSeek.setOnSeekBarChangeListener(this);
		ll_volume = (LinearLayout) findViewById(R.id.ll_volume);
		ll_recquality = (LinearLayout) findViewById(R.id.ll_recquality);
		
		mode_group=(RadioGroup) findViewById(R.id.mode_group);
		recquality_group=(RadioGroup) findViewById(R.id.recquality_group);
		mode_rh=(RadioButton) findViewById(R.id.mode_rh);
		mode_bz=(RadioButton) findViewById(R.id.mode_bz);
		mode_xy=(RadioButton) findViewById(R.id.mode_xy);
		rb_recquality_high=(RadioButton) findViewById(R.id.rb_recquality_high);
		rb_recquality_low=(RadioButton) findViewById(R.id.rb_recquality_low);
		 // 提交
		btn_ensure = (Button) findViewById(R.id.ensureBtn);
		
		// 取消
		btn_cancel = (Button) findViewById(R.id.cancelBtn);
		btn_ensure.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		inversion_picture_switch = (SwitchButton) findViewById(R.id.inversion_picture_switch);
		inversion_picture_switch.setState(false);

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Shows the progress as a percentage of the bar's maximum, truncated: with a max of 10,
		// progress 7 gives 70.
		volumeSeekText.setText("" + (int) ((float) seekBar.getProgress() * 100.0 / (float) seekBar.getMax()));
		Utils.log(1, TAG, "onProgressChanged()");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		Utils.log(1, TAG, "onStartTrackingTouch()");
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Utils.log(1, TAG, "onStopTrackingTouch()");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ensureBtn:
			// 提交
			new setThread(this).start();
			break;
		case R.id.cancelBtn:
			// 取消
			MediaSetActivity.this.finish();
			break;
		}
	}

	/**
	 * Sends the queries in order: video mode, flip, volume, then recording quality. A failed send
	 * marks the device with cmd 2 and logs it, but does not stop the later queries.
	 */
	class getThread extends Thread {

		public getThread() {
			super();
		}

		@Override
		public void run() {
			int ret;
			ret = NetCore.NMSendCmd(index, 518, Commond.GET_VIDEOMODE_CMD_BODY(),
					Commond.GET_VIDEOMODE_CMD_BODY().length());
			if (ret < 0) {
				device.setCmd(2);
				Utils.log(3, TAG, "get videoMode fail");
			}
			ret = NetCore.NMSendCmd(index, 514, Commond.GET_VIDEOFLIP_CMD_BODY(),
					Commond.GET_VIDEOFLIP_CMD_BODY().length());
			if (ret < 0) {
				device.setCmd(2);
				Utils.log(3, TAG, "get videoFlip fail");
			}
			ret = NetCore.NMSendCmd(index, 200, Commond.GET_VOLUME_CMD_BODY(),
					Commond.GET_VOLUME_CMD_BODY().length());
			if (ret < 0) {
				device.setCmd(2);
				Utils.log(3, TAG, "get volume fail");
			}
			CmdUtil.CMD_Get_RecQuality(index);
		}

	}
	class setThread extends Thread {
		private MediaSetActivity mediaSetActivity;

		public setThread(MediaSetActivity mediaSetActivity) {
			super();
			this.mediaSetActivity = mediaSetActivity;
		}

		@Override
		public void run() {
			
			int ret=-1;
			// 修改视频模式
			int checkid= mode_group.getCheckedRadioButtonId();
			int mode=0;
			switch (checkid) {
			case R.id.mode_rh:
				mode=0;
				break;
			case R.id.mode_bz:
				mode=1;
				break;
			case R.id.mode_xy:
				mode=2;
				break;
			default:
				break;
			}
			// Sets the mode with two bodies under the same code 520. The second body is sent only
			// if the first send succeeds.
			ret= NetCore.NMSendCmd(index, 520, Commond.SET_VIDEOMODE_CMD_BODY(mode),
					Commond.SET_VIDEOMODE_CMD_BODY(mode).length());
			if(ret<0){
				device.setCmd(2);
				Utils.log(3, TAG, "NMConnect send " + Commond.SET_VIDEOMODE_CMD_BODY(mode) + " fail");
			}else{
				ret=NetCore.NMSendCmd(index, 520, Commond.SET_VIDEOMODE_CMD_BODY2(mode),Commond.SET_VIDEOMODE_CMD_BODY2(mode).length());
				if(ret<0){
					device.setCmd(2);
					Utils.log(3, TAG, "NMConnect send SET_VIDEOMODE_CMD_BODY2 fail");
				}else{
					// 修改镜像
					boolean swich = inversion_picture_switch.getState();
					ret = NetCore.NMSendCmd(index, 516, Commond.SET_VIDEOFLIP_CMD_BODY(swich),
							Commond.SET_VIDEOFLIP_CMD_BODY(swich).length());
					if (ret < 0) {
						device.setCmd(2);
						Utils.log(3, TAG, "NMConnect send " + Commond.SET_VIDEOFLIP_CMD_BODY(swich) + " fail");
					}else{
						// The raw SeekBar progress is sent, not the percentage shown in the label.
						ret = NetCore.NMSendCmd(index, 202, Commond.SET_VOLUME_CMD_BODY(volumeSeek.getProgress()),
								Commond.SET_VOLUME_CMD_BODY(volumeSeek.getProgress()).length());
						if (ret < 0) {
							device.setCmd(2);
							Utils.log(3, TAG, "NMConnect send " + Commond.SET_VOLUME_CMD_BODY(volumeSeek.getProgress()) + " fail");
						}else{
							// 修改录像质量
							int checkid2= recquality_group.getCheckedRadioButtonId();
							// The values written here use high→0 and low→1, not the 11–13 codes
							// read back in the 860 reply.
							int recquality=0;
							switch (checkid2) {
							case R.id.rb_recquality_high:
								recquality=0;
								break;
							case R.id.rb_recquality_low:
								recquality=1;
								break;
							default:
								break;
							}
							CmdUtil.CMD_Set_RecQuality(index,recquality);
						}
					}
				}
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registers the handler again each time the screen returns, so replies keep arriving here.
		device.setHandlerActivity(handler);
		// Only statuses 3 and 4 keep the screen open and start the heartbeat thread. Any other
		// status closes the screen right away.
		if (device.getStatus() == 3 || device.getStatus() == 4) {
			Utils.startHeartThread();

		} else {
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
