/*
 * Binds a fixed array of day labels to rows, each with a checkbox, a drop-down arrow that shows or
 * hides a panel, and three time ranges filled from the WeekDay at the same position. Listeners
 * attached in getView write back into that WeekDay: the arrow flips its open flag, while the
 * checkbox, the range pickers and myTextWatcher call timeSet, which parses all twelve fields of
 * the row and copies the checkbox state. The label array and the weekday list are indexed by the
 * same position, so weekday needs at least list.length entries. One picker field, pk, is shared by
 * every row and replaced on each click.
 */
package com.lansaTro.camera.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.WeekDay;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.PeriodTimePicker;

import java.util.ArrayList;

public class WeekAdapter extends  BaseAdapter {
	
	
	String TAG = "WeekAdapter";
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Day labels; the array length is the row count, and each label becomes the checkbox text.
	 */
	private String []list;
	/**
	 * Per-row state that getView reads and the listeners write. getWeekday hands out this same
	 * list.
	 */
	private ArrayList<WeekDay> weekday;
	
	/**
	 * Filled only when a row is freshly inflated; a position past the current size is added at
	 * the end, which can happen when the first rows built are not in order from zero.
	 */
	ArrayList<ViewHolder> cvlist = new ArrayList<ViewHolder>();
	
	/**
	 * The confirm callbacks read this field instead of a local, so they act on whichever picker
	 * was created last.
	 */
	PeriodTimePicker pk;
	
	
	
	public WeekAdapter(Context context, String[]list, ArrayList<WeekDay> weekday) {
		this.context = context;
		this.list = list;
		this.layoutInflater = LayoutInflater.from(context);
		this.weekday = weekday;
	}

	public int getCount() {
		return list.length;
	}

	public Object getItem(int position) {
		return list[position];
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled row gets its holder back from the view tag. Its listeners and values are set
	 * again on every call, because the row may now show a different position than when it was
	 * inflated.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final int position2 = position;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.time_period,null);
			
			holder.cb_week = (CheckBox) convertView.findViewById(R.id.cb_week);
			holder.img_drop_down = (ImageView) convertView.findViewById(R.id.img_drop_down);
			holder.down_time_period_layout = (LinearLayout) convertView.findViewById(R.id.down_time_period_layout);

			
			holder.tv_starthour1 = (TextView) convertView.findViewById(R.id.tv_starthour1);
			holder.tv_starthour2 = (TextView) convertView.findViewById(R.id.tv_starthour2);
			holder.tv_starthour3 = (TextView) convertView.findViewById(R.id.tv_starthour3);
			
			holder.tv_startperiod1 = (TextView) convertView.findViewById(R.id.tv_startperiod1);
			holder.tv_startperiod2 = (TextView) convertView.findViewById(R.id.tv_startperiod2);
			holder.tv_startperiod3 = (TextView) convertView.findViewById(R.id.tv_startperiod3);
			
			holder.tv_tohour1 = (TextView) convertView.findViewById(R.id.tv_tohour1);
			holder.tv_tohour2 = (TextView) convertView.findViewById(R.id.tv_tohour2);
			holder.tv_tohour3 = (TextView) convertView.findViewById(R.id.tv_tohour3);
			
