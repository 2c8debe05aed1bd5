/*
 * Lets the user mark which of 240 grid cells, drawn over the device's saved snapshot, count as the
 * motion-detection region, and sends the choice to the device. On start a thread sends command
 * 578. The device's reply reaches the Handler as message 578, which unpacks 30 values into the
 * cell array. Touches and the select-all and clear-all buttons flip cells in that same array. Save
 * packs the array back into 30 values and sends command 580; success ends the screen through
 * message -5. Back is ignored until a delayed message arrives one second after opening.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.adapter.GridAdapter;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.BitmapUtil;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Manager;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.NoScrollGridView;
import com.seldeto.api.NetCore;

import java.io.File;
import java.util.ArrayList;

public class AlertAreaSetActivity extends Activity implements View.OnClickListener {
	TextView allselect;
	TextView noselect;
	ImageView backBtn;
	TextView set_save;
	NoScrollGridView gv;
	/**
	 * Selection state per cell, 1 for selected and 0 for clear. The touch listener, the buttons,
	 * the device reply and the save thread all read or replace this array.
	 */
	int[] list = new int[240];
	GridAdapter GA;

	int width;
	int height;
	int gridwidth;
	int gridheigh;
	int size;
	int[] location19 = { 0, 0 };
	int[] location220 = { 0, 0 };
	int viewWidth = 0;
	int viewHeight = 0;
	private int position;
	/**
	 * Grid position under the finger while a touch is in progress; -1 when there is none.
	 */
	int id = -1;
	String TAG = "AlertAreaSetActivity";
	
	private DeviceInfo device; 
	private int index;
	
	/**
	 * Stays false for the first second, so the back key and back button do nothing until the
	 * delayed -1 message sets it.
	 */
	boolean canback = false;

	/**
	 * Runs on the main thread. It gets both this screen's own messages and the device replies
	 * routed here by device.setHandlerActivity.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			Utils.log(1, "Tag", "into AlertAreaSetActivity.Handler");
			String resp = (String) msg.obj;
			switch (msg.what) {
			case -5:
				Toast.makeText(AlertAreaSetActivity.this, R.string.success_modify_toast, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 3:
				Toast.makeText(AlertAreaSetActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
				finish();
				break;
			case 578:
				// A reply without the region marker is ignored, and the grid keeps its current
				// state.
				if(resp.contains("MdRegion[")) {
					ArrayList<String> stringlist = Commond.GET_CMD_RESULT(resp, resp.length());
					int num[] = new int[30];
					int list[] = new int[240];
					int arrPos = 0;
					// Items 3 to 32 of the split reply are the 30 region values. An entry that is
					// missing or fails to parse is logged and left at 0, so its 8 cells show as
					// clear.
					for(int i = 3; i < 33; i++) {
						try {
							num[i-3] = Integer.parseInt(stringlist.get(i));
						} catch (Exception e) {
							Utils.log(4, TAG, " " + e.getMessage() + "--get("+ i + ")-" + (i < stringlist.size() ? stringlist.get(i) : null) + "--resp:" + resp);
							e.printStackTrace();
						}
					}

					// each of the 30 values holds 8 cells, lowest bit first
					for(int i = 0; i < 30; i++) {
						for(int j = 0; j < 8; j++) {
							// Example: num[0] = 5 (binary 101) selects cells 0 and 2 and clears
							// cells 1 and 3 to 7.
							list[arrPos] = (num[i] >> j) & 1;
							arrPos++;
						}
					}
					// The field is replaced, and the adapter is handed the same array, so later
					// taps edit exactly what the grid draws.
					AlertAreaSetActivity.this.list = list; 
					GA.setList(AlertAreaSetActivity.this.list);
					GA.notifyDataSetChanged();
				}
				break;

			case -1:
				canback = true;
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_area_set);
		init();
		position = getIntent().getIntExtra("position", 0);
		device = MainActivity.list.get(position);
		String devicePic = device.getDevicePic();
		device.setHandlerActivity(handler);
		index = device.getIndex();
		File file = new File(Manager.Path_pic + File.separator + devicePic);
		if(file.exists() && file.length() > 0) {
			// The snapshot is decoded at size*20 by size*12, matching the grid width, and used as
			// the grid's background.
			gv.setBackground(new BitmapDrawable(BitmapUtil.decodeBitmap(this, Manager.Path_pic + File.separator + devicePic, size * 20, size * 12)));
		}
		// The current region comes back later as message 578.
		new Thread(new getThread(this)).start();
		handler.sendEmptyMessageDelayed(-1, 1000);
	}

	// 初始化
	void init() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）
		// Cell edge is the smaller of width/20 and height/15. Example: 1080 x 1920 gives 54 and
		// 128, so size = 54.
		gridwidth = width / 20;
		gridheigh = height / 15;
		if (gridwidth > gridheigh) {
			size = gridheigh;
		} else {
			size = gridwidth;
		}

		gv = (NoScrollGridView) this.findViewById(R.id.gridView1);
		allselect = (TextView) this.findViewById(R.id.allselect);
		noselect = (TextView) this.findViewById(R.id.noselect);
		set_save = (TextView) findViewById(R.id.set_save);
		backBtn = (ImageView) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		allselect.setOnClickListener(this);
		noselect.setOnClickListener(this);
		set_save.setOnClickListener(this);
		// The height uses integer division: with size 54 it is 27 * 24 = 648, giving a 1080 x 648
		// grid.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				size * 20, size / 2 * 24);
		gv.setLayoutParams(params);

		GA = new GridAdapter(this, size);
		gv.setAdapter(GA);

		gv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int p;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					id = gv.pointToPosition((int) event.getX(),
							(int) event.getY());
					Utils.log(1, TAG, " MotionEvent.ACTION_DOWN:" + id);
					break;
				case MotionEvent.ACTION_UP:
					p = gv.pointToPosition((int) event.getX(),
							(int) event.getY());
					// A tap flips a cell only when press and release land on the same valid cell.
					if (p == id && id >= 0) {
						list[id] = list[id] == 1 ? 0 : 1;
						GA.notifyDataSetChanged();
					}
					id = -1;
					Utils.log(1, TAG, "MotionEvent.ACTION_UP");
					break;
				case MotionEvent.ACTION_MOVE:
					p = gv.pointToPosition((int) event.getX(),
							(int) event.getY());
					if (p >= 0 && p < 240) {
						if (id >= 0) {
							// When the finger crosses into another cell, the cell it left is
							// flipped and tracking moves on. The last cell is flipped on release,
							// so a drag flips every cell it passes over.
							if (Math.abs(p - id) >= 1) {
								list[id] = list[id] == 1 ? 0 : 1;
								GA.notifyDataSetChanged();
							}
						}
						id = p;
					}
					Utils.log(1, TAG, "p[" + p + "]");
					break;
				default:
					break;
				}
				// Returning false also lets the grid handle the event itself.
				return false;
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(canback) {
				return super.onKeyDown(keyCode, event);
			} else {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers this handler for device replies. The screen stays open only while the
		// device status is 3 or 4.
		device.setHandlerActivity(handler);
		if(device.getStatus() != 3 && device.getStatus() != 4) {
			finish();
		} else {
			Utils.startHeartThread();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			if(canback) {
				finish();			}
			break;
		case R.id.allselect:
			for(int i = 0; i< list.length; i++) {
				list[i] =1;
			}
			GA.setList(list);
			GA.notifyDataSetChanged();
			break;
		case R.id.noselect:
			for(int i = 0; i< list.length; i++) {
				list[i] =0;
			}
			GA.setList(list);
			GA.notifyDataSetChanged();
			break;
		case R.id.set_save:
			// Saving sends over the network, so it runs off the main thread.
			new setThread(this).start();
		}
	}

	class setThread extends Thread {
		private AlertAreaSetActivity alertareaSetActivity;

		public setThread(AlertAreaSetActivity alertareaSetActivity) {
			this.alertareaSetActivity = alertareaSetActivity;
		}

		public void run() {
			
			Utils.log(1, "Tag", "into AlertAreaSetActivity.setThread.run");
			// This is the adapter's array, the same one the touch code edits.
			list = GA.getList();
			int num[] = new int[30];
			int arrPos = 0;
			// pack 8 cells into each value, lowest bit first
			for(int i = 0; i < 30; i++) {
				for(int j = 0; j < 8; j++) {
					// This is the inverse of the unpacking in the handler: with cells 0 and 2
					// selected, num[0] becomes 5.
					num[i] |= (list[arrPos] & 1) << j;
					arrPos++;
				}
			}
			// A negative return drops the connection. Success posts -5, which shows a toast and
			// closes the screen.
			int ret = NetCore.NMSendCmd(index, 580, Commond.SET_AREA_MDREC_CMD(num), Commond.SET_AREA_MDREC_CMD(num).length());
			Commond.SET_AREA_MDREC_CMD(num);
			if(ret<0){
				NetCore.NMDisConnect(index);
				Utils.log(1, "Tag", "send set md cmd fail");
			} else {
				Message msg = new Message();
				msg.what = -5;
				handler.sendMessage(msg);
			}

		}
	}

	class getThread extends Thread {
		private AlertAreaSetActivity alertareaSetActivity;

		public getThread(AlertAreaSetActivity alertAreaSetActivity) {
			this.alertareaSetActivity = alertAreaSetActivity;
		}

		public void run() {
			// The reply arrives through the device's handler. A negative return drops the
			// connection.
			int ret = NetCore.NMSendCmd(index, 578, Commond.GET_AREA_MDREC_CMD(), Commond.GET_AREA_MDREC_CMD().length());
			if(ret<0){
				NetCore.NMDisConnect(index);
				Utils.log(1, "Tag", "get md cmd fail");
			}

		}

	}

}
