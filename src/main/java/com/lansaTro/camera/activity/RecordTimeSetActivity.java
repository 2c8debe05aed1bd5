/*
 * Lets the user view and change a device's weekly schedule: a recording plan or an alarm-time
 * plan, chosen by the "activity" extra. On creation it takes the device from MainActivity.list,
 * registers handler with it and starts getThread to send a query. Plan strings that reach handler
 * are parsed by getTime into seven WeekDay rows and a radio choice. The ensure button runs
 * setTime, which fills mode and time0 to time6 from the radio choice or the adapter rows, then
 * starts setThread to send them. Network sends run on worker threads, while parsing and view
 * updates run in handler.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.adapter.WeekAdapter;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.WeekDay;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.FilterPopupWindowTools;
import com.lansaTro.camera.utils.Utils;
import com.seldeto.api.NetCore;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecordTimeSetActivity extends Activity implements View.OnClickListener {
	/**
	 * Compared with fromactivity1 and fromactivity2 to pick the title, the query in getThread and
	 * the commands in setThread. onCreate overwrites it from the intent.
	 */
	String activity = "CameraSetActivity";
	String fromactivity1 = "CameraSetActivity";
	String fromactivity2 = "AlertSetActivity";
	private String TAG = "RecordTimeSetActivity";
	ListView week_list;

	Button ensureBtn;
	Button cancelBtn;

	WeekAdapter weekAdapter;
	ArrayList<WeekDay> getweekdayList;
	ArrayList<WeekDay> setweekdayList;
	String[] list;
	RadioGroup radioGroup;

	RadioButton rb_allday;
	RadioButton rb_workday;
	RadioButton rb_custom;

	/**
	 * Schedule mode sent with the plan. setTime uses 2 for all day, 1 for workdays and 0 for
	 * custom, the same values getTime reads back from the "\"2\"", "\"1\"" and "\"0\"" markers.
	 */
	int mode=0;
	TextView tv_title;

	/**
	 * Per-day fragments for week0 to week6. setTime fills them and setThread reads them, and they
	 * stay null until the first setTime.
	 */
	String time0;
	String time1;
	String time2;
	String time3;
	String time4;
	String time5;
	String time6;
	private int position;
	private DeviceInfo device;
	private int index;
	private FilterPopupWindowTools tools;
	/**
	 * Created on the thread that builds the activity, so handleMessage runs there and may update
	 * views. For every code handled, msg.obj is cast to the reply string.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Utils.log(1, TAG, "into RecordTimeSetActivity.Handler");
			String result = (String) msg.obj;
			ArrayList<String> list = null;
			switch (msg.what) {
			case 836:
				Toast.makeText(RecordTimeSetActivity.this, R.string.record_set_success, Toast.LENGTH_SHORT).show();
				Utils.log(1, TAG, "record set success");
				finish();
				break;
			case 3:
				Toast.makeText(RecordTimeSetActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
				finish();
				break;
			// Code 854 serves both the alert-time query and the alert-time set. A result of at
			// most 20 characters is treated as the set confirmation, and anything longer as a plan
			// to show.
			case 854:
				Utils.log(1, TAG, "AreaTime set success===" + result);
				list = Commond.GET_REC_PLAN_CMD_RESULT(result, result.length());
				if (result.length() <= 20) {
					Toast.makeText(RecordTimeSetActivity.this, R.string.record_set_success, Toast.LENGTH_SHORT).show();
					Utils.log(1, TAG, "record set success");
					finish();
				} else {
					// In custom mode the two entries after the mode marker are removed before
					// getTime runs, because getTime reads day entries from index 1 onward.
					if (list.get(0).equals("\"0\"")) {
						list.remove(1);
						list.remove(1);
						radioGroup.check(R.id.rb_custom);
					} else if (list.get(0).equals("\"1\"")) {
						radioGroup.check(R.id.rb_workday);
					} else if (list.get(0).equals("\"2\"")) {
						radioGroup.check(R.id.rb_allday);
					}
					getTime(list);
					Utils.log(1, TAG, "views have been refreshed-----" + list.get(0));
				}
				break;
			// Recording-plan replies go straight to getTime, which also checks the radio button
			// that matches the mode marker.
			case 834:
				list = Commond.GET_REC_PLAN_CMD_RESULT(result, result.length());

				getTime(list);
				Utils.log(1, TAG, "views have been refreshed");

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_time_set_activity_layout);


		// Seven default WeekDay rows give the adapter something to show before any reply arrives.
		// init must come after this because it builds the adapter from list and getweekdayList.
		list = getResources().getStringArray(R.array.day_text);
		getweekdayList = new ArrayList<WeekDay>();
		for(int i=0;i<7;i++){
			WeekDay wk = new WeekDay(i);
			getweekdayList.add(i, wk);
		}
		init();

		Intent intent = getIntent();
		// position indexes MainActivity.list and defaults to 0 when the extra is absent. If the
		// activity extra matches neither caller, the layout's title stays and neither thread sends
		// anything.
		position = intent.getIntExtra("position", 0);
		activity = intent.getStringExtra("activity");
		if(activity.equals(fromactivity1)){
			tv_title.setText(R.string.plan_model_set_activity);
		}else if(activity.equals(fromactivity2)){
			tv_title.setText(R.string.alarmtime_model_set_activity);
		}
		device = MainActivity.list.get(position);
		// Registers handler on the device object before the query thread starts.
		device.setHandlerActivity(handler);
		index = device.getIndex();
		new Thread(new getThread(this)).start();

	}

	protected void init() {
		week_list = (ListView) findViewById(R.id.week_list);
		weekAdapter = new WeekAdapter(this, list,getweekdayList);
		week_list.setAdapter(weekAdapter);

		ensureBtn = (Button) findViewById(R.id.ensureBtn);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);

		tv_title = (TextView) findViewById(R.id.tv_title);

		ensureBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		rb_allday = (RadioButton) findViewById(R.id.rb_allday);
		rb_workday = (RadioButton) findViewById(R.id.rb_workday);
		rb_custom = (RadioButton) findViewById(R.id.rb_custom);

		// The day list is shown only in custom mode, since the two preset modes send the fixed
		// schedules built in setTime.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_allday:
					week_list.setVisibility(View.GONE);
					break;
				case R.id.rb_workday:
					week_list.setVisibility(View.GONE);
					break;
				case R.id.rb_custom:
					week_list.setVisibility(View.VISIBLE);
					break;
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ensureBtn:
			setTime();
			break;
		case R.id.cancelBtn:
			finish();
			break;
		}
	}

	/**
	 * Sends the current mode and time0 to time6. For the camera caller it first sends command 840
	 * and sends the 836 plan only if that call returned a non-negative value. The alert caller
	 * sends a single 854 command. Any negative return disconnects the device index.
	 */
	class setThread extends Thread {

		private RecordTimeSetActivity recordTimeSetActivity;

		public setThread(RecordTimeSetActivity recordTimeSetActivity) {
			this.recordTimeSetActivity = recordTimeSetActivity;
		}

		@Override
		public void run() {
			if (activity.equals(fromactivity1)) {
				int ret = NetCore.NMSendCmd(index, 840, Commond.SET_REC_PARA_CMD_BODY(),
						Commond.SET_REC_PARA_CMD_BODY().length());
				Utils.log(1, TAG, "send set rec_open cmd");
				if (ret < 0) {
					NetCore.NMDisConnect(index);
					Utils.log(1, TAG, "send set rec_open cmd fail");
				} else {
					ret = NetCore.NMSendCmd(index, 836, Commond.SET_REC_PLAN_CMD_BODY(mode, time0,
							time1, time2, time3, time4, time5, time6), Commond.SET_REC_PLAN_CMD_BODY(mode, time0, time1,
							time2, time3, time4, time5, time6).length());
					Utils.log(1, TAG, "send set rec_plan cmd");
					Utils.log(1, TAG, "SET_REC_PLAN_CMD_BODY【" + Commond.SET_REC_PLAN_CMD_BODY(mode, time0, time1, time2, time3, time4,
							time5, time6)+ "】");
					if (ret < 0) {
						NetCore.NMDisConnect(index);
						Utils.log(1, TAG, "send set rec_plan cmd fail");

					}
				}
			} else if (activity.equals(fromactivity2)) {
				int ret = NetCore.NMSendCmd(index, 854, Commond.SET_ALERT_TIME_CMD_BODY(mode, time0, time1, time2, time3,
						time4, time5, time6), Commond.SET_ALERT_TIME_CMD_BODY(mode, time0, time1, time2, time3, time4, time5, time6).length());
				Utils.log(1, TAG, "send set ALERT_TIME cmd ");
				Utils.log(1, TAG, "SET_ALERT_TIME_CMD_BODY【" + Commond.SET_ALERT_TIME_CMD_BODY(mode, time0, time1, time2, time3, time4,
						time5, time6)+"】");
				if (ret < 0) {
					NetCore.NMDisConnect(index);
					Utils.log(1, TAG, "send set rec_plan cmd fail");

				}
			}
			
		}

	}

	/**
	 * Fills mode and the seven day fragments from the checked radio button, then starts setThread.
	 * The preset modes use "0~96" for a recorded day and "none" for an idle one, and custom mode
	 * takes each adapter row's getCmd. If no button is checked, the previous values are sent.
	 */
	private void setTime() {
		switch (radioGroup.getCheckedRadioButtonId()) {
		case R.id.rb_allday:// 全天录像
			mode=2;
			time0 ="-week0 0~96";
			time1 ="-week1 0~96";
			time2 ="-week2 0~96";
			time3 ="-week3 0~96";
			time4 ="-week4 0~96";
			time5 ="-week5 0~96";
			time6 ="-week6 0~96";
			break;
		case R.id.rb_workday:// 工作日录像
			mode=1;
			time0 ="-week0 none";
			time1 ="-week1 0~96";
			time2 ="-week2 0~96";
			time3 ="-week3 0~96";
			time4 ="-week4 0~96";
			time5 ="-week5 0~96";
			time6 ="-week6 none";
			break;
		case R.id.rb_custom:// 自定义录像
			mode=0;
			time0 = weekAdapter.getWeekday().get(0).getCmd();
			time1 = weekAdapter.getWeekday().get(1).getCmd();
			time2 = weekAdapter.getWeekday().get(2).getCmd();
			time3 = weekAdapter.getWeekday().get(3).getCmd();
			time4 = weekAdapter.getWeekday().get(4).getCmd();
			time5 = weekAdapter.getWeekday().get(5).getCmd();
			time6 = weekAdapter.getWeekday().get(6).getCmd();
			break;
		}

		new setThread(this).start();

	}

	/**
	 * Sends the plan query that matches the caller on a worker thread, which keeps the network
	 * call off the UI thread. A negative return disconnects the device index.
	 */
	class getThread extends Thread {

		private RecordTimeSetActivity recordTimeSetActivity;

		public getThread(RecordTimeSetActivity recordTimeSetActivity) {
			this.recordTimeSetActivity = recordTimeSetActivity;
		}

		@Override
		public void run() {
			if (activity.equals(fromactivity1)) {
				int ret = NetCore.NMSendCmd(index, 834, Commond.GET_REC_PLAN_CMD_BODY(), Commond
						.GET_REC_PLAN_CMD_BODY().length());
				if (ret < 0) {
					NetCore.NMDisConnect(index);
					Utils.log(1, TAG, "send get rec_plan cmd fail");
				}
			} else if (activity.equals(fromactivity2)) {
				int ret = NetCore.NMSendCmd(index, 854, Commond.GET_ALERT_TIME_CMD_BODY(), Commond
						.GET_ALERT_TIME_CMD_BODY().length());
				if (ret < 0) {
					NetCore.NMDisConnect(index);
					Utils.log(1, TAG, "send get rec_plan cmd fail");
				}
			}
		}

	}

	/**
	 * Turns a parsed reply into seven WeekDay rows. list1 ends up with one entry per day starting
	 * at index 1: taken straight from the reply in custom mode, or built here for the presets.
	 * All-day gives "0~95," for all seven days, and workday leaves days 0 and 6 empty. Any
	 * exception, such as a short list or a bad number, is logged and the adapter keeps its old
	 * rows.
	 */
	private void getTime(ArrayList<String> list) {
		try {

			ArrayList<String> list1 = new ArrayList<String>();
			if (list.size() >= 1 && list.get(0).equals("\"0\"")) {
				list1 = list;
				radioGroup.check(R.id.rb_custom);
			} else if (list.size() >= 3 && list.get(0).equals("\"1\"")) {
				list1.add("");
				list1.add("");
				list1.add("0~95,");
				list1.add("0~95,");
				list1.add("0~95,");
				list1.add("0~95,");
				list1.add("0~95,");
				list1.add("");
				radioGroup.check(R.id.rb_workday);
			} else if (list.size() >= 1 && list.get(0).equals("\"2\"")) {
				list1.add("");
				list1.add("0~95,");
				list1.add("0~95,");
				list1.add("0~95,");
				list1.add("0~95,");
				list1.add("0~95,");
				list1.add("0~95,");
				list1.add("0~95,");
				radioGroup.check(R.id.rb_allday);
			}

			getweekdayList = new ArrayList<WeekDay>();
			String[] data1 = new String[100];
			String[] data2 = new String[100];
			Utils.log(1, TAG, "===getChildCount: " + week_list.getChildCount());
			Utils.log(1, TAG, "===this.list.length: " + this.list.length);
			// Runs once per entry of the day_text array, and day i-1 takes list1.get(i).
			for (int i = 1; i < this.list.length + 1; i++) {
				Utils.log(1, TAG, "===for: " + i);

				String string = list1.get(i);

				String data3[] = new String[100];
				// 匹配"xx~xx"或单个"xx"格式形式的正则表达式
				Pattern p1 = Pattern.compile("([0-9]{1,2}~[0-9]{1,2})|[0-9]{1,2}");
				Matcher m1 = p1.matcher(string);
				// 保存抽取出的"xx~xx"格式形式的字符串
				int count = 0;
				while (m1.find()) {

					data3[count] = m1.group();

					count++;
				}
				for (int j = 0; j < count; j++) {
					// A lone slot is stored as both start and end, so "5" becomes the range 5 to
					// 5.
					if (!data3[j].contains("~")) {
						data1[j] = data3[j];
						data2[j] = "" + Integer.parseInt(data3[j]);
					} else {
						// 匹配"xx~xx"中数字的正则表达式
						Pattern p2 = Pattern.compile("[0-9]{1,2}");
						Matcher m2 = p2.matcher(data3[j]);

						String data4[] = new String[3];
						int count2 = 0;
						// 保存抽取出的起止数字
						while (m2.find()) {
							data4[count2] = m2.group();
							count2++;
						}
						if (count2 == 2) {
							data1[j] = data4[0];
							data2[j] = data4[1];
						}
					}

				}

				WeekDay wk = new WeekDay(i-1);

				// Slots are quarter-hours: start/4 gives the hour and start%4*15 the minute, and
				// one is added to the end slot so the end is exclusive. "0~95" gives 0:00 to
				// 24:00, and "8~10" gives 2:00 to 2:45. A day with at least one range is marked
				// checked.
				if (count > 0) {
					int start =  Integer.parseInt(data1[0]);
					int to = Integer.parseInt(data2[0])+1;
					int starthour1 = start / 4;
					int starperiod1 = start % 4 * 15;
					int tohour1 = to / 4;
					int toperiod1 = to % 4 * 15;

					wk.setPeriod1(starthour1,starperiod1,tohour1,toperiod1);
			
					Utils.log(1, TAG, "===" + starthour1 + ":" + starperiod1
							+ "--" + tohour1 + ":" + toperiod1);
					
					wk.setChecked(true);
				} 
				// The second and third ranges go to period2 and period3 in the same way, and any
				// range after the third is ignored.
				if (count > 1) {
					
					int start =  Integer.parseInt(data1[1]);
					int to = Integer.parseInt(data2[1])+1;
					int starthour2 = start / 4;
					int starperiod2 = start % 4 * 15;
					int tohour2 = to / 4;
					int toperiod2 = to % 4 * 15;
							
					wk.setPeriod2(starthour2,starperiod2,tohour2,toperiod2);
			
					Utils.log(1, TAG, "===" + starthour2 + ":" + starperiod2
							+ "--" + tohour2 + ":" + toperiod2);
					
				} 
				if (count > 2) {
					
					int start =  Integer.parseInt(data1[2]);
					int to = Integer.parseInt(data2[2])+1;
					int starthour3 = start / 4;
					int starperiod3 = start % 4 * 15;
					int tohour3 = to / 4;
					int toperiod3 = to % 4 * 15;
				
					wk.setPeriod3(starthour3,starperiod3,tohour3,toperiod3);
					
					Utils.log(1, TAG, "===" + starthour3 + ":" + starperiod3
							+ "--" + tohour3 + ":" + toperiod3);
					
				} 
				
				// Days with no ranges are still added, just without setChecked(true) or any
				// period.
				getweekdayList.add(i-1, wk);
			
			}

			// Setting the adapter on the list view again redraws all rows from the new data.
			weekAdapter.setWeekday(getweekdayList);
			week_list.setAdapter(weekAdapter);
			
			Toast.makeText(this, R.string.record_get_success, Toast.LENGTH_SHORT).show();

		} catch (Exception e) {
			Utils.log(4, TAG, " " + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		device.setHandlerActivity(handler);
		// The handler is registered again each time the activity returns to the foreground. The
		// heartbeat starts only for device status 3 or 4, and any other status closes the screen.
		if (device.getStatus() == 3
				|| device.getStatus() == 4) {
			Utils.startHeartThread();
		}else{
			finish();
		}
	}
}
