/*
 * Shows a dialog with a date tab and a time tab and keeps the chosen values as zero-padded strings
 * in public fields, which getString joins into one text. The constructor runs init, which builds
 * the dialog once, fills the fields from the current time, and then lets the pickers' change
 * listeners refresh the fields through getDate and getTime. The ensure button runs only the
 * caller's listener and does not close the dialog, so the caller reads getString and can dismiss
 * through getmDateDialog. The cancel button only dismisses.
 */
package com.lansaTro.camera.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TabHost;
import android.widget.TimePicker;

import com.lansaTro.camera.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateAndTimePicker {
	Dialog mDateDialog;  

    Calendar calendar;  

    Context context;  

    /**  
     * 存放时间的字符串  
     */  
    String str_date;  

    /**  
     * 时间选择完按确定之后所执行的操作接口
     */  
    View.OnClickListener onclicklistener;
    /**
     * These are defaults only until init runs, which overwrites years, month, day, hour and min
     * with the current date and time; sec is never reassigned.
     */
    public String years = "2016";  
	public String month = "01";
	public String  day = "01";
	public String hour = "00";
	public String min = "00";
	public String  sec = "01";
    
    private SimpleDateFormat mFormatter = new SimpleDateFormat("MM-dd-yyyy HH:mm ");

    
    
    /**
     * init runs here, so the dialog and its pickers exist as soon as the object is constructed.
     */
    public DateAndTimePicker(Context context,  
            View.OnClickListener onensureclicklistener) {  
        super();  
        this.context = context;  
        this.onclicklistener = onensureclicklistener;  
        init();  
    }  

    /**
     * A second call creates a new Calendar and a new dialog in mDateDialog and resets the fields
     * to the current time.
     */
    public void init() {  
    	calendar = Calendar.getInstance();  
        mDateDialog = new Dialog(context,  
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);  
        mDateDialog.setContentView(R.layout.time_dialog);  
        //初始化时间选择组件
        TabHost tabHost = (TabHost) mDateDialog.findViewById(R.id.tabhost);  
        // A TabHost looked up by id needs setup before addTab, or adding tabs fails.
        tabHost.setup();  
        TabHost.TabSpec spec1 = tabHost
                .newTabSpec("tab1")  
                .setIndicator(
                        context.getResources().getString(R.string.text_date))  
                .setContent(R.id.date);  
        tabHost.addTab(spec1);  
        TabHost.TabSpec spec2 = tabHost
                .newTabSpec("tab2")  
                .setIndicator(
                        context.getResources().getString(R.string.text_time))  
                .setContent(R.id.time);  
        tabHost.addTab(spec2);  
        // The date tab is shown first.
        tabHost.setCurrentTab(0);  
        mDateDialog.setCancelable(true);  
        DatePicker datePicker = (DatePicker) mDateDialog  
                .findViewById(R.id.datePicker);  
        TimePicker timePicker = (TimePicker) mDateDialog  
                .findViewById(R.id.timePicker);  
        Button ensure = (Button) mDateDialog.findViewById(R.id.ensure);  
        Button cancel = (Button) mDateDialog.findViewById(R.id.cancel);  
        // Calendar.MONTH is zero-based, hence the +1: for March the calendar gives 2, which
        // getDate stores as month "03".
        getDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,  
                calendar.get(Calendar.DAY_OF_MONTH));  
        getTime(calendar.get(Calendar.HOUR_OF_DAY),  
                calendar.get(Calendar.MINUTE));  


        // DatePicker.init takes the zero-based month, so the raw calendar value is passed here,
        // unlike the getDate call above.
        datePicker.init(calendar.get(Calendar.YEAR),  
                calendar.get(Calendar.MONTH), calendar  
                        .get(Calendar.DAY_OF_MONTH),  
                new DatePicker.OnDateChangedListener() {  

                    @Override  
                    public void onDateChanged(DatePicker view, int year,  
                            int monthOfYear, int dayOfMonth) {  

                        // monthOfYear is zero-based here as well, so it is shifted by one before
                        // padding.
                        getDate(year, monthOfYear + 1, dayOfMonth);  
                    }  
                });  
        // The 24-hour view gives hours 0 to 23, matching the HH part that getString builds.
        timePicker.setIs24HourView(true);  
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {  
            @Override  
            public void onTimeChanged(TimePicker view, int hourOfDay,  
                    int minute) {  
                getTime(hourOfDay, minute);  
            }  
        });  
        // The caller's listener does not dismiss the dialog on its own.
        ensure.setOnClickListener(onclicklistener);
        cancel.setOnClickListener(new View.OnClickListener() {  

            @Override  
            public void onClick(View arg0) {  

                mDateDialog.dismiss();  
            }  
        });  
    }  
    
    public void show() { 
    	mDateDialog.show();
    	}
    /**
     * For 5 March 2016 at 9:07 this returns "03-05-2016 09:07"; seconds are not part of the text.
     */
    public String getString() { 
    	return  month+"-"+day+"-" +years+" "+hour+":"+min;
    	}
    public Dialog getmDateDialog() {  

        return mDateDialog;  
    }  
	/**
	 * Values below 10 get a leading zero: hour 9 and minute 7 give "09" and "07", while 10 stays
	 * "10". The returned "09:07" is not used by init.
	 */
	private String getTime(int hourOfDay, int minute) {  
        if (hourOfDay > 9)  
            hour = hourOfDay +"";  

        else  
            hour = "0" + hourOfDay;
        if (minute > 9)  
            min = minute +"";
        else  
            min = "0" + minute;  
        return hour+":"+min;
    }  
    /**
     * The four branches cover each mix of padded and unpadded month and day. Each branch sets
     * years, month, day and str_date and returns a compact form: 2016, 3, 5 gives "20160305" and
     * str_date "2016年03月05日", while 2016, 12, 25 gives "20161225".
     */
    private String getDate(int year, int monthOfYear, int dayOfMonth) {  
	  String date = null;

        // Months 10 to 12 need no padding, so only the day may get a zero here.
        if (monthOfYear > 9) {  
            if (dayOfMonth > 9) {  
                date = "" + year + monthOfYear + dayOfMonth;  
                str_date = year + "年" + monthOfYear + "月" + dayOfMonth + "日";
                years = year +"";
                month = monthOfYear+"";
                day = dayOfMonth+"";
                
            } else {  

                date = "" + year + monthOfYear + "0" + dayOfMonth;  

                str_date = year + "年" + monthOfYear + "月" + "0" + dayOfMonth
                        + "日";  
                years = year +"";
                month = monthOfYear+"";
                day = "0"+dayOfMonth;
                
            }  
        } else {  
            // Months 1 to 9 are padded here; for example, 7 becomes "07".
            if (dayOfMonth > 9) {  
                date = year + "0" + monthOfYear + dayOfMonth;  

                str_date = year + "年" + "0" + monthOfYear + "月" + dayOfMonth
                        + "日";  
                years = year +"";
                month = "0"+monthOfYear;
                day = dayOfMonth+"";
            } else {  
                date = year + "0" + monthOfYear + "0" + dayOfMonth;  

                str_date = year + "年" + "0" + monthOfYear + "月" + "0"
                        + dayOfMonth + "日";  
                years = year +"";
                month = "0"+monthOfYear;
                day = "0"+dayOfMonth;
            }  
        }  
        return date;  
    } 
}
