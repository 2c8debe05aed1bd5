/*
 * Lets the user set a connected device's clock and time zone. onCreate builds a digit clock view
 * and a zone spinner, then takes the device at the intent's "position" from MainActivity.list and
 * registers this activity's handler on it. onResume repeats that registration and asks the device
 * for its time on a worker thread. The quick button uses the phone's current time and the other
 * button uses the picker's values; either writes a "yyyy.MM.dd.HH.mm.ss" string and a zone item
 * into the time and timezone fields, which setThread sends as command 720. The handler closes the
 * screen when a 720 or 3 message arrives.
 */
package com.lansaTro.camera.activity;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.CmdUtil;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.AbCalendar;
import com.lansaTro.camera.view.AbNumberClock;
import com.lansaTro.camera.view.DateAndTimePicker;
import com.seldeto.api.NetCore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeSetActivity extends FragmentActivity implements
		View.OnClickListener {

	Button time_set_quick_btn, time_set_btn;
	EditText date_editText;
	TextView date_now_text;
	AbNumberClock numClock;
	Spinner spinner;
	String[] timezone_text, timezone_item;
	CheckBox cb_timezone;
	DateAndTimePicker DateAndTimePicker;
	RelativeLayout timezoomlayout;
	private SimpleDateFormat mFormatter = new SimpleDateFormat("MM-dd-yyyy HH:mm ");

	/**
	 * Overwritten by either button before each send, always with two-digit fields after the year.
	 */
	String time = "2016.01.01.00.00.00";
	/**
	 * Zone item sent with the time; replaced from timezone_item except when the quick button finds
	 * no matching zone, in which case the earlier value stays.
	 */
	String timezone = "current/set";
	/**
	 * Time of the last accepted button press, shared by both send buttons for the 10-second repeat
	 * check; starting at 0 lets the first press through.
	 */
	long lastClickTime = 0;
	long currentTime = 10001;
	String TAG = "TimeSetActivity";
	/**
	 * Milliseconds from this phone's current zone offset to the selected zone's offset. Set by
	 * updateTime and added to the current time before it is sent.
	 */
	int OFFSET = 0;

	/**
	 * index, read from this device, is the handle passed to every CmdUtil and NetCore call below.
	 */
	DeviceInfo device;
	int index;
	int position;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_time_set);
		// addTime must run before init, because init attaches the spinner listener whose
		// updateTime call writes to numClock.
		addTime();
		init();
		position = getIntent().getIntExtra("position", 0);
		device = MainActivity.list.get(position);
		// Registering the handler lets the device's 720 and 3 messages reach this screen.
		device.setHandlerActivity(handler);
		index = device.getIndex();

	}

	void init() {
		cb_timezone = (CheckBox) findViewById(R.id.cb_timezone);
		time_set_quick_btn = (Button) findViewById(R.id.time_set_quick_btn);
		time_set_quick_btn.setOnClickListener(this);

		time_set_btn = (Button) findViewById(R.id.time_set_btn);
		time_set_btn.setOnClickListener(this);

		date_editText = (EditText) findViewById(R.id.date_editText);
		date_now_text = (TextView) findViewById(R.id.date_now_text);
		date_now_text.setText(Utils.getCurrentTime(1)+"");

		date_editText.setText("01-01-2016 00:00");
		date_editText.setOnClickListener(this);

		spinner = (Spinner) findViewById(R.id.spinner);
		timezone_text = getResources().getStringArray(R.array.timezone_text);
		timezone_item = getResources().getStringArray(R.array.timezone_item);

		// The adapter returns each position as its item id, so the selected id indexes
		// timezone_item directly; the two string arrays must have the same order and length.
		spinner.setAdapter(new MySpinnerAdapter(this, timezone_text));
		spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
				// Selecting a zone recomputes OFFSET and shifts the shown date and clock to that
				// zone.
				updateTime(timezone_text[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}

		});

		// The picker's confirm handler closes the dialog and copies the chosen text into the edit
		// box; the send button reads the picker's fields, not this text.
		DateAndTimePicker = new DateAndTimePicker(this,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DateAndTimePicker.getmDateDialog().dismiss();
						date_editText.setText(DateAndTimePicker.getString());
					}
				});
		
		timezoomlayout=(RelativeLayout) findViewById(R.id.timezoomlayout);
	}

	/**
	 * Builds a desk-calendar view from digit images and adds it to tailicontentLayout. The year
	 * and date lists hold the images for digits 0 to 9 at indexes 0 to 9, while the month list
	 * starts at month1, so index 0 is month 1. The week list is left empty and no dot image is
	 * given.
	 */
	void addTaili() {

		Drawable caleBg = getResources().getDrawable(R.drawable.desk_calendar);
		Drawable caleDot = null;

		// pos,需要注意的是，要根据你的实际背景大小（即AbCalendar 宽高来定）
		Point posYear = new Point(60, 90);
		// drawable list
		List<Drawable> dYearArray = new ArrayList<Drawable>();
		dYearArray.add(getResources().getDrawable(R.drawable.year0));
		dYearArray.add(getResources().getDrawable(R.drawable.year1));
		dYearArray.add(getResources().getDrawable(R.drawable.year2));
		dYearArray.add(getResources().getDrawable(R.drawable.year3));
		dYearArray.add(getResources().getDrawable(R.drawable.year4));
		dYearArray.add(getResources().getDrawable(R.drawable.year5));
		dYearArray.add(getResources().getDrawable(R.drawable.year6));
		dYearArray.add(getResources().getDrawable(R.drawable.year7));
		dYearArray.add(getResources().getDrawable(R.drawable.year8));
		dYearArray.add(getResources().getDrawable(R.drawable.year9));

		Point posMonth = new Point(400, 90);
		// drawable list
		List<Drawable> dMonthArray = new ArrayList<Drawable>();
		dMonthArray.add(getResources().getDrawable(R.drawable.month1));
		dMonthArray.add(getResources().getDrawable(R.drawable.month2));
		dMonthArray.add(getResources().getDrawable(R.drawable.month3));
		dMonthArray.add(getResources().getDrawable(R.drawable.month4));
		dMonthArray.add(getResources().getDrawable(R.drawable.month5));
		dMonthArray.add(getResources().getDrawable(R.drawable.month6));
		dMonthArray.add(getResources().getDrawable(R.drawable.month7));
		dMonthArray.add(getResources().getDrawable(R.drawable.month8));
		dMonthArray.add(getResources().getDrawable(R.drawable.month9));
		dMonthArray.add(getResources().getDrawable(R.drawable.month10));
		dMonthArray.add(getResources().getDrawable(R.drawable.month11));
		dMonthArray.add(getResources().getDrawable(R.drawable.month12));

		Point posDate = new Point(120, 220);
		// drawable list
		List<Drawable> dDateArray = new ArrayList<Drawable>();
		dDateArray.add(getResources().getDrawable(R.drawable.date0));
		dDateArray.add(getResources().getDrawable(R.drawable.date1));
		dDateArray.add(getResources().getDrawable(R.drawable.date2));
		dDateArray.add(getResources().getDrawable(R.drawable.date3));
		dDateArray.add(getResources().getDrawable(R.drawable.date4));
		dDateArray.add(getResources().getDrawable(R.drawable.date5));
		dDateArray.add(getResources().getDrawable(R.drawable.date6));
		dDateArray.add(getResources().getDrawable(R.drawable.date7));
		dDateArray.add(getResources().getDrawable(R.drawable.date8));
		dDateArray.add(getResources().getDrawable(R.drawable.date9));

		Point posWeek = new Point(322, 235);
		// drawable list
		List<Drawable> dWeekArray = new ArrayList<Drawable>();

		AbCalendar view = new AbCalendar(this, caleBg, caleDot, posYear,
				dYearArray, posMonth, dMonthArray, posDate, dDateArray,
				posWeek, dWeekArray);

		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.tailicontentLayout);
		contentLayout.addView(view);
	}

	/**
	 * Builds the digit clock: dTimeArray holds the images for digits 0 to 9 by index, and the
	 * AM/PM list is left empty.
	 */
	void addTime() {

		Drawable timeBg = getResources().getDrawable(R.drawable.timer_bg);
		Drawable timeColon = getResources().getDrawable(R.drawable.timer_colon);

		// drawable list
		List<Drawable> dTimeArray = new ArrayList<Drawable>();
		List<Drawable> dApmArray = new ArrayList<Drawable>();
		dTimeArray.add(getResources().getDrawable(R.drawable.time0));
		dTimeArray.add(getResources().getDrawable(R.drawable.time1));
		dTimeArray.add(getResources().getDrawable(R.drawable.time2));
		dTimeArray.add(getResources().getDrawable(R.drawable.time3));
		dTimeArray.add(getResources().getDrawable(R.drawable.time4));
		dTimeArray.add(getResources().getDrawable(R.drawable.time5));
		dTimeArray.add(getResources().getDrawable(R.drawable.time6));
		dTimeArray.add(getResources().getDrawable(R.drawable.time7));
		dTimeArray.add(getResources().getDrawable(R.drawable.time8));
		dTimeArray.add(getResources().getDrawable(R.drawable.time9));

		numClock = new AbNumberClock(this, timeBg, timeColon, dTimeArray,
				dApmArray);

		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.timecontentLayout);
		contentLayout.addView(numClock);
	}

	/**
	 * Reads "GMT+hh:mm" or "GMT-hh:mm" from the label. Stores the difference from this phone's
	 * current offset, not the zone's absolute offset.
	 */
	private void updateTime(String tz) {
		int offset = 0;
		try {
			// The pattern needs exactly two hour and two minute digits, so the fixed substrings
			// below always fall inside the match: sign at 3, hours at 4 and 5, minutes at 7 and 8.
			Pattern p = Pattern.compile("GMT(\\-|\\+)[0-9]{2,2}:[0-9]{2,2}");
			Matcher m = p.matcher(tz);

			// If the label holds more than one match the last one wins; with none, offset stays 0
			// and the clock shows local time.
			while (m.find()) {

				TimeZone zone = TimeZone.getDefault();
				int off = zone.getOffset(System.currentTimeMillis());

				String find = m.group();

				String pm = find.substring(3, 4);
				String hour = find.substring(4, 6);
				String min = find.substring(7, 9);

				if (pm.equals("-")) {
					offset = (Integer.parseInt(hour) * 60 * 60 * 1000 + Integer.parseInt(min) * 60 * 1000) * (-1);
				} else if (pm.equals("+")) {
					offset = (Integer.parseInt(hour) * 60 * 60 * 1000 + Integer.parseInt(min) * 60 * 1000) * (+1);
				}
				// Example: label GMT+08:00 with the phone at GMT+01:00 gives 28,800,000 -
				// 3,600,000 = 25,200,000 ms, seven hours ahead.
				offset = offset - off;
			}

			OFFSET = offset;
			date_now_text.setText(""
					+ Utils.getCurrentDateTime("yyyy/MM/dd", offset));
			numClock.setTimeOffset(offset);

		} catch (Exception e) {
			// A failure is only logged; if it happens before the assignment, OFFSET keeps its
			// earlier value.
			Utils.log(1, TAG, " 时区转化：" + e.getMessage());
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.time_set_quick_btn:
			// With the zone layout hidden, the zone comes from the phone rather than the spinner.
			if (timezoomlayout.getVisibility()!=View.VISIBLE) {
				String nowtimezone = Utils.getCurrentTimeZone();
				// Only a 9-character zone string such as GMT+08:00 is used: zone1 becomes
				// "GMT+08:" and zone2 the minutes "00". Any other length leaves timezone
				// unchanged.
				if (nowtimezone.length() == 9) {
					String zone1 = nowtimezone.substring(0, 7);
					String zone2 = nowtimezone.substring(7, 9);
					// With the checkbox ticked the hour is moved by one before matching: a '+'
					// hour is raised and a '-' hour lowered, so GMT+08: becomes GMT+09: and
					// GMT-05: becomes GMT-04:.
					if (cb_timezone.isChecked()) {
						try {
							String GMT = zone1.substring(4, 6);
							if (zone1.contains("+")) {

								int gmt = Integer.parseInt(GMT);

								if (++gmt < 10) {
									zone1 = "GMT+0" + gmt + ":";
								} else {
									zone1 = "GMT+" + gmt + ":";
								}
							} else if (zone1.contains("-")) {
								int gmt = Integer.parseInt(GMT);

								if (--gmt < 10) {
									zone1 = "GMT-0" + gmt + ":";
								} else {
									zone1 = "GMT-" + gmt + ":";
								}
							}
						} catch (Exception e) {
							Utils.log(4, TAG, " " + e.getMessage());
							e.printStackTrace();
						}
					}
					// Each label containing zone1 overwrites timezone, and the first that also
					// contains zone2 ends the loop; if none contains zone2, the last zone1 match
					// is kept.
					for (int i = 0; i < timezone_text.length; i++) {
						if (timezone_text[i].contains(zone1)) {
							timezone = timezone_item[i];
							if (timezone_text[i].contains(zone2)) {
								timezone = timezone_item[i];
								break;
							}
						}
					}
				}
			}else {
				
				// The adapter's item id equals the selected position.
				int position=(int)spinner.getSelectedItemId();
				timezone = timezone_item[position];
			}
			currentTime=Calendar.getInstance().getTimeInMillis();
					// Presses within 10 seconds of the last accepted one are refused; a negative
					// gap, as after the phone's clock moves back, is let through.
					if (currentTime - lastClickTime <= 10000
							&& currentTime - lastClickTime >= 0) {
						Toast.makeText(TimeSetActivity.this,
								R.string.repeatalert, Toast.LENGTH_SHORT)
								.show();
						return;
					}
					lastClickTime=currentTime;
					Toast.makeText(TimeSetActivity.this,
							R.string.alert_cmdsending, Toast.LENGTH_SHORT).show();
					Calendar c = Calendar.getInstance();
					// With the zone layout visible, adds OFFSET so the time sent is the current
					// time in the zone chosen on the spinner.
					c.setTimeInMillis(System.currentTimeMillis()
							+ (timezoomlayout.getVisibility() == View.VISIBLE ? OFFSET : 0));

					// Each field under 10 gets a leading zero, so 5 March 2016 09:07:03 becomes
					// 2016.03.05.09.07.03; Calendar.MONTH counts from 0, hence the +1.
					String year = c.get(Calendar.YEAR) + "";
					String month = "01";
					if (c.get(Calendar.MONTH) + 1 > 9) {
						month = (c.get(Calendar.MONTH) + 1) + "";
					} else {
						month = "0" + (c.get(Calendar.MONTH) + 1);
					}

					String date = "01";
					if (c.get(Calendar.DAY_OF_MONTH) > 9) {
						date = c.get(Calendar.DAY_OF_MONTH) + "";
					} else {
						date = "0" + c.get(Calendar.DAY_OF_MONTH);
					}

					String hours = "00";
					if (c.get(Calendar.HOUR_OF_DAY) > 9) {
						hours = c.get(Calendar.HOUR_OF_DAY) + "";
					} else {
						hours = "0" +c.get(Calendar.HOUR_OF_DAY);
					}

					String min = "00";
					if (c.get(Calendar.MINUTE) > 9) {
						min = c.get(Calendar.MINUTE) + "";
					} else {
						min = "0" + c.get(Calendar.MINUTE);
					}
					String s = "00";
					if (c.get(Calendar.SECOND) > 9) {
						s = c.get(Calendar.SECOND) + "";
					} else {
						s = "0" + c.get(Calendar.SECOND);
					}

					time = year + "." + month + "." + date + "." + hours + "."
							+ min + "." + s;

					// The send runs on a worker thread that reads the time and timezone fields
					// just set.
					new setThread(this).start();
			break;

		case R.id.time_set_btn:
			currentTime=Calendar.getInstance().getTimeInMillis();
					if (currentTime - lastClickTime <= 10000
							&& currentTime - lastClickTime >= 0) {
						Toast.makeText(TimeSetActivity.this,
								R.string.repeatalert, Toast.LENGTH_SHORT)
								.show();
						return;
					}
					lastClickTime=currentTime;
					Toast.makeText(TimeSetActivity.this,
							R.string.alert_cmdsending, Toast.LENGTH_SHORT).show();

					// year, month, date, hours and min are the locals declared in the previous
					// case: all cases share one switch scope, and each is assigned here before
					// use. Seconds are fixed at 00.
					year = DateAndTimePicker.years;
					month = DateAndTimePicker.month;
					date = DateAndTimePicker.day;
					hours = DateAndTimePicker.hour;
					min = DateAndTimePicker.min;
					time = year + "." + month + "." + date + "." + hours + "."
							+ min + "." + "00";

					// This position is a new local that hides the position field.
					int position=(int)spinner.getSelectedItemId();
					timezone = timezone_item[position];

					new setThread(this).start();
			break;
		case R.id.date_editText:
			// Opens the picker; its confirm handler fills date_editText.
			DateAndTimePicker.show();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		device.setHandlerActivity(handler);
		// Only statuses 3 and 4 keep the screen open; any other status finishes it straight away.
		if (device.getStatus() == 3
				|| device.getStatus() == 4) {
			// Requests the device's current time off the main thread and starts the heartbeat.
			new getThread(this).start();
			Utils.startHeartThread();
		} else {
			finish();
		}
	}

	/**
	 * Asks the device at index for its time off the main thread.
	 */
	class getThread extends Thread {

		private TimeSetActivity timesetActivity;

		public getThread(TimeSetActivity timesetActivity) {

			this.timesetActivity = timesetActivity;
		}

		public void run() {
			Utils.log(1, "Tag", "into TimeSetActivity.getThread.run");
			CmdUtil.CMD_Get_Time(index);
		}
	}
	
	class setThread extends Thread {

		private TimeSetActivity timesetActivity;

		public setThread(TimeSetActivity timesetActivity) {

			this.timesetActivity = timesetActivity;
		}

		public void run() {
			Utils.log(1, "Tag", "into TimeSetActivity.setThread.run");
			// Command 720 carries the body built from time and timezone; the body is built a
			// second time only to pass its length. A negative return disconnects the device.
			int ret=NetCore.NMSendCmd(index, 720,
					Commond.SET_DEV_TIME_CMD_BODY(time, timezone),
					Commond.SET_DEV_TIME_CMD_BODY(time, timezone).length());

			if (ret < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, "Tag", "send set md cmd fail");
			}
		}
	}

	/**
	 * Receives the device's messages once registered: 720, the same code as the set-time command,
	 * shows success, and 3 shows a lost connection; both close the screen and other codes are
	 * ignored.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 720:

				Toast.makeText(TimeSetActivity.this, R.string.success_modify_toast,
						Toast.LENGTH_LONG).show();
				finish();

				break;
			case 3:
				Toast.makeText(TimeSetActivity.this, R.string.network_disconnect,
						Toast.LENGTH_LONG).show();
				finish();
				break;
			}

		}
	};

	/**
	 * Shows each zone label as a plain TextView, creating a new one on every call; its item id is
	 * the position, which onClick uses to index timezone_item.
	 */
	class MySpinnerAdapter extends BaseAdapter {
		String[] list;
		Context context;

		public MySpinnerAdapter(Context context, String[] list) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.length;
		}

		@Override
		public Object getItem(int position) {
			return list[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(context);
			tv.setText(list[position]);
			return tv;
		}

	}

}
