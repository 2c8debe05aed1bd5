/*
 * Shows a dialog for picking a daily time range, with a start tab and an end tab that each hold an
 * hour picker and a minute picker. init() builds the dialog, fills the pickers and wires them, so
 * that each selection calls getPeriod() to refresh the public hour and minute fields. The confirm
 * button runs the listener supplied by the caller, who can read those fields or call getPeriod();
 * the cancel button dismisses the dialog. setPeriod() preselects a range in the pickers.
 */
package com.lansaTro.camera.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.lansaTro.camera.R;
import com.lansaTro.camera.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class PeriodTimePicker {


	Dialog mDateDialog;
	/**
	 * pickerView1 and 2 hold the start hour and minute; 3 and 4 hold the end hour and minute.
	 */
	PickerView pickerView1,pickerView2,pickerView3,pickerView4;
	ArrayList<String> periodhour1,periodhour2,periodminute1,periodminute2;
	/**
	 * Start with "00" and change only through getPeriod() or setPeriod().
	 */
	public String hour1="00",hour2="00",minute1="00",minute2="00";
	Context context;
	Calendar calendar;
	String str_date;
	Boolean init=false;
	//button
	View.OnClickListener onclicklistener;
	
	public PeriodTimePicker(Context context,View.OnClickListener onensureclicklistener) {
		this.context=context;
		this.onclicklistener=onensureclicklistener;
		init();
	}
	
	public void init(){
		mDateDialog = new Dialog(context,R.style.mydialog);
		mDateDialog.setContentView(R.layout.period_dialog);
		TabHost tabHost = (TabHost) mDateDialog.findViewById(R.id.tabhost);
		tabHost.setup();
		
        TabHost.TabSpec page1 = tabHost.newTabSpec("tab1")
        		.setIndicator(context.getResources().getString(R.string.text_starttime))
        		.setContent(R.id.period1);
        tabHost.addTab(page1);
        
        TabHost.TabSpec page2 = tabHost.newTabSpec("tab2")
        		.setIndicator(context.getResources().getString(R.string.text_endtime))
            	.setContent(R.id.period2);
        tabHost.addTab(page2);
        tabHost.setCurrentTab(0);

		mDateDialog.setCancelable(true);
		
		pickerView1 = (PickerView) mDateDialog.findViewById(R.id.pickerView1);
		pickerView2 = (PickerView) mDateDialog.findViewById(R.id.pickerView2);
		pickerView3 = (PickerView) mDateDialog.findViewById(R.id.pickerView3);
		pickerView4 = (PickerView) mDateDialog.findViewById(R.id.pickerView4);
		
		periodhour1 = new ArrayList<String>();
		periodhour2 = new ArrayList<String>();
		periodminute1 = new ArrayList<String>();
		periodminute2 = new ArrayList<String>();
		// The loop is inclusive, giving 25 hour entries, "00" through "24", each zero-padded to
		// two digits.
		for (int i = 0; i <= 24; i++) {
			if (i<10) {
				periodhour1.add("0"+i);
				periodhour2.add("0"+i);
			}else {
				periodhour1.add(i+"");
				periodhour2.add(i+"");
			}
			
		}
		// Minutes go in 15-minute steps: "00", "15", "30", "45".
		for (int i = 0; i < 60; i+=15) {
			if (i<10) {
				periodminute1.add("0"+i);
				periodminute2.add("0"+i);
			}else {
				periodminute1.add(i+"");
				periodminute2.add(i+"");
			}
		}
		pickerView1.setData(periodhour1);
		pickerView3.setData(periodhour2);
		pickerView2.setData(periodminute1);
		pickerView4.setData(periodminute2);
		
		Button ensure = (Button) mDateDialog.findViewById(R.id.ensure);
		Button cancel = (Button) mDateDialog.findViewById(R.id.cancel);
		
		// Every selection rereads all four pickers, so the fields always match the pickers after
		// any user choice.
		pickerView1.setOnSelectListener(new PickerView.onSelectListener() {
			

			@Override
			public void onSelect(String text) {
				getPeriod();
			}
		});
		pickerView2.setOnSelectListener(new PickerView.onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				getPeriod();
			}
		});
		pickerView3.setOnSelectListener(new PickerView.onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				getPeriod();
			}
		});
		pickerView4.setOnSelectListener(new PickerView.onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				getPeriod();
			}
		});
		// Only the cancel button dismisses the dialog here, so closing after confirm is left to
		// the supplied listener.
		ensure.setOnClickListener(onclicklistener);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//test
				Utils.log(1, "Picker", pickerView1.getSelectItem()+"-"+pickerView2.getSelectItem());
				mDateDialog.dismiss();
			}
		});
		
	}
	
	public void show(){

		mDateDialog.show();
	}
	
	public Dialog getmDateDialog() {
		return this.mDateDialog;
	}
	
	/**
	 * Builds "start~end" from the pickers, for example "08:15~17:45", and overwrites the four
	 * fields as a side effect.
	 */
	public String getPeriod(){
		hour1=pickerView1.getSelectItem();
		hour2=pickerView3.getSelectItem();
		minute1=pickerView2.getSelectItem();
		minute2=pickerView4.getSelectItem();
		return hour1+":"+minute1+"~"+hour2+":"+minute2;
	}
	
	/**
	 * The fields take the given values even when a value is not in the lists; the matching picker
	 * then keeps its old selection, for example with minute "10", until the next getPeriod()
	 * overwrites the field.
	 */
	public void setPeriod(String hour1,String hour2,String minute1,String minute2){
		this.hour1=hour1;
		this.hour2=hour2;
		this.minute1=minute1;
		this.minute2=minute2;
		
		init=true;
		if (init) {
			if (periodhour1.contains(hour1)) {
				pickerView1.setSelected(periodhour1.indexOf(hour1));
			}
			if (periodminute1.contains(minute1)) {
				pickerView2.setSelected(periodminute1.indexOf(minute1));
			}
			if (periodhour2.contains(hour2)) {
				pickerView3.setSelected(periodhour2.indexOf(hour2));
			}
			if (periodminute2.contains(minute2)) {
				pickerView4.setSelected(periodminute2.indexOf(minute2));
			}
		}
	}
	
}