			holder.tv_toperiod1 = (TextView) convertView.findViewById(R.id.tv_toperiod1);
			holder.tv_toperiod2 = (TextView) convertView.findViewById(R.id.tv_toperiod2);
			holder.tv_toperiod3 = (TextView) convertView.findViewById(R.id.tv_toperiod3);

			
			holder.linearlayout1 = (LinearLayout) convertView.findViewById(R.id.linearlayout1);
			holder.linearlayout2 = (LinearLayout) convertView.findViewById(R.id.linearlayout2);
			holder.linearlayout3 = (LinearLayout) convertView.findViewById(R.id.linearlayout3);
			
			
			convertView.setTag(holder);
			cvlist.add(Math.min(position, cvlist.size()),holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// New listeners capture position2 for this bind, so a recycled row never writes into the
		// WeekDay of the day it showed before.
		holder.img_drop_down.setOnClickListener(new myonimgclick(holder,position2));
		
		holder.cb_week.setOnClickListener(new myCheckboxClick(holder,position2));
		
		holder.linearlayout1.setOnClickListener(new mylayoutonclick(context,holder.tv_starthour1,holder.tv_tohour1,holder.tv_startperiod1,holder.tv_toperiod1,holder,position2));
		holder.linearlayout2.setOnClickListener(new mylayoutonclick(context,holder.tv_starthour2,holder.tv_tohour2,holder.tv_startperiod2,holder.tv_toperiod2,holder,position2));
		holder.linearlayout3.setOnClickListener(new mylayoutonclick(context,holder.tv_starthour3,holder.tv_tohour3,holder.tv_startperiod3,holder.tv_toperiod3,holder,position2));
		
		// Values below 10 get a leading zero, so a start hour of 7 shows "07" and 15 shows "15".
		// timeSet later parses these strings back to the same integers.
		holder.tv_starthour1.setText((weekday.get(position).starthour1)<10?
								"0"+weekday.get(position).starthour1:""+weekday.get(position).starthour1);
		holder.tv_startperiod1.setText((weekday.get(position).starperiod1)<10?
								"0"+weekday.get(position).starperiod1:""+weekday.get(position).starperiod1);
		
		holder.tv_tohour1.setText((weekday.get(position).tohour1)<10?
								"0"+weekday.get(position).tohour1:""+weekday.get(position).tohour1);
		holder.tv_toperiod1.setText((weekday.get(position).toperiod1)<10?
								"0"+weekday.get(position).toperiod1:""+weekday.get(position).toperiod1);
		

		holder.tv_starthour2.setText((weekday.get(position).starthour2)<10?
								"0"+weekday.get(position).starthour2:""+weekday.get(position).starthour2);
		holder.tv_startperiod2.setText((weekday.get(position).starperiod2)<10?
								"0"+weekday.get(position).starperiod2:""+weekday.get(position).starperiod2);
		
		holder.tv_tohour2.setText((weekday.get(position).tohour2)<10?
								"0"+weekday.get(position).tohour2:""+weekday.get(position).tohour2);
		holder.tv_toperiod2.setText((weekday.get(position).toperiod2)<10?
								"0"+weekday.get(position).toperiod2:""+weekday.get(position).toperiod2);
		
		
		holder.tv_starthour3.setText((weekday.get(position).starthour3)<10?
								"0"+weekday.get(position).starthour3:""+weekday.get(position).starthour3);
		holder.tv_startperiod3.setText((weekday.get(position).starperiod3)<10?
								"0"+weekday.get(position).starperiod3:""+weekday.get(position).starperiod3);
		
		holder.tv_tohour3.setText((weekday.get(position).tohour3)<10?
								"0"+weekday.get(position).tohour3:""+weekday.get(position).tohour3);
		holder.tv_toperiod3.setText((weekday.get(position).toperiod3)<10?
								"0"+weekday.get(position).toperiod3:""+weekday.get(position).toperiod3);
		
		
	    // Both the checkbox and the panel are restored from the WeekDay, so a recycled row does
	    // not carry over the previous day's checked or expanded state.
	    holder.cb_week.setChecked(weekday.get(position).isChecked());
	    holder.down_time_period_layout.setVisibility(weekday.get(position).open?View.VISIBLE:View.GONE);
	    
	    Utils.log(1,TAG,"===open["+position+"]["+list[position]+"]:"+weekday.get(position).open+"--"+(weekday.get(position).open?"VISIBLE":"GONE"));
	    
	    holder.cb_week.setText(list[position]);
		
		return convertView;
	}
	
	/**
	 * Runs after the checkbox has toggled, so timeSet stores the new checked state together with
	 * the row's current times.
	 */
	class myCheckboxClick implements View.OnClickListener {
		ViewHolder holder;
		int position;

