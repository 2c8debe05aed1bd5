/*
 * Builds the device card rows of a ListView from a DeviceInfo list shared with the caller, and
 * decodes each device's snapshot on a worker thread into a path-keyed bitmap cache that getView
 * reads. Each row's buttons open playback, settings, edit, delete, motion-detect or live-view
 * actions, and device status decides which of them respond. Most screen launches take the static
 * Utils.workDev slot and are refused while it is not -1. Drag reordering runs on mCopyList:
 * copyList snapshots data, exchangeCopy moves an entry, pastList writes the order back. The
 * setLastFlag, setInvisiblePosition and setHeight values make getView slide the neighbouring rows.
 */
package com.lansaTro.camera.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.activity.CameraEditActivity;
import com.lansaTro.camera.activity.CameraSetActivity;
import com.lansaTro.camera.activity.OfflineHelpActivity;
import com.lansaTro.camera.activity.PlayActivity;
import com.lansaTro.camera.activity.PlaybackActivity;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.MyAlertDialog;
import com.lansaTro.camera.db.MyWifiManager;
import com.lansaTro.camera.utils.BitmapUtil;
import com.lansaTro.camera.utils.CmdUtil;
import com.lansaTro.camera.utils.Manager;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.RoundImageView;
import com.lansaTro.swipemenulist.SwipeHorizontalMenuLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class DeviceAdapter2 extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private List<DeviceInfo> data;
	private ListView listview;
	private Handler listhandler;
	private long lastClickTime = 0;
	/**
	 * lastClickTime and currentTime together let intoplayClick accept at most one tap per 1000 ms;
	 * lastClickTime starts at 0 so the first tap always passes.
	 */
	private long currentTime = 1001;
	/**
	 * run_scroll_up and run_scroll_down move the list by this many pixels per call.
	 */
	int heigh = 144;// 上下滚屏的高度
	/**
	 * Keyed by Manager.Path_pic + separator + picture name, plus a "default" entry for the
	 * placeholder; the worker thread writes it while the UI thread reads it, so later accesses
	 * lock the map.
	 */
	private HashMap<String, Bitmap> bitmapHashMap = new HashMap<String, Bitmap>();
	private String TAG = "DeviceAdapter2";
	private boolean dragable = false;

	/**
	 * The list is kept by reference, so deleting a row and pastList change the caller's list too.
	 * The placeholder is decoded before getBitmap starts, so getView always has a fallback image
	 * while snapshots are still loading.
	 */
	public DeviceAdapter2(Context contet, List<DeviceInfo> data, ListView listview, Handler listhandler) {
		this.context = contet;
		this.data = data;
		layoutInflater = LayoutInflater.from(context);
		this.listview = listview;
		this.listhandler = listhandler;
		bitmapHashMap.put("default", BitmapFactory.decodeResource(context.getResources(), R.drawable.temp_camera));
		getBitmap();
	}

	/**
	 * Paths are collected on the calling thread so the worker never iterates data while the UI
	 * edits it. Missing or zero-length files are skipped, and getView shows the placeholder for
	 * them. After the loop, message -2 tells listhandler the cache is ready; an exception stops
	 * the loop, and then no -2 is sent.
	 */
	public void getBitmap() {
		final List<String> paths = new ArrayList<String>();
		for (DeviceInfo de : data)
			paths.add(Manager.Path_pic + File.separator + de.getDevicePic());
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					for (int i = 0; i < paths.size(); i++) {
						String path = paths.get(i);
						File f = new File(path);
						if (f.exists() && f.length() > 0) {
							// The path and the two sizes 1080 and 720 are handed to
							// BitmapUtil.decodeBitmap unchanged.
							Bitmap bmp = BitmapUtil
									.decodeBitmap(context, path, 1080, 720);
							synchronized (bitmapHashMap) {
								bitmapHashMap.put(path, bmp);
							}
						}
					}
					listhandler.sendEmptyMessage(-2);
				} catch (Exception e) {
					Utils.log(4, TAG, " " + e.getMessage());
				}
			}
		}).start();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are recycled, so every listener is bound again for this position; otherwise a reused
	 * row would act on the device it showed before.
	 */
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parentView) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.device_adapter_card_layout, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置每条记录的点击事件
		holder.playBtn.setOnClickListener(new playbtnClick(position));
		holder.setBtn.setOnClickListener(new setbtnClick(position));
		holder.editBtn.setOnClickListener(new editbtnClick(position));
		holder.deleteBtn.setOnClickListener(new DeleteClick(position,holder.convertView));
		holder.rl_play.setOnClickListener(new intoplayClick(position));
		holder.alertBtn.setOnClickListener(new setMDClick(position));

		// A null or empty name falls back to the device id, so the card is never blank.
		if (data.get(position).getDeviceName() == null
				|| data.get(position).getDeviceName().equals("")) {
			holder.cameraTxt.setText(data.get(position).getDeviceId() + "");
		} else {
			holder.cameraTxt.setText(data.get(position).getDeviceName() + "");
		}

		if (data.get(position).status_md_detect) {
			holder.img_mdstatus.setImageResource(R.drawable.fangyu_blue);
		} else {
			holder.img_mdstatus.setImageResource(R.drawable.fangyu_gray);
		}

		// 默认隐藏在线视频的封面&默认的在线状态的点击帮助
		holder.img_bg_play.setVisibility(View.GONE);
		holder.tv_help.setVisibility(View.VISIBLE);
		
		// Status -1 is drawn as offline, 3 and 4 as online, 2 with the invalid text and 5 with the
		// busy text. Other values are drawn as offline.
		if (data.get(position).getStatus() == -1) {
			holder.stateImg.setImageResource(R.drawable.offline_icon);
			holder.stateTxt.setTextColor(Color.rgb(218, 218, 218));
			holder.stateTxt.setText(context.getResources().getString(
					R.string.main_offline_text));
		} else if (data.get(position).getStatus() == 3
				|| data.get(position).getStatus() == 4) {
			holder.stateImg.setImageResource(R.drawable.online_icon);
			holder.img_bg_play.setVisibility(View.VISIBLE);// 在线视频的背景
			holder.tv_help.setVisibility(View.GONE);// 隐藏帮助
			holder.stateTxt.setTextColor(Color.rgb(0, 180, 234));
			holder.stateTxt.setText(context.getResources().getString(
					R.string.main_online_text));
		} else if (data.get(position).getStatus() == 2) {
			holder.stateImg.setImageResource(R.drawable.logineorro_icon);
			holder.stateTxt.setTextColor(Color.RED);
			holder.stateTxt.setText(context.getResources().getString(
					R.string.main_invalid_text)
					+ "");
		} else if (data.get(position).getStatus() == 5) {
			holder.stateImg.setImageResource(R.drawable.logineorro_icon);
			holder.stateTxt.setTextColor(Color.RED);
			holder.stateTxt.setText(context.getResources().getString(
					R.string.main_busy_text)
					+ "");
		} else {
			holder.stateImg.setImageResource(R.drawable.offline_icon);
			holder.stateTxt.setTextColor(Color.rgb(218, 218, 218));
			holder.stateTxt.setText(context.getResources().getString(
					R.string.main_offline_text));
		}

		// Only status 3 turns on playback, settings and alert buttons. Status 4 is drawn as online
		// but still gets the grey, non-clickable buttons.
		if (data.get(position).getStatus() == 3) {
			holder.img_playBtn.setImageResource(R.drawable.icon_recording_into);
			holder.playBtn.setClickable(true);
			holder.img_setBtn.setImageResource(R.drawable.icon_set_into_blue);
			holder.setBtn.setClickable(true);
			holder.alertBtn.setClickable(true);
		} else if (data.get(position).getStatus() == 4) {
			holder.playBtn.setClickable(false);
			holder.img_playBtn
					.setImageResource(R.drawable.icon_recording_into_gray);
			holder.img_setBtn.setImageResource(R.drawable.icon_set_into_gray);
			holder.setBtn.setClickable(false);
			holder.alertBtn.setClickable(false);
		} else {
			holder.playBtn.setClickable(false);
			holder.img_playBtn
					.setImageResource(R.drawable.icon_recording_into_gray);
			holder.img_setBtn.setImageResource(R.drawable.icon_set_into_gray);
			holder.setBtn.setClickable(false);
			holder.alertBtn.setClickable(false);
		}

		holder.aplayout.setVisibility(View.GONE);
		// Built the same way as in getBitmap and DeleteClick, so the key matches the cached entry.
		String path = Manager.Path_pic + File.separator + data.get(position).getDevicePic();
		synchronized (bitmapHashMap) {
			if(bitmapHashMap.containsKey(path)){
				holder.cameraImg.setImageBitmap(bitmapHashMap.get(path));
			}else{
				holder.cameraImg.setImageBitmap(bitmapHashMap.get("default"));
			}
		}
			
		// mLastFlag 1 moves every row below the hidden position up by mHeight, and 0 moves every
		// row above it down by mHeight; -1 moves nothing. For example, with mHeight 144, flag 1
		// and hidden position 2, rows 3 and later shift 144 px up and stay there, because
		// fill-after is set.
		if (isChanged) {
			if (position == mInvisilePosition && !mShowItem) {
			}
			if (mLastFlag != -1) {
				if (mLastFlag == 1) {
					if (position > mInvisilePosition) {
						Animation animation = getFromSelfAnimation(0, -mHeight);
						convertView.startAnimation(animation);
					}
				} else if (mLastFlag == 0) {
					if (position < mInvisilePosition) {
						Animation animation = getFromSelfAnimation(0, mHeight);
						convertView.startAnimation(animation);
					}
				}
			}

		}
		
		// These run after the status branches, so the motion-detect icon and help text end up
		// hidden on every row whatever was set above.
		holder.img_mdstatus.setVisibility(View.GONE);
		holder.tv_help.setVisibility(View.GONE);

		return convertView;
	}
	
	/**
	 * The flag is only stored; the refresh redraws every visible row.
	 */
	public void setDragable(boolean dragable){
		this.dragable = dragable;
		notifyDataSetChanged();
	}

	private void setUi() {
		
	}

	/**
	 * Caches the child views of one inflated card. The root view must be a
	 * SwipeHorizontalMenuLayout, or the cast in the constructor throws ClassCastException.
	 */
	class ViewHolder {
		SwipeHorizontalMenuLayout convertView;
		RoundImageView cameraImg;
		TextView cameraTxt,tv_help;
		ImageView stateImg,img_mdstatus,img_bg_play;
		TextView stateTxt;
		RelativeLayout playBtn;
		RelativeLayout setBtn;
		RelativeLayout editBtn;
		RelativeLayout deleteBtn;
		LinearLayout aplayout;
		LinearLayout ll_drag;
		ImageView img_playBtn, img_setBtn;
		FrameLayout deviceInfoLayout;
		RelativeLayout alertBtn;
		LinearLayout setLayout;
		RelativeLayout drag_item_layout,rl_play;

		ViewHolder(View itemView) {
			convertView = (SwipeHorizontalMenuLayout) itemView;
			cameraImg = (RoundImageView) itemView.findViewById(R.id.cameraImg);
			cameraTxt = (TextView) itemView.findViewById(R.id.cameraTxt);
			tv_help = (TextView) itemView.findViewById(R.id.tv_help);
			stateImg = (ImageView) itemView.findViewById(R.id.stateImg);
			img_mdstatus = (ImageView) itemView.findViewById(R.id.img_mdstatus);
			img_bg_play = (ImageView) itemView.findViewById(R.id.img_bg_play);
			stateTxt = (TextView) itemView.findViewById(R.id.stateTxt);			
			playBtn = (RelativeLayout) itemView.findViewById(R.id.playBtn);
			setBtn = (RelativeLayout) itemView.findViewById(R.id.setBtn);
			img_playBtn = (ImageView) itemView.findViewById(R.id.img_playBtn);
			img_setBtn = (ImageView) itemView.findViewById(R.id.img_setBtn);
			editBtn = (RelativeLayout) itemView.findViewById(R.id.editBtn);
			deleteBtn = (RelativeLayout) itemView.findViewById(R.id.deleteBtn);
			alertBtn = (RelativeLayout) itemView.findViewById(R.id.alertBtn);
			deviceInfoLayout = (FrameLayout) itemView
					.findViewById(R.id.deviceInfoLayout);
			setLayout = (LinearLayout) itemView
					.findViewById(R.id.setLayout);
			aplayout = (LinearLayout) itemView.findViewById(R.id.aplayout);
			// The drag handle is the swipe layout's content view, found by R.id.smContentView.
			drag_item_layout = (RelativeLayout) itemView.findViewById(R.id.smContentView);
			rl_play = (RelativeLayout) itemView.findViewById(R.id.rl_play);
		}
	}

	/**
	 * Playback opens for status 3 or 4 and does nothing for other statuses. If Utils.workDev is
	 * not -1 the tap is dropped; otherwise it stores this row's position there before starting the
	 * activity.
	 */
	class playbtnClick implements View.OnClickListener {
		int position;

		public playbtnClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Utils.log(1, TAG, "回放。。。。。。。。。。");
			if (data.get(position).getStatus() == 3
					|| data.get(position).getStatus() == 4) {
				if (Utils.workDev != -1) {
					return;
				}
				Utils.workDev = position;

				Intent intent = new Intent(context, PlaybackActivity.class);
				intent.putExtra("position", position);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Settings open only for status 3. The device's encryptCardable flag goes along with the
	 * position, and the same workDev check applies.
	 */
	class setbtnClick implements View.OnClickListener {
		int position;

		public setbtnClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Utils.log(1, TAG, "设置。。。。。。。。。。");
			if (data.get(position).getStatus() == 3) {
				Intent intent = new Intent(context, CameraSetActivity.class);
				if (Utils.workDev != -1) {
					return;
				}
				Utils.workDev = position;
				intent.putExtra("position", position);
				intent.putExtra("encryptCardable", data.get(position).isEncryptCardable());
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Edit has no status check; only the workDev slot can block it.
	 */
	class editbtnClick implements View.OnClickListener {
		int position;

		public editbtnClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, CameraEditActivity.class);
			if (Utils.workDev != -1) {
				return;
			}
			Utils.workDev = position;
			intent.putExtra("position", position);
			context.startActivity(intent);
		}

	}

	/**
	 * The position is fixed when the row is bound, so it is valid only until the list changes and
	 * getView binds the row again.
	 */
	class DeleteClick implements View.OnClickListener {
		int position;
		SwipeHorizontalMenuLayout convertView;

		public DeleteClick(int position, SwipeHorizontalMenuLayout convertView) {
			this.position = position;
			this.convertView = convertView;
		}

		@Override
		public void onClick(View v) {
			final MyAlertDialog al = new MyAlertDialog(
					context,
					context.getResources().getString(
							R.string.alert_deletedevice), context
							.getResources().getString(R.string.yes), context
							.getResources().getString(R.string.no));
			al.setYesClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Order matters: the database row, cached bitmap and device threads are
					// cleared while data.get(position) still names this device, and only then is
					// the entry removed and the list refreshed. If the device is not found in the
					// database or a step throws, the dialog stays open.
					try {
						if (Utils.dbhelper.DeviceIsFind(data.get(position)
								.getDeviceId())) {
							Utils.dbhelper.DeviceDelete(data.get(position)
									.getDeviceId());
							//删除哈西表的bitmap
							synchronized (bitmapHashMap) {
								bitmapHashMap.remove(Manager.Path_pic + File.separator + data.get(position)
										.getDevicePic());
							}
							// 删除
							Message msg = new Message();
							// Message what=2 goes to the device's own activity handler before its
							// threads are interrupted.
							msg.what = 2;
							data.get(position).getM_handlerActivity()
									.sendMessage(msg);
							data.get(position).setThreadInterrupt();
							data.remove(position);
							notifyDataSetChanged();
							convertView.smoothCloseMenu(250);
							al.getDialog().dismiss();
						}
					} catch (Exception ex) {
						Utils.log(4, TAG, " " + ex.getMessage());
					}
				}
			});
			al.show();
		}
	}

	/**
	 * Each tap flips the row's help text between GONE and VISIBLE.
	 */
	class menuClick implements View.OnClickListener{
		ViewHolder holder;
		int position;
		public menuClick(ViewHolder holder, int position){
			this.holder = holder;
			this.position= position;
		}
		
		@Override
		public void onClick(View v) {
			holder.tv_help.setVisibility(holder.tv_help.getVisibility()==View.GONE?View.VISIBLE:View.GONE);
		}
	}

	/**
	 * The local flag is flipped and redrawn first so the icon changes at once, then the new value
	 * is sent to the device by its index.
	 */
	class setMDClick implements View.OnClickListener {
		int position;

		public setMDClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			data.get(position).status_md_detect = !data.get(position).status_md_detect;
			notifyDataSetChanged();
			CmdUtil.CMD_Set_MotionDetect_Enabled(
					data.get(position).getIndex(),
					data.get(position).status_md_detect);
		}
	}

	/**
	 * A tap counts if more than 1000 ms passed since the last counted tap, or if the clock went
	 * backwards. Example: last at 5000, tap at 5800 gives 800 and is ignored; tap at 6100 gives
	 * 1100 and is accepted. lastClickTime is updated even when workDev later blocks the launch.
	 */
	class intoplayClick implements View.OnClickListener {
		int position;

		public intoplayClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			currentTime = Calendar.getInstance().getTimeInMillis();
			if (currentTime - lastClickTime > 1000
					|| (currentTime - lastClickTime) < 0) {
				lastClickTime = currentTime;
				DeviceInfo dd = data.get(position);
				if (dd.getStatus() == 3
						|| dd.getStatus() == 4) {
					Intent intent = new Intent(context, PlayActivity.class);
					if (Utils.workDev != -1) {
						return;
					}
					Utils.workDev = position;
					intent.putExtra("position", position);
					context.startActivity(intent);
				} else {
					// Status 2 asks the user to edit the device. The edit screen opened from the
					// dialog does not take the workDev slot. Every other offline status opens the
					// offline help screen.
					if (dd.getStatus() == 2) {
						final MyAlertDialog al = new MyAlertDialog(context,
								context.getResources().getString(
										R.string.dialog_pwderror), context
										.getResources().getString(R.string.yes),
								context.getResources().getString(R.string.no));
						al.setYesClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,
										CameraEditActivity.class);
								intent.putExtra("position", position);
								context.startActivity(intent);
								al.getDialog().dismiss();
							}
						});
						al.show();
					} else {
						//离线处理
						Intent offline_intent = new Intent(context, OfflineHelpActivity.class);
						offline_intent.putExtra("position", position);
						context.startActivity(offline_intent);
					}
					
				}
			}
		}
	}

	// 离线处理
	class connectApThread extends Thread {
		DeviceInfo ondoIpc = null;

		public connectApThread(DeviceInfo dev) {
			ondoIpc = dev;
		}

		@Override
		public void run() {
			MyWifiManager mwMgr = new MyWifiManager(context);
			// The SSID is wrapped in double quotes, the form Android Wi-Fi configuration uses for
			// network names.
			String wifiname = "\"" + Utils.WIFIHEAD + ondoIpc.getDeviceId() + "\"";
			int count = 0;
			// At most 6 connection attempts with a 6000 ms pause after each, so the loop can take
			// about 36 seconds.
			while (!mwMgr.isNowConnecting(wifiname) && count < 6) {
				mwMgr.connectWifi(wifiname);
				count++;
				try {
					sleep(6000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			try {
				// An online device (status 3 or 4) starts its heartbeat and returns without
				// sending -6. Otherwise setCmd(1) runs and -6 is sent, even if that call threw.
				if (ondoIpc.getStatus() == 3 || ondoIpc.getStatus() == 4) {
					ondoIpc.startHeartThread();
					return;
				}
				ondoIpc.setCmd(1);
			} catch (Exception ex) {
			}
			listhandler.sendEmptyMessage(-6);
		}
	}

	Runnable run_scroll_up = new Runnable() {

		@Override
		public void run() {
			// A positive distance scrolls the content up by heigh pixels over 1000 ms;
			// run_scroll_down uses the negative value.
			listview.smoothScrollBy(heigh, 1000);
		}
	};
	Runnable run_scroll_down = new Runnable() {

		@Override
		public void run() {
			listview.smoothScrollBy(-heigh, 1000);
		}
	};

	public void listScrollUp() {
		// A zero delay still posts the scroll onto listhandler's queue, so it runs on the
		// handler's thread rather than the caller's.
		listhandler.postDelayed(run_scroll_up, 0);
	}

	public void listScrollDown() {
		listhandler.postDelayed(run_scroll_down, 0);
	}

	// ***************************************************************************************************************************
	static final int VIEW_TYPE_ENABLE = 0;
	static final int VIEW_TYPE_DISABLE = 1;

	/**
	 * 隐藏拖动的条目
	 */
	private int mInvisilePosition = -1;
	/**
	 * getView reads this before running the drag slide; the shown code only ever sets it to true.
	 */
	private boolean isChanged = true;

	/**
	 * 用于手指放开之后是否显示松手后的移动效果
	 */
	private boolean mShowItem = false;
	/**
	 * Holds the same DeviceInfo objects as data, in the order being dragged; copyList must fill it
	 * before exchangeCopy or getCopyItem is used.
	 */
	private ArrayList<DeviceInfo> mCopyList = new ArrayList<DeviceInfo>();

	/**
	 * 显示拖放条目
	 */
	public void showDropItem(boolean showItem) {
		mShowItem = showItem;
	}

	/**
	 * 设置隐藏的Item
	 * 
	 * @param invisilePosition
	 */
	public void setInvisiblePosition(int invisilePosition) {
		mInvisilePosition = invisilePosition;
	}

	/**
	 * 交换数据
	 * 
	 * @param startPosition
	 *            按下的位置
	 * @param endPosition
	 *            松手时候的位置
	 */
	public void exchangeCopy(int startPosition, int endPosition) {
		Object endObject = getCopyItem(startPosition);

		if (startPosition < endPosition) {
			mCopyList.add(endPosition + 1, (DeviceInfo) endObject);
			mCopyList.remove(startPosition);
		} else {
			mCopyList.add(endPosition, (DeviceInfo) endObject);
			mCopyList.remove(startPosition + 1);
		}
		isChanged = true;
	}

	/**
	 * 标记，行交换方向一致
	 */
	private boolean isSameDragDirection = true;

	public Object getCopyItem(int position) {
		return mCopyList.get(position);
	}

	/**
	 * Replaces the copy with the current order of data.
	 */
	public void copyList() {
		mCopyList.clear();
		for (DeviceInfo de : data)
			mCopyList.add(de);
	}

	/**
	 * Writes the dragged order back into the shared list; the caller must refresh the adapter for
	 * the rows to show it.
	 */
	public void pastList() {
		data.clear();
		for (DeviceInfo de : mCopyList)
			data.add(de);
	}

	/**
	 * 设置拖动方向是否一致
	 */
	public void setIsSameDragDirection(boolean isSame) {
		isSameDragDirection = isSame;
	}

	/**
	 * getView treats 1 as "shift rows below the hidden one up", 0 as "shift rows above it down",
	 * and -1 as no shift.
	 */
	private int mLastFlag = -1;

	/**
	 * 设置上次拖动的标记
	 * 
	 * @param flag
	 */
	public void setLastFlag(int flag) {
		mLastFlag = flag;
	}

	/**
	 * item高度
	 */
	private int mHeight;

	/**
	 * mHeight is the pixel distance getView shifts neighbouring rows during a drag.
	 */
	public void setHeight(int height) {
		mHeight = height;
	}

	private int mDragPosition = -1;

	public void setCurrentDragPosition(int position) {
		mDragPosition = position;
	}

	/**
	 * 获取移动动画
	 */
	private Animation getFromSelfAnimation(int fromXDelta, int fromYDelta) {

		// Moves the view from its own position (offset 0) to the absolute offset given, so the
		// arguments are the end point despite their names.
		TranslateAnimation go = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, fromXDelta,
				Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE,
				fromYDelta);
		go.setInterpolator(new AccelerateDecelerateInterpolator());
		go.setFillAfter(true);
		go.setDuration(100);
		// This second call replaces the interpolator set above, so the 100 ms move accelerates
		// throughout.
		go.setInterpolator(new AccelerateInterpolator());

		return go;
	}
}
