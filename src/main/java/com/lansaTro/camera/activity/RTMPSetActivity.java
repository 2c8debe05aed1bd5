/*
 * Shows and edits a device's RTMP streaming settings through text commands sent with NetCore.
 * onCreate picks the device from MainActivity.list by the "position" extra and registers this
 * activity's handler on it. It then starts a thread that sends the get command (734), whose reply
 * the handler parses into the switches, fields and resolution label. The confirm button starts a
 * thread that builds a set command (736) from the widgets; the handler shows a success or failure
 * toast for that reply, takes a menu choice as message 1, and closes the screen on message 3.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.CmdUtil;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.SwitchButton;
import com.seldeto.api.NetCore;

import org.json.JSONObject;

public class RTMPSetActivity extends Activity implements View.OnClickListener {
	SwitchButton Switch_rtmp;
	SwitchButton Switch_abr;
	EditText et_rtmp_server;
	EditText et_stream_name;
	EditText et_user_name;
	EditText et_password;
	TextView tv_resolution;
	ImageView img_menu;
	Button ensureBtn;
	/**
	 * index is the connection index given to every NetCore call; position is the slot in
	 * MainActivity.list.
	 */
	private int index, position;
	boolean swich = true;
	String TAG = "RTMPSetActivity";
	private DeviceInfo device;
	/**
	 * Order matters: entry i pairs with stream channel code "1" followed by i+1, so 11, 12 and 13
	 * map to entries 0, 1 and 2 both when reading and when sending.
	 */
	String resolution[] = { "1280*720", "640*480", "320*240" };
	/**
	 * Created during activity construction on the main thread, so every message, including device
	 * replies, is handled on the UI thread where widgets may be touched.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Utils.log(1, TAG, "into RTMPSetActivity.Handler");
			JSONObject js2;
			String resp = (String) msg.obj;
			switch (msg.what) {
			case 734:
				String streamchn;
				String enable;
				String abrenable;
				try {
					// getString throws JSONException for a missing key, so the null checks never
					// skip anything; a missing key jumps to the catch, and fields after it keep
					// their old values.
					js2 = CmdUtil.GET_CMD_RESULT((String) msg.obj);
					if (js2.getString("enable") != null) {
						enable = js2.getString("enable");
						if (enable.equals("1")) {
							Switch_rtmp.setState(true);
						} else
							Switch_rtmp.setState(false);
					}
					if (js2.getString("servaddr") != null) {
						String servaddr = js2.getString("servaddr");
						et_rtmp_server.setText(servaddr);
					}

					if (js2.getString("streamurl") != null) {
						String streamurl = js2.getString("streamurl");
						et_stream_name.setText(streamurl);
					}

					if (js2.getString("name") != null) {
						String name = js2.getString("name");
						et_user_name.setText(name);
					}

					if (js2.getString("passwd") != null) {
						String passwd = js2.getString("passwd");
						et_password.setText(passwd);
					}
					if (js2.getString("streamchn") != null) {
						String passwd = js2.getString("streamchn");
						streamchn = passwd + "";
						// Any code other than 11, 12 or 13 leaves the label as it was.
						switch (streamchn) {
						case "11":
							tv_resolution.setText(resolution[0]);
							break;
						case "12":
							tv_resolution.setText(resolution[1]);
							break;
						case "13":
							tv_resolution.setText(resolution[2]);
							break;

						default:
							break;
						}
					}
					// Runs after the streamchn branch, so with ABR on the resolution label is
					// cleared, and with ABR off it keeps what streamchn said.
					if (js2.getString("abrenable") != null) {
						abrenable = js2.getString("abrenable");
						if (abrenable.equals("1")) {
							Switch_abr.setState(true);
							img_menu.setClickable(false);
							tv_resolution.setText("");
						} else {
							Switch_abr.setState(false);
							img_menu.setClickable(true);
						}
					}
				} catch (Exception e) {

					Utils.log(Log.INFO, TAG, "js get error");
				}

				break;
			case 736:
				// Success is judged only by this substring in the raw reply; on success the screen
				// closes.
				if (resp.contains("var status=\"0\"")) {
					Toast.makeText(RTMPSetActivity.this,
							R.string.success_modify_toast, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(RTMPSetActivity.this,
							R.string.failure_modify_toast, Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				// arg1 is used directly as an index, so it must be 0, 1 or 2.
				tv_resolution.setText(resolution[msg.arg1]);
				break;
			case 3:
				Toast.makeText(RTMPSetActivity.this,
						R.string.network_disconnect, Toast.LENGTH_LONG).show();
				finish();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rtmpset);
		init();
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		device = MainActivity.list.get(position);
		// Registered before getThread starts, so the 734 reply has a handler to reach.
		device.setHandlerActivity(handler);
		index = device.getIndex();
		new getThread().start();
		// This runs on the main thread before the handler can process any message, so the 734
		// reply is decoded against the device's own labels.
		if ("" != device.resolution[0]) {
			resolution = device.resolution;
		}
	}

	void init() {
		Switch_rtmp = (SwitchButton) findViewById(R.id.Switch_rtmp);
		Switch_abr = (SwitchButton) findViewById(R.id.Switch_abr);
		et_rtmp_server = (EditText) findViewById(R.id.et_rtmp_server);
		et_stream_name = (EditText) findViewById(R.id.et_stream_name);
		et_user_name = (EditText) findViewById(R.id.et_user_name);
		et_password = (EditText) findViewById(R.id.et_password);
		tv_resolution = (TextView) findViewById(R.id.tv_resolution);
		img_menu = (ImageView) findViewById(R.id.img_menu);
		ensureBtn = (Button) findViewById(R.id.ensureBtn);

		ensureBtn.setOnClickListener(this);
		img_menu.setOnClickListener(this);

		// Turning RTMP off only locks the four text fields; their values are still sent on
		// confirm.
		Switch_rtmp.setOnChangeListener(new SwitchButton.OnChangeListener() {
			@Override
			public void onChange(SwitchButton sb, boolean state) {
				if (state) {
					setEnable();
				} else {
					setDisable();
				}
			}
		});

		// Turning ABR off resets the label to the first entry rather than the one last shown.
		Switch_abr.setOnChangeListener(new SwitchButton.OnChangeListener() {
			@Override
			public void onChange(SwitchButton sb, boolean state) {
				if (state) {
					img_menu.setClickable(false);
					tv_resolution.setText("");
				} else {
					tv_resolution.setText("" + resolution[0]);
					img_menu.setClickable(true);
				}

			}
		});
	}

	private void setDisable() {
		et_rtmp_server.setEnabled(false);
		et_stream_name.setEnabled(false);
		et_user_name.setEnabled(false);
		et_password.setEnabled(false);
	}

	private void setEnable() {
		et_rtmp_server.setEnabled(true);
		et_stream_name.setEnabled(true);
		et_user_name.setEnabled(true);
		et_password.setEnabled(true);
	}

	/**
	 * Reads widget state from a background thread when the user confirms.
	 */
	class setThread extends Thread {
		@Override
		public void run() {
			int ret;

			swich = Switch_rtmp.getState();
			// Defaults to 1 when the label matches no entry, such as the blank label under ABR.
			// Example: "640*480" matches i=1, giving 2 and "-streamchn 12".
			int absolution = 1;
			for (int i = 0; i < resolution.length; i++) {
				if (resolution[i]
						.equals(tv_resolution.getText() + "")) {
					absolution = i + 1;
				}
			}
			ret = NetCore.NMSendCmd(
					index,
					736,
					SETPARA_RTMPCFG_CMD_BODY(
							Switch_rtmp.getState(),
							Switch_abr.getState(),
							et_rtmp_server.getText() + "",
							et_stream_name.getText() + "",
							et_user_name.getText() + "",
							et_password.getText() + "", absolution),
					SETPARA_RTMPCFG_CMD_BODY(
							Switch_rtmp.getState(),
							Switch_abr.getState(),
							et_rtmp_server.getText() + "",
							et_stream_name.getText() + "",
							et_user_name.getText() + "",
							et_password.getText() + "", absolution).length());

			// On a negative result the connection is dropped and no reply message is expected.
			if (ret < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, TAG, "send set rtmp cmd fail");
			}

		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.cancelBtn:
			finish();

			break;

		case R.id.ensureBtn:
			new setThread().start();
			break;
		case R.id.img_menu:
			// The handler is passed along so the chosen index can come back; case 1 reads it from
			// arg1.
			Utils.showPopupWindow(RTMPSetActivity.this, new resolutionAdapter(
					RTMPSetActivity.this, resolution), handler);
			break;
		default:
			break;
		}
	}

	class getThread extends Thread {
		@Override
		public void run() {
			int ret;
			// The length passed is the string's char count, which equals its byte count only for
			// ASCII text.
			ret = NetCore.NMSendCmd(index, 734,
					GETPARA_RTMPCFG_CMD_BODY(),
					GETPARA_RTMPCFG_CMD_BODY().length());
			if (ret < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, TAG, "get rtmp cmd fail");
			}

		}
	}

	public String GETPARA_RTMPCFG_CMD_BODY() {
		String req = "rtmp -act get";
		return req;
	}

	public String SETPARA_RTMPCFG_CMD_BODY(boolean swich, boolean abrswich,
			String server, String stream_name, String user_name,
			String password, int r) {
		String enable = "0";
		String abr = "0";
		if (swich) {
			enable = "1";
		} else {
			enable = "0";
		}
		if (abrswich) {
			abr = "1";
		} else {
			abr = "0";
		}
		// Values are joined with single spaces and no quoting, so text containing spaces splits
		// into extra tokens. The channel is "1" followed by r, e.g. r=3 gives "13".
		String req = "rtmp -act set -enable " + enable + " -servaddr " + server
				+ " -streamurl " + stream_name + " -name " + user_name
				+ " -passwd " + password + " -streamchn 1" + r
				+ " -abrenable " + abr;

		return req;
	}

}
