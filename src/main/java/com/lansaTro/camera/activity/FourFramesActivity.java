/*
 * Shows up to four cameras of one saved frame group in a grid of four FramesView frames, plus a
 * fifth frame for single-camera playback. On each resume getDate reads the groups from
 * Utils.dbhelper, picks the one at PlayGroupIndex, resolves its device ids against
 * MainActivity.list into DvList and assigns frames through setDevice; standby then fills the group
 * strip and the grid is shown. Double-clicking a grid frame loads that device into the single
 * frame and switches views through handler messages, and a double-click on the single frame
 * switches back. The handler is also given to FramesGroupListAdapter, and its what-1 and what-3
 * messages select another group by arg1.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.adapter.FramesGroupListAdapter;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.FramesGroup;
import com.lansaTro.camera.db.VideoBean;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.FramesView;
import com.lansaTro.camera.view.HorizontalListView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 4画面显示界面
 * */
public class FourFramesActivity extends Activity implements View.OnClickListener {
	RelativeLayout fourframe_singleplay;
	RelativeLayout fourframe_framelayout;
	RelativeLayout view1, view2, view3, view4;

	LinearLayout fourframely;
	HorizontalListView lv_framegroup_fourframe;
	FramesGroupListAdapter groupadapter;
	ImageView fourframe_groupset;
	ImageView fourframe_allopselect;

	Button fourframe_btn_play, fourframe_btn_centerselect, fourframe_btn_snap;
	Button fourframe_btn_voice;

