/*
 * Builds the system settings menu: a one-image banner above menu items that open other screens,
 * clear the gesture lock, or check for an app update. The update check creates an UpDateApk bound
 * to the handler, runs connectForInfo on a background thread, and posts what 0 with arg1 1 on
 * success or 0 on failure. The handler then shows the update dialog or a toast. A what 1 message
 * installs the download if arg1 is 1. Both handler cases use updateapk, so they assume a check has
 * already created it.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.MyAlertDialog;
import com.lansaTro.camera.db.UpDateApk;
import com.lansaTro.camera.fragment.MainFragment4.ViewFlowAdapter;
import com.lansaTro.camera.utils.Manager;
import com.lansaTro.camera.utils.ViewManager;
import com.lansaTro.camera.view.CircleFlowIndicator;
import com.lansaTro.camera.view.MenuItemWidget;
import com.lansaTro.camera.view.ViewFlow;
import com.lansaTro.gusturelock.LockSetupActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SystemSetActivity extends Activity implements View.OnTouchListener, View.OnClickListener, AdapterView.OnItemClickListener, MenuItemWidget.OnMenuClickListener{
	private String GuesturePwd;
	UpDateApk updateapk;
	
	private int screenWidth,screenHeight;
	private DisplayMetrics outMetrics;
	private ArrayList<HashMap<String,String>> viewFlowdata;
	private CircleFlowIndicator indicator;
	private ViewFlowAdapter adapter;
	private ViewFlow viewFlow;
	private MenuItemWidget aboutBtn,checkUpdateBtn,exitBtn,guestureLockSetBtn,guestureCancelBtn,fileManagerBtn,noticeManagerBtn,helpBtn;
	AlertDialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_set_activity_layout);
		init();
	}

	private void init()
	{
		outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
		screenHeight = outMetrics.heightPixels;
		viewFlow = (ViewFlow)findViewById(R.id.viewflow);
		// The banner keeps a fixed aspect ratio: width 1080 gives 658.8, truncated to 658.
		int viewFlowHeight = (int) (screenWidth*0.61);  
		ViewManager.setFrameLayoutParams(viewFlow, screenWidth, viewFlowHeight);
		viewFlow.setOnTouchListener(this);
		viewFlow.setOnItemClickListener(this);
		indicator = (CircleFlowIndicator)findViewById(R.id.viewflowindic);
		viewFlowdata = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> data = new HashMap<String, String>();
		HashMap<String, String> data1 = new HashMap<String, String>();
		data.put("image", R.drawable.system_set_viewflow+"");
		data1.put("image", R.drawable.more_function_image+"");
		// Only the first map goes into the list, so the banner has one page and its indicator is
		// hidden.
		viewFlowdata.add(data);
		indicator.setVisibility(View.GONE);
		adapter = new ViewFlowAdapter(SystemSetActivity.this, viewFlowdata, screenWidth);
		viewFlow.setAdapter(adapter);
		viewFlow.setFlowIndicator(indicator);
		
		checkUpdateBtn = (MenuItemWidget)findViewById(R.id.checkUpdateBtn);
		aboutBtn = (MenuItemWidget)findViewById(R.id.aboutBtn);
		exitBtn = (MenuItemWidget)findViewById(R.id.exitBtn);
		guestureLockSetBtn = (MenuItemWidget)findViewById(R.id.guestureLockSetBtn);
		guestureCancelBtn = (MenuItemWidget)findViewById(R.id.guestureCancelBtn);
		fileManagerBtn = (MenuItemWidget)findViewById(R.id.fileManagerBtn);
		helpBtn = (MenuItemWidget)findViewById(R.id.helpBtn);
		noticeManagerBtn = (MenuItemWidget)findViewById(R.id.noticeManagerBtn);
		checkUpdateBtn.setOnMenuClickListener(this);
		aboutBtn.setOnMenuClickListener(this);
		exitBtn.setOnMenuClickListener(this);
		guestureLockSetBtn.setOnMenuClickListener(this);
		guestureCancelBtn.setOnMenuClickListener(this);
		fileManagerBtn.setOnMenuClickListener(this);
		noticeManagerBtn.setOnMenuClickListener(this);
		helpBtn.setOnMenuClickListener(this);
		// When the update switch is off, the update entry is hidden, and that code path can't be
		// reached.
		if(!Manager.updateSwitch)
		{
			checkUpdateBtn.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int position,
			long id) {

	}
	@Override
	public void onClick(View v) {
	}
	/**
	 * While a finger is down or moving, parents may not intercept, so swipes reach the banner;
	 * ACTION_UP releases them. Returning false lets the ViewFlow still handle the event itself.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ViewFlow vf = (ViewFlow) v;
		if(event.getAction()==MotionEvent.ACTION_UP)
		{
			vf.requestDisallowInterceptTouchEvent(false);
		}else
		{
			vf.requestDisallowInterceptTouchEvent(true);
		}
		return false;
	}
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 0:
				try
				{
					if (msg.arg1 == 1)
					{
						// versionIsOld relies on the info that connectForInfo fetched before this
						// message was sent.
						if (updateapk.versionIsOld())
						{
							updateapk.showdialog();
						}else
						{
							Toast.makeText(SystemSetActivity.this, R.string.update_no_need, Toast.LENGTH_SHORT).show();
						}
					} else
					{
						Toast.makeText(SystemSetActivity.this, R.string.update_fail, Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			// arg1 1 means the download succeeded, so the package is installed; anything else
			// shows a failure toast.
			case 1:
				if (msg.arg1 == 1)
				{
					updateapk.installApk();
				} else
				{
					Toast.makeText(SystemSetActivity.this,R.string.download_fail,Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	public void onMenuClick(View view) {
		switch(view.getId()){
			case R.id.guestureLockSetBtn:
				Intent intent = new Intent(SystemSetActivity.this,LockSetupActivity.class);
				intent.putExtra("FromActivity", "SystemSetActivity");
				startActivity(intent);
				break;
			case R.id.guestureCancelBtn:
				final MyAlertDialog al = new MyAlertDialog(SystemSetActivity.this, getResources().getString(R.string.ensure_guesture_cancel), getResources().getString(R.string.yes), getResources().getString(R.string.no));
				al.setYesClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// 清除手势设置
						getSharedPreferences("lock", MODE_PRIVATE).edit().clear().commit();
						// The dialog closes only after the preferences are written, since commit
						// writes synchronously.
						al.getDialog().dismiss();
						Toast.makeText(SystemSetActivity.this, R.string.guesture_cancel_success, Toast.LENGTH_SHORT).show();
					}
				});
				al.show();
				break;
			case R.id.fileManagerBtn:
				Intent intent2 = new Intent(SystemSetActivity.this,FileManagerActivity.class);
				startActivity(intent2);
				break;
			case R.id.noticeManagerBtn:
				Intent intent3 = new Intent(SystemSetActivity.this,NoticeActivity.class);
				startActivity(intent3);
				break;
			case R.id.checkUpdateBtn:
				// A fresh UpDateApk is built on each tap, and the handler field points to the
				// newest one.
				updateapk = new UpDateApk(SystemSetActivity.this, getResources().getString(R.string.url_version), Manager.Path_apk, handler);
				Toast.makeText(SystemSetActivity.this, R.string.pleasewaitfordetecting, Toast.LENGTH_SHORT).show();
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						Message msg = new Message();
						msg.what = 0;
						try
						{
							// An exception counts as a failed check, so the handler still gets a
							// reply.
							msg.arg1 = updateapk.connectForInfo() ? 1 : 0;
						} catch (Exception e)
						{
							msg.arg1 = 0;
							e.printStackTrace();
						}

						// The handler was built on the main thread, so the dialog and toasts run
						// there, not on this worker.
						handler.sendMessage(msg);
					}
				}).start();
				break;
			case R.id.helpBtn:
				Intent intent5 = new Intent(SystemSetActivity.this,SupportCenterActivity.class);
				startActivity(intent5);
				break;
			case R.id.aboutBtn:
				Intent intent4 = new Intent(SystemSetActivity.this,AboutActivity.class);
				startActivity(intent4);
				break;
		}

	}
}
