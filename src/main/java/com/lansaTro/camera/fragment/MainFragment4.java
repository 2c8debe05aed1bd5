/*
 * Settings-menu fragment with a banner image strip at the top and a list of menu items below it.
 * The activity is stored in onAttach, and onCreateView calls init, which reads the screen size
 * through that activity. So onAttach must run before onCreateView. init sizes the banner, loads
 * its adapter and registers this fragment as each menu item's listener. onMenuClick dispatches on
 * the clicked view's id: it opens an activity, asks before clearing the gesture-lock preferences,
 * or starts an update check. The update check runs on a worker thread and reports back through
 * handler, whose messages are handled on the thread that created the fragment.
 */
package com.lansaTro.camera.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.activity.AboutActivity;
import com.lansaTro.camera.activity.FileManagerActivity;
import com.lansaTro.camera.activity.NoticeActivity;
import com.lansaTro.camera.activity.SupportCenterActivity;
import com.lansaTro.camera.db.MyAlertDialog;
import com.lansaTro.camera.db.UpDateApk;
import com.lansaTro.camera.utils.Manager;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.utils.ViewManager;
import com.lansaTro.camera.view.CircleFlowIndicator;
import com.lansaTro.camera.view.MenuItemWidget;
import com.lansaTro.camera.view.ViewFlow;
import com.lansaTro.gusturelock.LockSetupActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class MainFragment4 extends Fragment implements View.OnTouchListener,
		View.OnClickListener, AdapterView.OnItemClickListener, MenuItemWidget.OnMenuClickListener {
	private String TAG = "MainFragment4set";
	/**
	 * The host activity from onAttach, used for the window metrics, inflating, toasts, intents and
	 * preferences; it is null until onAttach runs.
	 */
	private Activity context;
	private View contentView;
	MenuItemWidget guestureLockSetBtn, guestureCancelBtn, fileManagerBtn,
			aboutBtn, exitBtn, checkUpdateBtn, helpBtn, noticeManagerBtn;
	private String GuesturePwd;
	private DisplayMetrics outMetrics;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Created only in the checkUpdateBtn branch of onMenuClick, before the worker thread starts.
	 * handler dereferences it, so it must not receive update messages before that branch has run.
	 */
	UpDateApk updateapk;
	AlertDialog mDialog;
	/**
	 * Built during field initialisation with the no-argument constructor, so it posts to the
	 * looper of the thread that creates the fragment. Worker-thread results are turned into
	 * dialogs and toasts here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Result of the update check: arg1 1 means connectForInfo succeeded. Then versionIsOld
			// chooses between the update dialog and a "no need" toast. Any other arg1 shows
			// update_fail. Exceptions from the version check or the dialog are only printed, so
			// the user sees nothing in that case.
			case 0:
				try {
					if (msg.arg1 == 1) {

						if (updateapk.versionIsOld()) {//判断当前版本
							updateapk.showdialog();
						} else {
							Toast.makeText(context, R.string.update_no_need,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, R.string.update_fail,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// Download result: arg1 1 hands over to installApk, and any other value shows
			// download_fail.
			case 1:
				if (msg.arg1 == 1) {

					updateapk.installApk();
				} else {
					Toast.makeText(context, R.string.download_fail,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	private ViewFlow viewFlow;
	private ArrayList<HashMap<String, String>> viewFlowdata;
	@Override
	public void onAttach(Activity activity) {
		Utils.log(1, TAG, "onAttach()");
		super.onAttach(activity);
		this.context = activity;
	}
	private CircleFlowIndicator indicator;
	private ViewFlowAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_main_fragment4,
				container, false);

		init();
		return contentView;
	}

	private void init() {
		outMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
		screenHeight = outMetrics.heightPixels;

		viewFlow = (ViewFlow) contentView.findViewById(R.id.viewflow);
		// The banner height is 0.61 of the screen width, truncated by the int cast. For example, a
		// width of 1080 gives 658.8, which becomes 658.
		int viewFlowHeight = (int) (screenWidth * (0.61));
		// setFrameLayoutParams casts the existing params to FrameLayout.LayoutParams, so the
		// layout must place the ViewFlow directly inside a FrameLayout.
		ViewManager.setFrameLayoutParams(viewFlow, screenWidth, viewFlowHeight);
		// The touch listener stops parent views from stealing swipes. The item-click listener is
		// registered, but onItemClick does nothing.
		viewFlow.setOnTouchListener(this);
		viewFlow.setOnItemClickListener(this);
		indicator = (CircleFlowIndicator) contentView
				.findViewById(R.id.viewflowindic);
		viewFlowdata = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> data = new HashMap<String, String>();
		HashMap<String, String> data1 = new HashMap<String, String>();
		// The value is a drawable resource id written as decimal text. ViewFlowAdapter.getView
		// parses it with Integer.parseInt, so it must be a valid int string.
		data.put("image", "2130837798");
		data1.put("image", "2130838006");
		viewFlowdata.add(data);
		// Only one entry goes into the list, so the page indicator is hidden.
		indicator.setVisibility(View.GONE);
		adapter = new ViewFlowAdapter(context, viewFlowdata, screenWidth);
		viewFlow.setAdapter(adapter);
		viewFlow.setFlowIndicator(indicator);

		checkUpdateBtn = (MenuItemWidget) contentView
				.findViewById(R.id.checkUpdateBtn);
		aboutBtn = (MenuItemWidget) contentView.findViewById(R.id.aboutBtn);
		exitBtn = (MenuItemWidget) contentView.findViewById(R.id.exitBtn);
		guestureLockSetBtn = (MenuItemWidget) contentView
				.findViewById(R.id.guestureLockSetBtn);
		guestureCancelBtn = (MenuItemWidget) contentView
				.findViewById(R.id.guestureCancelBtn);
		fileManagerBtn = (MenuItemWidget) contentView
				.findViewById(R.id.fileManagerBtn);
		helpBtn = (MenuItemWidget) contentView.findViewById(R.id.helpBtn);
		noticeManagerBtn = (MenuItemWidget) contentView
				.findViewById(R.id.noticeManagerBtn);

		checkUpdateBtn.setOnMenuClickListener(this);
		aboutBtn.setOnMenuClickListener(this);
		exitBtn.setOnMenuClickListener(this);
		guestureLockSetBtn.setOnMenuClickListener(this);
		guestureCancelBtn.setOnMenuClickListener(this);
		fileManagerBtn.setOnMenuClickListener(this);
		noticeManagerBtn.setOnMenuClickListener(this);
		helpBtn.setOnMenuClickListener(this);
		// Manager.updateSwitch is false by default, so the update item stays hidden unless
		// something sets the switch to true before this view is created.
		if (!Manager.updateSwitch) {
			checkUpdateBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Adapter for the banner. Each row of data must hold an "image" key whose value is an int
	 * resource id as text. The list is kept by reference, so a caller that changes it must call
	 * notifyDataSetChanged.
	 */
	public static class ViewFlowAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<HashMap<String, String>> data;
		private int screenWidth;
		private Context context;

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

		public ViewFlowAdapter(Context context,
				ArrayList<HashMap<String, String>> data, int screenWidth) {
			super();
			this.context = context;
			this.data = data;
			this.inflater = LayoutInflater.from(context);
			this.screenWidth = screenWidth;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row view is inflated only when there is none to recycle. The ImageView is
			// cached in a ViewHolder stored as the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.system_set_viewflow_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled view's old bitmap is cleared before the new resource is set.
				holder.img.setImageBitmap(null);
			}
			HashMap<String, String> item = data.get(position);
			// If the key is missing or the text is not a number, Integer.parseInt throws
			// NumberFormatException and getView fails.
			holder.img.setImageResource(Integer.parseInt(item.get("image")));
			return convertView;
		}

		class ViewHolder {
			private ImageView img;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	
		// The cast holds because this listener is registered only on viewFlow.
		ViewFlow v_flow = (ViewFlow) v;
		// While a gesture is in progress, parents are asked not to intercept, so horizontal swipes
		// reach the ViewFlow. ACTION_UP lifts that request again.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			v_flow.requestDisallowInterceptTouchEvent(false);
		} else {
			v_flow.requestDisallowInterceptTouchEvent(true);
		}
		
		// Returning false leaves the event unconsumed, so the ViewFlow still handles it itself.
		return false;
	}

	@Override
	public void onMenuClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.guestureLockSetBtn:
			intent = new Intent(context, LockSetupActivity.class);
			// This extra tells the lock-setup screen which caller opened it.
			intent.putExtra("FromActivity", "SystemSetActivity");
			startActivity(intent);
			break;
		case R.id.guestureCancelBtn:
			final MyAlertDialog al = new MyAlertDialog(
					context,
					getResources().getString(R.string.ensure_guesture_cancel),
					getResources().getString(R.string.yes), getResources()
							.getString(R.string.no));
			al.setYesClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears every entry in the private "lock" preferences file. commit writes
					// synchronously, so the success toast comes after the data is gone.
					context.getSharedPreferences("lock", Activity.MODE_PRIVATE)
							.edit().clear().commit();
					al.getDialog().dismiss();
					Toast.makeText(context, R.string.guesture_cancel_success,
							Toast.LENGTH_SHORT).show();
				}
			});
			al.show();
			break;
		case R.id.fileManagerBtn:
			intent = new Intent(context, FileManagerActivity.class);
			startActivity(intent);
			break;
		case R.id.noticeManagerBtn:
			intent = new Intent(context, NoticeActivity.class);
			startActivity(intent);
			break;
		case R.id.checkUpdateBtn:
			// The version URL comes from resources, and Manager.Path_apk is where the package is
			// saved. handler receives the results.
			updateapk = new UpDateApk(context,
					getResources().getString(R.string.url_version),
					Manager.Path_apk, handler);
			Toast.makeText(context, R.string.pleasewaitfordetecting,
					Toast.LENGTH_SHORT).show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 0;
					try {
						// A false result and any exception both give arg1 0, so the handler shows
						// update_fail in either case.
						msg.arg1 = updateapk.connectForInfo() ? 1 : 0;
					} catch (Exception e) {
						msg.arg1 = 0;
						e.printStackTrace();
					}

					// The message is sent from the worker thread, and handler processes it on its
					// own looper, where toasts and dialogs can be shown.
					handler.sendMessage(msg);
				}
			}).start();
			break;
		case R.id.helpBtn:
			intent = new Intent(context, SupportCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.aboutBtn:
			intent = new Intent(context, AboutActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