	ViewHolder holder1;
	ViewHolder holder2;
	ViewHolder holder3;
	ViewHolder holder4;
	ViewHolder holder5;
	TextView tv_singleplay;
	int width;
	int height;
	/**
	 * Refilled from the database by getDate; when it is empty, PlayGroup is left as it was.
	 */
	ArrayList<FramesGroup> framesGroup = new ArrayList<FramesGroup>();
	/**
	 * Starts as an empty group, so with no stored groups DvList stays empty and every frame shows
	 * the default device.
	 */
	FramesGroup PlayGroup = new FramesGroup("GROUP",
			new ArrayList<String>());
	ArrayList<VideoBean> videolist;
	public ArrayList<DeviceInfo> DvList = new ArrayList<DeviceInfo>();
	private long currentTime = 0;
	private long lastClickTime = 0;
	int count = 0;
	/**
	 * Index into framesGroup of the group being played; set from a message's arg1 and reset to 0
	 * by getDate when out of range.
	 */
	int PlayGroupIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_four_frames);
		/* 获取屏幕宽高 ，设置播放窗口*/
		WindowManager wm = this.getWindowManager();
		// Width is the screen width less 12 and height is 65% of that; on a 1080-pixel display
		// width is 1068 and height 694.
		width = wm.getDefaultDisplay().getWidth() - 12;
		height = (int) (width * 0.65);
		init();

	}

	void init() {
		/* 查找控件，点击事件 */
		fourframe_groupset = (ImageView) findViewById(R.id.fourframe_groupset);
		fourframe_allopselect = (ImageView) findViewById(R.id.fourframe_allopselect);
		fourframe_framelayout = (RelativeLayout) findViewById(R.id.fourframe_framelayout);
		lv_framegroup_fourframe = (HorizontalListView) findViewById(R.id.lv_framegroup_fourframe);
		fourframe_btn_centerselect = (Button) findViewById(R.id.fourframe_btn_centerselect);
		fourframe_btn_play = (Button) findViewById(R.id.fourframe_btn_play);
		fourframe_btn_snap = (Button) findViewById(R.id.fourframe_btn_snap);
		fourframe_btn_voice = (Button) findViewById(R.id.fourframe_btn_voice);

		fourframe_groupset.setOnClickListener(this);
		fourframe_btn_centerselect.setOnClickListener(this);
		fourframe_btn_play.setOnClickListener(this);
		fourframe_btn_snap.setOnClickListener(this);
		fourframe_btn_voice.setOnClickListener(this);
		fourframefind();

	}

	/* 添加4 frames */
	void fourframefind() {
		fourframely = (LinearLayout) findViewById(R.id.fourframely);
		view1 = (RelativeLayout) findViewById(R.id.view1);
		view2 = (RelativeLayout) findViewById(R.id.view2);
		view3 = (RelativeLayout) findViewById(R.id.view3);
		view4 = (RelativeLayout) findViewById(R.id.view4);

		fourframe_singleplay = (RelativeLayout) findViewById(R.id.fourframe_singleplay);
		// Five separate inflations of the same layout give four grid frames and one single-play
		// frame, each with its own FramesView and name label.
		View convertView1 = LayoutInflater.from(this).inflate(
				R.layout.grid_layout_frame, null);
		View convertView2 = LayoutInflater.from(this).inflate(
				R.layout.grid_layout_frame, null);
		View convertView3 = LayoutInflater.from(this).inflate(
				R.layout.grid_layout_frame, null);
		View convertView4 = LayoutInflater.from(this).inflate(
				R.layout.grid_layout_frame, null);
		View convertView5 = LayoutInflater.from(this).inflate(
				R.layout.grid_layout_frame, null);

		holder1 = new ViewHolder();
		holder2 = new ViewHolder();
		holder3 = new ViewHolder();
		holder4 = new ViewHolder();
		holder5 = new ViewHolder();

		holder1.fv = (FramesView) convertView1.findViewById(R.id.framesview);
		holder2.fv = (FramesView) convertView2.findViewById(R.id.framesview);
		holder3.fv = (FramesView) convertView3.findViewById(R.id.framesview);
		holder4.fv = (FramesView) convertView4.findViewById(R.id.framesview);
		holder5.fv = (FramesView) convertView5.findViewById(R.id.framesview);
		holder5.fv.speed = 1;
		holder1.tv = (TextView) convertView1
				.findViewById(R.id.tv_frameadapter_dvname);
		holder2.tv = (TextView) convertView2
				.findViewById(R.id.tv_frameadapter_dvname);
		holder3.tv = (TextView) convertView3
				.findViewById(R.id.tv_frameadapter_dvname);
		holder4.tv = (TextView) convertView4
				.findViewById(R.id.tv_frameadapter_dvname);
		holder5.tv = (TextView) convertView5
				.findViewById(R.id.tv_frameadapter_dvname);
		// Each grid frame gets its own DoubleClick holding its index, which is the DvList position
		// it plays on a double-click.
		holder1.fv.setOnClickListener(new DoubleClick(0));
		holder2.fv.setOnClickListener(new DoubleClick(1));
		holder3.fv.setOnClickListener(new DoubleClick(2));
		holder4.fv.setOnClickListener(new DoubleClick(3));
		fourframe_singleplay.setOnClickListener(FourFramesActivity.this);
		view1.addView(convertView1);
		view2.addView(convertView2);
		view3.addView(convertView3);
		view4.addView(convertView4);
		fourframe_singleplay.addView(convertView5);

	}

	/* 在单四画之间切换 */
	void visiablechange() {
		// Toggles on the single frame's state: while it shows, the grid comes back; otherwise the
		// grid is hidden and the single frame shown.
		if (fourframe_singleplay.getVisibility() != View.GONE) {
			fourframe_singleplay.setVisibility(View.GONE);
			holder5.fv.setVisibility(View.GONE);
			fourframely.setVisibility(View.VISIBLE);
			holder1.fv.setVisibility(View.VISIBLE);
			holder2.fv.setVisibility(View.VISIBLE);
			holder3.fv.setVisibility(View.VISIBLE);
			holder4.fv.setVisibility(View.VISIBLE);
		} else {
			fourframely.setVisibility(View.GONE);
			holder1.fv.setVisibility(View.GONE);
			holder2.fv.setVisibility(View.GONE);
			holder3.fv.setVisibility(View.GONE);
			holder4.fv.setVisibility(View.GONE);
			fourframe_singleplay.setVisibility(View.VISIBLE);
			holder5.fv.setVisibility(View.VISIBLE);
			holder5.fv.setVisibility(View.GONE);
			holder5.fv.setVisibility(View.VISIBLE);
		}
	}

	/* 切换到四画面显示 */
	void visiablechange(int tips) {
			// The argument is not read; this overload shows the grid unconditionally, unlike the
			// toggle above.
			fourframe_singleplay.setVisibility(View.GONE);
			holder5.fv.setVisibility(View.GONE);
			fourframely.setVisibility(View.VISIBLE);
			holder1.fv.setVisibility(View.VISIBLE);
			holder2.fv.setVisibility(View.VISIBLE);
			holder3.fv.setVisibility(View.VISIBLE);
			holder4.fv.setVisibility(View.VISIBLE);
	}

	/* 为FramesView 设置设备视频源 */
	void setDevice() {
		// Net effect: frame k plays DvList entry k-1 when the list has at least k entries and the
		// default device otherwise; with 2 entries frames 1 and 2 get devices and frames 3 and 4
		// the default. Each label takes the name of the device its frame ends up with.
		if (DvList.size() > 0) {
			holder1.fv.setDevice(DvList.get(0).getDeviceId());
			holder1.tv.setText(DvList.get(0).getDeviceName());
		} else {
			holder1.fv.setDefaultDev();
			holder1.tv.setText(holder1.fv.getDevice().getDeviceName());
		}
		holder2.fv.setDefaultDev();
		holder2.tv.setText(holder2.fv.getDevice().getDeviceName());
		holder3.fv.setDefaultDev();
		holder3.tv.setText(holder3.fv.getDevice().getDeviceName());
		holder4.fv.setDefaultDev();
		holder4.tv.setText(holder4.fv.getDevice().getDeviceName());
		if (DvList.size() > 1) {
			holder2.fv.setDevice(DvList.get(1).getDeviceId());
			holder2.tv.setText(DvList.get(1).getDeviceName());
			holder3.fv.setDefaultDev();
			holder3.tv.setText(holder3.fv.getDevice().getDeviceName());
			holder4.fv.setDefaultDev();
			holder4.tv.setText(holder4.fv.getDevice().getDeviceName());
		}
		if (DvList.size() > 2) {
			holder3.fv.setDevice(DvList.get(2).getDeviceId());
			holder3.tv.setText(DvList.get(2).getDeviceName());
			holder4.fv.setDefaultDev();
			holder4.tv.setText(holder4.fv.getDevice().getDeviceName());
		}
		if (DvList.size() > 3) {
			holder4.fv.setDevice(DvList.get(3).getDeviceId());
			holder4.tv.setText(DvList.get(3).getDeviceName());
		}
	}

	/* 获取数据库查询的结果 */
	void getDate() {
		// Replaces the group list on every call.
		framesGroup = Utils.dbhelper.GetDevIdOfFramesGroup();
		if (framesGroup.size() > 0) {
			// A stale index, such as 3 when only 2 groups remain, falls back to group 0.
			if(PlayGroupIndex>=framesGroup.size()){PlayGroupIndex=0;}
			PlayGroup = framesGroup.get(PlayGroupIndex);
		}

		DvList.clear();
		// DvList follows the group's id order; ids with no match in MainActivity.list are skipped,
		// so later devices move up into earlier frames, and the inner break keeps one entry per
		// id.
		for (int i = 0; i < PlayGroup.getDevId().size(); i++) {
			for (int j = 0; j < MainActivity.list.size(); j++) {
				if (PlayGroup.getDevId().get(i)
						.equals(MainActivity.list.get(j).getDeviceId())) {
					DvList.add(MainActivity.list.get(j));
					break;
				}
			}
		}
		setDevice();
	}

	/* 为数据列表设置数据源 */
	void standby() {
		// With no groups, no new adapter is built and the strip is left as it was.
		if (framesGroup.size() > 0) {
			groupadapter = new FramesGroupListAdapter(FourFramesActivity.this,
					handler, framesGroup);
			lv_framegroup_fourframe.setAdapter(groupadapter);
		}

	}

	@Override
	protected void onResume() {
		getDate();

		standby();
		// Resuming always starts in the grid view, whichever view was showing before.
		visiablechange(1);

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/* 进入4 frames Set Activity */
		case R.id.fourframe_groupset:
			Intent intent = new Intent(this, FourFramesSetActivity.class);
			startActivity(intent);
			break;
		/* 4frames.设置单顶与单四画 切换 */
		case R.id.fourframe_singleplay:
			// Two clicks under 250 ms apart toggle views; clicks at 1000 and 1200 ms differ by 200
			// and toggle. Resetting both times to 0 makes the next click start a new pair, and the
			// non-zero check rejects a difference of zero.
			currentTime = Calendar.getInstance().getTimeInMillis();
			// == 双击事件
			if ((currentTime - lastClickTime) < 250
					&& (currentTime - lastClickTime) != 0) {
				currentTime = 0;
				lastClickTime = 0;
				visiablechange();
			} else {
				lastClickTime = currentTime;
			}
			break;
		/* 快捷按钮： 一键撤布防 */
		case R.id.fourframe_btn_centerselect:
			// Only flips the visibility of the fourframe_allopselect image.
			if (fourframe_allopselect.getVisibility() != View.GONE) {
				fourframe_allopselect.setVisibility(View.GONE);
			} else {
				fourframe_allopselect.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.fourframe_btn_voice:
			// The voice button toggles between grid and single view, the same as a double-click on
			// the single frame.
			visiablechange();
			break;
		}
	}

	/**
	 * Keeps its own click times for each grid frame, so clicks on different frames never pair up.
	 * A pair under 350 ms apart counts as a double-click, and one is acted on at most every 5000
	 * ms per frame.
	 */
	private class DoubleClick implements View.OnClickListener {
		private long currentTime = 0;
		private long lastClickTime = 0;
		private long formerclick=0;
		int position;

		DoubleClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			currentTime = Calendar.getInstance().getTimeInMillis();
			/* 双击事件 */
			if ((currentTime - lastClickTime) < 350
					&& (currentTime - lastClickTime) != 0) {
				// With an accepted double-click at 10000 ms, another at 12000 ms gives 2000, below
				// 5000, and is ignored without resetting lastClickTime; formerclick starts at 0,
				// so the first pair passes.
				if((currentTime - formerclick) >=  5000){
					formerclick = currentTime;
					currentTime = 0;
					lastClickTime = 0;
					Utils.log(1, "FourFramesActivity", "双击：" + DvList.size() + "-"
							+ position);
					// If this frame has no device in DvList nothing is shown, but formerclick was
					// already updated, so the 5000 ms wait still applies.
					if (DvList.size() > position) {
						holder5.fv.setDevice(DvList.get(position).getDeviceId());
						holder5.tv.setText(DvList.get(position).getDeviceName());
						// The switch goes through the handler as what 2, which toggles views; from
						// a visible grid frame this shows the single frame with the device just
						// set.
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}
			} else {
				lastClickTime = currentTime;
			}
		}
	}

	/**
	 * Holds one inflated frame's FramesView and device-name label.
	 */
	public class ViewHolder {
		public RelativeLayout rl;
		public FramesView fv;
		public TextView tv;
	}

	/**
	 * What 1 forces the grid and forwards arg1 as a what-3 message; what 3 stores arg1 as
	 * PlayGroupIndex, reloads devices through getDate and refreshes the group strip; what 2
	 * toggles views. Posting what 3 separately defers the reload to a later pass of the message
	 * loop.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				visiablechange(1);
				Message msg1 = new Message();
				msg1.what = 3;
				msg1.arg1 =msg.arg1;
				handler.sendMessage(msg1);
				break;
			case 2:
				visiablechange();
				break;
			case 3:
				PlayGroupIndex=msg.arg1;
				getDate();
				groupadapter.notifyDataSetChanged();
				break;
			}
		};
	};



}
