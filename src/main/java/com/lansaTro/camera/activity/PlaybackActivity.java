/*
 * Shows a month calendar and a 24-hour strip for one camera's recordings, and opens playback for a
 * chosen hour. onCreate takes the device from MainActivity.list by the "position" extra, registers
 * m_handler with it and sends a record-history query (command 856) for today on a CmdThread; fresh
 * sends the same query after a month change or a day tap. m_handler parses the reply and keeps the
 * month string (one char per day) and the day string (one char per hour) in chsmonth and chsday.
 * It colors cells through drawAlertDay and drawAlertHour. An hour tap starts PlayRecordingActivity
 * only when chsday marks that hour with a char other than '0'.
 */
package com.lansaTro.camera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.seldeto.api.NetCore;

import java.util.Calendar;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class PlaybackActivity extends Activity implements OnClickListener {

	/**
	 * Cell coloring types; the reply strings use '0', '1' and '2', which map to NULL, NORMAL and
	 * EVENT.
	 */
	public static final int ALERT_TYPE_NULL = 0;
	public static final int ALERT_TYPE_NORMAL = 1;
	public static final int ALERT_TYPE_EVENT = 2;

	// Layout
	private LinearLayout dateLayout; // 日历
	private TextView dateText; // 日期显示框
	private ImageView preBtn, nextBtn; // 月份选择
	private LinearLayout hourLayout; // 小时
	private HorizontalScrollView scroll;
	private ImageView preHourBtn, nextHourBtn; // 小时选择
	private TextView dayText[]; // 日期数组
	private TextView hourText[]; // 小时数组
	private String dayName[]; // 日期名称数组
	/**
	 * Day numbers from the previous and next month that fill the 42 cells around the shown month;
	 * they are drawn after dayName, so they get the out-of-month style.
	 */
	private String[] outDayName;
	private DayClickListener dayClickListener; // 日期点击监听器

	private int screenWidth;

	// 显示的当前日期
	private int year;
	private int month;
	/**
	 * Selected day of the month, 1-based; drawDayNumber clamps it to the shown month's length.
	 */
	private int date = 1;
	private Calendar cal;
	/**
	 * Per-hour flags from the last reply; null until a reply arrives, and HourClickListener
	 * ignores taps until then.
	 */
	char [] chsday;
	/**
	 * Per-day flags from the last reply, where index 0 is the 1st.
	 */
	char [] chsmonth;
	String resultmonth;
	String resultday;
	
	
	/**
	 * Index into MainActivity.list; it is also passed on to PlayRecordingActivity.
	 */
	private int position = 0;
	private DisplayMetrics outMetrics;
	private DeviceInfo ipcInfo;

	private String TAG = "PlaybackActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playback_activity_layout);

		init();

		// 取得设备并请求录像记录
		this.position = getIntent().getIntExtra("position", 0);
		// Without the shared device list there is no device to query, so the screen closes.
		if (null != MainActivity.list) {
			ipcInfo = MainActivity.list.get(position);
			ipcInfo.setHandlerActivity(m_handler);
			// The first query runs off the UI thread; m_handler handles its reply as message 856.
			new CmdThread(PlaybackActivity.this).start();
		} else {
			Utils.log(4, TAG, "----- Main list is null!");
			finish();
		}
	}

	/** 初始化资源. */
	private void init() {
		/**
		 * 获得屏幕基本信息。
		 */
		outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Used as the scroll step for the hour strip, half a width per tap.
		screenWidth = outMetrics.widthPixels;

		dateText = (TextView) findViewById(R.id.date_text);
		preBtn = (ImageView) findViewById(R.id.pre_btn);
		nextBtn = (ImageView) findViewById(R.id.next_btn);
		preBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);

		preHourBtn = (ImageView) findViewById(R.id.pre_hour_btn);
		nextHourBtn = (ImageView) findViewById(R.id.next_hour_btn);
		preHourBtn.setOnClickListener(this);
		nextHourBtn.setOnClickListener(this);

		dayClickListener = new DayClickListener();

		dateLayout = (LinearLayout) findViewById(R.id.date_layout);
		hourLayout = (LinearLayout) findViewById(R.id.hour_layout);
		scroll = (HorizontalScrollView) findViewById(R.id.hour_scroll);

		// Six rows of seven cells cover any month: at most 6 leading cells plus 31 days is 37,
		// which is no more than 42.
		dayText = new TextView[42];
		dayName = new String[42];
		outDayName = new String[42];
		hourText = new TextView[24];

		// Order matters: the weekday title row is added to dateLayout first, so it sits above the
		// six day rows.
		drawDayName(); // 画星期标题
		drawDayWidget(); // 画42个TextView

		// 現在的年月日
		cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		date = cal.get(Calendar.DATE);

		// Calendar.MONTH is 0-based, so MONTH 2 is shown as "-3".
		dateText.setText(year + "-" + (month + 1));
		drawDayNumber(year, month); // 画日期信息
		drawHour(); // 画24小时
	}

	/** 画星期标题  */
	private void drawDayName() {
		String[] dayName = getResources().getStringArray(R.array.day_name);
		LinearLayout dayNameLayout = new LinearLayout(this);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		dayNameLayout.setLayoutParams(layoutParams);
		dayNameLayout.setOrientation(LinearLayout.HORIZONTAL);

		for (int i = 0; i < dayName.length; i++) {
			TextView dayNameTxt = new TextView(this);
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			dayNameTxt.setLayoutParams(params);
			dayNameTxt.setTextColor(getResources().getColor(R.color.day_name));
			dayNameTxt.setText(dayName[i]);
			dayNameTxt.setGravity(Gravity.CENTER);
			dayNameLayout.addView(dayNameTxt);
		}

		dateLayout.addView(dayNameLayout);
	}

	/** 画42个TextView, 星期标题下面的方框 */
	private void drawDayWidget() {

		int n = 0;
		for (int i = 0; i < 6; i++) {
			LinearLayout line = new LinearLayout(this);
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			line.setLayoutParams(layoutParams);
			line.setOrientation(LinearLayout.HORIZONTAL);

			for (int j = 0; j < 7; j++) {
				TextView dayTxt = new TextView(this);
				LayoutParams params = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.weight = 1;
				dayTxt.setLayoutParams(params);
				dayTxt.setBackgroundResource(R.drawable.in_day);
				dayTxt.setGravity(Gravity.CENTER);
				line.addView(dayTxt);
				dayText[n++] = dayTxt;
			}
			dateLayout.addView(line);
		}

	}

	/**
	 * 画日期数字信息
	 * @param year, 年份
	 * @param month, 月份
	 */
	private void drawDayNumber(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// Only the weekday of the 1st and the month length are read from this calendar.
		cal.set(year, month, 1);
		// 当月一号星期几
		int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
		// 当月有多少天
		int day = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Clamps the selected day, so date 31 becomes 30 on moving into a 30-day month.
		if (date > day)
			date = day;
		// 上月有多少天
		Calendar preMonth = Calendar.getInstance();
		// For January, month - 1 is -1, which the lenient Calendar rolls back to December of the
		// year before.
		preMonth.set(year, month - 1, 1);
		int preDay = preMonth.getActualMaximum(Calendar.DAY_OF_MONTH);

		int i, j;
		// Both arrays are cleared first so no numbers from the previously shown month remain.
		for (i = 0; i < dayName.length; i++) {
			dayName[i] = null;
			outDayName[i] = null;
		}

		// Example: if the 1st is a Tuesday, DAY_OF_WEEK is 3 (Sunday is 1), so week is 2 and cells
		// 2 through week+day-1 hold 1 through day.
		for (i = week, j = 1; i < (week + day); i++, j++) {
			dayName[i] = String.valueOf(j);
		}

		// Previous-month tail: with week 2 and a 31-day previous month, cells 0 and 1 get 30 and
		// 31; when week is 0 nothing is written.
		for (i = (preDay - week + 1), j = 0; i <= preDay; i++, j++) {
			outDayName[j] = String.valueOf(i);
		}

		// The next month's days fill each remaining cell, counting up from 1.
		for (i = (week + day), j = 1; i < 42; i++, j++) {
			outDayName[i] = String.valueOf(j);
		}
		// 画当月的时间（字体颜色表示）
		for (i = 0; i < dayText.length; i++) {
			String dn = dayName[i];
			if (dn != null) {
				// Single digits are zero-padded, so cells read "01" to "09"; DayClickListener
				// parses this text back to an int.
				if (dn.length() == 1)
					dn = "0" + dn;
				dayText[i].setText(dn);
				dayText[i].setBackgroundResource(R.drawable.in_day);
				dayText[i].setTextColor(getResources().getColor(
						R.color.in_day_name));
				dayText[i].setOnClickListener(dayClickListener);
			} else {
				dayText[i].setText("");
				dayText[i].setOnClickListener(null);
			}
		}

		// 上月、下月的时间（不同字体颜色）
		for (i = 0; i < dayText.length; i++) {
			String dn = outDayName[i];
			if (dn != null) {
				if (dn.length() == 1)
					dn = "0" + dn;
				dayText[i].setText(dn);
				dayText[i].setBackgroundResource(R.drawable.out_day);
				dayText[i].setTextColor(getResources().getColor(
						R.color.out_day_name));
			}
		}

	}
	/** 画24小时. */
	private void drawHour() {

		// Each of the 24 cells gets its own HourClickListener bound to its hour, and is kept in
		// hourText[i] for later coloring.
		for (int i = 0; i < 24; i++) {
			TextView dayTxt = new TextView(this);
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// A 10-pixel right margin separates the hour cells.
			params.setMargins(0, 0, 10, 0);
			dayTxt.setLayoutParams(params);
			dayTxt.setBackgroundResource(R.drawable.hour);
			dayTxt.setTextColor(getResources().getColor(R.color.in_day_name));
			dayTxt.setGravity(Gravity.CENTER);
	
			dayTxt.setOnClickListener(new HourClickListener(i));

			if (i < 10)
				dayTxt.setText("0" + i + ":00");
			else
				dayTxt.setText(i + ":00");

			hourLayout.addView(dayTxt);
			hourText[i] = dayTxt;
		}

	}

	/** 选择年月, 滚动小时. */
	@Override
	public void onClick(View v) {
		// Exceptions from redrawing, querying or scrolling are caught and dropped here.
		try {
			switch (v.getId()) {
			case R.id.pre_btn:
				// Month is 0-based, so stepping past January or December also moves the year. The
				// selected date is kept, at most the new month's last day, and re-queried for it.
				if (month == 0) {
					year--;
					month = 11;
				} else
					month--;
				dateText.setText(year + "-" + (month + 1));
				drawDayNumber(year, month);
				fresh(date);
				break;
			case R.id.next_btn:
				// December rolls over to January of the next year, mirroring pre_btn.
				if (month == 11) {
					year++;
					month = 0;
				} else
					month++;

				dateText.setText(year + "-" + (month + 1));
				drawDayNumber(year, month);
				fresh(date);
				break;
			case R.id.pre_hour_btn:
				scroll.smoothScrollBy(-screenWidth / 2, 0);
				break;
			case R.id.next_hour_btn:
				scroll.smoothScrollBy(screenWidth / 2, 0);
				break;
			}
		} catch (Exception e) {
		}
	}

	/** 刷新设置日期. */
	private void fresh(int date) {
		// Sends command 856 with the year, 1-based month and given day to the device at ipcInfo's
		// index, on the calling thread; a negative status sets the device's cmd to 2.
		int index = ipcInfo.getIndex();
		String strRecHis = Commond.GET_REC_HISTORY_CMD_BODY(
				Integer.toString(year), Integer.toString(month + 1),
				Integer.toString(date));
		int status = NetCore.NMSendCmd(index, 856,
				strRecHis, strRecHis.length());
		if (status < 0) {
			ipcInfo.setCmd(2);
		}
	}

	/**
	 * Bound to one hour from 0 to 23.
	 */
	class HourClickListener implements OnClickListener {
		// 绑定每个小时所代表的数值 0-23
		int Hour = -1;

		public HourClickListener(int hour) {
			this.Hour = hour;
		}
		/** 打开Hour代表的小时的录像 */
		public void onClick(View v) {
			// Returns without action if no reply has arrived yet, if the reply is too short to
			// cover this hour, or if the hour's flag is '0'.
			if (Hour >= 0) {
				if (chsday == null)
					return;
				if (chsday.length <= Hour)
					return;

				if (chsday[Hour] == '0')
					return;

				Intent intent = new Intent(PlaybackActivity.this,PlayRecordingActivity.class);
				// Every extra is sent as a string except position, which is the device index.
				intent.putExtra("hour", "" + Hour);
				intent.putExtra("year", Integer.toString(year));
				intent.putExtra("month", Integer.toString(month + 1));
				intent.putExtra("day", Integer.toString(date));
				intent.putExtra("position", position);
				startActivity(intent);
			}
		}

	}

	/** 日历事件. */
	class DayClickListener implements OnClickListener {

		public void onClick(View v) {
			Utils.log(1, TAG,"DayClickListener into");
			// Highlights the tapped cell at once; the redraw below then gives the selected date
			// the select variant of its type.
			v.setBackgroundResource(R.drawable.alert_day_select);
			
			TextView tv = (TextView) v;
			// Reads the cell's own zero-padded text, so "07" parses to 7; only in-month cells
			// carry this listener.
			date = Integer.parseInt((String) tv.getText());
			
			// Before any reply, every day and every hour is drawn as having no record.
			if(chsmonth==null||chsday==null)
			{

				for(int i1=0;i1<31;i1++)
				{
					drawAlertDay(i1,ALERT_TYPE_NULL);
				}
				
				for(int i=0;i<24;i++)
				{
					drawAlertHour(i,ALERT_TYPE_NULL);
					
				}
			}
			else
			{
				// Otherwise the last reply's flags are redrawn so the selection moves to the new
				// date; chars other than '0', '1' and '2' leave a cell as it is.
				for(int i1=0;i1<chsmonth.length;i1++)
				{
					
					if('1'==chsmonth[i1])
					{
						drawAlertDay(i1,ALERT_TYPE_NORMAL);
						
					}
					else if('2'==chsmonth[i1])
					{
						drawAlertDay(i1,ALERT_TYPE_EVENT);
					}
					else if('0'==chsmonth[i1])
					{
						drawAlertDay(i1,ALERT_TYPE_NULL);
					}
		
				}
				

				// Bounded by both lengths because the stored reply may not have exactly 24 chars.
				for(int i=0;i<chsday.length && i<hourText.length;i++)
				{
					
					if('1'==chsday[i])
					{
						drawAlertHour(i,ALERT_TYPE_NORMAL);
					}
					else if('2'==chsday[i])
					{
						drawAlertHour(i,ALERT_TYPE_EVENT);
						
					}
					else if('0'==chsday[i])
					{
						drawAlertHour(i,ALERT_TYPE_NULL);
						
					}
				}
				
				
			}
				
			
			
			
			// Then queries the device for the new date; m_handler repaints when the reply arrives.
			fresh(date);
		}

	}

	/**
	 * 画出有录像的日期.
	 * @param alertDay, 有录像的日期; alertType, 录像类型.
	 */
	private void drawAlertDay(int alertDay,int alertType){
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, 1);
		// 当月一号星期几
		int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
		// Maps a 0-based day index to its cell by adding the weekday of the 1st; with week 2,
		// index 4 (the 5th) maps to cell 6.
		int day = week+alertDay;
		
		// Indexes past cell 41 are ignored.
		if(day<dayText.length)
		{
			// 画当月的时间（字体颜色表示）			
			// 普通记录
			if(alertType == ALERT_TYPE_NORMAL){
				dayText[day].setBackgroundResource(R.drawable.alert_normal_day);
			}
			// 告警记录
			else if(alertType == ALERT_TYPE_EVENT){
				dayText[day].setBackgroundResource(R.drawable.alert_event_day);
			}
			// 没有记录
			else if(alertType == ALERT_TYPE_NULL){
				dayText[day].setBackgroundResource(R.drawable.alert_null_day);
			}
			
			// 当前选中日期
			if(day == date+week-1){
				switch (alertType) {
				case ALERT_TYPE_NULL:
					dayText[date+week-1].setBackgroundResource(R.drawable.alert_null_day_select);
					break;
				case ALERT_TYPE_NORMAL:
					dayText[date+week-1].setBackgroundResource(R.drawable.alert_normal_day_select);
					break;
				case ALERT_TYPE_EVENT:
					dayText[date+week-1].setBackgroundResource(R.drawable.alert_event_day_select);
					break;
				default:
					break;
				}
			}
		}
		
		
		
	}
	/**
	 * 画出有录像的小时.
	 * @param alertHour, 有录像的小时; alertType, 录像类型.
	 */
	private void drawAlertHour(int alertHour,int alertType){
		// 普通记录
		if(alertType == ALERT_TYPE_NORMAL){
			// alertHour must be 0 to 23; callers either loop to 24 or bound the loop by hourText's
			// length.
			hourText[alertHour].setBackgroundResource(R.drawable.alert_normal_hour);
		}
		// 告警记录
		else if(alertType == ALERT_TYPE_EVENT){
			hourText[alertHour].setBackgroundResource(R.drawable.alert_event_hour);
		}
		// 没有记录
		else if(alertType == ALERT_TYPE_NULL){
			hourText[alertHour].setBackgroundResource(R.drawable.alert_null_hour);
		}
	}
	/**
	 * Created during activity construction on the main thread, so messages run there; it handles
	 * 856 (the history reply) and 3 (disconnect).
	 */
	Handler m_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 856:{
				String resp = (String) msg.obj;
				Utils.log(1, TAG, "=========resp:"+resp);
				// Parses the reply into a map with "month" and "day" entries.
				HashMap<String, String> map = Commond
						.GET_REC_HISTORY_CMD_RESULT(resp, resp.length());
				String result = map.get("month");
				
				if(result!=null)
				{
					Utils.log(1,TAG, "month:"+result);
					char [] chs = result.toCharArray();
					resultmonth=result;
					chsmonth=chs;
					
					// Days are colored only when the month string has exactly 31 chars, but
					// chsmonth is stored whatever its length.
					for(int i=0;i<result.length();i++)
					{
						if(result.length()==31)
						{
							if('1'==chs[i])
							{
								drawAlertDay(i,ALERT_TYPE_NORMAL);
								
							}
							else if('2'==chs[i])
							{
								drawAlertDay(i,ALERT_TYPE_EVENT);
							}
							else if('0'==chs[i])
							{
								drawAlertDay(i,ALERT_TYPE_NULL);
							}
						}
					}
				
				
				// The day string is read only when a month string was present, because this block
				// sits inside the month branch.
				result = map.get("day");
				if(result!=null)
				{
					Utils.log(1,TAG, "day:"+result);
					chs = result.toCharArray();
					resultday=result;
					chsday=chs;
					for(int i=0;i<result.length();i++)
					{
						// Hours are colored only when the string has exactly 24 chars, one per
						// hour starting at 00:00.
						if(result.length()==24)
						{
							if('1'==chs[i])
							{
								drawAlertHour(i,ALERT_TYPE_NORMAL);
							}
							else if('2'==chs[i])
							{
								drawAlertHour(i,ALERT_TYPE_EVENT);
							}
							else if('0'==chs[i])
							{
								drawAlertHour(i,ALERT_TYPE_NULL);
							}
						}
					}
					
				}
				}break;
			}
			case 3:{
				// Message 3 shows the disconnect toast and closes the screen.
				Toast.makeText(PlaybackActivity.this,R.string.network_disconnect,Toast.LENGTH_LONG).show();
				finish();
			}break;
		}
		}
	};

	class CmdThread extends Thread {
		/**
		 * The constructor does nothing with its argument; run reads the outer activity's fields
		 * directly.
		 */
		public CmdThread(PlaybackActivity playbackActivity) {
		}

		/** 发送当前设备的录像记录查询命令. */
		public void run() {
			// The same query as fresh, using the date set in init, sent off the UI thread.
			int index = ipcInfo.getIndex();
			String strRecHis = Commond.GET_REC_HISTORY_CMD_BODY(
					Integer.toString(year), Integer.toString(month + 1),
					Integer.toString(date));
			int status = NetCore.NMSendCmd(index,
					856, strRecHis, strRecHis
							.length());
			if (status < 0) {
				ipcInfo.setCmd(2);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-registers m_handler on each resume, not only in onCreate.
		ipcInfo.setHandlerActivity(m_handler);
		// Only statuses 3 and 4 keep the screen open and call Utils.startHeartThread; any other
		// status closes it.
		if (ipcInfo.getStatus() == 3 || ipcInfo.getStatus() == 4) {
			Utils.startHeartThread();
			Utils.log(1, TAG, "onResume()");
		} else
			finish();
	}
	
}
