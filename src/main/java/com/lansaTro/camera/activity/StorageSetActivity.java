/*
 * Shows a camera device's SD card status and capacity and lets the user format the card. onCreate
 * picks the device from MainActivity.list by the "position" extra, gives it this activity's
 * handler, and starts a thread that sends command 722. The handler reads 722 replies into the
 * views and closes the screen on a 724 reply. Confirming the format dialog sends 724 on another
 * thread, at most once per 30 seconds. onResume hands the handler to the device again and finishes
 * unless the device status is 3 or 4.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.MyAlertDialog;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.seldeto.api.NetCore;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class StorageSetActivity extends Activity implements View.OnClickListener
{
	/**
	 * position indexes MainActivity.list; index is the device's own number, used to address every
	 * NetCore command.
	 */
	private int position, index;
	private DeviceInfo device;
	LinearLayout sdcard_layout;
	TextView storage_capacity_text, storage_rest_capacity_text, sdcard_status_text;
	Button format_sdcart_btn;
	MyAlertDialog al;

	/**
	 * Format throttle: a confirm is refused within 30000 ms of the last accepted one; since
	 * lastClickTime starts at 0, the first confirm always passes.
	 */
	private long lastClickTime = 0;
	private long currentTime = 30001;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storage_set_activity_layout);
		init();
		
		// Falls back to the first device when the extra is absent.
		position = getIntent().getIntExtra("position", 0);
		device = MainActivity.list.get(position);
		device.setHandlerActivity(handler);
		index = device.getIndex();
		
		new Thread(new getThread(this)).start();
	}

	private void init()
	{
		sdcard_layout = (LinearLayout)findViewById(R.id.sdcard_layout);
		storage_capacity_text = (TextView)findViewById(R.id.storage_capacity_text);
		storage_rest_capacity_text = (TextView)findViewById(R.id.storage_rest_capacity_text);
		sdcard_status_text = (TextView)findViewById(R.id.sdcard_status_text);
		format_sdcart_btn = (Button)findViewById(R.id.format_sdcart_btn);
		format_sdcart_btn.setOnClickListener(this);
		// Stays unclickable until a 722 reply reports the card as "mount".
		format_sdcart_btn.setClickable(false);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.format_sdcart_btn:
				// Kept in a field so the yes handler can dismiss it.
				al = new MyAlertDialog(this, getResources().getString(R.string.ensure_format_sdcard_text), getResources().getString(R.string.yes), getResources().getString(R.string.no));
				al.setYesClickListener(new myOncick(this));
				al.show();
				break;
		}
	}
	
	class myOncick implements View.OnClickListener
	{
		StorageSetActivity storageSetActivity;
		
		public myOncick(StorageSetActivity storageSetActivity)
		{
			this.storageSetActivity = storageSetActivity;
		}
		
		@Override
		public void onClick(View v)
		{
			currentTime = Calendar.getInstance().getTimeInMillis();
			// E.g. last accepted at 100000 ms: a click at 120000 gives 20000, so only a toast; at
			// 131000 it gives 31000, so the format is sent. A negative gap, such as after the
			// clock moves back, also lets the format through.
			if((currentTime - lastClickTime <= 30000 && (currentTime - lastClickTime) >= 0))
			{
				Toast.makeText(StorageSetActivity.this, R.string.repeatalert, Toast.LENGTH_SHORT).show();
			}
			else
			{
				lastClickTime = currentTime;
				new setThread(storageSetActivity).start();
				format_sdcart_btn.setText(R.string.format_sdcard_busy);
			}
			// Runs in both branches, so the dialog closes even when the click is refused.
			al.getDialog().dismiss();
		}
	}
	
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			Utils.log(1, "StorageSetActivity", "into StorageSetActivity.Handler");
			String result = (String)msg.obj;
			ArrayList<String> list;
			switch (msg.what)
			{
				case 3: //无网络连接
					Toast.makeText(StorageSetActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
					StorageSetActivity.this.finish();
					break;

				case 722:
					// Replies containing "error" leave every view unchanged.
					if(!result.contains("error"))
					{
						// Entries are expected in the order status, free bytes, total bytes; fewer
						// than three throws here.
						list = Commond.GET_CMD_RESULT(result, result.length());
						String sdstatus = "" + list.get(0);   // sd卡状态
						String sdfreespace = "" + list.get(1);  // sd卡空闲空间
						String sdtotalspace = "" + list.get(2);  // sd卡总空间	
						// With no card mounted, the whole capacity section is hidden.
						if(sdstatus.equals("umount"))
						{
							sdcard_status_text.setText(R.string.sdcard_out_text);
							sdcard_layout.setVisibility(View.GONE);
						}else if(sdstatus.equals("Readonly"))
						{
							sdcard_status_text.setText(R.string.sdcard_readonly_text);
							format_sdcart_btn.setVisibility(View.GONE);
						}else 
						{
							// Any status other than umount and Readonly shows capacity, but only
							// "mount" enables formatting.
							if(sdstatus.equals("Ready"))
							{
								sdcard_status_text.setText(R.string.sdcard_ready_text);
							}
							if(sdstatus.equals("mount"))
							{
								sdcard_status_text.setText(R.string.sdcard_mount_text);
								format_sdcart_btn.setClickable(true);
								format_sdcart_btn.setText(R.string.format_sdcard_text);
							}
							try
							{
								DecimalFormat df = new DecimalFormat("0.00#");
								// Bytes to GB: 2147483648 / 1073741824 = 2.0 shows as "2.00GB";
								// the pattern keeps two or three decimals. If the total is not
								// numeric, the exception skips the free-space line too.
								storage_capacity_text.setText(df.format(Float.parseFloat(sdtotalspace)/(1024*1024*1024)) + "GB");
								storage_rest_capacity_text.setText(df.format(Float.parseFloat(sdfreespace)/(1024*1024*1024)) + "GB");
							}
							catch(Exception e)
							{
								Utils.log(4, "StorageSetActivity", " " + e.toString());
								for(int i=0;i<e.getStackTrace().length; i++)
								{
									Utils.log(4, "StorageSetActivity", " " + e.getStackTrace()[i]);
								}
								e.printStackTrace();
							}
						}
						Utils.log(1, "StorageSetActivity", "views have been refreshed");
					}
					break;
					
				case 724:
					// A 724 reply is taken as success without checking its content.
					Toast.makeText(StorageSetActivity.this, R.string.success_format_sdcard_text, Toast.LENGTH_SHORT).show();
					Utils.log(1, "StorageSetActivity", "sdcard format success");
					finish();
					break;
			}
		};
	};
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Sends the SD info query; on a negative send result it drops the connection for this device.
	 */
	class getThread extends Thread
	{
		private StorageSetActivity storageSetActivity;
		
		public getThread(StorageSetActivity storageSetActivity)
		{
			this.storageSetActivity = storageSetActivity;
		}
		
		@Override
		public void run()
		{
			int ret=0;
			ret = NetCore.NMSendCmd(index, 722, Commond.GET_SD_INFO_CMD_BODY(), Commond.GET_SD_INFO_CMD_BODY().length());
			if (ret < 0) 
			{
				NetCore.NMDisConnect(index);
				Utils.log(1, "StorageSetActivity", "send get sdinfo cmd fail");
			}
		}
	}

	/**
	 * Sends the format command and handles a failed send the same way as the query.
	 */
	class setThread extends Thread
	{
		private StorageSetActivity storageSetActivity;
		
		public setThread(StorageSetActivity storageSetActivity)
		{
			this.storageSetActivity = storageSetActivity;
		}
		
		@Override
		public void run()
		{
			int ret=0;
			ret = NetCore.NMSendCmd(index, 724, Commond.SET_SD_FORMAT_CMD_BODY(), Commond.SET_SD_FORMAT_CMD_BODY().length());
			if (ret < 0) 
			{
				NetCore.NMDisConnect(index);
				Utils.log(1, "StorageSetActivity", "send set sdformat cmd fail");
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		device.setHandlerActivity(handler);
		// Keeps the heartbeat running only for status 3 or 4; any other status closes the screen.
		if(device.getStatus() == 3 || device.getStatus() == 4)
		{
			Utils.startHeartThread();
		}
		else
		{
			finish();
		}
	}
}
