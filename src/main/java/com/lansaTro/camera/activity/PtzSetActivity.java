/*
 * Shows and edits a camera's PTZ settings: an attention-point switch and a periodic adjust
 * interval. onCreate picks the device from MainActivity.list by the "position" extra, registers
 * the handler with it, shows the stored snapshot if there is one, and starts getThread, which
 * sends command 774. The handler's 774 case fills the switch and spinner from the reply fields.
 * Pressing ensure runs setThread, which sends command 776 built from the current widget state, and
 * the 776 case confirms and closes the screen. Case 3 closes the screen with a
 * network-disconnected toast.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.BitmapUtil;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Manager;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.SwitchButton;
import com.seldeto.api.NetCore;

import java.io.File;
import java.util.ArrayList;

public class PtzSetActivity extends Activity implements View.OnClickListener {

	LinearLayout layout_attentionpoint_now;
	ImageView img_attentionpoint;
	Spinner spinner_adjusttime;
	Button ensureBtn, cancelBtn;
	SwitchButton Switch_attentionpoint;
	private File file;
	private int index;
	private DeviceInfo device;
	private String devicePic;
	boolean swich = true;
	private int position;

	/**
	 * Created on the main thread, so UI updates here are allowed; the message codes 774 and 776
	 * match the command codes sent by getThread and setThread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Utils.log(1, "Tag", "into PtzSetActivity.Handler");
			boolean ret = false;
			String resp = (String) msg.obj;
			switch (msg.what) {
			case 774:
				// A reply under 20 characters is treated as a failed read, so the screen closes
				// without touching the widgets.
				if (resp.length() < 20) {
					Toast.makeText(PtzSetActivity.this, R.string.fail_getmsg,
							Toast.LENGTH_SHORT).show();
					PtzSetActivity.this.finish();
					break;
				}
				// Fields are read by position, so the list needs at least seven entries: 6 is the
				// attention-point flag, 4 the adjust-enabled flag and 5 the interval in seconds.
				ArrayList<String> list = Commond.GET_CMD_RESULT(resp,
						resp.length());

				/* attention point open */
				ret = false;
				if (list.get(6).equals("1")) {
					ret = true;
				}
				Switch_attentionpoint.setState(ret);
				if (ret) {
					layout_attentionpoint_now.setVisibility(View.VISIBLE);
				} else {
					layout_attentionpoint_now.setVisibility(View.GONE);
				}

				/* Adjust the point */
				ret = false;
				if (list.get(4).equals("1")) {
					ret = true;
				}
				if (ret) {
					String timeAdjust = list.get(5);
					int temp = Integer.parseInt(timeAdjust);
					// Intervals above one week fall back to 0. For example, 86400 selects spinner
					// item 3, while an unlisted value such as 7200 keeps the current selection.
					if (temp > 604800) {
						temp = 0;
					}
					switch (temp) {
					case 0:
						spinner_adjusttime.setSelection(0);
						break;
					case 3600:
						spinner_adjusttime.setSelection(1);
						break;
					case 21600:
						spinner_adjusttime.setSelection(2);
						break;
					case 86400:
						spinner_adjusttime.setSelection(3);
						break;
					case 604800:
						spinner_adjusttime.setSelection(4);
						break;
					default:
						break;
					}

				} else {
					// When adjusting is disabled, the first spinner item is shown, the same item
					// as an interval of 0.
					spinner_adjusttime.setSelection(0);
				}

				break;
			case 776:
				Toast.makeText(PtzSetActivity.this,
						R.string.success_modify_toast, Toast.LENGTH_SHORT).show();
				PtzSetActivity.this.finish();
				break;

			case 3:
				Toast.makeText(PtzSetActivity.this,
						R.string.network_disconnect, Toast.LENGTH_LONG).show();
				PtzSetActivity.this.finish();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ptz_set);
		init();
		position = getIntent().getIntExtra("position", 0);
		device = MainActivity.list.get(position);
		// Registered before getThread starts, so the handler is in place when the 774 reply comes
		// back.
		device.setHandlerActivity(handler);
		index = device.getIndex();
		devicePic = device.getDevicePic();
		file = new File(Manager.Path_pic + File.separator + devicePic);
		// A missing or empty snapshot file leaves the image view at its layout default; otherwise
		// the file is decoded at 225 by 170.
		if (file.exists() && file.length() > 0) {
			img_attentionpoint.setImageBitmap(BitmapUtil.decodeBitmap(
					PtzSetActivity.this, Manager.Path_pic + File.separator
							+ devicePic, 225, 170));
		}
		new getThread().start();

	}

	void init() {
		Switch_attentionpoint = (SwitchButton) findViewById(R.id.Switch_attentionpoint);
		layout_attentionpoint_now = (LinearLayout) findViewById(R.id.layout_attentionpoint_now);
		img_attentionpoint = (ImageView) findViewById(R.id.img_attentionpoint);
		spinner_adjusttime = (Spinner) findViewById(R.id.spinner_adjusttime);
		ensureBtn = (Button) findViewById(R.id.ensureBtn);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		ensureBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		// Toggling only shows or hides the attention-point panel; nothing is sent until ensure is
		// pressed.
		Switch_attentionpoint
				.setOnChangeListener(new SwitchButton.OnChangeListener() {

					@Override
					public void onChange(SwitchButton sb, boolean state) {
						if (state) {
							layout_attentionpoint_now.setVisibility(View.VISIBLE);
						} else {
							layout_attentionpoint_now.setVisibility(View.GONE);
						}

					}
				});
	}

	class getThread extends Thread {
		@Override
		public void run() {
			int ret;

			/* send get ptz info cmd */
			ret = NetCore.NMSendCmd(index, 774,
					Commond.GETPARA_PTZ_CMD_BODY(),
					Commond.GETPARA_PTZ_CMD_BODY().length());
			// A negative return means the send failed: the connection for this index is dropped
			// and the widgets keep their defaults.
			if (ret < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, "Tag", "get ptz cmd fail");
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ensureBtn:
			new setThread().start();
			break;
		case R.id.cancelBtn:
			this.finish();
			break;
		}
	}

	class setThread extends Thread {
		@Override
		public void run() {
			int ret;
			// The spinner position is passed on, not seconds, so the item order must match the
			// 0/3600/21600/86400/604800 mapping used when reading.
			swich = Switch_attentionpoint.getState();
			int time = spinner_adjusttime.getSelectedItemPosition();
			ret = NetCore.NMSendCmd(index, 776,
					Commond.SETPARA_PTZ_CMD_BODY(time, swich),
					Commond.SETPARA_PTZ_CMD_BODY(time, swich).length());
			if (ret < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, "Tag", "send set ptz cmd fail");
			}
		}
	}
}