		public myCheckboxClick(ViewHolder holder,int position) {
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			timeSet(holder,position);
		}

	}
	
	/**
	 * onClick reads holder, so only the holder constructor gives it a row to act on.
	 */
	class myonimgclick implements View.OnClickListener {
		ViewHolder holder;
		ArrayList<ViewHolder> list;
		int position;

		public myonimgclick(ViewHolder holder,int position) {
			this.holder = holder;
			this.position = position;
		}
		
		public myonimgclick(ArrayList<ViewHolder> list,int position) {
			this.list = list;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			 // The panel's current visibility decides the toggle. The new state goes into
			 // WeekDay.open, which getView uses to restore the panel after scrolling.
			 if (holder.down_time_period_layout.getVisibility() == View.GONE) {
				 holder.down_time_period_layout.setVisibility(View.VISIBLE);
				 weekday.get(position).open = true;
			 }
			 else {
				 holder.down_time_period_layout.setVisibility(View.GONE);
				 weekday.get(position).open = false;
			 }
			Utils.log(1,TAG,"myonimgclick[" + position + "]" + weekday.get(position).open);
		}

	}
	
	
	/**
	 * In getView, hour1 and hour2 receive the start and end hour views, and minute1 and minute2
	 * receive the start and end minute views of one of the three ranges.
	 */
	class mylayoutonclick implements View.OnClickListener {
		TextView hour1;
		TextView hour2;
		TextView minute1;
		TextView minute2;
		Context context;
		ViewHolder holder;
		int position;
		public mylayoutonclick(Context context,TextView hour1,TextView hour2,TextView minute1,TextView minute2,ViewHolder holder,int position){
			this.context = context;
			this.hour1 = hour1;
			this.hour2 = hour2;
			this.minute1 = minute1;
			this.minute2 = minute2;
			this.holder = holder;
			this.position = position;
		}
		@Override
		public void onClick(View v) {

			pk = new PeriodTimePicker(context, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On confirm, the picker's four strings are copied into the row's views, the
					// day is marked checked, and timeSet stores the whole row.
					pk.getmDateDialog().dismiss();
					// 24:xx is not a valid time, clamp the minutes to 00
					if(pk.hour1.endsWith("24") && !pk.minute1.equals("00")){
						pk.minute1 = "00";
					}
					if(pk.hour2.endsWith("24") && !pk.minute2.equals("00")){
						pk.minute2 = "00";
					}
					hour1.setText(pk.hour1);
					hour2.setText(pk.hour2);
					minute1.setText(pk.minute1);
					minute2.setText(pk.minute2);
					// Checking the box before timeSet makes the saved WeekDay show the day as
					// selected once a range is chosen.
					holder.cb_week.setChecked(true);
					timeSet(holder,position);
					
					Utils.log(1,TAG,pk.getPeriod());
				}
			});
			pk.show();
			// The picker opens preset with the row's current text, for example "08", "18", "30",
			// "00".
			pk.setPeriod(hour1.getText().toString(), hour2.getText().toString(), minute1.getText().toString(), minute2.getText().toString());
		}

	}
	
	
	
	
	
	/**
	 * The confirm button here only dismisses the picker; nothing is written to the views or to
	 * weekday.
	 */
	class myonclick implements View.OnClickListener{
		ArrayList<String> list;
		Context context;
		public myonclick(Context context,ArrayList<String> list){
			this.context = context;
			this.list = list;
		}
		@Override
		public void onClick(View v) {
			Utils.log(1,TAG,"onClick");
			
			pk = new PeriodTimePicker(context, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pk.getmDateDialog().dismiss();
				}
			});
			pk.show();
		}
	}
	
	
	
	/**
	 * With the four-argument constructor, typing "24" into selfTextview sets influentialTextview
	 * to "0" and makes it unclickable, and any other text makes it clickable again. With either
	 * constructor, every change checks the day and calls timeSet.
	 */
	class myTextWatcher implements  TextWatcher {
		
		TextView selfTextview = null;
		TextView influentialTextview = null;
		ViewHolder holder;
		int position;
		boolean sep = true;
		public myTextWatcher(ViewHolder holder,int position) {
			this.selfTextview = null;
			this.influentialTextview = null;
			this.holder = holder;
			this.position = position;
			sep = true;
		}
		public myTextWatcher(TextView selfTextview,TextView influentialTextview,ViewHolder holder,int position) {
			this.selfTextview = selfTextview;
			this.influentialTextview = influentialTextview;
			this.holder = holder;
			this.position = position;
			sep = false;
		}
		
		@Override
		public void afterTextChanged(Editable arg0) {
			Utils.log(1,TAG,"afterTextChanged");
			if(sep){
				
			}else{
				if((selfTextview.getText()+"").equals("24")){
					influentialTextview.setText("0");
					influentialTextview.setClickable(false);
				}else{
					influentialTextview.setClickable(true);
				}
			}
			holder.cb_week.setChecked(true);
			timeSet(holder,position);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Utils.log(1,TAG,"beforeTextChanged");
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Utils.log(1,TAG,"onTextChanged");
		}

	}
	
	/**
	 * Holds the view lookups made once per inflated row, so rebinding skips findViewById.
	 */
	class ViewHolder {
		CheckBox cb_week;
		ImageView img_drop_down;
		Button btn_save;
		LinearLayout down_time_period_layout;
		
		LinearLayout linearlayout1;
		LinearLayout linearlayout2;
		LinearLayout linearlayout3;
		
		TextView tv_starthour1;
		TextView tv_starthour2; 
        TextView tv_starthour3;
		
		TextView tv_startperiod1;
		TextView tv_startperiod2;
		TextView tv_startperiod3;
		
		TextView tv_tohour1;
		TextView tv_tohour2;
		TextView tv_tohour3;
		
		TextView tv_toperiod1;
		TextView tv_toperiod2;
		TextView tv_toperiod3;
		
	}
	
	/**
	 * Each field is parsed with Integer.parseInt, so "07" becomes 7, and empty or non-numeric text
	 * throws NumberFormatException before anything after that field is stored. The periods are
	 * stored in order 1, 2, 3, then the checked state.
	 */
	public void timeSet(ViewHolder holder,int position){
		weekday.get(position).setPeriod1(
											Integer.parseInt(""+holder.tv_starthour1.getText()),
											Integer.parseInt(""+holder.tv_startperiod1.getText()),
											Integer.parseInt(""+holder.tv_tohour1.getText()),
											Integer.parseInt(""+holder.tv_toperiod1.getText())
									);
		
		weekday.get(position).setPeriod2(
		Integer.parseInt(""+holder.tv_starthour2.getText()),
		Integer.parseInt(""+holder.tv_startperiod2.getText()),
		Integer.parseInt(""+holder.tv_tohour2.getText()),
		Integer.parseInt(""+holder.tv_toperiod2.getText())
							);
		
		weekday.get(position).setPeriod3(
		Integer.parseInt(""+holder.tv_starthour3.getText()),
		Integer.parseInt(""+holder.tv_startperiod3.getText()),
		Integer.parseInt(""+holder.tv_tohour3.getText()),
		Integer.parseInt(""+holder.tv_toperiod3.getText())
							);
		
		boolean bb = holder.cb_week.isChecked();
		weekday.get(position).setChecked(bb);
  }

	/**
	 * Returns the same list instance the listeners edit, so callers see every change made in the
	 * rows.
	 */
	public ArrayList<WeekDay> getWeekday() {
		return weekday;
	}

	/**
	 * Only replaces the reference. The adapter does not refresh itself here, so visible rows keep
	 * their old values until getView runs again.
	 */
	public void setWeekday(ArrayList<WeekDay> weekday) {
		this.weekday = weekday;
	}

	

}
